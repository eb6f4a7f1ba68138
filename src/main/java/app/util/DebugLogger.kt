/*
 * Provides static logging entry points: debug and log forward to logInfo, and logInfo, logWarning
 * and logError each return at once unless the private debugEnabled flag is set, which it never is
 * here.
 */
package app.util

abstract class DebugLogger {

    companion object {

        /** Callers reach the logger as DebugLogger.debug or DebugLogger.log as well. */
        val debug: Companion get() = this

        val log: Companion get() = this

        /**
         * Same as logInfo, so a call through debug or log is gated by the same flag.
         */
        fun debug(tag: String, text: String) = logInfo(tag, text)

        fun log(tag: String, text: String) = logInfo(tag, text)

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
