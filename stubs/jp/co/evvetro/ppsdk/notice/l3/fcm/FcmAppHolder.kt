// Stand-in for the push SDK's FCM app holder (jp.co.evvetro.ppsdk.notice.l3.fcm):
// getFirebaseApp() returns the SDK's own named FirebaseApp, made from the default app's options.
package jp.co.evvetro.ppsdk.notice.l3.fcm

import android.content.Context
import com.google.firebase.FirebaseApp
import jp.co.evvetro.ppsdk.core.interfaces.PP3CSDKContextIF

class FcmAppHolder {
    fun getFirebaseApp(context: Context, sdkContext: PP3CSDKContextIF): FirebaseApp {
        val apps = FirebaseApp.getApps(context)
        apps.firstOrNull { it.name == APP_NAME }?.let { return it }
        val default = FirebaseApp.initializeApp(context) ?: throw IllegalStateException("no Firebase options")
        return FirebaseApp.initializeApp(context, default.options, APP_NAME)
    }

    companion object {
        const val APP_NAME = "ppsdk"
    }
}
