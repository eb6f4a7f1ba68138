/*
 * Wi-Fi information item that Jackson builds from the account key. It exposes the localizable
 * account data and an icon looked up by a fixed uuid.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import com.fasterxml.jackson.annotation.JsonProperty;

import jp.co.dalratix.omotenashiguidelib.contents.IIconInformation;
import jp.co.dalratix.omotenashiguidelib.contents.IWifi;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.IconInformationDecorator;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.Localizable;

public class Wifi implements IWifi {
    private final Localizable<WifiAccount> localizableWifiAccount;

    /**
     * Looked up once per instance when the object is created, before the constructor body runs.
     */
    private final IIconInformation iconInformation = IconInformationDecorator.findByUuid("9313c5d0-dbe8-4553-8832-a2f004cb9c49");

    private Wifi(@JsonProperty("account") Localizable<WifiAccount> localizableWifiAccount) {
        this.localizableWifiAccount = localizableWifiAccount;
    }

    @Override
    public IIconInformation getIconInformation() {
        return iconInformation;
    }

    @Override
    public Localizable<WifiAccount> getLocalizableWifiAccount()
    {
        return localizableWifiAccount;
    }
}
