/*
 * Suspend DAO for response bodies cached by slug: save, look up, delete one row or clear the
 * table.
 */
package org.jallavex.dynamic.data.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.jallavex.dynamic.data.db.model.ResponseCache

@Dao
interface ResponseCacheDao {

    /**
     * Nothing makes slug unique, so saving a new id-0 row for a slug that is already cached adds a
     * second row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(vararg cache: ResponseCache)

    /**
     * Returns null when no row has this slug.
     */
    @Query("SELECT * FROM network_response_cache WHERE slug = :slug LIMIT 1")
    suspend fun findResponseCacheFor(slug: String): ResponseCache?

    @Delete
    suspend fun delete(cache: ResponseCache)

    @Query("DELETE FROM network_response_cache")
    suspend fun deleteAll()
}
