// Stand-in for persiandatepicker (ir.hamsaa.persiandatepicker): the picker's result callback.
package ir.hamsaa.persiandatepicker.api

interface PersianPickerListener {
    /** The user confirmed [persianPickerDate]. */
    fun onDateSelected(persianPickerDate: PersianPickerDate)

    /** The dialog closed without a date being confirmed. */
    fun onDismissed()
}
