/*
 * Stores HLS playlists as "<contentId>.m3u8" files in the app's files directory, found by scanning
 * that directory for the exact name. saveEntry refuses text without a segment or end-list tag,
 * deletes the old entry, writes the new text as UTF-8 and returns whatever file the scan then
 * finds, or null if none exists.
 */
package app.hls

import android.content.Context
import logging.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

abstract class HlsCache {
    companion object {
      private val TAG = HlsCache::class.java.simpleName

      fun toFileName(contentId: String) = contentId + ".m3u8"

      fun findFile(context: Context, contentId: String): File? =
        context.filesDir.listFiles()?.firstOrNull { it.name == toFileName(contentId) }

      fun listCacheFiles(context: Context): List<File> =
        context.filesDir.listFiles()?.filter { it.name.endsWith(".m3u8") } ?: emptyList()

      fun getFile(context: Context, contentId: String): File? =
        findFile(context, contentId)

      fun removeEntry(context: Context, contentId: String) {
         try {
            val files = listCacheFiles(context)
            files.firstOrNull { it.name == toFileName(contentId) }?.delete()
            // The list was taken before the deletion above, so it still counts that entry; with
            // more than two files, the first listed is also deleted, and listFiles gives no fixed
            // order, so which file that is varies.
            if(files.size > 2) files.first().delete()
         }catch (ex:Exception){
           Logger.log(TAG, "delete catch exception:$ex")
         }
      }

      fun saveEntry(context: Context, contentId: String, data: String): File? {
         if (!isPlaylist(data)) return null
         removeEntry(context, contentId)
         try {
            val file = File(context.filesDir, toFileName(contentId))
            val fileOutputStream = FileOutputStream(file)
            val outputWriter = OutputStreamWriter(fileOutputStream, "UTF-8")
            outputWriter.use { it.write(data) }
         }catch (ex:Exception){
            Logger.log(TAG, "save catch exception:$ex")
         }
        return getFile(context, contentId)
     }

      fun isPlaylist(string: String): Boolean {
        // Either tag may appear anywhere in the text, so a master playlist with neither is not
        // cached.
        return string.contains("#EXTINF:") || string.contains("#EXT-X-ENDLIST")
      }
    }
}
