/*
 * Turns numbers and numeric strings into display text through digit extraction, a divide-by-ten
 * currency conversion, grouped thousands, and compact forms scaled by powers of a thousand.
 */
package org.jallavex.spreaded.utils

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.log10
import kotlin.math.pow
import org.jallavex.dynamic.R

private val df = DecimalFormat("###,###,###")
val String.numbers: Double
    get() = if (this.isEmpty()) 0.0 else this.filter { it.isDigit() }.toDouble()
val Number.rialToToomans: Number
    get() = this.toDouble() / 10
val Number.readable: String
    get() = df.format(this)

val String.toomans: String
    get() = R.string._tooman.resolveString(this)

fun Long.toEasyNumbers(): String {
    if (this <= 999) return this.toString()
    val suffixes = arrayOf(
        "",
        "هزار",
        "میلیون",
        "میلیارد",
        "تریلیارد"
    )
    val value = toDouble()
    // number of thousands groups, used to pick the suffix; the largest suffix covers all above it
    val power = minOf((log10(value) / log10(1000.0)).toInt(), suffixes.size - 1)

    // For example, 1500 gives power 1 and "1.5" with the second suffix, and 12345678 gives power 2
    // and "12.3".
    return DecimalFormat("#,##0.#").format(
        value / 1000.0.pow(power.toDouble())
    ) + ' ' + suffixes[power]
}

fun Number.toReadableNumbers(): String {
    val long = toLong()
    if (long <= 999) return toString()
    return NumberFormat.getInstance(Locale.ENGLISH).format(long)
}
