package org.jallavex.dynamic

import android.app.Activity
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import java.io.File
import java.net.URI
import java.time.Duration
import org.jallavex.backend.StandInBackend
import org.jallavex.dynamic.tailor.SplashActivity
import org.jallavex.peaky.fcm.services.PeakyFcmService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Plays the phone's part for the app under Robolectric: starts the launcher activity, follows
 * each activity the app starts, lets the main thread and the network settle, and does what a
 * person does (tap a text, type into a field, press back). Screens are described as text and
 * drawn to PNG files.
 */
class AppDriver(siteDir: File = File("stubs/site"), port: Int = hostPort()) {
    /**
     * Started at once and stopped by close; its port is the one the app's host URL names.
     */
    val backend = StandInBackend(siteDir, port).also { it.start() }
    /**
     * Controllers of the app's activities, top one last, in the order the back stack holds them.
     */
    private val stack = mutableListOf<ActivityController<out Activity>>()
    private var shots = 0
    private var toastsSeen = 0
    /** The last screen of another app that the app opened: a picker waits on it. */
    private var outside: Intent? = null

    val activity: Activity get() = stack.last().get()

    fun launch(intent: Intent? = null): AppDriver {
        stack += Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        return settle()
    }

    /**
     * Runs the main thread until the screen stops changing, following started activities and
     * dropping finished ones; the main thread's clock moves on with the real time spent.
     */
    fun settle(timeoutMs: Long = 8000): AppDriver {
        val deadline = System.currentTimeMillis() + timeoutMs
        var last = ""
        var stableRounds = 0
        // Stable means 12 rounds in a row with the same description, at least 300 ms of real time;
        // at the deadline it returns unsettled, without failing.
        while (System.currentTimeMillis() < deadline && stableRounds < 12) {
            // Runs main-thread tasks due within the next 25 ms of the looper clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            followStartedActivities()
            val now = describe()
            // A visible indeterminate spinner keeps the count at zero, so loading screens are
            // waited out.
            if (now == last && "(loading)" !in now) stableRounds++ else stableRounds = 0
            last = now
            // Real time for work off the main thread, such as the backend's replies.
            Thread.sleep(25)
        }
        return this
    }

    /** Lets [millis] pass on the main thread's clock, as a person waiting would. */
    fun wait(millis: Long): AppDriver {
        // One jump of the clock, so tasks posted up to millis ahead run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        return settle()
    }

    private fun followStartedActivities() {
        while (stack.isNotEmpty()) {
            val next = shadowOf(activity).nextStartedActivity
            if (next != null) {
                // An implicit intent is resolved through the package manager; null means nothing
                // installed handles it.
                val component = next.component ?: next.resolveActivity(activity.packageManager)
                val permissions = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")
                if (component == null && permissions != null) {
                    // The system asks for permissions: a person allows them.
                    println("--> allows: ${permissions.joinToString()}")
                    shadowOf(activity.application).grantPermissions(*permissions)
                    // An all-zero result array means every permission was granted, since
                    // PERMISSION_GRANTED is 0.
                    shadowOf(activity).receiveResult(next, Activity.RESULT_OK, Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(permissions.size)))
                    continue
                }
                if (component == null) {
                    // Another app's screen (the browser, the dialer): shown as the intent it got.
                    println("--> leaves the app: $next")
                    // Only the latest outside intent is kept, for pick to answer.
                    outside = next
                    continue
                }
                val cls = Class.forName(component.className).asSubclass(Activity::class.java)
                // A finishing activity is destroyed; otherwise it is paused and stopped below the
                // new one.
                if (activity.isFinishing) stack.removeAt(stack.lastIndex).destroy() else stack.last().pause().stop()
                // The resolved component makes the started intent explicit, as the system delivers
                // it.
                stack += Robolectric.buildActivity(cls, next.setComponent(component)).setup()
                continue
            }
            // The bottom activity stays even when finishing, so activity never hits an empty
            // stack.
            if (!activity.isFinishing || stack.size == 1) return
            stack.removeAt(stack.lastIndex).pause().stop().destroy()
            stack.last().restart().resume()
        }
    }

    private fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The windows on screen, the topmost last. */
    fun windows(): List<View> = listOf(activity.window.decorView) + dialogs().mapNotNull { it.window?.decorView }

    fun describe(): String = buildString {
        append("[").append(activity.javaClass.simpleName).append("]\n")
        windows().forEach { describe(it, 0, this) }
    }

    private fun describe(view: View, depth: Int, out: StringBuilder) {
        // A hidden view and its whole subtree are left out.
        if (!view.isVisible) return
        val text = when (view) {
            is EditText -> "field \"${view.text}\" hint \"${view.hint ?: ""}\""
            is TextView -> view.text?.toString()?.takeIf { it.isNotBlank() }?.let { "\"$it\"" }
            is ProgressBar -> if (view.isIndeterminate) "(loading)" else "${view.progress}/${view.max}"
            else -> null
        }
        if (text != null) out.append("  ".repeat(depth)).append(view.javaClass.simpleName).append(' ').append(text).append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), depth + 1, out)
    }

    /** Draws the activity and any dialog over it into a PNG under target/screens. */
    fun screenshot(name: String): File {
        val root = activity.window.decorView
        // At least 1, since createBitmap rejects zero sizes before layout.
        val width = root.width.coerceAtLeast(1)
        val height = root.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        windows().forEach { window ->
            canvas.save()
            // Each window is centred on the activity; tapAt undoes this offset.
            canvas.translate((width - window.width) / 2f, (height - window.height) / 2f)
            window.draw(canvas)
            canvas.restore()
        }
        val file = File("target/screens/%02d-%s.png".format(++shots, name))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    private fun find(root: View, test: (View) -> Boolean): View? {
        if (!root.isVisible) return null
        if (test(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), test)?.let { return it }
        return null
    }

    /** Every view of type T in the windows on screen. */
    inline fun <reified T : View> views(): List<T> = windows().flatMap { it.selfAndDescendants() }.filterIsInstance<T>()

    /**
     * An extension inside AppDriver, so callers need the driver in scope, as with(driver) gives.
     */
    fun View.selfAndDescendants(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).selfAndDescendants() } else emptyList()

    /** The view with [id] in the windows on screen. */
    fun <T : View> byId(id: Int): T = windows().firstNotNullOf { it.findViewById<T>(id) }

    /**
     * Topmost window first, so a dialog's text wins over the same text behind it.
     */
    fun findText(text: String): View? = windows().reversed().firstNotNullOfOrNull { window ->
        find(window) { (it is TextView && it.text?.toString() == text) || it.contentDescription == text }
    }

    /** Taps the view showing [text], or its nearest clickable ancestor, or its item of a list (a dialog's choices). */
    fun tap(text: String): AppDriver {
        var view: View? = findText(text) ?: error("Nothing on screen shows \"$text\"")
        // A view inside an AdapterView row is clicked as that row's item, since the adapter view
        // handles the click.
        generateSequence(view) { it.parent as? View }.firstOrNull { it.parent is AdapterView<*> }?.let { item ->
            (item.parent as AdapterView<*>).run { getPositionForView(item).let { performItemClick(item, it, getItemIdAtPosition(it)) } }
            return settle()
        }
        // Otherwise the nearest clickable ancestor takes the tap, as a touch would reach it.
        while (view != null && !view.isClickable) view = view.parent as? View
        (view ?: error("\"$text\" can't be tapped")).performClick()
        return settle()
    }

    /** Types [text] into the field whose hint, text or id name is [field]. */
    fun type(field: String, text: String): AppDriver {
        val edit = windows().reversed().firstNotNullOfOrNull { window ->
            find(window) {
                it is EditText && (it.hint?.toString() == field || it.text.toString() == field ||
                    (it.id != View.NO_ID && it.resources.getResourceEntryName(it.id) == field))
            }
        } as? EditText ?: error("No field \"$field\" on screen")
        edit.setText(text)
        return settle()
    }

    /** Taps the topmost clickable view at [x],[y], a point of the saved PNGs (dialogs drawn centred). */
    fun tapAt(x: Int, y: Int): AppDriver {
        fun hit(view: View, px: Int, py: Int): View? {
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            // Bounds are in window coordinates; the right and bottom edges fall outside.
            if (!view.isVisible || px < at[0] || py < at[1] || px >= at[0] + view.width || py >= at[1] + view.height) return null
            if (view is ViewGroup) for (i in view.childCount - 1 downTo 0) hit(view.getChildAt(i), px, py)?.let { return it }
            return view.takeIf { it.isClickable }
        }
        val root = activity.window.decorView
        // Removes the centring that screenshot adds: with a 1080-wide activity and an 800-wide
        // dialog, x 500 becomes 360 in the dialog.
        windows().reversed().firstNotNullOfOrNull { hit(it, x - (root.width - it.width) / 2, y - (root.height - it.height) / 2) }
            ?.performClick() ?: error("Nothing at $x,$y can be tapped")
        return settle()
    }

    /** Picks [file] in the open picker, which hands it back as a content Uri, as the system's pickers do. */
    fun pick(file: File): AppDriver {
        val picker = outside ?: error("No picker is open")
        // The picker is answered once; a second pick fails until another picker opens.
        outside = null
        Robolectric.setupContentProvider(PickedFiles::class.java, PickedFiles.AUTHORITY)
        // Answers the activity's pending request for the picker intent with a content Uri.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(PickedFiles.uri(file)))
        return settle()
    }

    /** Stands in for the provider behind the system's pickers: it serves the files a person picks. */
    class PickedFiles : ContentProvider() {
        companion object {
            const val AUTHORITY = "picker.stand.in"
            fun uri(file: File): Uri = Uri.parse("content://$AUTHORITY${file.absoluteFile.toURI().rawPath}")
        }
        override fun onCreate() = true
        override fun getType(uri: Uri) = MimeTypeMap.getSingleton().getMimeTypeFromExtension(uri.path!!.substringAfterLast('.'))
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    }

    fun back(): AppDriver {
        val dialog = dialogs().lastOrNull()
        @Suppress("DEPRECATION")
        if (dialog != null) dialog.onBackPressed()
        else (activity as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed()
        return settle()
    }

    /**
     * Delivers a push message to the app's PeakyFcmService as the system does: [title] and [text]
     * make its notification block (none when both are empty), [action] "TYPE=DATA" its "mydata".
     * Prints and returns the notification the app posted, or null.
     */
    fun push(title: String, text: String, action: String = ""): Notification? {
        val manager = activity.getSystemService(NotificationManager::class.java)!!
        val before = manager.activeNotifications.map { it.id }
        val message = Bundle()
        if (title.isNotEmpty() || text.isNotEmpty()) {
            // RemoteMessage reads the notification block from these gcm.n keys; without them the
            // message carries data only.
            message.putString("gcm.n.e", "1")
            message.putString("gcm.n.title", title)
            message.putString("gcm.n.body", text)
        }
        if (action.isNotEmpty()) message.putString("mydata", JsonObject().apply {
            // Split at the first "=": "open=a=b" gives type "open" and data "a=b"; with no "=" the
            // data is empty.
            action.split("=", limit = 2).let { addProperty("type", it[0]); addProperty("data", it.getOrElse(1) { "" }) }
        }.toString())
        Robolectric.buildService(PeakyFcmService::class.java).create().get().onMessageReceived(RemoteMessage(message))
        settle()
        // A notification posted under an id that is already showing is not counted as new.
        val posted = manager.activeNotifications.lastOrNull { it.id !in before }?.notification
        println("--> notification: " + (posted?.let {
            "\"${it.extras.getCharSequence(Notification.EXTRA_TITLE)}\" \"${it.extras.getCharSequence(Notification.EXTRA_TEXT)}\" on channel \"${it.channelId}\""
        } ?: "none shown"))
        if (posted != null) drawNotification(posted)
        return posted
    }

    /** Draws [notification] as the system shade shows it into a PNG under target/screens. */
    private fun drawNotification(notification: Notification) {
        val width = activity.window.decorView.width.coerceAtLeast(1)
        // No time is shown, so the picture does not change from run to run.
        val builder = Notification.Builder.recoverBuilder(activity, notification).setShowWhen(false)
        val view = (builder.createBigContentView() ?: builder.createContentView()).apply(activity, null)
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, width, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(width, view.measuredHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.WHITE); view.draw(this) }
        val file = File("target/screens/%02d-notification.png".format(++shots))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("--> drawn: $file")
    }

    /** Taps the notification titled [title], as the system does: sends its content intent, then clears it. */
    fun tapNotification(title: String): AppDriver {
        val manager = activity.getSystemService(NotificationManager::class.java)!!
        val shown = manager.activeNotifications.lastOrNull { it.notification.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title }
            ?: error("No notification titled \"$title\"")
        shown.notification.contentIntent.send()
        // Only auto-cancel notifications are cleared, as the system does on a tap.
        if (shown.notification.flags and Notification.FLAG_AUTO_CANCEL != 0) manager.cancel(shown.id)
        return settle()
    }

    /** Opens [uri] as the system does a link: starts the activity that resolves its VIEW intent, then follows the app. */
    fun open(uri: String): AppDriver {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
        val component = intent.resolveActivity(activity.packageManager) ?: error("No activity opens $uri")
        stack.last().pause().stop()
        stack += Robolectric.buildActivity(Class.forName(component.className).asSubclass(Activity::class.java), intent.setComponent(component)).setup()
        return settle()
    }

    /** The text of the latest toast, when one was shown since the last call. */
    fun newToast(): String? = ShadowToast.shownToastCount().takeIf { it > toastsSeen }?.let {
        toastsSeen = it
        ShadowToast.getTextOfLatestToast()
    }

    companion object {
        /** The stand-in backend's port: the one the build gave the app's config lookup host. */
        fun hostPort(): Int = URI(RuntimeEnvironment.getApplication().getString(R.string.default_app_host_url)).port
    }

    fun close() {
        // Top first; runCatching lets teardown, and the backend stop, go on after a failure.
        stack.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        stack.clear()
        backend.stop()
    }
}
