// Stand-in for the ad library's AdSize, which no registry reachable here serves: a size in dp.
package com.google.android.gms.ads;

public final class AdSize {
    /** The 320 x 50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    /**
     * Package-private in this stub; the library's AdSize(int, int) constructor is public.
     */
    AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
