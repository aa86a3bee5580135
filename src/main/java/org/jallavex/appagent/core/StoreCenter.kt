/*
 * Combines the read and write store sides under one key type.
 */
package org.jallavex.appagent.core

interface StoreCenter<in IdType> : ReadOnlyStore<IdType>, WriteOnlyStore<IdType>
