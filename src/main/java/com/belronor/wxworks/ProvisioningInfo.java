package com.belronor.wxworks;

/**
 * What the provisioning service authorizes for this SDK. There is no provisioning service here, so
 * the SDK is unprovisioned: WxWorks hands out no ProvisioningInfo and only the unprovisioned params.
 */
public class ProvisioningInfo {
    public enum Feature {
        MOBILE_WIDGETS
    }

    /** The settings of one feature. */
    public static class ServiceInfoParams {
        /**
         * These references never change after construction; EnabledFeatures stays mutable through
         * its public field.
         */
        private final EnabledFeatures enabledFeatures;
        private final String defaultVASTTag;
        private final String defaultDFPTag;
        private final boolean adDoNotSell;

        /**
         * Package-private: only this package builds params.
         */
        ServiceInfoParams(EnabledFeatures enabledFeatures, String defaultVASTTag, String defaultDFPTag,
                          boolean adDoNotSell) {
            this.enabledFeatures = enabledFeatures;
            this.defaultVASTTag = defaultVASTTag;
            this.defaultDFPTag = defaultDFPTag;
            this.adDoNotSell = adDoNotSell;
        }

        public EnabledFeatures getEnabledFeatures() {
            return enabledFeatures;
        }

        public String getDefaultVASTTag() {
            return defaultVASTTag;
        }

        public String getDefaultDFPTag() {
            return defaultDFPTag;
        }

        public boolean getAdDoNotSell() {
            return adDoNotSell;
        }
    }

    public static class EnabledFeatures {
        /**
         * Set directly, not through a constructor; false until set.
         */
        public boolean weatherTourWidget;
    }
}
