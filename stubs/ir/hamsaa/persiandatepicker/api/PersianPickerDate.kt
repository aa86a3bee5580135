// Stand-in for persiandatepicker (ir.hamsaa.persiandatepicker): the date the picker hands out.
package ir.hamsaa.persiandatepicker.api

/** A date in the Persian (Solar Hijri) calendar; month and day start at 1. */
interface PersianPickerDate {
    val persianYear: Int
    val persianMonth: Int
    val persianDay: Int
}
