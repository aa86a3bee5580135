/*
 * Builds event, session and request payloads with RequestFactory and reads them back as Gson JSON
 * trees, so the tests pin field names and value types.
 */
package ir.dorravo.sdk

import android.content.Intent
import android.os.BatteryManager
import android.os.Build
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import com.google.gson.JsonObject
import ir.dorravo.sdk.request.RequestFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestFactoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val factory = RequestFactory.getInstance(context, false)

    /**
     * Serialises any payload and expects a JSON object at the top level.
     */
    private fun json(payload: Any): JsonObject = Gson().toJsonTree(payload).asJsonObject

    @Test
    fun eventCarriesTheAppAndDeviceAndItsAttributes() {
        val event = json(factory.buildEvent(7, "purchase", mapOf("plan" to "gold"), mapOf("price" to 9.5)))

        // The numeric id 7 is expected back as the string "7".
        assertEquals("7", event["id"].asString)
        assertEquals("purchase", event["slug"].asString)
        assertEquals("gold", event["dimensions"].asJsonObject["plan"].asString)
        assertEquals(9.5, event["metrics"].asJsonObject["price"].asDouble, 0.0)
        val app = event["app"].asJsonObject
        assertEquals("org.jallavex.palse", app["packageName"].asString)
        assertEquals("android", app["platform"].asString)
        val device = event["sessionInfo"].asJsonObject["device"].asJsonObject
        // Only checks that the lowercased device model appears somewhere in the device object.
        assertTrue(device.toString().contains(Build.MODEL.lowercase()))
    }

    @Test
    fun sessionStartAndEndCarryTheirIds() {
        val start = json(factory.buildSessionStart(3L, listOf("1", "2"), 100L, 50L))
        assertEquals("3", start["id"].asString)
        assertEquals(listOf("1", "2"), start["previousSessionIds"].asJsonArray.map { it.asString })
        // The last argument, 50, is not checked here.
        assertEquals(100L, start["previousSessionLength"].asLong)

        // A null id is expected to come out as the text "null", not as a JSON null.
        assertEquals("null", json(factory.buildSessionEnd(null))["id"].asString)
    }

    @Test
    fun requestCarriesSystemReadingsAndNoLocationWhenListeningIsOff() {
        // A sticky battery broadcast stays available to any later read of the battery state, here
        // level 40 of scale 50.
        @Suppress("DEPRECATION")
        context.sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
        )
        val request = json(factory.buildRequest("r1", 2, false))

        assertEquals("r1", request["requestId"].asString)
        assertEquals(2, request["sequenceNumber"].asInt)
        // 40 of 50 gives the expected 80 percent.
        assertEquals(80, request["systemInfo"].asJsonObject["batteryLevel"].asInt)
        // With false as third argument the location entry is left out entirely rather than set to
        // null.
        assertFalse(request["locationTracker"].asJsonObject.has("location"))
    }
}
