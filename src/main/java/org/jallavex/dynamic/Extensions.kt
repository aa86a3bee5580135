package org.jallavex.dynamic

import android.text.format.DateUtils
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import org.jallavex.dynamic.data.DataRepository

val gson = Gson()

val String.imageLink: String
   get() {
    val dynamicUrl = DataRepository.dynamicUrl
    return when {
        // Any value already starting with http is returned unchanged; relative paths are joined to
        // the dynamic base.
        ! startsWith(prefix = "http") -> {
            if (startsWith(prefix = "uploads/", ignoreCase = true))
                "$dynamicUrl/${this}"
            else
                "$dynamicUrl/Uploads/${this.takeIf { it.isNotBlank() } ?: "default.png"}"
        }
        else -> this
    }
}


/**
 * If the string consists only of number its parse to [Long] or [String] as itself.
 *
 * for example:
 * if string is : ' 0009.35 ' -> [Long] value is 9 -> String(9)
 * if string is : 'c0009905' -> String('c0009905')
 */
val String.parseAsLongOrString: String
   get() {
      // Whole numbers parse directly; decimals are truncated, e.g. "9.35" gives "9". Surrounding
      // spaces make both parses fail, returning the string itself.
      return (this.toLongOrNull() ?: toFloatOrNull()?.toLong())?.toString() ?: this
   }


fun Number.formatDuration(timeUnit: TimeUnit = TimeUnit.MILLISECONDS): String {
   // Fractional input is truncated before conversion, e.g. 90500 ms gives 90 s, formatted as 1:30.
   return DateUtils.formatElapsedTime(timeUnit.toSeconds(this.toLong()))
}
