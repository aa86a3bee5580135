/*
 * Suspend DAO for stored failed requests: rows are saved, read in batches, looked up by path, and
 * removed one at a time or all at once.
 */
package org.jallavex.dynamic.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.jallavex.dynamic.data.db.model.FailedRequest

@Dao
interface FailedRequestsDao {

    /**
     * REPLACE only acts on an id clash; an id of 0 gets a fresh generated id, so saving the same
     * path again adds another row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(vararg items: FailedRequest)

    /**
     * With no ORDER BY, SQLite decides which rows make up the batch.
     */
    @Query("SELECT * FROM failed_requests LIMIT :limit")
    suspend fun get(limit: Int = 20): List<FailedRequest>

    @Query("SELECT * FROM failed_requests WHERE path = :path LIMIT 1")
    suspend fun findFailedRequestFor(path: String): FailedRequest?

    @Delete
    suspend fun delete(item: FailedRequest)

    @Query("DELETE FROM failed_requests")
    suspend fun deleteAll()
}
