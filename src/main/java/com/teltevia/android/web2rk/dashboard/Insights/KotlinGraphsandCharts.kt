/*
 * Shows a screen of swipeable graphs for the user's study metrics over one chosen period: today,
 * this week, this month or this year, with arrows to step back to earlier periods. Each sensor
 * metric gets an aggregates request to the health server, and each observation metric gets a
 * question-data request. GraphParserClass turns each reply into a GraphModelClass kept in
 * itemList, which GraphsandChartsAdapter shows in a horizontal RecyclerView that snaps one page at
 * a time. numberOfRequestsToMake counts the replies still due; checkMetrics must set it before
 * setParameters sends the requests, and at zero the loading shimmer gives way to the graphs or to
 * the no-data text. startDate and endDate are shared by the URL builders, and gotoNewDate sets
 * them for past periods before the requests that read them.
 */
package com.teltevia.android.web2rk.dashboard.Insights

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.android.volley.VolleyError
import com.teltevia.android.web2rk.NetworkCall.APIRequests
import com.teltevia.android.web2rk.NetworkCall.Security
import com.teltevia.android.web2rk.NetworkCall.URLS
import com.teltevia.android.web2rk.NetworkCall.VolleyInterface
import com.teltevia.android.web2rk.R
import com.teltevia.android.web2rk.utils.AppUtils
import com.teltevia.android.web2rk.utils.MixPanelClass
import com.teltevia.android.web2rk.utils.SharedPrefMemory
import com.facebook.shimmer.ShimmerFrameLayout
import com.github.rahatarmanahmed.cpv.CircularProgressView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashSet

import org.json.JSONObject

class KotlinGraphsandCharts :Fragment(), VolleyInterface, View.OnClickListener{
    /**
     * Request code shared by every observation request, so replies are routed by this value rather
     * than by metric name.
     */
    private val questionResponse = "QUESTIONS"
    /**
     * Replies (successes plus errors) still expected for the current batch; each callback
     * decrements it, and at zero or below the batch is finished. For example, 3 sensor metrics and
     * 2 observation metrics give 5.
     */
    private var numberOfRequestsToMake: Int = 0

    private var sharedPrefMemory: SharedPrefMemory? = null
    /**
     * Maps a sensor metric name to the title shown on its graph; it stays null if the stored map
     * fails to parse in onCreate.
     */
    private var metricsMapObject: JSONObject? = null


    /**
     * Index where the next sensor graph is inserted, so sensor graphs stay ahead of observation
     * graphs in arrival order. Replies Q1, S1, S2 give [Q1], then [S1, Q1], then [S1, S2, Q1].
     */
    private var sensorGraphPosition = 0

    private var mContext: Context? = null
    private var mainLayout: ConstraintLayout? = null
    private var thisYearInsightsButton: RadioButton? = null
    private var thisMonthInsightsButton: RadioButton? = null
    private var thisWeekInsightsButton: RadioButton? = null
    private var graphLayout: RecyclerView? = null
    private var progressView: CircularProgressView? = null
    private var metricInterval: String? = null
    private var todayInsightsButton: RadioButton? = null
    private var backButtonLabel: TextView? = null
    private var toolbarLabel: TextView? = null
    private var backButton: ImageView? = null
    private var aggregateUrl = ""
    private var observationUrl = ""
    private var observationInterval: String? = null
    private var backDate: ImageView? = null
    private var forwardDate: ImageView? = null
    private var textDate: TextView? = null


    private var mNoDataTextView: TextView? = null

    private  var shimmerLayout: ShimmerFrameLayout?=null


    /**
     * Offset of the shown period from the current one: 0 is the current period, -1 the one before,
     * and so on. It is never kept above 0.
     */
    private  var subtractDate=0



    private var sensorMetricsSet = HashSet<String>()
    private var observationMetricsSet = HashSet<String>()



    private lateinit var apiRequests:APIRequests

    private var itemList: ArrayList<GraphModelClass>? = null

    private var adapters: GraphsandChartsAdapter? = null

    /**
     * Request codes sent since the last cancelAllRequests, so a new period can cancel them;
     * observation requests add only one entry because they share a code.
     */
    private var volleyRequestSet: HashSet<String>? = null


    /**
     * Range for the next request, written as "yyyy-MM-dd HH:mm:ss". The date helpers set it, or
     * gotoNewDate for past periods, and the sensor and question URL builders read it.
     */
    private var endDate: String = ""
    private var startDate: String = ""

    /**
     * Format passed to AppUtils so past-period start and end strings match the format of the
     * current-period strings.
     */
    var sdf:SimpleDateFormat= SimpleDateFormat("yyyy-MM-dd HH:mm:ss")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the context for parsing and colours in callbacks, which can run while getContext
        // is read elsewhere.
        mContext=context!!;
        aggregateUrl = URLS.getGethealthUrl() + "/user/aggregates/"
        sharedPrefMemory = SharedPrefMemory(context, 0, false)
        // The metric sets come from stored preferences, so the number of graphs requested depends
        // on what was saved for the study.
        sensorMetricsSet = sharedPrefMemory!!.getStudyMetrics()
        observationMetricsSet = sharedPrefMemory!!.getObservationMetrics()

        // Sets the first batch's reply count here; onCreateView then sends the requests without
        // counting again.
        checkMetrics()

        // This fragment is the VolleyInterface, so every reply or error for these requests comes
        // back to getVolleyResponse or getVolleyError.
        apiRequests = APIRequests(context,this)

        // If the stored map is not valid JSON, only the stack trace is printed and sensor graph
        // titles cannot be looked up.
        try {
            metricsMapObject = JSONObject(sharedPrefMemory!!.getMetricsMap())
        } catch (e: Exception) {
            e.printStackTrace()
        }


        volleyRequestSet = HashSet()
    }

    private fun checkMetrics() {
        if (sensorMetricsSet != null) {
            numberOfRequestsToMake += sensorMetricsSet!!.size
        }

        if (observationMetricsSet != null) {
            numberOfRequestsToMake += observationMetricsSet!!.size
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_chartsand_graphs, container, false)

        // The back arrow, its label and the title belong to the activity's toolbar, not to this
        // fragment's layout, so they are looked up through the activity.
        backButton = activity!!.findViewById(R.id.activity_back_button) as ImageView
        backButtonLabel = activity!!.findViewById(R.id.back_button_label) as TextView
        toolbarLabel = activity!!.findViewById(R.id.top_label_title) as TextView

        backButton!!.setOnClickListener(this)
        backButtonLabel!!.setOnClickListener(this)
        backButton!!.clearColorFilter()
        backButton!!.setColorFilter(resources.getColor(R.color.white))


        toolbarLabel!!.text = resources.getString(R.string.grapsandcharts)

        itemList = ArrayList()

        todayInsightsButton = view.findViewById(R.id.buttonToday) as RadioButton
        thisWeekInsightsButton = view.findViewById(R.id.buttonThisWeek) as RadioButton
        thisMonthInsightsButton = view.findViewById(R.id.buttonThisMonth) as RadioButton
        thisYearInsightsButton = view.findViewById(R.id.buttonThisYear) as RadioButton
        progressView = view.findViewById(R.id.progress_view) as CircularProgressView
        shimmerLayout=view.findViewById(R.id.shimmerFrameLayout);

        mNoDataTextView = view.findViewById(com.teltevia.android.web2rk.myhypot40.R.id.txt_nodata) as TextView
        mainLayout = view.findViewById(R.id.insightgraph_layout) as ConstraintLayout
        // Background comes from a shared helper; 25 is passed as it stands.
        mainLayout!!.background = AppUtils.setcolortomainlayout(25)


        backDate = view.findViewById(R.id.img_back) as ImageView
        forwardDate = view.findViewById(R.id.img_forward) as ImageView
        backDate!!.clearColorFilter()
        backDate!!.setColorFilter(ContextCompat.getColor(mContext!!, R.color.colorAccent))
        forwardDate!!.clearColorFilter()
        forwardDate!!.setColorFilter(ContextCompat.getColor(mContext!!, R.color.colorAccent))
        // The field survives when this view is rebuilt from the back stack. The view reopens on
        // the current week, so an offset left from a past period goes back to zero.
        if (subtractDate<0){
            subtractDate=0
            forwardDate!!.visibility=View.INVISIBLE
        }
        textDate = view.findViewById(com.teltevia.android.web2rk.myhypot40.R.id.txt_date) as TextView


        todayInsightsButton!!.setOnClickListener(this)
        thisWeekInsightsButton!!.setOnClickListener(this)
        thisMonthInsightsButton!!.setOnClickListener(this)
        thisYearInsightsButton!!.setOnClickListener(this)
        backDate!!.setOnClickListener(this)
        forwardDate!!.setOnClickListener(this)

        graphLayout = view.findViewById(R.id.recy_graph) as RecyclerView


        // PagerSnapHelper makes the horizontal list stop on one graph per swipe, like a pager.
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(graphLayout)

        // The adapter holds the same itemList that the callbacks fill, so notifyDataSetChanged
        // alone shows the new graphs.
        adapters = GraphsandChartsAdapter(itemList!!,this.context!!)
        graphLayout!!.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(
            this.context,
            RecyclerView.HORIZONTAL,
            false
        )
        graphLayout!!.adapter = adapters

        // Week is the first period shown. metricInterval drives the sensor date range and the URL
        // builders; observationInterval is only sent to the analytics event.
        metricInterval = "week"
        observationInterval = "WEEK"
        textDate!!.text= AppUtils.getDateType(metricInterval!!)

        setParameters(metricInterval!!,false)






        return view
    }


    /**
     * Clears the graphs and sends one request per sensor metric and one per observation metric.
     * With newDate true it uses the startDate and endDate already set by gotoNewDate and recounts
     * expected replies. With newDate false it computes the current period from sensorTag, and the
     * caller must have set numberOfRequestsToMake.
     */
    private fun setParameters(sensorTag: String, newDate:Boolean) {

        if (itemList != null) {
            itemList!!.clear()
            // Resetting the insert index with the list keeps the next sensor graph at position 0.
            sensorGraphPosition = 0
            graphLayout!!.visibility = View.GONE

        }

        // Setting GONE and then VISIBLE shows the shimmer placeholder while the graphs load.
        shimmerLayout!!.visibility=View.GONE
        shimmerLayout!!.visibility=View.VISIBLE



        if (sensorMetricsSet != null) {
            // Past-period requests count their replies here, after gotoNewDate has set the counter
            // to zero.
            if (newDate){
                checkMetrics()
            }
            for (metric in sensorMetricsSet) {
                if (newDate){
                    // getSensorUrl reads the range set by gotoNewDate and asks for averaged
                    // aggregates.
                    callAPI(aggregateUrl + getSensorUrl(metric), metric)
                }else{
                    getselectedButtonDate(sensorTag)
                    // getSensorParams recomputes startDate and endDate from sensorTag and now,
                    // then builds the query with the same range.
                    callAPI(aggregateUrl + getSensorParams(sensorTag, metric), metric)
                }
                // The metric name is both the request code and the key later used to match replies
                // to sensorMetricsSet.
                volleyRequestSet!!.add(metric)
            }

        }

        if (observationMetricsSet != null) {
            for (metric in observationMetricsSet) {
                if (newDate){
                    // questionDate reads the startDate and endDate fields as they stand, so it
                    // must come after gotoNewDate has set them.
                    observationUrl = URLS(context).getAppBakeryBaseUrl() + URLS.getObservationMetricUrl(metric) + questionDate
                }else{
                    observationUrl = URLS(context).getAppBakeryBaseUrl() + URLS.getObservationMetricUrl(metric) + getQuestionParams(sensorTag)
                }

                // All observation requests use one code; getVolleyResponse tells them apart only
                // by the graph_type and graph_title in each reply.
                callAPI(observationUrl, questionResponse)
                volleyRequestSet!!.add(questionResponse)

            }
        }
    }



    /**
     * Sets endDate to now and startDate to 00:00:00 of today, of this week's Monday, of the 1st of
     * the month, or of January 1st. On a Thursday at 15:20, "week" gives that week's Monday
     * 00:00:00 to Thursday 15:20:00. The week is taken to start on Monday in every locale. Any
     * other tag keeps today.
     */
    private fun getselectedButtonDate(selectedButton: String) {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        val today = Date()
        calendar.time = today

        val date = Date(calendar.timeInMillis)
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        endDate = sdf.format(date)

        when (selectedButton) {
            "day" -> {
            }
            "week" -> calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            "month" -> calendar.set(Calendar.DAY_OF_MONTH, 1)
            "year" -> calendar.set(Calendar.DAY_OF_YEAR, 1)
            else -> {
            }
        }

        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val startDate = Date(calendar.timeInMillis)
        val sdStart = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        this.startDate = sdStart.format(startDate)
    }


    /**
     * Query string for past-period question requests, built from the current fields without
     * recomputing them.
     */
    private val questionDate: String
        get() {
            val queryParams = "?start_date=$startDate&end_date=$endDate"
            Log.i("Web2rk", "Query Params: $queryParams")
            return queryParams
        }




    /**
     * Re-enables every period button before the caller disables the one just chosen, so only the
     * active period cannot be pressed again.
     */
    private fun enableButtons() {
        todayInsightsButton!!.isEnabled = true
        thisWeekInsightsButton!!.isEnabled = true
        thisMonthInsightsButton!!.isEnabled = true
        thisYearInsightsButton!!.isEnabled = true

    }

    /**
     * Sends one GET-style call through apiRequests with the participant headers, tagged with
     * requestCode so cancelAllRequests can cancel it.
     */
    private fun callAPI(url: String, requestCode: String) {
        mNoDataTextView!!.visibility = View.GONE
        // The query string may carry the access token, so only the path is logged
        Log.i("Web2rk", "URL for rqst: " + url.substringBefore('?'))
        val headerMap = Security(context).getParticipantHeader()
        // The date values contain a space between date and time, which is encoded as %20 before
        // sending.
        apiRequests.callServer(url.replace(" ", "%20"),headerMap, requestCode)
        shimmerLayout!!.startShimmerAnimation()
    }

    /**
     * Handles one successful reply: sensor replies become line graphs at sensorGraphPosition, and
     * observation replies become bar or other graphs at the end. When the count reaches zero, it
     * finishes the batch by showing the list or the no-data text.
     */
    override fun getVolleyResponse(response: String, request_code: String) {
        numberOfRequestsToMake--
        Log.d("Web2rk", response)
        Log.d("Web2rk", "Remaining Request: $numberOfRequestsToMake")

        // Sensor replies carry the metric name as request code, so membership in sensorMetricsSet
        // tells them apart from "QUESTIONS".
        if (sensorMetricsSet.contains(request_code)) {
            Log.i("Web2rk", """Request Code: $request_code
 Response: $response""")
            // optString gives an empty string when the metric has no entry, so the graph then has
            // no title.
            val graphTitle = metricsMapObject!!.optString(request_code)

            val graphModelClass =
                GraphParserClass.getGraphData(
                    mContext!!,
                    response,
                    request_code,
                    request_code,
                    graphTitle,
                    "LINEGRAPH"
                )
            // A reply the parser cannot turn into a graph is skipped, but it still counts toward
            // the total.
            if (graphModelClass != null) {
                itemList!!.add(sensorGraphPosition, graphModelClass)
                sensorGraphPosition++
            }
        } else if (request_code.equals(questionResponse, ignoreCase = true)) {
            // Observation replies carry their own graph type and title, and the title is passed as
            // the data set name.
            val jsonresponse = JSONObject(response)
            val graphtype = jsonresponse.optString("graph_type", "")
            val dataSet = jsonresponse.optString("graph_title", "")
            // Bar graphs are parsed with the request code as key; every other graph type uses
            // "value" as the key.
            if (graphtype.equals("BAR_GRAPH", ignoreCase = true)) {
                val graphModelClass = GraphParserClass.getGraphData(
                    mContext!!,
                    response,
                    dataSet,
                    request_code,
                    "",
                    graphtype
                )
                if (graphModelClass != null) {
                    itemList!!.add(graphModelClass)
                }
            } else {
                val graphModelClass =
                    GraphParserClass.getGraphData(mContext!!, response, dataSet, "value", "", graphtype)
                if (graphModelClass != null) {
                    itemList!!.add(graphModelClass)
                }
            }
        }

        // Last reply of the batch: it gives the screen back to the user and swaps the placeholder
        // for the result.
        if (numberOfRequestsToMake <= 0) {
            // Clears the not-touchable flag on the window so touches reach the screen again.
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            sensorGraphPosition = 0
            if (itemList!!.size <= 0) {
                mNoDataTextView!!.visibility = View.VISIBLE
            } else {
                if (adapters != null) {
                    adapters!!.notifyDataSetChanged()
                }
                graphLayout!!.visibility = View.VISIBLE
                mNoDataTextView!!.visibility = View.GONE

            }
            progressView!!.visibility = View.GONE
            shimmerLayout!!.visibility=View.GONE
            shimmerLayout!!.stopShimmerAnimation()
            progressView!!.stopAnimation()
        }
    }

    /**
     * Counts a failed request the same way as a reply, so one failure doesn't leave the batch
     * unfinished. At zero it ends the batch with whatever graphs have arrived.
     */
    override fun getVolleyError(response: VolleyError?, request_code: String?) {
        numberOfRequestsToMake--
        Log.d("Web2rk", "Remaining Request: $numberOfRequestsToMake")
        if (numberOfRequestsToMake <= 0) {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            sensorGraphPosition = 0

            progressView!!.visibility = View.GONE
            progressView!!.stopAnimation()

            shimmerLayout!!.visibility=View.GONE
            shimmerLayout!!.stopShimmerAnimation()


            // The try keeps a null error object from skipping the display steps that follow.
            try {
                Log.d("Web2rk", "Error for Insights: " + response!!.networkResponse + "\t RequestCode: " + request_code)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Same end of batch as a successful final reply: no-data text if nothing parsed,
            // otherwise the list.
            if (itemList!!.size <= 0) {
                mNoDataTextView!!.visibility = View.VISIBLE
            } else {
                if (adapters != null) {
                    adapters!!.notifyDataSetChanged()
                }
                graphLayout!!.visibility = View.VISIBLE
                mNoDataTextView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Handles the period buttons, the back and forward arrows, and the toolbar back controls.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.buttonToday,
            R.id.buttonThisWeek,
            R.id.buttonThisMonth,
            R.id.buttonThisYear -> {
                // Picking a period always goes back to the current period, so the forward arrow is
                // hidden and the offset reset.
                forwardDate!!.visibility=View.INVISIBLE
                enableButtons()

                // Zeroing before checkMetrics keeps replies from an earlier batch from inflating
                // the new count.
                numberOfRequestsToMake=0
                subtractDate=0
                checkMetrics()
                when (v.id) {
                    R.id.buttonToday -> {
                        if (itemList != null) {
                            itemList!!.clear()
                        }
                        graphLayout!!.visibility = View.GONE

                        todayInsightsButton!!.isEnabled = false
                        metricInterval = "day"
                        observationInterval = "TODAY"
                    }
                    R.id.buttonThisWeek -> {
                        if (itemList != null) {
                            itemList!!.clear()
                        }
                        graphLayout!!.visibility = View.GONE

                        thisWeekInsightsButton!!.isEnabled = false
                        metricInterval = "week"
                        observationInterval = "WEEK"
                    }
                    R.id.buttonThisMonth -> {
                        if (itemList != null) {
                            itemList!!.clear()
                        }
                        graphLayout!!.visibility = View.GONE

                        thisMonthInsightsButton!!.isEnabled = false
                        metricInterval = "month"
                        observationInterval = "MONTH"
                    }
                    R.id.buttonThisYear -> {
                        if (itemList != null) {
                            itemList!!.clear()
                        }
                        graphLayout!!.visibility = View.GONE

                        thisYearInsightsButton!!.isEnabled = false
                        metricInterval = "year"
                        observationInterval = "ALLTIME"
                    }
                    else -> {
                    }
                }
                // The label is set before the requests go out, so it shows the new period at once.
                textDate!!.text= AppUtils.getDateType(metricInterval)
                // Old requests are cancelled before new ones go out, so their codes are not mixed
                // with the new batch in volleyRequestSet.
                cancelAllRequests()

                if (metricInterval != null && observationInterval != null) {
                    setParameters(metricInterval!!, false)
                }

                MixPanelClass.trackEvent(
                    "Insights Segment Clicked",
                    "Segment",
                    observationInterval,
                    context
                )
            }


            // One period back. A negative offset means a past period, so the forward arrow is
            // shown to return.
            R.id.img_back -> {
                cancelAllRequests()
                subtractDate--
                if (subtractDate>=0){
                    forwardDate!!.visibility=View.INVISIBLE
                }else{
                    forwardDate!!.visibility=View.VISIBLE
                }
                gotoNewDate()
            }


            // One period forward; at offset 0 the current period is reached and the forward arrow
            // is hidden again.
            R.id.img_forward -> {
                cancelAllRequests()
                subtractDate++
                if (subtractDate>=0){
                    forwardDate!!.visibility=View.INVISIBLE
                }
                gotoNewDate()
            }

            // Leaves this screen: restores the toolbar title, hides and detaches the back
            // controls, then pops the back stack.
            R.id.back_button_label,
            R.id.activity_back_button -> {
                val fm =  activity!!.supportFragmentManager
                backButton!!.visibility = View.GONE
                backButtonLabel!!.visibility = View.GONE
                backButtonLabel!!.setOnClickListener(null)
                toolbarLabel!!.text = resources.getString(R.string.insights_text)
                fm.popBackStack()
            }
        }
    }

    /**
     * Sensor query for a past period: uses the startDate and endDate already set by gotoNewDate
     * and asks for averaged aggregates, up to 1000 points. The log line leaves out the access
     * token.
     */
    private fun getSensorUrl(metric: String): String {
        val ghUserAccessToken = sharedPrefMemory!!.getGHUserAccessToken()
        val queryParams =
            ("?access_token=" + ghUserAccessToken
                    + "&limit=1000&metric=" + metric
                    + "&start_date=" + startDate
                    + "&end_date=" + endDate
                    + "&aggregate=avg")
        Log.i("Web2rk", "Query Params: metric=$metric&start_date=$startDate&end_date=$endDate&aggregate=avg")
        return queryParams
    }

    /**
     * Sets startDate and endDate for the current period of selectedButton, as
     * getselectedButtonDate does, and returns them as the question query string.
     */
    private fun getQuestionParams(selectedButton: String): String {
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        val today = Date()
        calendar.time = today

        val date = Date(calendar.timeInMillis)
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        endDate = sdf.format(date)

        when (selectedButton) {
            "day" -> {
            }
            "week" -> calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            "month" -> calendar.set(Calendar.DAY_OF_MONTH, 1)
            "year" -> calendar.set(Calendar.DAY_OF_YEAR, 1)
            else -> {
            }
        }

        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val startDate = Date(calendar.timeInMillis)
        val sdStart = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        this.startDate = sdStart.format(startDate)


        val queryParams = "?start_date=${this.startDate}&end_date=$endDate"
        Log.i("Web2rk", "Query Params: $queryParams")
        return queryParams
    }

    /**
     * Sets startDate and endDate for the current period of selectedButton, then returns the sensor
     * query with token, metric and up to 1000 points but no aggregate. The log line leaves out the
     * token.
     */
    private fun getSensorParams(selectedButton: String, metric: String): String {
        val ghUserAccessToken = sharedPrefMemory!!.getGHUserAccessToken()
        val calendar = Calendar.getInstance()
        calendar.firstDayOfWeek = Calendar.MONDAY
        val today = Date()
        calendar.time = today

        val date = Date(calendar.timeInMillis)
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        endDate = sdf.format(date)

        when (selectedButton) {
            "day" -> {
            }
            "week" -> calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            "month" -> calendar.set(Calendar.DAY_OF_MONTH, 1)
            "year" -> calendar.set(Calendar.DAY_OF_YEAR, 1)
            else -> {
            }
        }

        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val startDate = Date(calendar.timeInMillis)
        val sdStart = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        this.startDate = sdStart.format(startDate)


        val queryParams = ("?access_token=" + ghUserAccessToken
                + "&limit=1000&metric=" + metric
                + "&start_date=" + this.startDate
                + "&end_date=" + endDate)
        Log.i("Web2rk", "Query Params: metric=$metric&start_date=${this.startDate}&end_date=$endDate")
        return queryParams
    }

    /**
     * Loads the period at offset subtractDate. At 0 or above, it reloads the current period as the
     * buttons do. Below 0, AppUtils gives the start and end strings for the interval and offset,
     * and the label shows that start, or "start - end" for weeks.
     */
    private fun gotoNewDate(){
        numberOfRequestsToMake = 0
        if (subtractDate>=0){
            // The current-period path sends with newDate false, so the count has to be set here
            // instead of in setParameters.
            checkMetrics()
            setParameters(metricInterval!!,false)
            textDate!!.text= AppUtils.getDateType(metricInterval)
        }else {
            // These fields must be set before setParameters(…, true), which reads them through
            // getSensorUrl and questionDate.
            startDate= AppUtils.getStartDate(metricInterval,subtractDate,sdf)
            this.endDate= AppUtils.getEndDate(metricInterval,subtractDate,sdf)
            textDate!!.text = AppUtils.convertDateType(startDate, metricInterval, sdf)
            if(metricInterval.equals("week",ignoreCase = true)) {
                textDate!!.text =
                    AppUtils.convertDateType(startDate, metricInterval, sdf) + " - " +
                            AppUtils.convertDateType(this.endDate, metricInterval, sdf)
            }
            setParameters(metricInterval!!,true)
        }
    }


    /**
     * Cancels by request code every request sent since the last call and empties the set; each
     * observation code is listed once.
     */
    fun cancelAllRequests() {
        for (requestCode in volleyRequestSet!!) {
            apiRequests!!.cancelRequest(requestCode)
        }
        volleyRequestSet!!.clear()
    }



    /**
     * The toolbar back controls are the activity's, so they are shown and wired to this fragment
     * each time it resumes.
     */
    override fun onResume() {
        super.onResume()
        backButton!!.visibility = View.VISIBLE
        backButtonLabel!!.visibility = View.VISIBLE
        backButtonLabel!!.text = resources.getString(R.string.insights_text)
        backButtonLabel!!.setOnClickListener(this)
        backButton!!.setOnClickListener(this)

    }

    /**
     * Hides the shared back controls and drops their listeners when stopped, so taps do not reach
     * this fragment while it is not shown.
     */
    override fun onStop() {
        super.onStop()
        backButton!!.visibility = View.GONE
        backButtonLabel!!.visibility = View.GONE
        backButtonLabel!!.text = resources.getString(R.string.insights_text)
        backButtonLabel!!.setOnClickListener(null)
        backButton!!.setOnClickListener(null)
    }


}
