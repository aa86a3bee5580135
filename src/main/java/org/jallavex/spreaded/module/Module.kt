/*
 * The contract for a unit that receives the Application through onPlug.
 */
package org.jallavex.spreaded.module

import android.app.Application

interface Module {

    fun onPlug(application: Application)
}
