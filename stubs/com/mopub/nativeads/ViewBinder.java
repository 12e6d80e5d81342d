// Stand-in for MoPub native ads (not the real SDK): every request is answered, with no network,
// by one plain placeholder ad, so that the app's own ad flows run.
// Names the layout of an ad view and the ids of its parts, as the real ViewBinder does.
package com.mopub.nativeads;

public class ViewBinder {
    final int layoutId;
    final int titleId;
    final int textId;
    final int mainImageId;
    final int iconImageId;
    final int callToActionId;

    ViewBinder(Builder b) {
        layoutId = b.layoutId;
        titleId = b.titleId;
        textId = b.textId;
        mainImageId = b.mainImageId;
        iconImageId = b.iconImageId;
        callToActionId = b.callToActionId;
    }

    public static class Builder {
        final int layoutId;
        int titleId;
        int textId;
        int mainImageId;
        int iconImageId;
        int callToActionId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder textId(int id) {
            textId = id;
            return this;
        }

        public Builder mainImageId(int id) {
            mainImageId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            iconImageId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
