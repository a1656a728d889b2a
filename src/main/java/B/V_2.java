package B;

import android.view.Window;

import p0.a_2;

/** API di bawah 23: ikon bar sistem selalu terang dan tidak bisa diubah, jadi dibiarkan. */
public class V_2 extends a_2 {
    public V_2(Window window) { super(window); }

    @Override
    public void F() {}

    @Override
    public void E() {}
}
