package B;

import android.view.View;
import android.view.Window;

/** API 23+: flag light status bar dihapus supaya ikon status bar terang. */
public class W_2 extends V_2 {
    public W_2(Window window) { super(window); }

    @Override
    public void F() {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
