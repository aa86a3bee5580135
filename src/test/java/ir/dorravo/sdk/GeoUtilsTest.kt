/*
 * Runs GeoUtils.fetchLocation under Robolectric against a simulated GPS fix, checking when it
 * returns nothing and what a returned location carries.
 */
package ir.dorravo.sdk

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import org.robolectric.RuntimeEnvironment
import ir.dorravo.sdk.util.GeoUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GeoUtilsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Feeds the shadow location manager a fixed GPS location, so a null from fetchLocation comes
     * from the flag, the location setting or the permissions, not from a missing fix.
     */
    private fun knownFix() = shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = 35.7
        longitude = 51.4
        accuracy = 5f
        time = 1_000L
    })

    @Test
    fun noLocationWhenListeningIsOffLocationIsOffOrWithoutPermission() {
        knownFix()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // With the second argument false the result is null even with a fix and a granted
        // permission.
        assertNull(GeoUtils.fetchLocation(context, false))

        shadowOf(locationManager).setLocationEnabled(false)
        assertNull(GeoUtils.fetchLocation(context, true))
        // Switched back on so the following null can only come from the denied permissions.
        shadowOf(locationManager).setLocationEnabled(true)

        shadowOf(context).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        assertNull(GeoUtils.fetchLocation(context, true))
    }

    @Test
    fun lastKnownFixIsReported() {
        // Coarse permission alone is enough to get a result.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        knownFix()

        val location = GeoUtils.fetchLocation(context, true)

        assertNotNull(location)
        // Gson serialises the returned object's fields, so these checks read its latitude and
        // provider by name.
        val json = com.google.gson.Gson().toJsonTree(location).asJsonObject
        assertEquals(35.7, json["latitude"].asDouble, 1e-9)
        assertEquals("gps", json["provider"].asString)
    }
}
