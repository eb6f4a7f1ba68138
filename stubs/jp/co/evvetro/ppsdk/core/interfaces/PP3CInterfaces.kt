// Stand-in for the core interfaces of the geo/notice push SDK (jp.co.evvetro.ppsdk), whose core is
// missing here: only the members its present files call.
package jp.co.evvetro.ppsdk.core.interfaces

import android.content.Context

interface PP3CSDKContextIF {
    val applicationContext: Context
    val appSettingAccessor: PP3CAppSettingAccessorIF
    val debugLogGenerator: PP3CDebugLogGeneratorIF
    val userDataAccessor: PP3CUserDataAccessorIF
}

interface PP3CAppSettingAccessorIF {
    fun setAdidVer(ver: String)
    /** Throws a RuntimeException when the app sets no label. */
    val noticeLabel: String
}

interface PP3CDebugLogGeneratorIF {
    fun generateDebugLog(level: String, message: String, extra: Any?)
    fun storeErrorLog(e: Exception)
}

enum class PP3CPPSdkState { STOP, RUN }

interface PP3CPPSdkStateAccessorIF {
    val ppSdkState: PP3CPPSdkState
}

interface PP3CRemoteConfigAccessorIF

interface PP3CSharePreferenceAccessorIF

interface PP3CTaskManagerIF {
    fun addTask(task: Runnable, isSdkThread: Boolean)
}

interface PP3CUserDataAccessorIF {
    fun getDeviceToken(): String?
}

class PP3CS3DataEntity {
    var key: String? = null
    var size: Long = 0
}
