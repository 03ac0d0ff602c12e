/*
 * Shows the answers one participant submitted for a single survey entry. newInstance packs the
 * survey id and entry date into the arguments, and onCreate reads them back. onCreateView takes
 * over the hosting activity's back button and toolbar label. Each onResume sends a request through
 * APIRequests with this fragment as its NetworkInterface callback. getNetworkResponse parses the
 * JSON into AnswerModelClass and fills the title, date and list, while getNetworkError shows the
 * no-data label; clicking back pops the back stack.
 */
package com.teltevia.android.web2rk.dashboard.track

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.VolleyError
import com.teltevia.android.web2rk.NetworkCall.APIRequests
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface
import com.teltevia.android.web2rk.NetworkCall.Security
import com.teltevia.android.web2rk.NetworkCall.URLS
import com.teltevia.android.web2rk.R
import com.teltevia.android.web2rk.utils.AppUtils
import com.teltevia.android.web2rk.utils.SharedPrefMemory
import com.github.rahatarmanahmed.cpv.CircularProgressView
import com.google.gson.Gson

import java.text.SimpleDateFormat

/**
 * Argument keys shared by newInstance and onCreate; both must use the same constants or the id and
 * date arrive as null.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ViewAnswersFragment : Fragment(), NetworkInterface, View.OnClickListener {
    private var surveyId: String? = null
    private var surveyentryDate: String? = null
    /**
     * Initialised in onCreateView and read by callAnswerApi for the participant id, so the request
     * must not run before the view is created; onResume guarantees that ordering.
     */
    lateinit var sharedPrefMemory: SharedPrefMemory
    lateinit var anwserAdapter: AnwserAdapter
    /**
     * Both views belong to the activity layout, not this fragment's, so their state outlives the
     * fragment and is reset in onStop and onClick.
     */
    private lateinit var backButton: ImageView
    private lateinit var toolbarLabel: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            surveyId = it.getString(ARG_PARAM1)
            surveyentryDate = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var rootView = inflater.inflate(R.layout.fragment_view_answers, container, false)
        sharedPrefMemory = SharedPrefMemory(context, Context.MODE_PRIVATE,false)


        /*###############################################################
                             Define Labels               */
        backButton = requireActivity().findViewById(R.id.activity_back_button)
        toolbarLabel = requireActivity().findViewById(R.id.top_label_title)

        backButton.setOnClickListener(this)
        // Any previous filter is cleared before tinting the shared button white, so a tint left by
        // another screen does not linger.
        backButton.clearColorFilter()
        backButton.setColorFilter(Color.WHITE)
        toolbarLabel.text = this.resources.getString(R.string.surveys)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    /**
     * Fetching here rather than once in onCreate means every return to this screen reloads the
     * answers and shows the spinner again.
     */
    override fun onResume() {
        super.onResume()
        backButton.visibility = View.VISIBLE
        callAnswerApi()
    }

    override fun onStop() {
        super.onStop()
        // Hidden when the fragment stops so the shared button does not stay visible on screens
        // that do not use it.
        backButton.visibility = View.GONE

    }

    private fun callAnswerApi() {
        requireView().findViewById<CircularProgressView>(R.id.progress_answers).visibility = View.VISIBLE
        requireView().findViewById<CircularProgressView>(R.id.progress_answers).startAnimation()
        // Query parameters are appended to answerApiUrl in the order type, entry_date, survey_id,
        // p_id, with type always fixed to General.
        val survey = Uri.parse(URLS(context).answerApiUrl).buildUpon()
        survey.appendQueryParameter("type","General")
        survey.appendQueryParameter("entry_date",surveyentryDate)
        survey.appendQueryParameter("survey_id",surveyId)
        survey.appendQueryParameter("p_id", sharedPrefMemory.paticipantId)

        val surveyint = survey.build().toString()
        Log.d("Web2rk", "Url is $surveyint ")

        val getRequest = APIRequests(context, this)

        val securityHeader = Security(context)
        // The callbacks below never inspect request_code, so 404 here only tags the call.
        getRequest.callServer(surveyint, securityHeader.participantHeader, 404)
    }


    override fun getNetworkResponse(response: String?, request_code: Int) {
        Log.d("Web2rk", response.toString())
        // The reply can arrive after the view is destroyed; without this check requireView would
        // throw IllegalStateException.
        if (view == null) return
        requireView().findViewById<CircularProgressView>(R.id.progress_answers).visibility = View.GONE
        requireView().findViewById<CircularProgressView>(R.id.progress_answers).stopAnimation()
        // Gson maps the JSON fields onto AnswerModelClass by name, so title, entry_date and data
        // must match the server keys.
        val anwserdata : AnswerModelClass = Gson().fromJson(response, AnswerModelClass::class.java)
        requireView().findViewById<TextView>(R.id.survey_title).text = HtmlCompat.fromHtml(anwserdata.title,0)
        requireView().findViewById<TextView>(R.id.survey_title).background = AppUtils.setcolortomainlayout(100)
        // The entry date is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss, where the quoted T is a
        // literal separator, and the result is appended after the submit label.
        requireView().findViewById<TextView>(R.id.survey_filleddate).text = this.resources.getString(R.string.submit)+" "+ AppUtils.convertDateType(anwserdata.entry_date,"appbakerydatetimeformat",
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"))
        requireView().findViewById<TextView>(R.id.survey_filleddate).background = AppUtils.setcolortomainlayout(100)
        anwserAdapter = AnwserAdapter(context,anwserdata.data)
        val menuRv =  requireView().findViewById<RecyclerView>(R.id.answer_recylerview)
        menuRv.layoutManager = LinearLayoutManager(menuRv.context, LinearLayoutManager.VERTICAL, false)
        // Responses repeat on every resume, so the divider is added only once; without this check
        // each reload would stack another divider.
        if (menuRv.itemDecorationCount == 0) {
            menuRv.addItemDecoration(DividerItemDecoration(menuRv.context, DividerItemDecoration.VERTICAL))
        }
        menuRv.setHasFixedSize(true)
        menuRv.adapter = anwserAdapter
        menuRv.background = AppUtils.setcolortomainlayout(25)

    }

    override fun getNetworkError(error: VolleyError?, request_code: Int) {
        Log.d("Web2rk", error.toString())
        // Same guard as the success path, since the error can also arrive after the view is gone.
        if (view == null) return
        requireView().findViewById<TextView>(R.id.txt_nodata).visibility = View.VISIBLE
        requireView().findViewById<CircularProgressView>(R.id.progress_answers).visibility = View.GONE
        requireView().findViewById<CircularProgressView>(R.id.progress_answers).stopAnimation()
    }

    companion object {
        @JvmStatic
        fun newInstance(id: String, entryDate: String) =
            ViewAnswersFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, id)
                    putString(ARG_PARAM2, entryDate)
                }
            }
    }

    /**
     * Restores the dashboard title and hides the shared button before popping, because the
     * previous screen does not reset them itself.
     */
    override fun onClick(v: View?) {
        val fm: FragmentManager = requireActivity().supportFragmentManager
        backButton.visibility = View.GONE
        toolbarLabel.text = this.resources.getString(R.string.track_dashboard)
        fm.popBackStack()
    }
}
