/*
 * Builds the per-day data for a track calendar from two sources. missedTasks walks a date range
 * one day at a time and fills each day's missingList with the surveys and active tasks from
 * DashboardControllerActivity.surveyactiveList that were due then. getCalanderData parses a JSON
 * response of recorded entries with Gson, files them into a caller-supplied map keyed by date
 * string, and removes matching items from the missingList of the days they settle. Both build
 * their keys with the R.string.eventdateformat pattern, so a key made by one matches a key made by
 * the other. Daily items belong to their own day, weekly items to the Saturday of their week and
 * monthly items to the last day of their month, with today also counted under the conditions
 * below.
 */
package com.teltevia.android.web2rk.dashboard.track

import android.content.Context
import android.text.format.DateUtils
import android.util.Log
import com.teltevia.android.web2rk.R
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity
import com.teltevia.android.web2rk.data.SurveyFrequencyDB
import com.teltevia.android.web2rk.utils.AppUtils
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Track Tab Data parsing
 *
 */

class CalendarParserClass {
    companion object {


        /**
         * Mutates index: days with no key yet are added, and existing DayTrackData objects are
         * updated in place, so the caller's map sees every change even when the returned map is a
         * sorted copy. Each entryDate's date part must parse with the eventdateformat pattern, or
         * parse throws.
         */
        @JvmStatic
        fun getCalanderData(
            context: Context,
            response: String,
            index: HashMap<String, DayTrackData>
        ): MonthTrackData {

            // day collects the month's counts and percentage, and day1 is the DayTrackData for the
            // current entry's date.
            val day = MonthTrackData()
            var day1: DayTrackData

            // The same instance both parses keys and formats the Saturday, month-end and today
            // keys, so every key comes out in one layout.
            val dateformat = SimpleDateFormat(context.resources.getString(R.string.eventdateformat))
            val gson = Gson()
            val calendaritem = gson.fromJson(response, CalendarItemClass::class.java)
            if (calendaritem.mDataList != null) {
                for (i in 0..(calendaritem.mDataList.size - 1)) {
                    val item = calendaritem.mDataList.get(i)
                    // Only the part before "T" becomes the key; a value without "T" is used whole.
                    val date = item.entryDate.split("T")
                    if (index.containsKey(date.get(0))) {
                        day1 = index.get(date.get(0))!!
                    } else {
                        day1 = DayTrackData()
                        day1.day = date.get(0)
                        // New days get the millisecond time of their parsed date string, in the
                        // formatter's default time zone.
                        day1.absoluteTimeStampMilis = dateformat.parse(day1.day).time
                        (index.put(date.get(0), day1))
                    }
                    // Profile entries count as surveys but never touch any missingList. Because
                    // the next check is a separate if, they also skip both the ActiveTask and the
                    // Survey branches.
                    if (item.type.equals("Profile", true)) {
                        day1.surveyList.add(item)
                        day.surveyNumber = day.surveyNumber + 1
                    }

                    if (item.type.equals("ActiveTask", true)) {
                        day1.activeTaskList.add(item)
                        // Frequencies are compared ignoring case. Any other frequency still files
                        // and counts the item but clears nothing.
                        if (item.frequency.equals("Daily", true)) {
                            day1.missingList.remove(item)
                            Log.d("Web2rk", "Removed Daily Active Task item")
                        } else if (item.frequency.equals("weekly", true)) {
                            val date1 = dateformat.parse(date.get(0))
                            val cal = Calendar.getInstance()
                            // date2 is read before cal is moved onto the entry date, so it holds
                            // the current moment and later yields today's key.
                            val date2 = cal.time
                            cal.time = date1
                            val weekDay: Int = cal.get(Calendar.DAY_OF_WEEK)
                            // Calendar.SATURDAY is 7. An entry on a Wednesday (4) gives 3 and
                            // lands on that week's Saturday, a Sunday (1) gives 6, and a Saturday
                            // gives 0 and stays put.
                            val day2 = Calendar.SATURDAY - weekDay
                            cal.add(Calendar.DAY_OF_MONTH, day2)
                            val nDate1 = Date(cal.getTimeInMillis())
                            val date3 = dateformat.format(nDate1)
                            // Days that received no missing items are absent from index, so the
                            // Saturday is touched only when it has a key.
                            if (index.containsKey(date3)) {
                                index.get(date3)!!.missingList.remove(item)
                                Log.d("Web2rk", "Removed Weekly Active Task item")
                            }
                            if (AppUtils.isDateInCurrentWeek(date1)) {
                                val mdate = dateformat.format(date2)
                                // Weekly items are cleared from their week's Saturday, and from
                                // today when the entry falls in the current week and today is in
                                // the index (a past month's is not).
                                index.get(mdate)?.missingList?.remove(item)
                                Log.d("Web2rk", "Removed Weekly Active Task item")
                            }
                        } else if (item.frequency.equals("monthly", true)) {
                            val date1 = dateformat.parse(date.get(0))
                            val cal = Calendar.getInstance()
                            val date2 = cal.time
                            cal.time = date1
                            // For an entry in a 30-day month, maxDay is 30 and the date moves to
                            // the 30th of that month.
                            val maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
                            cal.set(Calendar.DAY_OF_MONTH, maxDay)
                            val nDate = Date(cal.getTimeInMillis())
                            var mdate = dateformat.format(nDate)
                            if (index.containsKey(mdate)) {
                                index.get(mdate)!!.missingList.remove(item)
                                Log.d("Web2rk", "Removed Monthly Active Task item")
                            }
                            // The month-end lies in the current month exactly when the entry does,
                            // and only then is today's key cleared as well.
                            if (AppUtils.isthisDateCurrentMonth(nDate)) {
                                mdate = dateformat.format(date2)
                                // Cleared from today only when the index holds today's key.
                                index.get(mdate)?.missingList?.remove(item)
                            }
                        }
                        // Counts every ActiveTask entry, whatever its frequency.
                        day.activeTasknumber = day.activeTasknumber + 1
                    } else if (item.type.equals("Survey", true) or item.type.equals(
                            "General"
                        )
                    ) {
                        // The condition above matches Survey ignoring case but General only with
                        // exact case, and the non-short-circuit or evaluates both sides.
                        day1.surveyList.add(item)
                        if (item.frequency.equals("Daily", true)) {
                            day1.missingList.remove(item)
                            Log.d("Web2rk", "Removed Daily Survey item")
                        } else if (item.frequency.equals("weekly", true)) {
                            val date1 = dateformat.parse(date.get(0))
                            val cal = Calendar.getInstance()
                            val date2 = cal.time
                            cal.time = date1
                            val weekDay: Int = cal.get(Calendar.DAY_OF_WEEK)
                            val day2 = Calendar.SATURDAY - weekDay
                            cal.add(Calendar.DAY_OF_MONTH, day2)
                            val nDate = Date(cal.getTimeInMillis())
                            val mdate = dateformat.format(nDate)
                            if (index.containsKey(mdate)) {
                                index.get(mdate)!!.missingList.remove(item)
                                Log.d("Web2rk", "Removed Weekly Survey item")
                            }
                            // Unlike the ActiveTask branch, today is cleared whenever the entry's
                            // Saturday is still after the current moment. If today is that
                            // Saturday, the Saturday key has already covered it.
                            if (nDate.after(date2)) {
                                val mdate = dateformat.format(date2)
                                index.get(mdate)?.missingList?.remove(item)
                                Log.d("Web2rk", "Removed Weekly Active Task item")
                            }
                        } else if (item.frequency.equals("monthly", true)) {
                            val date1 = dateformat.parse(date.get(0))
                            val cal = Calendar.getInstance()
                            val date2 = cal.time
                            cal.time = date1
                            val maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
                            cal.set(Calendar.DAY_OF_MONTH, maxDay)
                            val nDate = Date(cal.getTimeInMillis())
                            var mdate = dateformat.format(nDate)
                            if (index.containsKey(mdate)) {
                                index.get(mdate)!!.missingList.remove(item)
                                Log.d("Web2rk", "Removed Monthly Survey item")
                            }
                            if (AppUtils.isthisDateCurrentMonth(nDate)) {
                                mdate = dateformat.format(date2)
                                index.get(mdate)?.missingList?.remove(item)
                            }
                        }
                        // Profile, Survey and General entries all add to surveyNumber.
                        day.surveyNumber = day.surveyNumber + 1
                    }
                    // The same response value is assigned for each item, so it is set only when
                    // mDataList has at least one entry.
                    day.percentageCompletion = calendaritem.percentageCompletion
                }
            }
            // Kotlin's toMap on a list of pairs returns a LinkedHashMap only for two or more
            // pairs, and that map keeps the descending string order of the keys. A single pair
            // gives a read-only singleton map that would fail the cast, so smaller maps are kept
            // as they are.
            if(index.size>1){
                day.dayIndexMap =
                    index.toList().sortedBy { (key, value) -> key }.reversed().toMap() as HashMap<String, DayTrackData>
            }else day.dayIndexMap=index
            // With one day or none, dayIndexMap is the caller's index object itself.
            return day
        }

        /**
         * Walks from startDate to endDate inclusive, both parsed with eventdateformat. The
         * returned map holds only days that got at least one missing item. context must be
         * non-null because of the !! on it, and SurveyFrequencyDB is read for each weekly item's
         * filled_date.
         */
        @JvmStatic
        fun missedTasks(
            context: Context?,
            startDate: String,
            endDate: String,
            joinDate: String
        ): HashMap<String, DayTrackData> {
            // days is used only for its dayIndexMap, which gathers the result.
            val days = MonthTrackData()
            var day1: DayTrackData
            val string = context!!.resources.getString(R.string.eventdateformat)
            val dateformat = SimpleDateFormat(string)
            val date2 = dateformat.parse(startDate)
            val mstartDate = date2
            val date3 = dateformat.parse(endDate)
            val mEndDate = date3
            val cal: Calendar = Calendar.getInstance()
            cal.setTime(mstartDate)
            val cal1: Calendar = Calendar.getInstance()
            cal1.setTime(mEndDate)
            val surveyDB = SurveyFrequencyDB(context)
            // If startDate is after endDate, the loop never runs and the map stays as created.
            while (cal.before(cal1) || cal.equals(cal1)) {
                // One DayTrackData per walked day is shared by all of that day's items, so
                // repeated puts under the same key store the same object.
                day1 = DayTrackData()
                for (s in DashboardControllerActivity.surveyactiveList) {

                    // The join date is recomputed for each item. It goes through the
                    // appbakerydateformat pattern and back through eventdateformat so it compares
                    // in the same form as the walked day. The local joinDate shadows the
                    // parameter.
                    val joinedDate = AppUtils.getJoinedDate(context, joinDate)
                    var string1 = context.resources.getString(R.string.appbakerydateformat)
                    var dateformat1 = SimpleDateFormat(string1)
                    var minJoinDate = dateformat1.format(joinedDate)
                    var joinDate = dateformat.parse(minJoinDate)


                    var tillDate = Date(cal.getTimeInMillis())

                    // break leaves the item loop, so a day before the join date gets no items and
                    // is never put into the map.
                    if (tillDate.before(joinDate)) {
                        break
                    }
                    // day and absoluteTimeStampMilis are rewritten for each item but take the same
                    // values for the same walked day.
                    var sdate = dateformat.format(Date(cal.getTimeInMillis()))
                    day1.day = sdate
                    day1.absoluteTimeStampMilis = cal.timeInMillis
                    var today = "";
                    // The label is stored in each item and also acts as a condition, so today
                    // qualifies weekly and monthly items even when it is not a Saturday or a
                    // month-end.
                    if (DateUtils.isToday(cal.getTimeInMillis()))
                        today = "Today"

                    if (s.type.equals("General", true) or s.type.equals("Survey", true)) {
                        // createdon is normalised the same way as the join date. Because the check
                        // is !before, items are listed from their creation day onward, that day
                        // included.
                        val survString = dateformat.parse(s.createdon)
                        val dateformat1 =
                            SimpleDateFormat(context.resources.getString(R.string.appbakerydateformat))
                        val mSurvcreated = dateformat1.format(survString)
                        val surveycreatedon = dateformat.parse(mSurvcreated)

                        if (!tillDate.before(surveycreatedon)) {
                            // A Daily item is added on every walked day from its creation onward.
                            if (s.frequency.equals("Daily", true)) {
                                val survey = CalendarItemData(
                                    today, s.id, s.title,
                                    context.resources.getString(R.string.survey),
                                    context.resources.getString(R.string.daily)
                                )
                                day1.missingList.add(survey)
                                days.dayIndexMap.put(sdate, day1)
                            }
                            if (s.frequency.equals("weekly", true)) {

                                // filled_date is read for the item id from the cursor as returned,
                                // and the cursor is closed right after.
                                val cursor = surveyDB.selectSurvey(s.id.toString())
                                val filledDate =
                                    cursor.getString(cursor.getColumnIndex("filled_date"))
                                cursor.close()

                                if (filledDate != null && !(filledDate.isBlank())) {
                                    // filled_date uses the fixed MM-dd-yyyy pattern. With a filled
                                    // date, the item is listed only when that date is outside the
                                    // current week and the walked day is inside it and is its
                                    // Saturday or today. A fill within the current week therefore
                                    // hides the item on every day.
                                    val fDate = SimpleDateFormat("MM-dd-yyyy").parse(filledDate)
                                    var fday = cal.get(Calendar.DAY_OF_WEEK)
                                    if(!AppUtils.isDateInCurrentWeek(fDate)) {
                                        if ((AppUtils.isDateInCurrentWeek(Date(cal.getTimeInMillis()))))
                                            if (fday == Calendar.SATURDAY ||(today) .equals("Today")) {
                                                val survey = CalendarItemData(
                                                    today, s.id, s.title,
                                                    context.resources.getString(R.string.survey),
                                                    context.resources.getString(R.string.weekly)
                                                )
                                                day1.missingList.add(survey)
                                                days.dayIndexMap.put(sdate, day1)
                                            }
                                    }
                                } else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||(today) .equals("Today")) {
                                    // With no filled date, the weekly item is listed on every
                                    // Saturday in range and on today.
                                    val survey = CalendarItemData(
                                        today, s.id, s.title,
                                        context.resources.getString(R.string.survey),
                                        context.resources.getString(R.string.weekly)
                                    )
                                    day1.missingList.add(survey)
                                    days.dayIndexMap.put(sdate, day1)
                                }
                            }
                            if (s.frequency.equals("monthly", true)) {
                                // getActualMaximum(DATE) is the month's length, so in a 31-day
                                // month only the 31st matches, apart from today.
                                if (cal.get(Calendar.DATE) == cal.getActualMaximum(Calendar.DATE) ||(today) .equals("Today")) {
                                    val survey = CalendarItemData(
                                        today, s.id, s.title,
                                        context.resources.getString(R.string.survey),
                                        context.resources.getString(R.string.monthly)
                                    )
                                    day1.missingList.add(survey)
                                    days.dayIndexMap.put(sdate, day1)
                                }
                            }
                        }

                    } else if (s.type.equals("ActiveTask", true)) {
                        // Mirrors the survey branch, differing only in the activeTask label
                        // string.
                        val survString = dateformat.parse(s.createdon)
                        val dateformat1 =
                            SimpleDateFormat(context.resources.getString(R.string.appbakerydateformat))
                        val mSurvcreated = dateformat1.format(survString)
                        val surveycreatedon = dateformat.parse(mSurvcreated)

                        if (!tillDate.before(surveycreatedon)) {
                            if (s.frequency.equals("Daily", true)) {
                                val survey = CalendarItemData(
                                    today, s.id, s.title,
                                    context.resources.getString(R.string.activeTask),
                                    context.resources.getString(R.string.daily)
                                )
                                day1.missingList.add(survey)
                                days.dayIndexMap.put(sdate, day1)
                            }
                            if (s.frequency.equals("weekly", true)) {
                                // dDay comes from a second Calendar set to the same instant, so it
                                // equals cal's own DAY_OF_WEEK.
                                val dDate = Date(cal.getTimeInMillis())
                                val dateCal: Calendar = Calendar.getInstance()
                                dateCal.setTime(dDate)
                                var dDay = dateCal.get(Calendar.DAY_OF_WEEK)
                                val cursor = surveyDB.selectSurvey(s.id.toString())
                                val filledDate =
                                    cursor.getString(cursor.getColumnIndex("filled_date"))
                                cursor.close()
                                if (filledDate != null && !(filledDate.isBlank())) {
                                    val fDate = SimpleDateFormat("MM-dd-yyyy").parse(filledDate)

                                    if(!AppUtils.isDateInCurrentWeek(fDate)) {
                                        if ((AppUtils.isDateInCurrentWeek(Date(cal.getTimeInMillis()))))
                                            if (dDay == Calendar.SATURDAY ||(today) .equals("Today")) {
                                                val survey = CalendarItemData(
                                                    today, s.id, s.title,
                                                    context.resources.getString(R.string.activeTask),
                                                    context.resources.getString(R.string.weekly)
                                                )
                                                day1.missingList.add(survey)
                                                days.dayIndexMap.put(sdate, day1)
                                            }
                                    }
                                } else if (dDay == Calendar.SATURDAY ||(today) .equals("Today")) {
                                    val survey = CalendarItemData(
                                        today, s.id, s.title,
                                        context.resources.getString(R.string.activeTask),
                                        context.resources.getString(R.string.weekly)
                                    )
                                    day1.missingList.add(survey)
                                    days.dayIndexMap.put(sdate, day1)
                                }
                            }
                            if (s.frequency.equals("monthly", true)) {
                                if( cal.get(Calendar.DATE) == cal.getActualMaximum(Calendar.DATE) ||(today) .equals("Today")) {
                                    val survey = CalendarItemData(
                                        today, s.id, s.title,
                                        context.resources.getString(R.string.activeTask),
                                        context.resources.getString(R.string.monthly)
                                    )
                                    day1.missingList.add(survey)
                                    days.dayIndexMap.put(sdate, day1)
                                }
                            }
                        }
                    }
                }
                // Adding one DATE rolls over month and year ends, so the walk can span several
                // months.
                cal.add(Calendar.DATE, 1)
            }
            // The size check here guards the LinkedHashMap cast in the same way as in
            // getCalanderData.
            if (days.dayIndexMap.size > 1)
                return days.dayIndexMap.toList().sortedBy { (key, value) -> key }.reversed().toMap() as HashMap<String, DayTrackData>
            else
                return days.dayIndexMap
        }
    }
}
