package org.jallavex.dynamic

import java.util.concurrent.CopyOnWriteArrayList
import org.jallavex.appagent.core.AppAgent
import org.jallavex.dynamic.data.DataRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForceLogoutTest {
    @Test
    fun unauthorizedAnswerTellsForceLogoutListeners() {
        val told = CopyOnWriteArrayList<Any?>()
        AppAgent.default.newInjector().onUpdate<Any?>("force_logout") { _, reason -> told += reason }
        DataRepository.saveToken("09120000000", "revoked-token") // listed in the site's revoked_tokens.txt
        val driver = AppDriver().launch()
        try {
            val deadline = System.currentTimeMillis() + 5000
            while (told.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
            assertEquals(listOf("401"), told)
        } finally {
            driver.close()
        }
    }
}
