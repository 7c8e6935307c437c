// Stand-in for the ad service's ad request: ads are an outside service and are not rebuilt.
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * Only build() here; the SDK's Builder has more.
     */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
