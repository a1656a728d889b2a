/*
 * SavedState subclass whose CREATOR is a StateCreator of kind 1, so reading from a Parcel yields a
 * WidgetSavedState.
 */
package widget;

import android.os.Parcel;
import android.os.Parcelable;

import app.state.SavedState;
import app.state.StateCreator;

/** State widget yang dibaca dari Parcel. */
public class WidgetSavedState extends SavedState {
    public static final Parcelable.Creator<WidgetSavedState> CREATOR = new StateCreator(1);

    public WidgetSavedState(Parcel source, ClassLoader loader) { super(source, loader); }
}
