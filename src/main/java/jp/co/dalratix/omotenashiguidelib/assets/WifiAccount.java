/*
 * Package-private holder for one network's SSID and password, filled by Jackson through its
 * private annotated constructor and read through the IWifiAccount getters.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import com.fasterxml.jackson.annotation.JsonProperty;

import jp.co.dalratix.omotenashiguidelib.contents.IWifiAccount;

class WifiAccount implements IWifiAccount {
    private final String ssid;
    private final String password;

    private WifiAccount(@JsonProperty("ssid") String ssid, @JsonProperty("password") String password) {
        this.ssid = ssid;
        this.password = password;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getSsid() {
        return ssid;
    }
}
