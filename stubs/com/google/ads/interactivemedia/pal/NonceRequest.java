// Stand-in for Google's Programmatic Access Library (PAL, not on Maven Central): a nonce request.
package com.google.ads.interactivemedia.pal;

public final class NonceRequest {
    final String descriptionUrl;
    final String ppid;
    final String playerType;

    private NonceRequest(Builder b) {
        descriptionUrl = b.descriptionUrl;
        ppid = b.ppid;
        playerType = b.playerType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String descriptionUrl;
        private String ppid;
        private String playerType;

        public Builder descriptionURL(String descriptionUrl) {
            this.descriptionUrl = descriptionUrl;
            return this;
        }

        public Builder ppid(String ppid) {
            this.ppid = ppid;
            return this;
        }

        public Builder playerType(String playerType) {
            this.playerType = playerType;
            return this;
        }

        public NonceRequest build() {
            return new NonceRequest(this);
        }
    }
}
