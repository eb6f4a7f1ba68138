/*
 * Declares mutable S3 session credential fields, including an expiration, and a method that takes
 * a token as a JSON object.
 */
package jp.co.evvetro.ppsdk.core.interfaces

import org.json.JSONObject

internal interface PP3CS3TokenAccessorIF {
    var expiration: String?
    var accessKeyId: String?
    var secretAccessKey: String?
    var sessionToken: String?
    fun updateS3Token(s3Token: JSONObject)
}
