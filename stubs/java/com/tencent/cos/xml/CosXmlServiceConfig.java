/*
 * Stand-in for Tencent COS's CosXmlServiceConfig (COS is not served).
 */
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    final boolean https;
    final String region;
    /**
     * Kept but never read in this stub; in the SDK it switches on debug logging.
     */
    final boolean debuggable;

    private CosXmlServiceConfig(Builder builder) {
        https = builder.https;
        region = builder.region;
        debuggable = builder.debuggable;
    }

    public String getRegion() {
        return region;
    }

    public static class Builder {
        private boolean https;
        private String region;
        private boolean debuggable;

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
