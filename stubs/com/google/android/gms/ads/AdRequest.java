// Stand-in for the ads service's request, which is not available here: it only carries a build.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
