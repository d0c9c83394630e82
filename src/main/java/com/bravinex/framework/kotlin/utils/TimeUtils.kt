/*
 * Formats, parses and splits wall-clock times with SimpleDateFormat and Calendar, using the
 * device's default time zone and Locale.CHINA for every formatter. The pattern-based helpers turn
 * strings into epoch milliseconds and back. The year through weekOfYear accessors each pass an
 * instant and a private Time selector to getData, which reads one Calendar field and returns it as
 * text. A new formatter or calendar is built on every call, so calls share no state.
 */
package com.bravinex.framework.kotlin.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object TimeUtils {

    /**
     * Blank or unparseable input gives "".
     */
    fun timeConversion(time: String, fromPattern: String = "yyyy-MM-dd HH:mm:ss", toPattern: String): String {
        if (time.isBlank()) return ""
        val from = SimpleDateFormat(fromPattern, Locale.CHINA)
        val to = SimpleDateFormat(toPattern, Locale.CHINA)
        var t: Long = 0
        try {
            val date = from.parse(time)
            t = date.time
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }

        // Both formatters and this calendar use the default zone, so only the pattern changes and
        // the clock reading stays the same. For example, "2018-07-08 17:07:10" with toPattern
        // "MM/dd" gives "07/08".
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = t

        return to.format(calendar.time)
    }

    /**
     * 获取当前时间
     * @param fromPattern 如yyyy-MM-dd HH:mm:ss
     * @return
     */
    fun getNewTime(fromPattern: String): String {
        return SimpleDateFormat(fromPattern, Locale.CHINA).format(Date())
    }


    /**
     * 将毫秒转换成时间
     *
     * @param time 毫秒
     * @return
     */
    fun millisecondToTime(time: Long): String {
        // Integer division truncates. For example, 3,725,000 ms gives 3725 s, which splits into 1
        // h, 2 min and 5 s and prints "01:02:05", while 125,000 ms prints "02:05".
        val totalSeconds = (time / 1000).toInt()
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        // The hours field is left out entirely when it is zero, so the output has either two or
        // three fields.
        return if (hours > 0) {
            String.format("%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }


    /**
     * 将时间转换成毫秒
     *
     * @param inVal       例如：2018-07-08 17:07:10
     * @param fromPattern 例如：yyyy-MM-dd HH:mm:ss
     * @return
     */
    fun timeToMillisecond(inVal: String, fromPattern: String): Long {
        val from = SimpleDateFormat(fromPattern, Locale.CHINA)

        // Unlike timeConversion, unparseable input is not caught here, so the ParseException
        // reaches the caller, including through getTimeDifference.
        val date = from.parse(inVal)

        return date.time
    }


    /**
     * 判断传入时间与当前时间的差值(毫秒)
     *
     * @param time        例如：2018-07-08 17:07:10
     * @param fromPattern 例如：yyyy-MM-dd HH:mm:ss
     * @return
     */
    fun getTimeDifference(time: String, fromPattern: String): Long {
        val oldTime = timeToMillisecond(time, fromPattern)
        val newTime = Date().time
        // The result is positive when the given time lies in the past and negative when it lies in
        // the future.
        return newTime - oldTime  //毫秒
    }


    private enum class Time {
        YEAR, MONTH, DAY, HOUR, MINUTE, SECOND, WEEK, DAY_YEAR, WEEK_YEAR
    }

    fun year(timeMillis: Long = System.currentTimeMillis()): String = getData(timeMillis, Time.YEAR)

    fun month(timeMillis: Long = System.currentTimeMillis()): String = getData(timeMillis, Time.MONTH)

    fun day(timeMillis: Long = System.currentTimeMillis()): String = getData(timeMillis, Time.DAY)

    fun week(timeMillis: Long = System.currentTimeMillis()): String = getData(timeMillis, Time.WEEK)

    fun hour(timeMillis: Long = System.currentTimeMillis()): String = getData(timeMillis, Time.HOUR)

    fun minute(timeMillis: Long = System.currentTimeMillis()): String = getData(timeMillis, Time.MINUTE)

    fun second(timeMillis: Long = System.currentTimeMillis()): String = getData(timeMillis, Time.SECOND)

    fun dayOfYear(timeMillis: Long = System.currentTimeMillis()): String = getData(timeMillis, Time.DAY_YEAR)

    fun weekOfYear(timeMillis: Long = System.currentTimeMillis()): String = getData(timeMillis, Time.WEEK_YEAR)


    private fun getData(timeMillis: Long, expr: Time): String = Calendar.getInstance()
            .apply { time = Date(timeMillis) }
            .run {
                when (expr) {
                    Time.YEAR -> get(Calendar.YEAR)
                    // Calendar.MONTH counts from 0 for January, so one is added to give 1 to 12.
                    Time.MONTH -> get(Calendar.MONTH) + 1
                    Time.DAY -> get(Calendar.DAY_OF_MONTH)
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so slot 0 is never
                    // picked by a valid value.
                    Time.WEEK -> arrayOf("未知", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")[get(Calendar.DAY_OF_WEEK)]
                    Time.HOUR -> get(Calendar.HOUR_OF_DAY)
                    Time.MINUTE -> get(Calendar.MINUTE)
                    Time.SECOND -> get(Calendar.SECOND)
                    Time.DAY_YEAR -> get(Calendar.DAY_OF_YEAR)
                    Time.WEEK_YEAR -> get(Calendar.WEEK_OF_YEAR)
                }.toString()
            }


    //**********************************获取系统时间************************************************//
    //获取上午或者下午
    val timeAmPm: Int
        get() {
            val ca = GregorianCalendar()
            // Calendar.AM_PM is 0 before noon and 1 from noon on, read from the current time on
            // every access.
            return ca.get(Calendar.AM_PM)
        }
}
