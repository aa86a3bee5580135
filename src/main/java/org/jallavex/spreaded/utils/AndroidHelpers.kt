/*
 * Helpers for Android code: posting work to the main thread, walking view trees, lazily reading
 * fragment arguments and activity intent extras, converting sizes with the density and metrics
 * from JallavexCore, showing and hiding the keyboard, resolving resources, applying spans and
 * observing LiveData once. The inject and require helpers return Lazy delegates, so the bundle or
 * intent is read only on first access and must be set by then. Resource resolvers use the
 * application context, not an activity.
 */
package org.jallavex.spreaded.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.ResultReceiver
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.os.bundleOf
import androidx.core.util.TypedValueCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.jallavex.spreaded.utils.JallavexCore.application
import org.jallavex.spreaded.utils.JallavexCore.density
import org.jallavex.spreaded.utils.JallavexCore.metrics

/**
 * Bound to the main looper, so posted work runs on the UI thread; post uses it by default.
 */
val uiHandler = Handler(Looper.getMainLooper())

/**
 * Computed once on first read; every match ignores case.
 */
val isEmulator: Boolean by lazy {
    Build.MODEL.contains("Subsystem for Android", true) ||
    Build.FINGERPRINT.contains("generic", true) ||
    Build.FINGERPRINT.contains("Windows", true)
}

/**
 * A delay of zero or less queues the action at once; a delay of 500 runs it after 500 ms.
 */
fun post(action: Runnable, handler: Handler = uiHandler, delay: Long = 0) {
    if (delay <= 0) handler.post(action) else handler.postDelayed(action, delay)
}

/**
 * The [TextInputLayout] hosting this edit text, two levels up the view tree.
 */
val TextInputEditText.parentInputLayout: TextInputLayout
    get() = this.parent.parent as TextInputLayout

/**
 * Sets this view first, then recurses into each child, so the whole subtree ends with the same
 * state.
 */
tailrec fun View.setEnabledRecursive(enabled: Boolean) {
    isEnabled = enabled
    if (this is ViewGroup) {
        children.forEach { child ->
            child.setEnabledRecursive(enabled)
        }
    }
}

/**
 * True only when the lookup succeeds; NameNotFoundException becomes false, and other exceptions
 * propagate.
 */
fun Context.isAppInstalled(packageName: String) = try {
    packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
    true
} catch (e: PackageManager.NameNotFoundException) { false }

/**
 * Fails with an exception if the view has no parent or its parent is not a ViewGroup.
 */
fun View.detachFromParent() = (parent as ViewGroup).removeView(this)

/**
 * Throws on first access if the fragment has no arguments; the cast to T is unchecked.
 */
fun <T> Fragment.injectSerializable(key: String): Lazy<T> = lazy {
    arguments!!.getSerializable(key) as T
}

fun <T: Parcelable> Fragment.requireParcelable(key: String): Lazy<T> = lazy {
    // Both the arguments bundle and the value under key must exist, or first access throws.
    arguments!!.getParcelable<T>(key)!!
}

fun <T : Parcelable?> Fragment.injectParcelable(key: String): Lazy<T?> = lazy {
    // A missing bundle or key yields null rather than throwing.
    arguments?.getParcelable(key)
}

fun Fragment.injectBoolean(key: String, defValue: Boolean = false) = lazy {
    // The default covers both a missing bundle and a missing key.
    arguments?.getBoolean(key, defValue) ?: defValue
}

fun Fragment.injectString(key: String, defValue: String = "") = lazy {
    arguments?.getString(key, defValue) ?: defValue
}

/**
 * Replaces any existing arguments and returns the same fragment, so it can be chained after
 * construction.
 */
fun Fragment.setArguments(vararg args: Pair<String, Any>) = this.also {
    arguments = bundleOf(*args)
}

fun Activity.injectBoolean(key: String, defValue: Boolean = false) = lazy {
    intent.getBooleanExtra(key, defValue)
}

fun <T> Activity.injectSerializable(key: String, defValue: T? = null): Lazy<T> = lazy {
    // When the extra is absent, defValue is used; if that is also null, first access throws.
    intent.getSerializableExtra(key) as T ?: defValue!!
}

/**
 * The reified T supplies the class that IntentCompat needs; a missing extra falls back to def.
 */
inline fun <reified T : Parcelable?> Activity.injectParcelable(key: String, def: T? = null): Lazy<T> = lazy {
    IntentCompat.getParcelableExtra(
        intent,
        key,
        T::class.java) ?: def as T
}

fun Activity.injectString(key: String, defValue: String = "") = lazy {
    intent.getStringExtra(key) ?: defValue
}

val Context.extractActivity: Activity
    get() = extractActivityOrNull ?: throw IllegalArgumentException("Unable to extract activity from $this")

/**
 * Unwraps ContextWrapper layers through baseContext until an Activity is found, and yields null at
 * the end of the chain.
 */
val Context.extractActivityOrNull: Activity?
    get() = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.extractActivityOrNull
        else -> null
    }

/**
 * The value is scaled before it is cut to an Int, so 1.5.dp at density 2 gives 3.
 */
val Number.dp: Int get() = (density * this.toFloat()).toInt()

/**
 * The receiver is cut to an Int before dividing, so 31.9.dp2px at density 2 gives 15.
 */
val Number.dp2px: Int get() = (this.toInt() / density).toInt()

val Number.dpF: Float get() = density * this.toFloat()

/**
 * Goes through the metrics, so the user's font scale is applied.
 */
val Number.sp: Float get() = TypedValueCompat.spToPx(this.toFloat(), metrics)

fun EditText.makeClickable(clickable: Boolean) {
    // With clickable true, the field stops taking focus on touch and stops handling long presses.
    isFocusableInTouchMode = !clickable
    isLongClickable = !clickable
}

fun View.showKeyboard() {
    val manager = context.getSystemService(
        Context.INPUT_METHOD_SERVICE
    ) as InputMethodManager
    // Focus is taken first because the soft input is shown for the focused view.
    requestFocus()
    manager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View?.hideKeyboard(resultReceiver: ResultReceiver? = null) {
    // A null receiver does nothing.
    if (this == null) return
    clearFocus()
    val manager = context.getSystemService(
        Context.INPUT_METHOD_SERVICE
    ) as InputMethodManager
    manager.hideSoftInputFromWindow(windowToken, 0, resultReceiver)
    // Below Android P, a second hide call is made through the input method token.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        manager.hideSoftInputFromInputMethod(this.windowToken, 0)
}

val @receiver:ColorRes Int.resolveColor
    get() = ContextCompat.getColor(application, this)

val @receiver:DrawableRes Int.resolveDrawable: Drawable?
    get() = ContextCompat.getDrawable(application, this)

val @receiver:ArrayRes Int.resolveStringArray
    get() = application.resources.getStringArray(this)

val @receiver:StringRes Int.resolveString
    get() = application.getString(this)

fun @receiver:StringRes Int.resolveString(vararg formatArgs: Any?): String =
    application.getString(this, *formatArgs)

val @receiver:DrawableRes Int.toResourceUri: Uri
    get() = Uri.parse("android.resource://${application.packageName}/$this")

/**
 * Each span covers the whole text; INCLUSIVE_EXCLUSIVE extends it over text inserted at the start
 * but not at the end.
 */
fun CharSequence.spanned(vararg spans: Any): Spanned = SpannableString.valueOf(this).apply {
    spans.forEach { 
        setSpan(it, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE) 
    }
}

fun <T> LiveData<T>.observeAndDetachOnChange(lifecycleOwner: LifecycleOwner, onChange: (T) -> Unit) =
    observe(lifecycleOwner, object : Observer<T> {
        override fun onChanged(t: T) {
            // The observer removes itself before the callback runs, so onChange fires at most
            // once.
            removeObserver(this)
            onChange.invoke(t)
        }
    })
