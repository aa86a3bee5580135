package org.jallavex.dynamic

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's run command: starts the stand-in backend on the site folder (app.site), launches
 * the app's launcher activity, then takes the steps in app.steps, separated by ";":
 * tap:TEXT, tapAt:X,Y, type:FIELD=TEXT, pick:FILE, back, wait:MILLISECONDS, open:URI (a link,
 * opened as the system does). After each step it prints the screen as text (and a toast shown
 * meanwhile) and saves it as a PNG under target/screens.
 * push:TITLE|TEXT|TYPE=DATA delivers a push message (prints the notification shown);
 * notification:TITLE taps the notification titled TITLE.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @Test
    fun run() {
        // Defaults to stubs/site when app.site is not set.
        val driver = AppDriver(File(System.getProperty("app.site") ?: "stubs/site"))
        try {
            show(driver.launch(), "start")
            // A missing app.steps gives no steps, and blank entries between ";" are skipped.
            System.getProperty("app.steps").orEmpty().split(";").map { it.trim() }.filter { it.isNotEmpty() }.forEach { step ->
                val (verb, arg) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                // type splits at the first "="; push splits into at most three parts at "|", and a
                // missing part becomes "". An unknown verb stops the run.
                when (verb) {
                    "tap" -> driver.tap(arg)
                    "tapAt" -> arg.split(",").let { driver.tapAt(it[0].trim().toInt(), it[1].trim().toInt()) }
                    "type" -> arg.split("=", limit = 2).let { driver.type(it[0], it.getOrElse(1) { "" }) }
                    "pick" -> driver.pick(File(arg))
                    "back" -> driver.back()
                    "wait" -> driver.wait(arg.toLong())
                    "push" -> arg.split("|", limit = 3).let { driver.push(it[0], it.getOrElse(1) { "" }, it.getOrElse(2) { "" }) }
                    "notification" -> driver.tapNotification(arg)
                    "open" -> driver.open(arg)
                    else -> error("Unknown step \"$step\"")
                }
                show(driver, step)
            }
        } finally {
            driver.close()
        }
    }

    private fun show(driver: AppDriver, step: String) {
        // File name: each run of non-alphanumerics becomes "_", cut to 40 characters, so "tap:Fill
        // Age" becomes "tap_Fill_Age".
        val png = driver.screenshot(step.replace(Regex("[^A-Za-z0-9]+"), "_").take(40))
        println("=== after $step: $png\n${driver.describe()}")
        // Prints only when a toast was shown.
        driver.newToast()?.let { println("Toast \"$it\"\n") }
    }
}
