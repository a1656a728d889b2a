/*
 * Parcelable state holding a superState, with EMPTY as the one shared instance whose superState is
 * null.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

/** State tersimpan yang memegang superstate; EMPTY adalah state kosong bersama. */
public class SavedState implements Parcelable {
    public static final SavedState EMPTY = new SavedState();

    public static final Parcelable.Creator<SavedState> CREATOR = new StateCreator(0);

    public final Parcelable superState;

    private SavedState() { superState = null; }

    protected SavedState(Parcel source, ClassLoader loader) {
        Parcelable s = source.readParcelable(loader);
        // A null read becomes EMPTY, so every state read from a Parcel has a non-null superState.
        superState = s != null ? s : EMPTY;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
    }
}
