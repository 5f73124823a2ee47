// Stand-in for the MoPub SDK: loads nothing from any network and reports no fill.
package com.mopub.nativeads;

public class ViewBinder {
    /**
     * Every id given to this builder is dropped; MoPub's ViewBinder keeps them.
     */
    public static class Builder {
        public Builder(int layoutId) {
        }

        public Builder titleId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder mainImageId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
