package app.database

import android.content.Context

/**
 * The one BbDbHelper of the SDK and the lock the DAOs hold while they use it. initialize(context)
 * must run before the first DAO is used (BbManager and each worker call it).
 */
class DatabaseHelper private constructor() {

    val lock = Any()

    lateinit var openHelper: BbDbHelper
        private set

    fun get(): BbDbHelper = openHelper

    companion object {
        private val instance = DatabaseHelper()

        fun getInstance(): DatabaseHelper = instance

        @Synchronized
        fun initialize(context: Context) {
            if (!instance::openHelper.isInitialized) {
                instance.openHelper = BbDbHelper(context.applicationContext)
            }
        }
    }
}
