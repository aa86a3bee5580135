// Stand-in for persiandatepicker (ir.hamsaa.persiandatepicker): a calendar day readable as a
// Persian (Solar Hijri) or a Gregorian date.
package ir.hamsaa.persiandatepicker.date

import ir.hamsaa.persiandatepicker.api.PersianPickerDate
import java.util.Calendar
import java.util.Date

/**
 * One calendar day, held as a day number (days since 1970-01-01) and converted on read.
 *
 * Persian years follow the arithmetic 33-year rule: year y is a leap year when
 * (8y + 29) mod 33 < 8, which matches the official calendar for the years in use today.
 * Starts at today.
 */
class PersianDateImpl : PersianPickerDate {

    private var epochDay: Long = 0

    init {
        setDate(Date())
    }

    override val persianYear: Int get() = persianFields()[0]
    override val persianMonth: Int get() = persianFields()[1]
    override val persianDay: Int get() = persianFields()[2]

    val gregorianYear: Int get() = gregorianFields()[0]
    val gregorianMonth: Int get() = gregorianFields()[1]
    val gregorianDay: Int get() = gregorianFields()[2]

    /** Takes the day [date] falls on in the device's time zone. */
    fun setDate(date: Date) {
        val calendar = Calendar.getInstance().apply { time = date }
        epochDay = gregorianToEpochDay(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH),
        )
    }

    /** Takes a Persian date; month and day start at 1. */
    fun setDate(persianYear: Int, persianMonth: Int, persianDay: Int) {
        epochDay = persianToEpochDay(persianYear, persianMonth, persianDay)
    }

    private fun persianFields(): IntArray = epochDayToPersian(epochDay)

    private fun gregorianFields(): IntArray = epochDayToGregorian(epochDay)

    companion object {
        private val gregorianMonthStarts = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)

        private fun isGregorianLeap(year: Int) = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)

        /** Days from 0001-01-01 to the first of January of [year] (proleptic Gregorian). */
        private fun gregorianDaysBeforeYear(year: Int): Long {
            val y = year - 1L
            return 365 * y + y.floorDiv(4L) - y.floorDiv(100L) + y.floorDiv(400L)
        }

        private val gregorianEpoch = gregorianDaysBeforeYear(1970)

        internal fun gregorianToEpochDay(year: Int, month: Int, day: Int): Long {
            val leapDay = if (month > 2 && isGregorianLeap(year)) 1 else 0
            return gregorianDaysBeforeYear(year) + gregorianMonthStarts[month - 1] + leapDay + day - 1 -
                gregorianEpoch
        }

        internal fun epochDayToGregorian(epochDay: Long): IntArray {
            val n = epochDay + gregorianEpoch
            var year = (n * 400 / 146097).toInt() + 1
            while (gregorianDaysBeforeYear(year) > n) year--
            while (gregorianDaysBeforeYear(year + 1) <= n) year++
            var dayOfYear = (n - gregorianDaysBeforeYear(year)).toInt()
            var month = 1
            while (month < 12) {
                val length = gregorianMonthLength(year, month)
                if (dayOfYear < length) break
                dayOfYear -= length
                month++
            }
            return intArrayOf(year, month, dayOfYear + 1)
        }

        private fun gregorianMonthLength(year: Int, month: Int) = when (month) {
            2 -> if (isGregorianLeap(year)) 29 else 28
            4, 6, 9, 11 -> 30
            else -> 31
        }

        internal fun isPersianLeap(year: Int) = (8L * year + 29).mod(33L) < 8

        /**
         * Days from 1 Farvardin of year 1 to 1 Farvardin of [year]. The leap years among
         * 1..n number floor((8n + 29) / 33): that count rises by one exactly where the rule
         * above marks a leap year.
         */
        private fun persianDaysBeforeYear(year: Int): Long {
            val y = year - 1L
            return 365 * y + (8 * y + 29).floorDiv(33L)
        }

        /** Farvardin to Shahrivar have 31 days, Mehr to Bahman 30, Esfand 29 (30 in a leap year). */
        private fun persianDaysBeforeMonth(month: Int) =
            if (month <= 7) 31 * (month - 1) else 30 * (month - 1) + 6

        internal fun persianMonthLength(year: Int, month: Int) = when {
            month <= 6 -> 31
            month <= 11 -> 30
            isPersianLeap(year) -> 30
            else -> 29
        }

        // 1 Farvardin 1403 fell on 2024-03-20.
        private val persianEpoch = persianDaysBeforeYear(1403) - gregorianToEpochDay(2024, 3, 20)

        internal fun persianToEpochDay(year: Int, month: Int, day: Int): Long =
            persianDaysBeforeYear(year) + persianDaysBeforeMonth(month) + day - 1 - persianEpoch

        internal fun epochDayToPersian(epochDay: Long): IntArray {
            val n = epochDay + persianEpoch
            // 12053 days per 33 years
            var year = (n * 33 / 12053).toInt() + 1
            while (persianDaysBeforeYear(year) > n) year--
            while (persianDaysBeforeYear(year + 1) <= n) year++
            val dayOfYear = (n - persianDaysBeforeYear(year)).toInt()
            return if (dayOfYear < 186) {
                intArrayOf(year, dayOfYear / 31 + 1, dayOfYear % 31 + 1)
            } else {
                intArrayOf(year, (dayOfYear - 186) / 30 + 7, (dayOfYear - 186) % 30 + 1)
            }
        }
    }
}
