package p0;

import android.view.Window;

/**
 * Controller insets: mengatur warna ikon bar sistem dengan cara yang dimiliki level API-nya.
 */
public abstract class a_2 {
    public final Window window;

    public a_2(Window window) { this.window = window; }

    /** Ikon status bar terang, untuk bar #0F766E yang gelap. */
    public abstract void F();

    /** Ikon navigation bar gelap, untuk bar #F0FDFA yang terang. */
    public abstract void E();
}
