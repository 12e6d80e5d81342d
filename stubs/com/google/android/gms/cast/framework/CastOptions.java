// Stand-in for the Google Cast framework (not the real SDK): no cast device is ever found here.
package com.google.android.gms.cast.framework;

public class CastOptions {
    public static class Builder {
        public Builder setReceiverApplicationId(String receiverApplicationId) {
            return this;
        }

        public CastOptions build() {
            return new CastOptions();
        }
    }
}
