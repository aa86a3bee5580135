/*
 * Starts the app with a token the backend answers with 401, then checks that the user is logged
 * out and that the app still reaches the start page.
 */
package org.jallavex.dynamic

import org.jallavex.dynamic.data.DataRepository
import org.jallavex.dynamic.ui.activity.PageViewActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForceLogoutTest {
    @Test
    fun unauthorizedAnswerLogsOutAndStartsAgain() {
        // Saved before launch, so the splash's first request already carries the revoked token.
        DataRepository.saveToken("09120000000", "revoked-token") // listed in the site's revoked_tokens.txt
        // The splash's first load gets 401; only the loader, started again, opens the start page.
        val driver = AppDriver().launch()
        try {
            val deadline = System.currentTimeMillis() + 8000
            // Repeats settle until the page activity is on top or 8 seconds have passed, because
            // one settle may return before the restarted loader opens the page.
            while (driver.activity !is PageViewActivity && System.currentTimeMillis() < deadline) driver.settle()
            assertFalse(DataRepository.isLogin())
            assertTrue(driver.activity is PageViewActivity)
            assertNotNull(driver.findText("Welcome to Pals"))
        } finally {
            driver.close()
        }
    }
}
