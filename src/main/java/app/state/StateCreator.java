/*
 * Rebuilds parceled state objects by kind: kind 0 yields the shared SavedState.EMPTY, and any
 * other kind builds a WidgetSavedState from the parcel. The one-argument createFromParcel
 * delegates with a null class loader, and newArray picks the element type by the same switch.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import widget.WidgetSavedState;

/**
 * Creator untuk dua jenis state: 0 = SavedState kosong, lainnya = WidgetSavedState.
 */
public final class StateCreator implements Parcelable.ClassLoaderCreator {
    public final int kind; // 0=SavedState, lainnya=WidgetSavedState

    public StateCreator(int kind) { this.kind = kind; }

    @Override
    public Object createFromParcel(Parcel source, ClassLoader loader) {
        switch (kind) {
            case 0:
                // Kind 0 still reads the nested parcelable so the parcel is consumed, and rejects
                // anything non-null, because the empty singleton returned below cannot hold it.
                Parcelable superState = source.readParcelable(loader);
                if (superState != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return SavedState.EMPTY;
            default:
                return new WidgetSavedState(source, loader);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 0:  return new SavedState[size];
            default: return new WidgetSavedState[size];
        }
    }

    @Override
    public Object createFromParcel(Parcel source) {
        // A null loader is passed straight through to readParcelable or the WidgetSavedState
        // constructor.
        return createFromParcel(source, null);
    }
}
