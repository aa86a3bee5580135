// Stand-in for persiandatepicker (ir.hamsaa.persiandatepicker): a dialog that picks a day in the
// Persian (Solar Hijri) calendar.
package ir.hamsaa.persiandatepicker

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import ir.hamsaa.persiandatepicker.api.PersianPickerDate
import ir.hamsaa.persiandatepicker.api.PersianPickerListener
import ir.hamsaa.persiandatepicker.date.PersianDateImpl

/**
 * An alert dialog with three wheels (year, month, day). The positive button hands the chosen
 * date to the listener; closing the dialog any other way calls onDismissed.
 */
class PersianDatePickerDialog(private val context: Context) {

    private var initDate: PersianPickerDate = PersianDateImpl()
    private var minYear = initDate.persianYear - YEAR_SPAN
    private var maxYear = initDate.persianYear + YEAR_SPAN
    private var positiveText = android.R.string.ok
    private var negativeText = android.R.string.cancel
    private var listener: PersianPickerListener? = null

    /**
     * The day the wheels start on. The year wheel spans [YEAR_SPAN] years either side of today;
     * with [extendRange] the span is widened to reach [date], otherwise a date outside it is
     * brought to the nearest year inside.
     */
    fun setInitDate(date: PersianPickerDate, extendRange: Boolean): PersianDatePickerDialog {
        initDate = date
        if (extendRange) {
            minYear = minOf(minYear, date.persianYear)
            maxYear = maxOf(maxYear, date.persianYear)
        }
        return this
    }

    fun setPositiveButtonResource(@StringRes textRes: Int): PersianDatePickerDialog {
        positiveText = textRes
        return this
    }

    fun setNegativeButtonResource(@StringRes textRes: Int): PersianDatePickerDialog {
        negativeText = textRes
        return this
    }

    fun setListener(listener: PersianPickerListener?): PersianDatePickerDialog {
        this.listener = listener
        return this
    }

    fun show() {
        val yearPicker = NumberPicker(context).apply {
            minValue = minYear
            maxValue = maxYear
            value = initDate.persianYear.coerceIn(minYear, maxYear)
            wrapSelectorWheel = false
        }
        val monthPicker = NumberPicker(context).apply {
            minValue = 1
            maxValue = 12
            displayedValues = MONTH_NAMES
            value = initDate.persianMonth.coerceIn(1, 12)
        }
        val dayPicker = NumberPicker(context).apply {
            minValue = 1
        }
        // The day wheel's end follows the month's length (31, 30, or 29/30 for Esfand).
        fun updateDays(selectedDay: Int) {
            dayPicker.maxValue = PersianDateImpl.persianMonthLength(yearPicker.value, monthPicker.value)
            dayPicker.value = selectedDay.coerceIn(1, dayPicker.maxValue)
        }
        updateDays(initDate.persianDay)
        yearPicker.setOnValueChangedListener { _, _, _ -> updateDays(dayPicker.value) }
        monthPicker.setOnValueChangedListener { _, _, _ -> updateDays(dayPicker.value) }

        val wheels = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            addView(yearPicker, params)
            addView(monthPicker, LinearLayout.LayoutParams(params))
            addView(dayPicker, LinearLayout.LayoutParams(params))
        }

        var selected = false
        AlertDialog.Builder(context)
            .setView(wheels)
            .setPositiveButton(positiveText) { _, _ ->
                selected = true
                val date = PersianDateImpl().apply {
                    setDate(yearPicker.value, monthPicker.value, dayPicker.value)
                }
                listener?.onDateSelected(date)
            }
            .setNegativeButton(negativeText, null)
            .setOnDismissListener {
                if (!selected) listener?.onDismissed()
            }
            .show()
    }

    private companion object {
        const val YEAR_SPAN = 100

        val MONTH_NAMES = arrayOf(
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند",
        )
    }
}
