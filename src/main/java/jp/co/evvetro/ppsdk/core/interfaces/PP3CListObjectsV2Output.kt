/*
 * Holds one page of an object listing: a truncation flag, a prefix, a continuation token and the
 * collected entries.
 */
package jp.co.evvetro.ppsdk.core.interfaces

import java.util.ArrayList

class PP3CListObjectsV2Output{
    var isTruncated: Boolean = false
    var prefix: String? = null
    var nextContinuationToken: String? = null
    var s3Data = ArrayList<PP3CS3DataEntity>()
}
