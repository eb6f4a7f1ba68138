/*
 * Notice receiver for the SDK whose click and pre-push hooks both return true for every notice,
 * adding no handling of their own.
 */
package jp.solvolor.player

import android.content.Context
import jp.co.evvetro.ppsdk.notice.PPNotice
import jp.co.evvetro.ppsdk.notice.PPNoticeReceiver

/**
 * EvveTro NoticeReceiver
 */
class SolvolorPPNoticeReceiver: PPNoticeReceiver() {
    override fun noticeDidClick(context: Context?, notice: PPNotice): Boolean {
        return true
    }

    override fun noticeWillPush(context: Context?, notice: PPNotice, channel: String?): Boolean {
        return true
    }
}
