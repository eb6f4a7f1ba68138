/*
 * Root of the exception hierarchy. It turns a code, message, detail map, optional cause and
 * subclass errorType either into indented text or into a nested map, and both forms recurse into
 * causes that are themselves PlayerException.
 */
package ads

import java.io.Serializable

/**
 * 例外階層
 * 全ての例外は Serializable を実装し、Map形式に変換可能
 */
abstract class PlayerException(
    val code: String,
    override val message: String,
    val detail: Map<String, Any?>,
    override val cause: Throwable?,
) : Exception(message), Serializable {
    abstract val errorType: String

    /**
     * Each nested PlayerException cause is printed with indent plus four, so every level of the
     * chain shifts right by four spaces.
     */
    open fun toDetailedString(indent: Int = 0): String {
        val prefix = " ".repeat(indent)
        val sb =
            StringBuilder().append("$prefix$errorType(code: $code, message: $message, detail: $detail")

        appendCause(sb, indent, prefix)
        sb.append(")")
        return sb.toString()
    }

    open fun toDetailMap(): Map<String, Any?> =
        mutableMapOf<String, Any?>(
            "code" to code,
            "message" to message,
            "type" to errorType,
        ).apply {
            putAll(detail)
            // The local copy lets the smart cast apply, since the overridden cause property is
            // open. A cause that is not a PlayerException is left out of the map.
            val cause = cause
            if (cause is PlayerException) {
                put("cause", cause.toDetailMap())
            }
        }

    // エラーチェーンを整形してappend
    fun appendCause(
        sb: StringBuilder,
        indent: Int,
        prefix: String,
    ) {
        cause?.let { e ->
            sb.append(",\n${prefix}  cause:\n")
            when (e) {
                is PlayerException -> sb.append(e.toDetailedString(indent + 4))
                else -> sb.append("$prefix    $e")
            }
        }
    }

    override fun toString(): String = toDetailedString()

    companion object
}
