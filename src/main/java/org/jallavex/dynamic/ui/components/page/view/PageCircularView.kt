/*
 * Draws a square circular progress ring behind the view's text: a translucent full track, a
 * coloured arc for progress out of 100 that starts at the top, and the number in white on the
 * ring. initializeView reads progress, colour, text and background from the page data, and
 * setColor derives the track paint from the progress colour. onDraw lays everything out from the
 * current size and calls super last.
 */
package org.jallavex.dynamic.ui.components.page.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.text.TextPaint
import android.view.Gravity
import android.view.View
import com.google.android.material.textview.MaterialTextView
import kotlin.math.min
import org.jallavex.dynamic.Config
import org.jallavex.dynamic.components.page.Page
import org.jallavex.dynamic.ui.components.page.JAPageChildView
import org.jallavex.dynamic.ui.components.page.JAPageParentView
import org.jallavex.dynamic.ui.components.page.getColor
import org.jallavex.dynamic.ui.components.page.getInt
import org.jallavex.dynamic.ui.components.page.getString
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBG
import org.jallavex.dynamic.ui.components.page.view.drawable.HasDynamicBGImpl
import org.jallavex.spreaded.utils.dpF

class PageCircularView(context: Context) :
    MaterialTextView(context),
    JAPageChildView,
    HasDynamicBG by HasDynamicBGImpl() {

    override var viewData: Map<String, *>? = null

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint()
    private val ovalSpace = RectF()
    private val textBounds = Rect()
    /**
     * The last colour is kept so that data without a "color" key reuses it; it starts as gray.
     */
    private var color = Color.GRAY

    init {
        gravity = Gravity.CENTER
        typeface = Typeface.create(with(Config) { context.defaultTypeface }, Typeface.BOLD)
        setTextSize(17F)

        progressPaint.apply {
            strokeWidth = 17.dpF
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
            isAntiAlias = true
        }

        bgPaint.apply {
            strokeWidth = 17.dpF
            style = Paint.Style.STROKE
            isAntiAlias = true
        }

        with(textPaint) {
            isAntiAlias = true
            color = Color.WHITE
            // textPaint.textSize is in raw pixels, unlike setTextSize(17F) above, which is in sp.
            textSize = 14F
            typeface = this@PageCircularView.typeface
        }
    }

    override var parent: JAPageParentView? = null

    private var progress = 0

    private fun setColor(value: Int) {
        progressPaint.color = value
        // The track uses the same colour at alpha 120 of 255, so it reads as a faded copy of the
        // arc; the gradient runs between two identical colours, so it fills evenly.
        val trackColor = Color.argb(
            120,
            Color.red(value),
            Color.green(value),
            Color.blue(value)
        )
        bgPaint.shader = LinearGradient(
            0F,
            0F,
            100F,
            100F,
            trackColor,
            trackColor,
            Shader.TileMode.REPEAT
        )

        color = value
    }


    private fun setProgress(value: Int) {
        this.progress = value
        invalidate()
    }

    override fun initializeView(page: Page, data: Map<String, *>) {
        // Missing progress counts as 0, and the value is a percent: for example, 25 sweeps 90
        // degrees.
        setProgress(data.getInt("progress") ?: 0)

        setColor(data.getColor("color") ?: this.color)

        text = data.getString("text")

        setTextColor(Color.BLACK)

        loadBackgroundFrom(this, data as Map<String, Any>)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height always follows the width, keeping the view square
        super.onMeasure(
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.getSize(widthMeasureSpec),
                View.MeasureSpec.EXACTLY
            )
        )
    }

    override fun onDraw(canvas: Canvas) {
        // Subtracting the stroke width keeps the stroke, which is centred on the oval's edge,
        // inside the view. For example, a 300px view with a 51px stroke gives a 249px oval inset
        // 25.5px on each side.
        val size = min(width, height) - bgPaint.strokeWidth

        val left = (width - size) * .5F
        val top = (height - size) * .5F

        ovalSpace.set(
            left,
            top,
            left + size,
            top + size
        )

        canvas.drawArc(ovalSpace, 0F, 360F, false, bgPaint)
        // Angle 270 is the top of the circle, and the arc sweeps clockwise by progress/100 of a
        // full turn.
        canvas.drawArc(ovalSpace, 270F, 360 * (progress / 100F), false, progressPaint)

        val progressText = this.progress.toString()

        textPaint.getTextBounds(progressText, 0, progressText.length, textBounds)

        // Centers the number vertically within the stroke band at the top of the ring, whose
        // centre line is top, nudged down by 1dp.
        val y = top + textBounds.height() * 0.5F + 1.dpF

        canvas.drawText(
            progressText, width * 0.5F - textBounds.width() * 0.5F,
            y, textPaint
        )

        // super is called last so the view's own text is drawn over the ring.
        super.onDraw(canvas)
    }

}
