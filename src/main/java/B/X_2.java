package B;

import android.view.View;
import android.view.Window;

/** API 26+: juga flag light navigation bar, supaya ikon navigation bar gelap. */
public class X_2 extends W_2 {
    public X_2(Window window) { super(window); }

    @Override
    public void E() {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }
}
