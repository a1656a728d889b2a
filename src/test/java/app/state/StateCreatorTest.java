/*
 * Checks Parcel round trips for SavedState and WidgetSavedState, and checks that
 * SavedState.CREATOR rejects a non-null superState.
 */
package app.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import widget.WidgetSavedState;

@RunWith(RobolectricTestRunner.class)
public class StateCreatorTest {
    /**
     * Writes state as a nested Parcelable, including its class name, and rewinds so the parcel can
     * be read from the start.
     */
    private static Parcel written(Parcelable state) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(state, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void emptyAndWidgetStatesRoundTrip() {
        ClassLoader loader = getClass().getClassLoader();
        assertSame(SavedState.EMPTY, written(SavedState.EMPTY).readParcelable(loader));
        // A parcel holding only null gives a widget state whose superState is EMPTY.
        WidgetSavedState widget = WidgetSavedState.CREATOR.createFromParcel(written(null));
        Parcelable back = written(widget).readParcelable(loader);
        assertTrue(back instanceof WidgetSavedState);
        assertSame(SavedState.EMPTY, ((WidgetSavedState) back).superState);
        assertTrue(WidgetSavedState.CREATOR.newArray(2) instanceof WidgetSavedState[]);
    }

    @Test
    public void emptyStateRefusesASuperState() {
        try {
            // The parcel's first value is EMPTY, a non-null Parcelable, which SavedState.CREATOR
            // refuses with IllegalStateException.
            SavedState.CREATOR.createFromParcel(written(SavedState.EMPTY));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("superState must be null", e.getMessage());
        }
    }
}
