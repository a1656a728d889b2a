package B;

import android.view.Window;
import android.view.WindowInsetsController;

import p0.a_2;

/** API 30+: tampilan bar sistem lewat WindowInsetsController. */
public class Y extends a_2 {
    public Y(Window window) { super(window); }

    @Override
    public void F() {
        window.getInsetsController().setSystemBarsAppearance(
                0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    @Override
    public void E() {
        window.getInsetsController().setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
