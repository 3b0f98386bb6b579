// Stand-in for the ads SDK's AdSize (an ad service is not rebuilt here): only the banner size the app uses.
package com.google.android.gms.ads;

public final class AdSize {
    /** A full-width banner; the stand-in draws it 50dp tall. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
