package com.galrator.sdk.locationsdk.provisioning;

/**
 * The kind of request to retrieve provisioning data.
 * <ul>
 * <li>REUSE: reuse the previous request.</li>
 * <li>DEFAULT: the default provisioning.</li>
 * <li>VENDOR: the vendor's specific provisioning. </li>
 * </ul>
 */
public enum ProvisioningRequest {
    REUSE,// reuse the strategies used in the previous request
    DEFAULT,// use the default strategies
    VENDOR;// use the vendor's strategies

    /**
     * Enum constants are single shared instances, so this key is shared by every use of a constant
     * and the last withAccessKey call wins.
     */
    private String accessKey;

    // return own self to get builder pattern
    public ProvisioningRequest withAccessKey(String accessKey) {
        this.accessKey = accessKey;
        return this;
    }

    public String getUrl() {
        // Keeps the first three characters, "3.0". This holds only while major and minor are
        // single digits.
        String majorVersion = "3.0.3".substring(0, 3);// only use major and minor version
        if (this == ProvisioningRequest.DEFAULT) {
            return "default/android/" + majorVersion + ".json";
        } else {
            // Without a prior withAccessKey the path ends in "null.json".
            return "vendor/android/" + majorVersion + "/" + accessKey + ".json";
        }
    }
}
