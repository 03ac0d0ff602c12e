/*
 * Fetches the leaderboard from the server and shows a top-three podium, the current user's rank
 * and steps, and a full list through LeaderBoardAdapter. onCreateView finds the views, sends the
 * request tagged LEADER_BOARD_CALL and hides the main layout. getNetworkResponse parses the reply
 * with Gson and reveals the content, while getNetworkError shows the no-data text instead. The
 * toolbar back button, its label and the title belong to the host activity. This fragment
 * therefore shows them in onResume and hides them in onStop and on back taps. A back tap also pops
 * the back stack to return to the Insights dashboard.
 */
package com.teltevia.android.web2rk.dashboard.Insights;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LeaderBoardFragment extends Fragment implements NetworkInterface, View.OnClickListener {

    /**
     * Request code sent with the call and checked in getNetworkResponse to recognise this reply.
     */
    public static final int LEADER_BOARD_CALL = 3001;
    APIRequests apiRequests;
    List<LeaderBoardModel.ParticipantSteps> mListSteps;
    RecyclerView mRecyclerView;
    LeaderBoardAdapter mLeaderBoardAdapter;
    /**
     * Copied from the server's show_name flag. It decides whether the podium and the list show
     * full or shortened names.
     */
    boolean isShownName;
    TextView mNodata, mRank1Name, mRank1Steps, mRank2Name, mRank2Steps, mRank3Name, mRank3Steps, mMyRank, mMySteps;
    TextView backButtonLabel, toolbarLabel;
    CircularProgressView progress_view;
    LinearLayout mTitleLayout, mMainlayout;
    ImageView backButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);
        getViews(view);
        callServer();
        // The response handler appends to this list, so it must exist before getNetworkResponse
        // runs.
        mListSteps = new ArrayList<>();

        backButton.clearColorFilter();
        backButton.setColorFilter(getResources().getColor(R.color.white));

        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        backButtonLabel.setVisibility(View.VISIBLE);
        backButtonLabel.setOnClickListener(this);
        backButtonLabel.setText(getResources().getString(R.string.insights_text));
        toolbarLabel.setText(getResources().getString(R.string.leaderboard));

        return view;
    }

    private void callServer() {
        // Kept hidden until a successful reply. On error it stays hidden while the no-data text
        // appears.
        mMainlayout.setVisibility(View.GONE);
        apiRequests = new APIRequests(getActivity(), this);
        // The is_test query value is true for any study type other than live. The request carries
        // the participant header from Security.
        apiRequests.callServer(new URLS(getContext()).getLeaderBoardUrl() + "?is_test=" + isAppInTesting(), new Security(getActivity()).getParticipantHeader(), LEADER_BOARD_CALL);
    }

    private void getViews(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rec_viewdata);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setNestedScrollingEnabled(false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        progress_view = (CircularProgressView) view.findViewById(R.id.progress_view);
        mNodata = (TextView) view.findViewById(com.teltevia.android.web2rk.myhypot40.R.id.txt_nodata);
        mTitleLayout = (LinearLayout) view.findViewById(R.id.rec_title);
        mMainlayout = (LinearLayout) view.findViewById(R.id.ll_mainlayout);

        mRank1Name = (TextView) view.findViewById(R.id.txt_rank1name);
        mRank2Name = (TextView) view.findViewById(R.id.txt_rank2name);
        mRank3Name = (TextView) view.findViewById(R.id.txt_rank3name);
        mRank1Steps = (TextView) view.findViewById(R.id.txt_rank1steps);
        mRank2Steps = (TextView) view.findViewById(R.id.txt_rank2steps);
        mRank3Steps = (TextView) view.findViewById(R.id.txt_rank3steps);
        mMyRank = (TextView) view.findViewById(R.id.txt_myrank);
        mMySteps = (TextView) view.findViewById(R.id.txt_mysteps);
        //To show label
        backButton = getActivity().findViewById(R.id.activity_back_button);
        backButtonLabel = getActivity().findViewById(R.id.back_button_label);
        toolbarLabel = getActivity().findViewById(R.id.top_label_title);
    }

    @Override
    public void getNetworkResponse(String response, int requestCode) {
        if (requestCode == LEADER_BOARD_CALL) {

            // Gson maps the reply onto LeaderBoardModel, and the order of the participant_steps
            // list sets the ranks shown.
            LeaderBoardModel leaderBoardModel = new Gson().fromJson(response, LeaderBoardModel.class);
            isShownName = leaderBoardModel.isShow_name();

            // Entries are appended to whatever the list already holds.
            mListSteps.addAll(leaderBoardModel.getParticipant_steps());
            setRanks();
            // A new adapter is built on each reply and shares the same list.
            mLeaderBoardAdapter = new LeaderBoardAdapter(mListSteps, getContext(), isShownName);
            mRecyclerView.setAdapter(mLeaderBoardAdapter);
            progress_view.setVisibility(View.GONE);
            mTitleLayout.setVisibility(View.VISIBLE);
            mMainlayout.setVisibility(View.VISIBLE);
        }
    }

    private void setRanks() {
        // Indexes 0 to 2 fill the matching podium slots, so with fewer than three entries the
        // remaining slots keep their layout text.
        for (int i = 0; i < mListSteps.size(); i++) {

            switch (i) {
                case 0:

                    if (isShownName) {
                        mRank1Name.setText(mListSteps.get(0).getName());
                    } else {
                        getName(mListSteps.get(0).getName(), mRank1Name);
                    }
                    mRank1Steps.setText(String.valueOf(NumberFormat.getInstance(Locale.US).format(mListSteps.get(0).getSteps())));

                    break;
                case 1:
                    if (isShownName) {
                        mRank2Name.setText(mListSteps.get(1).getName());
                    } else {
                        getName(mListSteps.get(1).getName(), mRank2Name);
                    }
                    mRank2Steps.setText(String.valueOf(NumberFormat.getInstance(Locale.US).format(mListSteps.get(1).getSteps())));
                    break;
                case 2:
                    if (isShownName) {
                        mRank3Name.setText(mListSteps.get(2).getName());
                    } else {
                        getName(mListSteps.get(2).getName(), mRank3Name);
                    }
                    mRank3Steps.setText(String.valueOf(NumberFormat.getInstance(Locale.US).format(mListSteps.get(2).getSteps())));
                    break;
            }

            // The user's row sets the "my" rank and steps. When that row is past the podium, for
            // example index 5 shown as rank 6, the loop stops there because every podium slot is
            // already filled. When the user is in the top three, the loop continues to fill the
            // other slots.
            if (mListSteps.get(i).Isuser()) {
                mMyRank.setText(String.valueOf(i + 1));
                mMySteps.setText(String.valueOf(NumberFormat.getInstance(Locale.US).format(mListSteps.get(i).getSteps())));
                if (i > 2) {
                    break;
                }
            }

        }

    }

    /**
     * Writes a shortened name, such as "Al...Be..." for "Alpha Beta", into the given view. Names
     * without a space leave the view's text unchanged.
     */
    private void getName(String name, TextView mRank3Name) {
        if (name.split("\\w+").length > 1 && name.contains(" ")) {

            String lastName = name.substring(name.lastIndexOf(" ") + 1);
            String firstName = name.substring(0, name.lastIndexOf(' '));

            firstName = firstTwo(firstName);
            lastName = firstTwo(lastName);
            mRank3Name.setText(firstName + "..." + lastName + "...");
        }
    }

    /**
     * Same two-character cut as in LeaderBoardAdapter.
     */
    public String firstTwo(String str) {
        return str.length() < 2 ? str : str.substring(0, 2);
    }

    @Override
    public void getNetworkError(VolleyError volleyError, int requestCode) {
        Log.d("Web2rk", "Error in leaderboard:");
        // The main layout stays hidden from callServer, so only the no-data message shows.
        progress_view.setVisibility(View.GONE);
        mNodata.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button_label:
            // Hides the shared toolbar controls and resets the title before popping, so they do
            // not remain on the dashboard.
            case R.id.activity_back_button: {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                backButton.setVisibility(View.GONE);
                backButtonLabel.setVisibility(View.GONE);
                backButtonLabel.setOnClickListener(null);
                toolbarLabel.setText(getResources().getString(R.string.insights_text));
                fragmentManager.popBackStack();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the shared back controls and reattaches the label's listener each time this
        // fragment resumes, because onStop removes them.
        backButton.setVisibility(View.VISIBLE);
        backButtonLabel.setVisibility(View.VISIBLE);
        backButtonLabel.setText(getResources().getString(R.string.insights_text));
        backButtonLabel.setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Hides the shared back controls and detaches the label's listener when this fragment
        // stops, so another screen does not inherit them.
        backButton.setVisibility(View.GONE);
        backButtonLabel.setVisibility(View.GONE);
        backButtonLabel.setText(getResources().getString(R.string.insights_text));
        backButtonLabel.setOnClickListener(null);

    }

    public boolean isAppInTesting() {
        // Any study_type other than "live", compared case-insensitively, counts as testing.
        return !getResources().getString(R.string.study_type).equalsIgnoreCase("live");
    }

}
