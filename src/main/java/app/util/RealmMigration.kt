/*
 * Reads library.bb_db from the app's files directory as raw bytes and, by chained byte searches,
 * extracts an agreement timestamp and a user id tied to the given API key. migrateRealmData drives
 * the flow: findApiKeyRef locates the key text and follows offset references through findMarker
 * and findHeaderOffset; two 16-bit fields after one more reference give the positions of the two
 * 64-bit values. The values go to BbSettingsDao, the API key status becomes AUTHORIZED when the
 * timestamp is positive, and the file is then deleted. A missing file counts as already migrated.
 */
package app.util

import android.content.Context
import app.geo.dao.BbSettingsDao
import app.geo.dao.UserStatusDao
import java.io.File
import java.io.FileNotFoundException
import app.geo.model.ApiKeyStatus

abstract class RealmMigration {

    companion object {
        /**
         * Little-endian 16-bit read: bytes 0x34 then 0x12 give 0x1234; returns 0 when offset + 1
         * is past the end.
         */
        private fun readUShort(ba: ByteArray, offset: Int): UShort {
            if (ba.size <= offset + 1) {
                return 0u
            }

            DebugLogger.logInfo(
                "RealmUtil",
                String.format("readUShort %02x%02x", ba[offset + 1], ba[offset])
            )
            // The masks drop the sign extension of negative bytes, so byte 0xF0 contributes 0xF0
            // rather than a negative value.
            return (((ba[offset + 1].toInt() shl 8).toUInt() and 0xff00u) +
                    ((ba[offset].toUInt()) and 0xffu)).toUShort()
        }

        /**
         * Little-endian 64-bit read of bytes offset..offset+7; returns 0 unless all eight are
         * inside the array.
         */
        private fun readLong(ba: ByteArray, offset: Int): ULong {
            if (ba.size <= offset + 7) {
                return 0.toULong()
            }

            DebugLogger.logInfo(
                "RealmUtil",
                String.format(
                    "readLong %02x%02x%02x%02x %02x%02x%02x%02x",
                    ba[offset + 7],
                    ba[offset + 6],
                    ba[offset + 5],
                    ba[offset + 4],
                    ba[offset + 3],
                    ba[offset + 2],
                    ba[offset + 1],
                    ba[offset]
                )
            )
            // Each byte is sign-extended by toULong, so every term is masked to its own byte lane;
            // because the lanes never overlap, the sums act as bitwise OR.
            return (((ba[offset + 7].toULong() shl 56).toULong() and 0xff00_0000_0000_0000uL) +
                    ((ba[offset + 6].toULong() shl 48).toULong() and 0x00ff_0000_0000_0000uL) +
                    ((ba[offset + 5].toULong() shl 40).toULong() and 0x0000_ff00_0000_0000uL) +
                    ((ba[offset + 4].toULong() shl 32).toULong() and 0x0000_00ff_0000_0000uL) +
                    ((ba[offset + 3].toULong() shl 24).toULong() and 0x0000_0000_ff00_0000uL) +
                    ((ba[offset + 2].toULong() shl 16).toULong() and 0x0000_0000_00ff_0000uL) +
                    ((ba[offset + 1].toULong() shl 8).toULong() and 0xff00uL) +
                    ((ba[offset].toULong()) and 0xFFuL))
        }

        // Scans backwards for a run of four 'A' (0x41) bytes
        private fun findMarker(ba: ByteArray, startOffset: Int): Int {
            // Returns offset - 3 for the highest offset at or below startOffset where a run ends
            // within offset..offset+3, whichever t matched. Positions past the end of ba are skipped.
            var offset = startOffset
            // A start of 0 or below, such as -1 passed on from a failed search, returns -1 without
            // reading the array.
            while (offset > 0) {
                for (t in 0..3) {
                    if (offset + t < ba.size && ba[offset + t] == 65.toByte() && ba[(offset + t) - 1] == 65.toByte() && ba[(offset + t) - 2] == 65.toByte() && ba[(offset + t) - 3] == 65.toByte()) {
                        return offset - 3
                    }
                }
                offset--
            }
            return -1
        }

        /**
         * Looks from the start of the array for startOffset written as two little-endian bytes,
         * e.g. 0x0123 as 0x23, 0x01, and returns the index of the first such pair whose nearest
         * preceding marker is followed by byte 0x45; returns -1 when no pair qualifies.
         */
        private fun findHeaderOffset(ba: ByteArray, startOffset: Int): Int {
            // ID(2Byte)を探す
            val byte1 = startOffset.and(0xff).toByte()
            val byte2 = startOffset.shr(8).and(0xff).toByte()
            DebugLogger.logInfo(
                "RealmUtil",
                String.format("offset:%d byte1:%02x byte2:%02x", startOffset, byte1, byte2)
            )
            for (i in 0 until ba.size - 1) {
                if (ba[i] == byte1 && ba[i + 1] == byte2) {
                    val idxHeader = findMarker(ba, i)
                    DebugLogger.logInfo("RealmUtil", "idxHeader:${idxHeader}")
                    val flags = ba[idxHeader + 4]
                    DebugLogger.logInfo("RealmUtil", String.format("flags: %02x", flags))
                    // A pair is accepted only if a marker was found and the byte right after its
                    // four 0x41 bytes is 0x45.
                    if (idxHeader != -1 && ba[idxHeader + 4] == 0x45.toByte()) {
                        return i
                    }
                }
            }
            return -1
        }

        /**
         * Plain search that compares each candidate from its last character backwards. Each
         * character is narrowed to its low byte, so only single-byte text can match the file byte
         * for byte. An empty target returns offset at once.
         */
        private fun indexOfText(
            totalText: ByteArray,
            offset: Int,
            targetText: String
        ): Int {
            DebugLogger.logInfo(
                "RealmUtil",
                "findText ba:${totalText.size} offset:${offset} text:${targetText.length}"
            )
            val totalSize = totalText.size
            var i = offset
            // The bound keeps i + j inside the array for every comparison.
            while (i <= totalSize - targetText.length) {
                var j = targetText.length - 1
                if (j < 0) return i
                while (totalText[i + j] == targetText[j].code.toByte()) {
                    if (j == 0) return i
                    j--
                }
                i++
            }
            return -1
        }

        /**
         * For each occurrence of the key, takes the marker before it, finds a record that stores
         * that marker's offset, and returns the marker before that record; when a step fails it
         * tries the next occurrence, and it returns -1 once no occurrences remain.
         */
        private fun findApiKeyRef(ba: ByteArray, apiKey: String): Int {
            var offset = 0

            while (true) {
                val idxApiKey = indexOfText(ba, offset, apiKey)
                DebugLogger.logInfo("RealmUtil", "idxApiKey: ${idxApiKey}")
                if (idxApiKey == -1) {
                    break
                }

                val idxHeaderApiKey = findMarker(ba, idxApiKey)
                DebugLogger.logInfo("RealmUtil", "idxHeaderApiKey: ${idxHeaderApiKey}")
                if (idxHeaderApiKey != -1) {
                    val idxRefHeaderApiKey = findHeaderOffset(ba, idxHeaderApiKey)
                    // A failed findHeaderOffset yields -1, which findMarker returns unchanged, so
                    // the loop moves on to the next occurrence.
                    val idxRefHeaderApiKeyMarker = findMarker(ba, idxRefHeaderApiKey)
                    DebugLogger.logInfo("RealmUtil", "idxRefHeader: ${idxRefHeaderApiKeyMarker}")
                    if (idxRefHeaderApiKeyMarker != -1) {
                        return idxRefHeaderApiKeyMarker
                    }
                }

                // The next search starts 32 bytes after this match, so a further occurrence
                // beginning inside that span is never tried.
                offset = idxApiKey + 32
            }
            return -1
        }

        /**
         * True when pos holds four 0x41 bytes followed by 0x07 and at least 16 bytes remain,
         * enough for the 8-byte value read at pos + 8.
         */
        private fun hasTimestampAt(ba: ByteArray, pos: Int): Boolean {
            return if (ba.size > pos + 15) {
                (ba[pos] == 0x41.toByte() &&
                        ba[pos + 1] == 0x41.toByte() &&
                        ba[pos + 2] == 0x41.toByte() &&
                        ba[pos + 3] == 0x41.toByte() &&
                        ba[pos + 4] == 0x07.toByte())
            } else {
                false
            }
        }

        /**
         * Returns false when the key is empty, no key reference is found or the second marker is
         * missing. Returns true after a completed migration, and also when no file exists, after
         * flagging the migration as done so it can be skipped later.
         */
        @Throws(FileNotFoundException::class)
        fun migrateRealmData(context: Context, apiKey: String): Boolean {
            DebugLogger.logInfo("RealmUtil", "migrateRealmData")

            // APIキー未指定
            if (apiKey.isEmpty()) return false

            // DB存在無し
            val file = File(context.filesDir, "library.bb_db")
            if (!file.exists()) {
                DebugLogger.logInfo("RealmUtil", "ファイルが存在しない")
                BbSettingsDao.getInstance()
                    .updateBbSettings(
                        realmDataMigrated = true
                    )
                return true
            }

            val ba = file.readBytes()
            DebugLogger.logInfo("RealmUtil", "読み込みバイト数: ${ba.size}")

            val idxHeaderRef1: Int = findApiKeyRef(ba, apiKey)
            DebugLogger.logInfo("RealmUtil", "idxHeaderRef1: ${idxHeaderRef1}")
            if (idxHeaderRef1 == -1) {
                return false
            }

            // One more reference hop; the 16-bit fields 2 and 4 bytes past this match are used as
            // absolute positions of the agreement and user id records.
            val idxHeaderRef1b: Int = findHeaderOffset(ba, idxHeaderRef1)
            val idxHeaderRef2 = findMarker(ba, idxHeaderRef1b)
            DebugLogger.logInfo("RealmUtil", "idxHeaderRef2: ${idxHeaderRef2}")
            if (idxHeaderRef2 == -1) {
                return false
            }

            // Example: bytes 0x10, 0x02 at idxHeaderRef1b + 2 give position 0x0210 = 528.
            val idxAgreementHeader: Int = readUShort(ba, idxHeaderRef1b + 2).toInt()
            val idxUserIdHeader: Int = readUShort(ba, idxHeaderRef1b + 4).toInt()

            DebugLogger.logInfo("RealmUtil", "idxAgreementHeader: ${idxAgreementHeader}")
            DebugLogger.logInfo("RealmUtil", "idxUserIdHeader: ${idxUserIdHeader}")

            var offset = 0
            // The value sits 8 bytes after the record's marker, so a record at 528 is read from
            // bytes 536 to 543; without the marker the timestamp stays 0.
            val agreementTimestampSeconds: ULong =
                if (hasTimestampAt(ba, idxAgreementHeader + offset)) {
                    offset += 8
                    readLong(ba, idxAgreementHeader + offset)
                } else {
                    0.toULong()
                }

            DebugLogger.logInfo(
                "RealmUtil",
                "agreementTimestamp: ${agreementTimestampSeconds}"
            )

            // Reset so the user id is read relative to its own record rather than the agreement
            // record.
            offset = 0
            val userId: ULong = if (hasTimestampAt(ba, idxUserIdHeader + offset)) {
                offset += 8
                readLong(ba, idxUserIdHeader + offset)
            } else {
                0.toULong()
            }

            DebugLogger.logInfo("RealmUtil", "userId: ${userId}")

            // toLong keeps the bit pattern, so a stored value above Long.MAX_VALUE arrives
            // negative.
            BbSettingsDao.getInstance()
                .updateBbSettings(
                    userId = userId.toLong(),
                    agreementTimeStamp = agreementTimestampSeconds.toLong(),
                    realmDataMigrated = true
                )

            // A 0 timestamp, as from a missing marker, leaves the API key status unchanged.
            if (agreementTimestampSeconds.toLong() > 0L) {
                UserStatusDao.getInstance()
                    .updateUserStatus(
                        apiKeyStatus = ApiKeyStatus.AUTHORIZED
                    )
            }

            // DBファイル削除
            file.delete()

            // Reached whatever delete returned; its result is not checked.
            return true
        }
    }
}
