/*
 * Room row that stores a response body under a slug, keyed by a generated id.
 */
package org.jallavex.dynamic.data.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "network_response_cache")
class ResponseCache(
    @PrimaryKey(autoGenerate = true) var id: Long,
    var slug: String,
    var body: String
)
