/*
 * Room database over the failed-request and response-cache tables, exposing one DAO for each
 * table.
 */
package org.jallavex.dynamic.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import org.jallavex.dynamic.data.db.dao.FailedRequestsDao
import org.jallavex.dynamic.data.db.dao.ResponseCacheDao
import org.jallavex.dynamic.data.db.model.FailedRequest
import org.jallavex.dynamic.data.db.model.ResponseCache

/**
 * Changing either entity needs a higher version and a migration; exportSchema makes Room write the
 * schema out as a file.
 */
@Database(entities = [FailedRequest::class, ResponseCache::class], version = 1, exportSchema = true)
abstract class AppDatabase : RoomDatabase() {

    abstract fun failedRequestsDao(): FailedRequestsDao
    abstract fun responseCacheDao(): ResponseCacheDao
}
