/*
 * Immutable holder for the app ID and secret key. OmotenashiGuide reads it when it builds its
 * service and when it answers getAppId. Lombok generates the getters, toString, equals and
 * hashCode from both fields.
 */
package jp.co.dalratix.omotenashiguidelib;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * 「おもてなしガイドライブラリenterprise」に関する設定値を定義するためのクラスです。
 */
@Getter
@ToString
@EqualsAndHashCode
public final class Configuration {

    private final String appId;
    private final String appSecretKey;

    /**
     * コンストラクタ
     *
     * @param appId        アプリケーションID
     * @param appSecretKey シークレットキー
     */
    public Configuration(String appId, String appSecretKey) {
        this.appId = appId;
        this.appSecretKey = appSecretKey;
    }
}
