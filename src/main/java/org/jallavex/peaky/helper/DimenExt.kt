/*
 * Converts between dp and pixels using the system display density. At density 2, 10 dp becomes 20
 * px.
 */
package org.jallavex.peaky.helper

import android.content.res.Resources
import android.util.TypedValue

internal fun Number.toPixel(): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), Resources.getSystem().displayMetrics)

internal fun Number.toDip(): Float = this.toFloat() / Resources.getSystem().displayMetrics.density
