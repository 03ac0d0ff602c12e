/*
 * Drives a dashboard screen that shows a participant's monthly tracking progress in one of two
 * views: a calendar with a percentage ring, or a timeline of days with the newest first.
 * onViewCreated, month changes and timeline paging set the date range held in startDate/endDate,
 * and callTimeLineApi sends it. getNetworkResponse parses each reply into mCalanderMonth, caches
 * its percentage by month name in progressPercent, and merges its days into the lists behind the
 * timeline adapter. A radio toggle switches between calanderVisiblity and timelineVisiblity, and
 * the toggle is ignored until the first reply has set mCalanderMonth. The share icon sends a
 * separate request; its reply opens a link dialog and then a system share chooser.
 */
package com.teltevia.android.web2rk.dashboard.track

import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.VolleyError
import com.teltevia.android.web2rk.NetworkCall.APIRequests
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface
import com.teltevia.android.web2rk.NetworkCall.Security
import com.teltevia.android.web2rk.NetworkCall.URLS
import com.teltevia.android.web2rk.R
import com.teltevia.android.web2rk.collapsablecalender.data.Day
import com.teltevia.android.web2rk.collapsablecalender.widget.CollapsibleCalendar
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity
import com.teltevia.android.web2rk.utils.AppUtils
import com.teltevia.android.web2rk.utils.MixPanelClass
import com.teltevia.android.web2rk.utils.SharedPrefMemory
import com.github.rahatarmanahmed.cpv.CircularProgressView
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import org.json.JSONObject

class DataDetailFragment : Fragment(), CollapsibleCalendar.CalendarListener, RadioGroup.OnCheckedChangeListener,
    NetworkInterface {
    /**
     * These calendar callbacks have no behaviour here. Only onDaySelect, onActionSelected and
     * onMonthChange react to the calendar.
     */
    override fun onWeekChange(position: Int) {

    }

    override fun onItemClick(v: View) {

    }

    override fun onClickListener() {
    }

    override fun onDataUpdate() {
    }

    override fun onDayChanged() {
    }


    /**
     * Per-day map from CalendarParserClass.missedTasks for the current startDate..endDate range.
     * It is rebuilt before every parse and handed to getCalanderData.
     */
    lateinit var index: HashMap<String, DayTrackData>
    /**
     * Days of the current month. Each current-month reply clears and refills it, so a refetch
     * replaces the old days rather than adding to them.
     */
    lateinit var currentListofTasks: MutableList<DayTrackData>
    /**
     * Days from earlier months loaded by timeline paging. This class only appends to it.
     */
    lateinit var prevListofTasks: MutableList<DayTrackData>
    /**
     * The list the timeline adapter shows, rebuilt by updateTimeLine: current-month days first,
     * then earlier days, each group newest first.
     */
    lateinit var mainListofItems: MutableList<DayTrackData>
    /**
     * The most recently parsed month. The isInitialized checks on it keep UI updates from running
     * before the first timeline reply arrives.
     */
    lateinit var mCalanderMonth: MonthTrackData
    lateinit var mLinearLayoutManager: LinearLayoutManager
    lateinit var   gson: Gson
    lateinit var mTimeLineAdapter: TimeLineRecyclerViewAdapter
    /**
     * Query range sent as start_date/end_date and formatted with sdf. getmonthname, onMonthChange
     * and checkTimeLineDate all overwrite it, so the last writer decides the next fetch.
     */
    private var startDate:String=""
    private  var endDate:String=""
    lateinit var today:Date
    lateinit var sdf: SimpleDateFormat
    lateinit var  joinedDate:Date
    /**
     * Tracks whether the calendar is collapsed. It is reset to true on every resume and flipped by
     * onActionSelected; the welcome rocket and progress_text are shown only while it is true.
     */
    var isCalendarColapsed:Boolean=true
    /**
     * Month label used as the key into progressPercent and shown above the timeline. It is
     * rewritten on each reply and while scrolling the timeline.
     */
    var monthname:String=""
    /**
     * Device height from AppUtils.getDeviceHeight. 1800 is the threshold that picks the margin and
     * padding set for the progress number.
     */
    var height=0
    lateinit var  sharedPrefMemory:SharedPrefMemory
    /**
     * Request code for the share call. Timeline calls use 104, and getNetworkResponse treats any
     * code other than this one as a timeline reply.
     */
    var REQUEST_SHARE_CODE=101
    /**
     * Accent colour with alpha 75 out of 255, used to tint the full outer progress rings so the
     * inner ring stands out over them.
     */
    var allUsersColor:Int=0

    /**
     * Cache of completion percentage keyed by month name, filled on each timeline reply. The
     * toggle and timeline scrolling read it to show a month's percentage without refetching.
     */
    lateinit var  progressPercent:HashMap<String,Double>
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_data_detail, container, false)
        // Created here, before onViewCreated runs, because the setup there reads
        // sharedPrefMemory.startDate and paticipantId.
        sharedPrefMemory= SharedPrefMemory(context,0,true)
        progressPercent=HashMap()

        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.gotoTaskScreen).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    MixPanelClass.trackEvent(
                        "Track Dashboard Screen", "Button Clicked",
                        "Track Activity Button Clicked", context
                    )
                    val activity = activity as DashboardControllerActivity
                    activity.selectFragment(TrackScreen(), resources.getString(R.string.track_text))
                }
            })

        // Clears any existing filter before tinting the share icon with the accent colour.
        requireView().findViewById<ImageView>(R.id.sharelink).clearColorFilter()
        requireView().findViewById<ImageView>(R.id.sharelink).setColorFilter(
            ContextCompat.getColor(context!!, R.color.colorAccent)
        )
        requireView().findViewById<ImageView>(R.id.sharelink)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    callShareApi()
                }

            })



        // The height read here drives two margin choices. A height of 1700 takes both the compact
        // branch and the 170 top margin; exactly 1800 skips the compact branch and still gets 170;
        // only heights above 1800 get 340.
        height = AppUtils.getDeviceHeight(activity)
        if (height<1800){
            var params = requireView().findViewById<RadioGroup>(R.id.radiocaltime).layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin=1
            requireView().findViewById<RadioGroup>(R.id.radiocaltime).layoutParams = params
            var params2 =  requireView().findViewById<Button>(R.id.gotoTaskScreen).layoutParams as ConstraintLayout.LayoutParams
            params2.topMargin=10
            params2.bottomMargin=1
            requireView().findViewById<Button>(R.id.gotoTaskScreen).layoutParams = params2
        }

        var params =  requireView().findViewById<TextView>(R.id.progress_textnumber).layoutParams as ConstraintLayout.LayoutParams
        if (height>1800) {
            params.topMargin = 340
            requireView().findViewById<TextView>(R.id.progress_textnumber).setPadding(9,0,0,6)
        }
        else {
            params.topMargin = 170
            requireView().findViewById<TextView>(R.id.progress_textnumber).setPadding(9,30,0,1)
        }

        // A label longer than 17 characters switches the button to wrap_content so the text is not
        // clipped by its fixed width.
        if (requireView().findViewById<Button>(R.id.gotoTaskScreen).text.length>17){
            var params = requireView().findViewById<Button>(R.id.gotoTaskScreen).layoutParams as ConstraintLayout.LayoutParams
            params.width=ViewGroup.LayoutParams.WRAP_CONTENT
            requireView().findViewById<Button>(R.id.gotoTaskScreen).layoutParams=params
        }


        requireView().findViewById<Button>(R.id.gotoTaskScreen).background=AppUtils.createDataViewbuttongradient(context)
        // The lists must exist before any reply arrives, because getNetworkResponse and
        // updateTimeLine add to them without checks.
        prevListofTasks= mutableListOf()
        currentListofTasks= mutableListOf()
        mainListofItems=mutableListOf()
        // The listener is registered before selectedDay is read. The next line assumes the
        // calendar already has a selected day; the !! throws if it does not.
        requireView().findViewById<CollapsibleCalendar>(R.id.collapsibleCalendarView).setCalendarListener(this)
        // sdf and today must be set before getmonthname and getDateDifference, since both format
        // or compare with them.
        sdf= SimpleDateFormat(resources.getString(R.string.appbakerydateformat))
        today=requireView().findViewById<CollapsibleCalendar>(R.id.collapsibleCalendarView).selectedDay!!.toDate()
        endDate = sdf.format(today)
        getmonthname()
        getDateDifference()
        allUsersColor =ColorUtils.setAlphaComponent(ContextCompat.getColor(context!!, R.color.colorAccent), 75)
        requireView().findViewById<RadioGroup>(R.id.radiocaltime).setOnCheckedChangeListener(this)
        // The outer ring is pinned at 100 and tinted translucent so it acts as a full background
        // track behind inner_progress_bar.
        requireView().findViewById<ProgressBar>(R.id.outer_progress_bar).setProgress(100)
        requireView().findViewById<ProgressBar>(R.id.outer_progress_bar).setProgressTintList(ColorStateList.valueOf(allUsersColor));
        requireView().findViewById<ConstraintLayout>(R.id.switchgroup).setBackground(AppUtils.setcolortomainlayout(25))

        // Initial day map for the current-month range set by getmonthname. The first reply
        // replaces it.
        index = CalendarParserClass.missedTasks(context, startDate, endDate,sharedPrefMemory.startDate)
        mLinearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Tints the welcome rocket with the accent colour, clearing any earlier filter first.
        val wgroup = requireView().findViewById<View>(R.id.layout_welcome).findViewById<ConstraintLayout>(R.id.welcomegroup)
        wgroup.findViewById<ImageView>(R.id.img_rocket).clearColorFilter()
        requireView().findViewById<View>(R.id.layout_welcome).findViewById<ConstraintLayout>(R.id.welcomegroup).findViewById<ImageView>(R.id.img_rocket).setColorFilter(
            ContextCompat.getColor(context!!, R.color.colorAccent)
        )






    }

    /**
     * Also overwrites startDate with the first of the current month at midnight, and endDate with today.
     */
    private fun getmonthname(){
        // Calendar.getInstance always gives the current month here, so this resets the range to
        // the current month whatever month the calendar shows. Example: on day 17 this yields day
        // 1 at 00:00:00 as startDate and today as endDate.
        var calendar = Calendar.getInstance()
        calendar[Calendar.DATE] = 1
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        startDate = sdf.format(calendar.time)
        endDate = sdf.format(today)
        monthname= AppUtils.convertDateType(startDate,"fullmonth",sdf)

    }

    /**
     * Counts the days between today and the join date from AppUtils and passes that count as the
     * first CollapsibleCalendar.Params value.
     */
    private fun getDateDifference(){
        joinedDate= AppUtils.getJoinedDate(context, sharedPrefMemory.startDate)
        val calandersize:Int = AppUtils.getDaysDifference(today, joinedDate)
        Log.d("Web2rk", "Start Date : $calandersize")
        requireView().findViewById<CollapsibleCalendar>(R.id.collapsibleCalendarView).setParams(CollapsibleCalendar.Params(calandersize, 0))
    }

    /**
     * Every resume collapses the state flag and refetches the current startDate..endDate range.
     * After onViewCreated that range is the current month; later it may be whatever range a month
     * change or paging left behind.
     */
    override fun onResume() {
        super.onResume()
        isCalendarColapsed=true
        callTimeLineApi()
    }

    /**
     * Formats the tapped day with eventdateformat and looks for a timeline entry with the same day
     * string. If there is none, or no month has loaded yet, the tap does nothing beyond the
     * analytics event.
     */
    override fun onDaySelect(selectedItem: Day) {
        MixPanelClass.trackEvent("Track Dashboard Screen", "Calendar Interaction","Day Clicked ", context)
        val item = SimpleDateFormat(context!!.resources.getString(R.string.eventdateformat)).format(selectedItem.eventDate)
        val position=mainListofItems.firstOrNull{it.day ==item}
        if(position!=null) {
            if (this::mCalanderMonth.isInitialized) {
                val otherPosition = mainListofItems.indexOf(position)
                // Scrolls the shared layout manager to the matching row, then shows the timeline.
                // Checking radiotimeline inside the RadioGroup also fires onCheckedChanged.
                mLinearLayoutManager.scrollToPosition(otherPosition)
                timelineVisiblity()
                requireView().findViewById<RadioButton>(R.id.radiocalendar).isChecked = false
                requireView().findViewById<RadioButton>(R.id.radiotimeline).isChecked = true
            }
            }

    }

    /**
     * Only "Expanded", in any letter case, takes the first branch; any other action string is
     * treated as a collapse.
     */
    override fun onActionSelected(action: String) {
        if (action.equals("Expanded", true)) {
            requireView().findViewById<TextView>(R.id.progress_text).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.progress_textnumber).textSize =
                18F
            isCalendarColapsed=false
            requireView().findViewById<TextView>(R.id.progress_textnumber).setPadding(0,0,0,18)
            // When expanded, the progress number shrinks to 18sp and is constrained on all four
            // sides to outer_progress_bar, which centres it inside the ring because progress_text
            // is hidden.
            val constraintSet = ConstraintSet()
            constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.main_data_layout))
            constraintSet.connect(
                R.id.progress_textnumber,
                ConstraintSet.START,
                R.id.outer_progress_bar,
                ConstraintSet.START,
                2
            );
            constraintSet.connect(
                R.id.progress_textnumber,
                ConstraintSet.END,
                R.id.outer_progress_bar,
                ConstraintSet.END
            );
            constraintSet.connect(
                R.id.progress_textnumber,
                ConstraintSet.BOTTOM,
                R.id.outer_progress_bar,
                ConstraintSet.BOTTOM,
                0
            );
            constraintSet.connect(
                R.id.progress_textnumber,
                ConstraintSet.TOP,
                R.id.outer_progress_bar,
                ConstraintSet.TOP,
                0
            );
            constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.main_data_layout));


            var params =  requireView().findViewById<TextView>(R.id.progress_textnumber).layoutParams as ConstraintLayout.LayoutParams
            params.topMargin=25
            requireView().findViewById<TextView>(R.id.progress_textnumber).layoutParams = params

            // The rocket is hidden only in the welcome case: the user joined this month and has no
            // completion yet.
            if (this::mCalanderMonth.isInitialized) {
                if (AppUtils.isthisDateCurrentMonth(AppUtils.getJoinedDate(context, sharedPrefMemory.startDate))) {
                    if (mCalanderMonth.percentageCompletion <= 0) {
                        requireView().findViewById<View>(R.id.layout_welcome).findViewById<ConstraintLayout>(R.id.welcomegroup).findViewById<ImageView>(R.id.img_rocket).visibility =
                            View.GONE
                    }
                }
            }
            MixPanelClass.trackEvent(
                "Track Dashboard Screen", "Calendar Interaction",
                "Expanded", context
            )
        }

        else {
            // When collapsed, the number grows back to 45sp and its bottom is anchored to the top
            // of progress_text, which is visible again. Its top margin and padding are then
            // restored using the same height rule as onViewCreated.
            requireView().findViewById<TextView>(R.id.progress_text).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.progress_textnumber).textSize =
                45F
            isCalendarColapsed=true
            val constraintSet = ConstraintSet()
            constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.main_data_layout))
            constraintSet.connect(
                R.id.progress_textnumber,
                ConstraintSet.START,
                R.id.outer_progress_bar,
                ConstraintSet.START
            );
            constraintSet.connect(
                R.id.progress_textnumber,
                ConstraintSet.END,
                R.id.outer_progress_bar,
                ConstraintSet.END
            );
            constraintSet.connect(
                R.id.progress_textnumber,
                ConstraintSet.BOTTOM,
                R.id.progress_text,
                ConstraintSet.TOP, 0
            );
            constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.main_data_layout));

            var params =  requireView().findViewById<TextView>(R.id.progress_textnumber).layoutParams as ConstraintLayout.LayoutParams

            if (height>1800) {
                params.topMargin = 340
                requireView().findViewById<TextView>(R.id.progress_textnumber).setPadding(9,0,0,6)
            }
            else {
                params.topMargin = 170
                requireView().findViewById<TextView>(R.id.progress_textnumber).setPadding(9,30,0,1)
            }
            requireView().findViewById<TextView>(R.id.progress_textnumber).layoutParams = params

            // Shows the rocket again for the welcome case, mirroring the expand branch.
            if (this::mCalanderMonth.isInitialized) {
                if (AppUtils.isthisDateCurrentMonth(AppUtils.getJoinedDate(context, sharedPrefMemory.startDate))) {
                    if (mCalanderMonth.percentageCompletion <= 0) {
                        requireView().findViewById<View>(R.id.layout_welcome).findViewById<ConstraintLayout>(R.id.welcomegroup).findViewById<ImageView>(R.id.img_rocket).visibility =
                            View.VISIBLE

                    }
                }
                }
            MixPanelClass.trackEvent(
                "Track Dashboard Screen", "Calendar Interaction",
                "Collapsed", context
            )
        }
    }

    /**
     * Rebuilds the query range for the month the calendar moved to, then fetches it. startDate
     * first takes the shown date, but moves to the stored join date when the shown date is
     * earlier.
     */
    override fun onMonthChange(currentday: Date) {
        MixPanelClass.trackEvent(
            "Track Dashboard Screen", "Calendar Interaction",
            "Month Changed", context
        )
        startDate= sdf.format(currentday)
        if (currentday.before(AppUtils.getJoinedDate(context, sharedPrefMemory.startDate))){
            // The stored start date uses startdateformat, not sdf's pattern, so it is parsed with
            // that pattern and reformatted with sdf.
            val startDateFormat = SimpleDateFormat(context!!.resources.getString(R.string.startdateformat))
            val datefromStartDate = startDateFormat.parse(sharedPrefMemory.startDate)
            startDate= sdf.format(datefromStartDate)

        }

        // Current month: the range ends today and startDate becomes the value from
        // AppUtils.getStartDateofMonth. Future month: endDate is left as it was. Past month:
        // endDate becomes that month's end from AppUtils.getEndDateofMonth.
        if (AppUtils.isthisDateCurrentMonth(currentday)) {
            endDate = sdf.format(today)
            startDate= AppUtils.getStartDateofMonth(context, startDate)
            Log.d("Web2rk", "Start Date : $currentday")
        } else if (currentday.after(today)) {
            Log.d("Web2rk", "Future Date : $currentday")
        } else {
            Log.d("Web2rk", "Prev Date : $currentday")
            endDate= AppUtils.getEndDateofMonth(context, currentday)
        }
        monthname= AppUtils.convertDateType(startDate,"fullmonth",sdf)
        callTimeLineApi()
    }

    /**
     * Both branches need a loaded month. Before the first reply, tapping either button changes
     * only the RadioButton state.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

        if (checkedId == R.id.radiocalendar) {
            if (this::mCalanderMonth.isInitialized) {

                // getmonthname also resets startDate/endDate to the current month, so the calendar
                // view and the next fetch return to the current month.
                getmonthname()
                if (progressPercent.containsKey(monthname)){
                    // The cached percentage is truncated to an Int. Example: 42.7 becomes "42%",
                    // and the span over index 2..3 draws the "%" at 60% size.
                    val progress=progressPercent.get(monthname)?.toInt()
                    val percent = progress.toString() + "%"
                    val spannableString = SpannableString(percent)
                    spannableString.setSpan(
                        RelativeSizeSpan(0.60f),
                        progress.toString().length,
                        percent.length,
                        0
                    )
                    requireView().findViewById<ProgressBar>(R.id.inner_progress_bar).setMax(100);
                    // The bar is reset to 0 first, so the animation reads 0 as its start and runs
                    // from 0 to the percentage, for example 0 to 42 over 3 s.
                    requireView().findViewById<ProgressBar>(R.id.inner_progress_bar).setProgress(0)
                    val animation = ObjectAnimator.ofInt(
                        requireView().findViewById<ProgressBar>(R.id.inner_progress_bar),
                        "progress",
                        requireView().findViewById<ProgressBar>(R.id.inner_progress_bar).progress,
                        requireView().findViewById<ProgressBar>(R.id.inner_progress_bar).progress+progressPercent.get(monthname)!!.toInt()
                    )
                    animation.duration = 3000
                    animation.start()
                    requireView().findViewById<TextView>(R.id.progress_textnumber).text = spannableString
                }

                    // Runs whether or not a percentage was cached for the month; without one, the
                    // ring text keeps its previous value.
                    calanderVisiblity()
                    MixPanelClass.trackEvent(
                        "Track Dashboard Screen", "Toggle Segment clicked",
                        "Calendar Clicked", context
                    )
                }


        } else if (checkedId == R.id.radiotimeline) {
            if (this::mCalanderMonth.isInitialized) {
                getmonthname()
                timelineVisiblity()
                MixPanelClass.trackEvent(
                    "Track Dashboard Screen", "Toggle Segment clicked",
                    "TimeLine Clicked", context
                )
            }
        }

    }

    /**
     * Hides the calendar, its count groups and the welcome content, styles the timeline button as
     * selected, then fills the timeline panel through handeltimeline.
     */
    private fun timelineVisiblity(){
        requireView().findViewById<TextView>(R.id.progress_text).visibility=View.GONE
        requireView().findViewById<View>(R.id.layout_welcome).findViewById<ConstraintLayout>(R.id.welcomegroup).findViewById<TextView>(R.id.txt_welcome).visibility =View.GONE
        requireView().findViewById<View>(R.id.layout_welcome).findViewById<ConstraintLayout>(R.id.welcomegroup).findViewById<ImageView>(R.id.img_rocket).visibility =View.GONE
        requireView().findViewById<RadioButton>(R.id.radiotimeline).setBackground(ContextCompat.getDrawable(context!!, R.drawable.radio_button_drawable))
        requireView().findViewById<RadioButton>(R.id.radiotimeline).setTextColor(Color.WHITE)
        requireView().findViewById<RadioButton>(R.id.radiocalendar).background =null
        requireView().findViewById<RadioButton>(R.id.radiocalendar).setTextColor(Color.BLACK)
        setButtonVisibility(View.GONE)
        setSurveyGroupVisiblity(View.GONE)
        setActiveGroupVisiblity(View.GONE)
        requireView().findViewById<View>(R.id.timeline).visibility=View.VISIBLE
        handeltimeline()
    }

    /**
     * Styles the calendar button as selected, then chooses between the welcome layout and the
     * normal calendar layout. mCalanderMonth must already be set; callers check this.
     */
    private fun calanderVisiblity() {
        requireView().findViewById<RadioButton>(R.id.radiocalendar).setBackground(
            ContextCompat.getDrawable(
                context!!,
                R.drawable.radio_button_drawable
            )
        )
        requireView().findViewById<RadioButton>(R.id.radiocalendar)
            .setTextColor(Color.WHITE)
        requireView().findViewById<RadioButton>(R.id.radiotimeline).background =null
        requireView().findViewById<RadioButton>(R.id.radiotimeline).setTextColor(Color.BLACK)

        // Welcome case: the join date falls in the current month and completion is zero or below.
        // The count groups stay hidden and the HTML greeting is shown instead.
        if (AppUtils.isthisDateCurrentMonth(AppUtils.getJoinedDate(context, sharedPrefMemory.startDate)) && mCalanderMonth.percentageCompletion<=0 ){


            requireView().findViewById<CollapsibleCalendar>(R.id.collapsibleCalendarView).visibility=View.VISIBLE
            groupVisiblity()
            requireView().findViewById<View>(R.id.layout_welcome).visibility=View.VISIBLE
            requireView().findViewById<View>(R.id.layout_welcome).findViewById<ConstraintLayout>(R.id.welcomegroup).findViewById<TextView>(R.id.txt_welcome).visibility =View.VISIBLE


            if (isCalendarColapsed){
                requireView().findViewById<View>(R.id.layout_welcome).findViewById<ConstraintLayout>(R.id.welcomegroup).findViewById<ImageView>(R.id.img_rocket).visibility =View.VISIBLE

            }
            // The greeting is built as HTML: a bold line from welcome and web2rk_name, a line
            // break, then startprocess. HtmlCompat renders it in the TextView.
            val text = "<b>"+context!!.resources.getString(R.string.welcome)+" "+context!!.resources.getString(R.string.web2rk_name)+"<br></b>"+context!!.resources.getString(
                    R.string.startprocess)
            requireView().findViewById<View>(R.id.layout_welcome).findViewById<ConstraintLayout>(R.id.welcomegroup).findViewById<TextView>(R.id.txt_welcome).text=HtmlCompat.fromHtml(text,0)
        }

        else {
            setButtonVisibility(View.VISIBLE)
            // progress_text is visible only while collapsed, matching the layout onActionSelected
            // sets up.
            if (isCalendarColapsed){
                requireView().findViewById<TextView>(R.id.progress_text).visibility=View.VISIBLE
            }
            else{
                requireView().findViewById<TextView>(R.id.progress_text).visibility=View.GONE
            }

        }
        requireView().findViewById<View>(R.id.timeline).visibility=View.GONE
        // false redraws the event tags and counts without replaying the percentage animation.
        updateFields(false)

    }




    /**
     * Shows the spinner and sends the range in startDate/endDate, plus the participant id, as
     * query parameters with request code 104. getNetworkResponse or getNetworkError hides the
     * spinner again.
     */
    fun callTimeLineApi() {
        requireView().findViewById<CircularProgressView>(R.id.progress_bar).visibility=View.VISIBLE
        requireView().findViewById<CircularProgressView>(R.id.progress_bar).startAnimation()
        Log.d("Web2rk", "Start Date : $startDate")
        Log.d("Web2rk", "End Date : $endDate")
        val builder = Uri.parse(URLS(context).getTimeLineApiUrl()).buildUpon()
        builder.appendQueryParameter("start_date", startDate)
        builder.appendQueryParameter("end_date", endDate)
        builder.appendQueryParameter("p_id", sharedPrefMemory.paticipantId)
        val url = builder.build().toString()
        Log.d("Web2rk", "Url is $url ")
        val apiRequests =APIRequests(context, this)
        apiRequests.callServer(url, Security(context).getParticipantHeader(),104)
    }


    /**
     * Returns early when the fragment has no view, since a reply can arrive after the view is
     * destroyed and every later step looks up views.
     */
    override fun getNetworkResponse(response: String?, request_code: Int) {
        if (view == null) return
        requireView().findViewById<CircularProgressView>(R.id.progress_bar).visibility=View.GONE
        requireView().findViewById<CircularProgressView>(R.id.progress_bar).stopAnimation()
        Log.d("Web2rk", response)

        if (request_code == REQUEST_SHARE_CODE) {
            val sharecode: JSONObject = JSONObject(response)
            // optString yields an empty string when unique_link is absent, so the dialog still
            // opens in that case.
            val shareUrl: String = sharecode.optString("unique_link")
            Log.d("Web2rk", "Share URL: $shareUrl")
            linkDialogue(shareUrl)
        }
        else {
            // The month label is taken from endDate, because startDate may have been moved to the
            // join date or the start of the month.
            val newdate = SimpleDateFormat(resources.getString(R.string.eventdateformat))
            monthname= AppUtils.convertDateType(endDate,"fullmonth",newdate)
            // A range outside the current month can only come from month changes or paging. Its
            // days are appended to prevListofTasks and the calendar fields are redrawn with
            // animation.
            if (!AppUtils.isthisDateCurrentMonth(sdf.parse(startDate))) {
                index = CalendarParserClass.missedTasks(context, startDate, endDate, sharedPrefMemory.startDate)
                mCalanderMonth = CalendarParserClass.getCalanderData(context!!, response!!, index)
                progressPercent.put(monthname,mCalanderMonth.percentageCompletion)
                Log.d("This", startDate)
                updateFields(true)
                prevListofTasks.addAll(getdateList(mCalanderMonth))
                updateTimeLine()
            } else {
                // Current-month reply: the current-month days are replaced, and the welcome layout
                // is shown if the user joined this month and completion is zero or below.
                index = CalendarParserClass.missedTasks(context, startDate, endDate,sharedPrefMemory.startDate)
                mCalanderMonth = CalendarParserClass.getCalanderData(context!!, response!!, index)
                progressPercent.put(monthname,mCalanderMonth.percentageCompletion)
                currentListofTasks.clear()
                currentListofTasks.addAll(getdateList(mCalanderMonth))
                updateTimeLine()

                if (AppUtils.isthisDateCurrentMonth(AppUtils.getJoinedDate(context, sharedPrefMemory.startDate))) {
                    if (mCalanderMonth.percentageCompletion <= 0) {
                        groupVisiblity()
                        requireView().findViewById<View>(R.id.layout_welcome).visibility=View.VISIBLE
                        var text = "<b>"+context!!.resources.getString(R.string.welcome)+" "+context!!.resources.getString(R.string.web2rk_name)+"<br></b>"
                        text += context!!.resources.getString(R.string.startprocess)
                        requireView().findViewById<View>(R.id.layout_welcome).findViewById<ConstraintLayout>(R.id.welcomegroup).findViewById<TextView>(R.id.txt_welcome).setText(
                            HtmlCompat.fromHtml(text, 0));
                    }
                }
                // The view refreshed depends on which radio button is checked: the timeline panel,
                // or the calendar fields with animation.
                if (requireView().findViewById<RadioButton>(R.id.radiotimeline).isChecked) {

                    handeltimeline()
                }
                else{
                    updateFields(true)

                }
            }
        }
    }

    /**
     * Hides the count groups, the calendar's bottom group and progress_text. It is used for the
     * welcome layout.
     */
    private fun groupVisiblity(){
        requireView().findViewById<Group>(R.id.survey_group).visibility = View.GONE
        requireView().findViewById<Group>(R.id.active_group).visibility = View.GONE
        requireView().findViewById<Group>(R.id.calanderbottomgroup).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.progress_text).visibility = View.GONE

    }

    /**
     * toSet drops entries equal under DayTrackData's equals within each list separately. Each list
     * is then sorted by absoluteTimeStampMilis and reversed, so the newest day comes first.
     */
    private fun updateTimeLine(){
        mainListofItems.clear()
        mainListofItems.addAll(currentListofTasks.toSet().sortedBy { it.absoluteTimeStampMilis }
        .reversed().toMutableList())
        mainListofItems.addAll(prevListofTasks.toSet().sortedBy { it.absoluteTimeStampMilis }
            .reversed().toMutableList())
        // The adapter is created the first time only. handeltimeline attaches it to the
        // RecyclerView, so a month must have been parsed before the timeline is shown.
        if (this::mTimeLineAdapter.isInitialized) {
            mTimeLineAdapter.notifyDataListSetChanged(mainListofItems)
        }
        else{
            mTimeLineAdapter = TimeLineRecyclerViewAdapter(context, mainListofItems)
        }

    }

    /**
     * Copies the values of the month's dayIndexMap into a new list, in the map's iteration order;
     * updateTimeLine does the sorting.
     */
    private fun getdateList(mCalander: MonthTrackData):MutableList<DayTrackData>{
        val list:MutableList<DayTrackData> =ArrayList()
        for (dayData in mCalander.dayIndexMap.entries){
            list.add(dayData.value)
            }
        return list
        }

    /**
     * progressupdate true replays the 0-to-percentage animation and text; false leaves them alone.
     * In both cases event tags are added and the active and survey counts are refreshed.
     */
    private fun updateFields(progressupdate:Boolean){
        if (this::mCalanderMonth.isInitialized){

            if (progressupdate) {

                val percent =
                    mCalanderMonth.percentageCompletion.toInt().toString() + "%"
                val spannableString = SpannableString(percent)
                spannableString.setSpan(
                    RelativeSizeSpan(0.60f),
                    mCalanderMonth.percentageCompletion.toInt().toString().length,
                    percent.length,
                    0
                )
                requireView().findViewById<ProgressBar>(R.id.inner_progress_bar).setMax(100)
                requireView().findViewById<ProgressBar>(R.id.inner_progress_bar).setProgress(0)
                val animation = ObjectAnimator.ofInt(
                    requireView().findViewById<ProgressBar>(R.id.inner_progress_bar),
                    "progress",
                    requireView().findViewById<ProgressBar>(R.id.inner_progress_bar).progress,
                    requireView().findViewById<ProgressBar>(R.id.inner_progress_bar).progress + mCalanderMonth.percentageCompletion.toInt()
                )
                animation.duration = 3000
                animation.start()
                requireView().findViewById<TextView>(R.id.progress_textnumber).text =
                    spannableString

            }
                addEventstoCalander()
                // A count above zero is shown only while the calendar button is checked. A count
                // of zero hides its group in either view.
                if (mCalanderMonth.activeTasknumber > 0) {
                    if (requireView().findViewById<RadioButton>(R.id.radiocalendar).isChecked) {
                        setActiveGroupVisiblity(View.VISIBLE)
                        requireView().findViewById<TextView>(R.id.activenumber).text =
                            mCalanderMonth.activeTasknumber.toString()
                    }

                }
                else {
                    setActiveGroupVisiblity(View.GONE)
                }
                if (mCalanderMonth.surveyNumber > 0) {
                    if (requireView().findViewById<RadioButton>(R.id.radiocalendar).isChecked) {
                        setSurveyGroupVisiblity(View.VISIBLE)
                        requireView().findViewById<TextView>(R.id.surveynumber).text =
                            mCalanderMonth.surveyNumber.toString()
                    }
                } else {
                    setSurveyGroupVisiblity(View.GONE)


            }
            }

    }


    /**
     * Tags each day that has at least one active task or survey with the filled icon.
     * AppUtils.getDate splits the map key into year, month and day. Tags are only ever added here.
     */
    private fun addEventstoCalander(){
        for (dayData in mCalanderMonth.dayIndexMap.entries) {
            val dayofMonth = dayData.key
            val daytrackdata = dayData.value
            if (daytrackdata.activeTaskList.size > 0||daytrackdata.surveyList.size > 0) {

                if (context!=null){
                    val filledIcon = context?.let { ContextCompat.getDrawable(it, R.drawable.ic_filled) }
                    if (filledIcon != null) {
                        requireView().findViewById<CollapsibleCalendar>(R.id.collapsibleCalendarView).addEventTag(
                            AppUtils.getDate(context, dayofMonth, "year"),
                            AppUtils.getDate(context, dayofMonth, "month"),
                            AppUtils.getDate(context, dayofMonth, "day"),
                            filledIcon
                        )

                    }
                }
            }

        }
    }





    /**
     * On failure the spinner is hidden when the view still exists. No data changes, so the screen
     * keeps its last loaded state.
     */
    override fun getNetworkError(error: VolleyError?, request_code: Int) {
        Log.d("Web2rk", error.toString())
        if (view?.findViewById<CircularProgressView>(R.id.progress_bar)!=null){
            requireView().findViewById<CircularProgressView>(R.id.progress_bar).visibility=View.GONE
            requireView().findViewById<CircularProgressView>(R.id.progress_bar).stopAnimation()
        }


    }

    /**
     * Toggles the calendar together with its bottom group, so the two never disagree.
     */
    fun setButtonVisibility(visible:Int){
        requireView().findViewById<CollapsibleCalendar>(R.id.collapsibleCalendarView).visibility=visible
        requireView().findViewById<Group>(R.id.calanderbottomgroup).visibility=visible
    }

    fun setSurveyGroupVisiblity(visible:Int){
        requireView().findViewById<Group>(R.id.survey_group).visibility=visible
    }

    fun setActiveGroupVisiblity(visible:Int){
        requireView().findViewById<Group>(R.id.active_group).visibility=visible
    }

    /**
     * Sets up the timeline panel: the percentage for monthname (0 when not cached), the month
     * label, the shared layout manager and adapter, and a scroll listener that loads earlier
     * months.
     */
    fun handeltimeline(){
        lateinit var percent:String
        var progress:Int=0
        if (progressPercent.containsKey(monthname)){
            progress=progressPercent.get(monthname)!!.toInt()
            percent = progress.toString() + "%"

        }
        else{
            progress=0
            percent ="0"+ "%"
        }
        val spannableString = SpannableString(percent)
        spannableString.setSpan(
            RelativeSizeSpan(0.60f),
            progress.toString().length,
            percent.length,
            0
        )
        // Draws the panel's outer ring full with the translucent accent colour, the same way as
        // the calendar ring.
        requireView().findViewById<View>(R.id.timeline).findViewById<ConstraintLayout>(R.id.timeline_layout).background=AppUtils.settransparentlayout(requireView().findViewById<View>(R.id.timeline).context)
        requireView().findViewById<View>(R.id.timeline).findViewById<ProgressBar>(R.id.timeline_outer_progress_bar).setProgress(100)
        requireView().findViewById<View>(R.id.timeline).findViewById<ProgressBar>(R.id.timeline_outer_progress_bar).progressTintList=ColorStateList.valueOf(allUsersColor);
        requireView().findViewById<View>(R.id.timeline).findViewById<TextView>(R.id.timeline_progress_textnumber).text=spannableString
        requireView().findViewById<View>(R.id.timeline).findViewById<ProgressBar>(R.id.timeline_inner_progress_bar).setMax(100)
        requireView().findViewById<View>(R.id.timeline).findViewById<ProgressBar>(R.id.timeline_inner_progress_bar).setProgress(0)
        requireView().findViewById<View>(R.id.timeline).findViewById<TextView>(R.id.timeline_monthname).text=monthname
        requireView().findViewById<View>(R.id.timeline).findViewById<RecyclerView>(R.id.timeline_recylerView).layoutManager =mLinearLayoutManager
        // mTimeLineAdapter is set by updateTimeLine on the first reply. Every path here passes the
        // mCalanderMonth check, and that check is only true after such a reply.
        requireView().findViewById<View>(R.id.timeline).findViewById<RecyclerView>(R.id.timeline_recylerView).adapter = mTimeLineAdapter
        try{
            // Paging state captured by the listener below. It is reset each time handeltimeline
            // runs.
            var loading = true
            var pagedTotalCount:Int = Int.MAX_VALUE
            var pastVisiblesItems:Int = 0
            var visibleItemCount:Int = 0
            var totalItemCount:Int=0
            var startTimeLineDate:String=""
            var endTimeLineDate:String=""
            var  newdate : SimpleDateFormat
            if (mainListofItems.size>0){
                // With one or two rows the scroll-to-end trigger below may never fire, so the
                // range before the last row is fetched straight away. lastvisibleItem is always
                // size-1: 0 for one row, 1 for two.
                if (mainListofItems.size<3){
                    val lastvisibleItem:Int = if (mainListofItems.size>1) mainListofItems.size-1 else 0
                    endTimeLineDate= AppUtils.subtractDate(context, mainListofItems[lastvisibleItem].day,"")
                    startTimeLineDate= AppUtils.getStartDateofMonth(context,endTimeLineDate)
                    // Stops paging once the computed end date falls before the join date.
                    if (!SimpleDateFormat(context!!.resources.getString(R.string.eventdateformat)).parse(endTimeLineDate).before(AppUtils.getJoinedDate(context,sharedPrefMemory.startDate))) {

                        checkTimeLineDate(startTimeLineDate,endTimeLineDate)
                    }
                }
            }
            // Removes listeners from earlier calls, so repeated handeltimeline calls do not stack
            // listeners that each hold their own paging state.
            requireView().findViewById<View>(R.id.timeline).findViewById<RecyclerView>(R.id.timeline_recylerView).clearOnScrollListeners()
            requireView().findViewById<View>(R.id.timeline).findViewById<RecyclerView>(R.id.timeline_recylerView).addOnScrollListener(object :RecyclerView.OnScrollListener(){
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // Scrolling down can load the next earlier range and sets the label from
                        // the last fully visible row. Scrolling up re-arms loading and sets the
                        // label from the first fully visible row.
                        if(dy >0) //check for scroll down
                        {
                            visibleItemCount = mLinearLayoutManager.childCount
                            totalItemCount = mLinearLayoutManager.itemCount
                            pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition()
                            // Loading is re-armed once the list has grown past the count recorded
                            // at the last fetch. Example: a fetch at 30 rows sets pagedTotalCount
                            // to 30, so the next fetch waits until there are 31 or more rows.
                            if (!loading && totalItemCount > pagedTotalCount) loading = true
                            if (loading)
                            {
                                // The end is reached when the visible rows plus the first visible
                                // position cover all rows. Example: 8 visible from position 22 of
                                // 30 gives 30 >= 30.
                                if (visibleItemCount + pastVisiblesItems >= totalItemCount)
                                {
                                    // loading is cleared before the fetch, so further scroll
                                    // events do not send duplicate requests while the reply is
                                    // pending.
                                    loading = false

                                    Log.d("Web2rk", "Last Item")
                                    val lastvisibleItem:Int = mainListofItems.size-1
                                    endTimeLineDate= AppUtils.subtractDate(context, mainListofItems[lastvisibleItem].day,"")
                                    startTimeLineDate= AppUtils.getStartDateofMonth(context,endTimeLineDate)

                                    val Date =SimpleDateFormat(context!!.resources.getString(R.string.eventdateformat)).parse(endTimeLineDate)
                                    if (!Date.before(AppUtils.getJoinedDate(context,sharedPrefMemory.startDate))) {
                                    checkTimeLineDate(startTimeLineDate,endTimeLineDate)
                                    pagedTotalCount = totalItemCount
                                }
                                }
                                // The label and ring follow the month of the last fully visible
                                // row. The ring updates only when that month's percentage is
                                // cached.
                                val lastCompletelyVisibleItem = mLinearLayoutManager.findLastCompletelyVisibleItemPosition()
                                if (lastCompletelyVisibleItem > 0) {
                                    if (lastCompletelyVisibleItem < mainListofItems.size) {
                                        val date = mainListofItems[lastCompletelyVisibleItem].day
                                        newdate= SimpleDateFormat(resources.getString(R.string.eventdateformat))
                                        monthname= AppUtils.convertDateType(date,"fullmonth",newdate)
                                        requireView().findViewById<View>(R.id.timeline).findViewById<TextView>(R.id.timeline_monthname).text=monthname
                                        if (progressPercent.containsKey(monthname)){
                                            updateprogressbar(monthname)
                                        }
                                    }
                                }
                            }
                        }

                        else{
                            // Any upward or sideways scroll re-arms loading, so the next scroll to
                            // the end can fetch again.
                            loading=true
                            val firstVisibleItem = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition()

                            if (firstVisibleItem>=0){
                                if (firstVisibleItem<mainListofItems.size) {
                                    val date=mainListofItems[firstVisibleItem].day
                                    newdate= SimpleDateFormat(resources.getString(R.string.eventdateformat))
                                    monthname= AppUtils.convertDateType(date,"fullmonth",newdate)
                                    requireView().findViewById<View>(R.id.timeline).findViewById<TextView>(R.id.timeline_monthname).text=monthname
                                    updateprogressbar(monthname)
                                }
                            }
                        }
                }
            })
        }
        catch (exception:Exception){
            exception.printStackTrace()
        }

        // The bar was reset to 0 above, so this animates from 0 up to the month's percentage over
        // 3 s.
        val animation = ObjectAnimator.ofInt(
            requireView().findViewById<View>(R.id.timeline).findViewById<ProgressBar>(R.id.timeline_inner_progress_bar),
            "progress",
            requireView().findViewById<View>(R.id.timeline).findViewById<ProgressBar>(R.id.timeline_inner_progress_bar).progress,
            requireView().findViewById<View>(R.id.timeline).findViewById<ProgressBar>(R.id.timeline_inner_progress_bar).progress + progress
        )
        animation.duration = 3000
        animation.start()

    }


    /**
     * Shows a cached month's percentage on the timeline ring. The animation is only 100 ms because
     * it runs repeatedly while the user scrolls.
     */
    private fun updateprogressbar(monthname: String){
        val progressText = progressPercent.get(monthname)?.toInt().toString()
        var percent = progressText+"%"
        val spannableString = SpannableString(percent)
        spannableString.setSpan(
            RelativeSizeSpan(0.60f),
            progressText.length,
            percent.length,
            0
        )

        requireView().findViewById<View>(R.id.timeline).findViewById<TextView>(R.id.timeline_progress_textnumber).text=spannableString
        requireView().findViewById<View>(R.id.timeline).findViewById<ProgressBar>(R.id.timeline_inner_progress_bar).setMax(100)
        requireView().findViewById<View>(R.id.timeline).findViewById<ProgressBar>(R.id.timeline_inner_progress_bar).setProgress(0)
        val animation = ObjectAnimator.ofInt(
            requireView().findViewById<View>(R.id.timeline).findViewById<ProgressBar>(R.id.timeline_inner_progress_bar),
            "progress",
            requireView().findViewById<View>(R.id.timeline).findViewById<ProgressBar>(R.id.timeline_inner_progress_bar).progress,
            requireView().findViewById<View>(R.id.timeline).findViewById<ProgressBar>(R.id.timeline_inner_progress_bar).progress + progressPercent.get(monthname)!!.toInt()
        )
        animation.duration = 100
        animation.start()

    }

    private fun checkTimeLineDate(newStartDate:String,newEndDate:String) {
        MixPanelClass.trackEvent("Track Dashboard Screen", "TimeLine Scrolled",
            "TimeLine Scrolled Previous Month", context)
            val eventFormat = SimpleDateFormat(context!!.resources.getString(R.string.eventdateformat))
            eventFormat.parse(newStartDate)

            // Both dates are parsed with the appbakerydateformat pattern and reformatted with sdf,
            // then stored in the shared startDate/endDate. The next fetch, and any later call that
            // does not reset the range, uses this earlier range.
            val endDateformat = SimpleDateFormat(context!!.resources.getString(R.string.appbakerydateformat))
            val datefromEndDate = endDateformat.parse(newEndDate)
            endDate= sdf.format(datefromEndDate)

            val startDateformat = SimpleDateFormat(context!!.resources.getString(R.string.appbakerydateformat))
            val datefromStartDate = startDateformat.parse(newStartDate)
            startDate= sdf.format(datefromStartDate)
            // The reply is outside the current month, so getNetworkResponse appends its days to
            // prevListofTasks and the timeline grows downward.
            callTimeLineApi()
    }

    /**
     * Requests a share link for the participant with request code 101. getNetworkResponse hides
     * the spinner and opens linkDialogue with the returned link.
     */
    private fun callShareApi() {
        MixPanelClass.trackEvent(
            "Track Dashboard Screen", "Button Clicked",
            "Share Button Clicked", context
        )
        requireView().findViewById<CircularProgressView>(R.id.progress_bar).visibility=View.VISIBLE
        requireView().findViewById<CircularProgressView>(R.id.progress_bar).startAnimation()
        val builder = Uri.parse(URLS(context).getShareApiUrl()).buildUpon()
        builder.appendQueryParameter("p_id",sharedPrefMemory.paticipantId)
        val url = builder.build().toString()
        Log.d("Web2rk", "Url is $url ")
        val apiRequests = APIRequests(context, this)
        apiRequests.callServer(url, Security(context).getParticipantHeader(),REQUEST_SHARE_CODE)
    }

    private fun setPopUpWindow(v: View) {
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = inflater.inflate(R.layout.popup_menu, null)

        // create the popup window
        val width = LinearLayout.LayoutParams.WRAP_CONTENT
        val height = LinearLayout.LayoutParams.WRAP_CONTENT
        val popupWindow = PopupWindow(popupView, width, height)
        // lets taps outside the popup also dismiss it
        popupWindow.isOutsideTouchable = true
        val rect = AppUtils.locateView(requireView().findViewById<ImageView>(R.id.sharelink))
        popupWindow.showAtLocation(popupView, Gravity.TOP or Gravity.LEFT, rect.left-80, rect.bottom);
        popupView.findViewById<ImageView>(R.id.menu_share).setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View?) {
                callShareApi()
                popupWindow.dismiss()
            }

        })

        popupWindow.showAsDropDown(v)
    }
    /**
     * Shows the link in a custom dialog. The transparent window background lets the layout's own
     * background show, and Share closes the dialog before opening the chooser.
     */
    private fun linkDialogue(shareUrl:String) {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val layout:View=inflater.inflate(R.layout.share_link_dialogue, null)
        val builder: AlertDialog.Builder = AlertDialog.Builder(context);
        val dialog = builder.create()
        dialog.setView(layout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layout.findViewById<Button>(R.id.btShare).background=AppUtils.createDataViewbuttongradient(context)
        layout.findViewById<TextView>(R.id.txt_link).text=shareUrl

        layout.findViewById<Button>(R.id.btShare).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dialog.dismiss()
                shareData(shareUrl)
            }

        })

        layout.findViewById<ImageView>(R.id.img_close).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
        // Sizes the dialog window after show(): 720 pixels wide, with height wrapping the content.
        dialog.window!!.setLayout(720, ViewGroup.LayoutParams.WRAP_CONTENT)

    }

    /**
     * Sends the link as plain text through a system chooser titled "Share". The subject is the
     * fixed string "Url".
     */
    private fun shareData(shareUrl:String) {
    MixPanelClass.trackEvent(
        "Track Dashboard Screen", "Button Clicked",
        "Continue Button Clicked", context
    )
    val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Url")
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareUrl)
        startActivity(Intent.createChooser(sharingIntent, "Share"))

    }
}
