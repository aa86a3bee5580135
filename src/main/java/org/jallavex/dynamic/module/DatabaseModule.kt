/*
 * When plugged, builds the Room database file "app-db" and exposes it with a private setter;
 * reading database before onPlug throws because the lateinit is still unset.
 */
package org.jallavex.dynamic.module

import android.app.Application

import androidx.room.Room

import org.jallavex.dynamic.data.db.AppDatabase
import org.jallavex.spreaded.module.Module

class DatabaseModule : Module {
    lateinit var database: AppDatabase
        private set

    override fun onPlug(application: Application) {
        database = Room.databaseBuilder(
            application,
            AppDatabase::class.java,
            "app-db"
        ).build()
    }
}
