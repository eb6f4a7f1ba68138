// Stand-in for the push SDK's missing ad-id task: while the SDK works, fetches the advertising id
// through the manager with the SDK's application context.
package jp.co.evvetro.ppsdk.adid.l2

import jp.co.evvetro.ppsdk.core.PPSDKManager

class AdidFetchTask(private val manager: PP3AAdidManager) : Runnable {
    override fun run() {
        val context = PPSDKManager.sdkContext?.applicationContext ?: return
        if (PP3AAdidManager.work) {
            manager.getGoogleAdInfo(context)
        }
    }
}
