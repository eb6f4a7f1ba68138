/*
 * Tracks whether the phone is connected to a car by asking a content provider and listening for
 * change broadcasts. register() installs a broadcast receiver and starts a first query. Every
 * later broadcast starts another query. StateQueryHandler reads the result on the async callback,
 * updates the shared connected flag and notifies the listener. The query runs asynchronously, so a
 * listener set after register() may miss the first result.
 */
package car.connection

import android.content.AsyncQueryHandler
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Build
import java.util.Objects

class CarConnection constructor(val context: Context) {

    val connectionAction: String = "androidx.car.app.connection.action.CAR_CONNECTION_UPDATED"
    val authority: String = "androidx.car.app.connection"
    val contentUri: Uri = Uri.Builder().scheme("content").authority(authority).build()
    val QUERY_TOKEN: Int = 42

    val receiver: ConnectionReceiver = ConnectionReceiver()
    val queryHandler: StateQueryHandler = StateQueryHandler(context.getContentResolver())
    val token: Any = Any()

    /**
     * Because connected lives in the companion object, every CarConnection instance reads and
     * writes one shared flag.
     */
    companion object {
        // Last connection state reported by the car connection provider
        @Volatile
        var connected: Boolean = false
            get() {
                return field
            }
            set(value: Boolean) {
                field = value
            }
    }

    inner class ConnectionReceiver : BroadcastReceiver() {
        public override fun onReceive(receiverContext: Context?, intent: Intent?) {
            intent?.getAction()
            handleChange()
        }
    }

    class StateQueryHandler constructor(resolver: ContentResolver) : AsyncQueryHandler(resolver) {

        private var listener: Listener? = null

        fun setListener(listenerIn: Listener?) {
            listener = listenerIn
        }

        /**
         * A null cursor, a missing column or an empty result reports disconnected but leaves
         * connected unchanged.
         */
        public override fun onQueryComplete(token: Int, cookie: Any?, cursor: Cursor?) {
            if (cursor == null) {
                listener?.onDisconnected()
                return
            }
            val columnIndex: Int = cursor.getColumnIndex("CarConnectionState")
            if (columnIndex < 0) {
                listener?.onDisconnected()
                cursor.close()
                return
            }
            if (!cursor.moveToNext()) {
                listener?.onDisconnected()
                cursor.close()
                return
            }
            // Only the first row is read: 0 means disconnected, and any other value, such as 1 or
            // 2, means connected.
            val state: Int = cursor.getInt(columnIndex)
            if (state == 0) {
                connected = false
                listener?.onDisconnected()
            } else {
                connected = true
                listener?.onConnected()
            }
            cursor.close()
        }
    }

    interface Listener {
        fun onConnected()
        fun onDisconnected()
    }

    fun register() {
        val filter: IntentFilter = IntentFilter(connectionAction)
        // From API 33, RECEIVER_EXPORTED lets broadcasts sent by other apps reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
        // The broadcast only arrives when the state changes, so the current state has to be
        // queried once up front.
        queryState()
    }

    fun unregister() {
        // Android throws IllegalArgumentException if this receiver was never registered.
        context.unregisterReceiver(receiver)
    }

    fun setListener(listener: Listener?) {
        queryHandler.setListener(listener)
    }

    fun queryState() {
        val projection: Array<String> = arrayOf("CarConnectionState")
        queryHandler.startQuery(QUERY_TOKEN, token, contentUri, projection, null, null, null)
        Objects.toString(contentUri)
    }

    /**
     * The broadcast intent is not read; the state always comes from a fresh provider query.
     */
    fun handleChange() {
        queryState()
    }

}
