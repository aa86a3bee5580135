/*
 * Picks a black or white contrast color by perceived brightness, and shifts a color's lightness by
 * a round trip through HSL. darkenColor and lightenColor turn RGB into an HSL array with every
 * channel in 0..1, clamp the new lightness into that range and convert back. Alpha is lost because
 * Color.rgb builds an opaque result.
 */
package org.jallavex.spreaded.utils

import android.graphics.Color
import kotlin.math.max
import kotlin.math.min

object ColorUtils {

    fun getReversedColor(color: Int): Int {
        return if (ColorUtils.isDark(color)) {
            Color.WHITE
        } else {
            Color.BLACK
        }
    }

    fun darkenColor(color: Int, value: Float): Int {
        val hsl = colorToHSL(color)
        // Example: lightness 0.3 darkened by 0.5 clamps to 0, which gives black.
        hsl[2] = max(0f, min(hsl[2] - value, 1f))
        return hslToColor(hsl)
    }

    fun lightenColor(color: Int, value: Float): Int {
        val hsl = colorToHSL(color)
        hsl[2] = max(0f, min(hsl[2] + value, 1f))
        return hslToColor(hsl)
    }

    private fun colorToHSL(color: Int, hsl: FloatArray = FloatArray(3)): FloatArray {
        val r = Color.red(color) / 255f
        val g = Color.green(color) / 255f
        val b = Color.blue(color) / 255f
        val max = max(r, max(g, b))
        val min = min(r, min(g, b))

        hsl[2] = (max + min) / 2f
        // Achromatic
        if (max == min) {
            hsl[1] = 0f
            hsl[0] = hsl[1]
        } else {
            val d = max - min
            // For pure red, max is 1 and min is 0, so lightness is 0.5 and s = 1 / (1 + 0) = 1.
            hsl[1] = d / if (hsl[2] > 0.5f) (2f - max - min) else (max + min)
            when (max) {
                r -> hsl[0] = ((g - b) / d + (if (g < b) 6f else 0f))
                g -> hsl[0] = (b - r) / d + 2f
                b -> hsl[0] = (r - g) / d + 4f
            }
            // Hue is worked out in sixths of the color wheel, and dividing by 6 maps it into 0..1.
            hsl[0] = hsl[0] / 6f
        }
        return hsl
    }

    private fun hslToColor(hsl: FloatArray): Int {
        val h = hsl[0]
        val s = hsl[1]
        val l = hsl[2]

        val r: Float
        val g: Float
        val b: Float

        // Achromatic
        if (s == 0f) {
            r = l
            g = l
            b = l
        } else {
            val q = if (l < 0.5f) l * (1 + s) else l + s - (l * s)
            val p = 2 * l - q
            r = hue2rgb(p, q, h + 1f / 3f)
            g = hue2rgb(p, q, h)
            b = hue2rgb(p, q, h - 1f / 3f)
        }
        // toInt truncates, so a channel of 0.999 becomes 254, not 255, and a round trip can drift
        // by one.
        return Color.rgb((r * 255f).toInt(), (g * 255f).toInt(), (b * 255f).toInt())
    }

    private fun hue2rgb(p: Float, q: Float, t: Float): Float {
        var temp = t

        // Wraps t back into 0..1 before choosing a segment of the hue ramp.
        if (temp < 0f) temp += 1
        if (temp > 1f) temp -= 1
        if (temp < 1f / 6f) return p + (q - p) * 6f * temp
        if (temp < 1f / 2f) return q
        return if (temp < 2f / 3f) p + (q - p) * (2f / 3f - temp) * 6f else p
    }

    fun isDark(color: Int): Boolean {
        // Weights the red, green and blue bytes (0..255) and masks off alpha. Pure blue gives 255
        // × 0.114 = 29.07, so it counts as dark.
        val luminance =
            (color shr 16 and 0xff) * 0.299 + (color shr 8 and 0xff) * 0.587 + (color and 0xff) * 0.114
        return luminance <= 186.0
    }


}
