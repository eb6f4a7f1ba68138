/*
 * Overrides two app lifecycle notices: activation tells the AlogLib singleton the app is in the
 * foreground, while deactivation only logs; both return 0.
 */
package com.android.alog;

/**
 * Alog モジュールインタフェース.
 *
 * 外部 API を提供する。<br />
 *
 */
public class AlogModuleInterface extends AlogModuleInterface2 {

    @Override
    public int noticeAppActive() {
        DebugLog.logWarning("AlogModuleInterface", "noticeAppActive(): ");
        // ライブラリ連絡
        AlogLib.getInstance().notifyAppForeground(mContext);

        return 0;
    }

    @Override
    public int noticeAppInactive() {
        DebugLog.logWarning("AlogModuleInterface", "noticeAppInactive(): ");

        return 0;
    }
}
