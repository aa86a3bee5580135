/*
 * Room row for a failed request: target path, body and method info, under a generated id.
 */
package org.jallavex.dynamic.data.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "failed_requests")
class FailedRequest(@PrimaryKey(autoGenerate = true) var id: Long, var path: String, var body: String, var methodInfo: String)
