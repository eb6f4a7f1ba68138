package app.geo.model

/** The user agent handed out once to the log upload (LogStore.popUserAgentLogs). */
data class UserAgentLog(val userAgent: String)
