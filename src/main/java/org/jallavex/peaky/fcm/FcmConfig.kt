/*
 * Bundles the six Firebase messaging settings as read-only values. They can only be made through
 * the nested Builder, which rejects any setting that is missing.
 */
package org.jallavex.peaky.fcm

/**
 * A class representing Firebase Cloud Messaging's configuration
 *  Can't be created using it's constructor, you must use Builder instead
 */
class FcmConfig private constructor(
    val projectId: String,
    val appId: String,
    val apiKey: String,
    val databaseUrl: String,
    val storageBucket: String,
    val serverKey: String
) {

    /**
     * Collects settings in any order through chained setters, each of which returns the same
     * builder. Calling a setter twice keeps the last value.
     */
    class Builder {
        private var projectId: String? = null
        private var appId: String? = null
        private var apiKey: String? = null
        private var databaseUrl: String? = null
        private var storageBucket: String? = null
        private var serverKey: String? = null

        fun projectId(id: String) = apply { this.projectId = id }
        fun appId(id: String) = apply { this.appId = id }
        fun apiKey(key: String) = apply { this.apiKey = key }
        fun databaseUrl(url: String) = apply { this.databaseUrl = url }
        fun storageBucket(bucket: String) = apply { this.storageBucket = bucket }
        fun serverKey(key: String) = apply { this.serverKey = key }

        /**
         * constructs this builder's data type
         *
         * @throws IllegalArgumentException if any of the builder's fields is not set
         */
        fun build(): FcmConfig {
            // Checks run in declaration order, so when several fields are missing the exception
            // names only the first one, such as the project id before the app id.
            require(projectId != null) { "Firebase project id is not set." }
            require(appId != null) { "Firebase app id is not set." }
            require(apiKey != null) { "Firebase api key is not set." }
            require(databaseUrl != null) { "Firebase database url is not set." }
            require(storageBucket != null) { "Firebase storage bucket is not set." }
            require(serverKey != null) { "Firebase server key is not set." }

            // The non-null assertions cannot fail here because each require above has already
            // thrown for a null field.
            return FcmConfig(
                projectId!!, appId!!, apiKey!!, databaseUrl!!, storageBucket!!, serverKey!!
            )
        }
    }
}
