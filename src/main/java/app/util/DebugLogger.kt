package app.util

abstract class DebugLogger {

    /**
     * Every method returns at once while debugEnabled is false, so calls do nothing.
     */
    companion object DebugLog {

        private val debugEnabled: Boolean = false

        fun logInfo(tag: String, text: String) {
            if (!debugEnabled) {
                return
            }
        }

        fun logWarning(tag: String, text: String) {
            if (!debugEnabled) {
                return
            }
        }

        fun logError(tag: String, text: String) {
            if (!debugEnabled) {
                return
            }
        }
    }
}
