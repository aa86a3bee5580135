/*
 * Checks that a device token reaching the app's FCM service is stored by Peaky and sent to the
 * backend's profile endpoint only once a user is logged in, first while logged out and then after
 * saving a login token.
 */
package org.jallavex.dynamic

import kotlinx.coroutines.runBlocking
import org.jallavex.dynamic.data.DataRepository
import org.jallavex.peaky.Peaky
import org.jallavex.peaky.fcm.services.PeakyFcmService
import org.jallavex.peaky.network.PeakyResource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceTokenTest {
    @Test
    fun newDeviceTokenReachesSetProfileOnlyWhenLoggedIn() {
        val driver = AppDriver().launch()
        try {
            // Calls onNewToken on a created service instance directly, as the messaging system
            // would.
            Robolectric.buildService(PeakyFcmService::class.java).create().get().onNewToken("device-token-1")
            assertEquals(PeakyResource.Success("device-token-1"), runBlocking { Peaky.getInstance().getToken() })

            DataRepository.updateUser() // logged out: nothing is sent
            assertEquals(0, driver.backend.profiles().size)

            DataRepository.saveToken("09120000000", "demo-token") // a.login's path
            val deadline = System.currentTimeMillis() + 5000
            // Polls for up to 5 seconds because the profile request goes out off the test thread
            // after saveToken.
            while (driver.backend.profiles().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
            assertEquals(listOf("device-token-1"), driver.backend.profiles().map { it["firebaseToken"] })
        } finally {
            driver.close()
        }
    }
}
