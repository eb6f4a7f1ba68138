// Stand-in for the guide SDK's missing content interface (members its present files call).
package jp.co.dalratix.omotenashiguidelib.contents;

public interface IWifi {
    IIconInformation getIconInformation();
    jp.co.dalratix.omotenashiguidelib.resourcedecorators.Localizable<? extends IWifiAccount> getLocalizableWifiAccount();
}
