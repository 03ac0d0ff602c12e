/*
 * Renders one consent screen as a fragment. newInstance packs the layout id, the three JSON texts
 * and the screen type into arguments, onCreate unpacks them, and onCreateView fills in the
 * heading, body, icon and learn-more content. The learn-more link swaps the main panel for the
 * long-description panel, hides the host activity's top and bottom bars and disables paging on the
 * shared ResearchKitBrain pager; the back view restores each of these. The link is hidden when the
 * long text resolves to nothing. The host layout has to provide the views it looks up, such as
 * bottom.
 */
package com.teltevia.android.researchdroid.Consent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsentLayoutFragmentDynamic extends Fragment {

    private static final String ARG_LAYOUT_RES_ID = "layoutResId";
    private static final String ARG_LAYOUT_ID_CONSENT = "id_consent";
    private static final String TITLE_PROPERTIES = "title_properties";
    private static final String SHORT_DESC_PROPERTIES = "short_desc_properties";
    private static final String LONG_DESC_PROPERTIES = "long_desc_properties";
    private static final String SCREEN_TYPE = "screen_type";
    private int layoutResId;

    private CustomViewPager pager;
    /**
     * Static, so every onCreateView overwrites it with the most recently created page's layout;
     * all instances share this one reference.
     */
    public static LinearLayout mViewsLayout;
    TextView consentHeader = null;
    int incremental_id = 0;
    LinearLayout linearLayout;

    private String title;
    private String short_desc;
    private String long_desc;
    private String screen_type;

    /**
     * Values go into a Bundle rather than fields so they survive the framework recreating the
     * fragment. The text parameters are the JSON strings built by addScreensToConsent and may be
     * null.
     */
    public static ConsentLayoutFragmentDynamic newInstance(int layoutResId, String title, String shortDesc, String longDesc, String screenType, int toggle_consent_id) {

        ConsentLayoutFragmentDynamic consentLayoutFragment = new ConsentLayoutFragmentDynamic();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        args.putInt(ARG_LAYOUT_ID_CONSENT, toggle_consent_id);
        args.putString(TITLE_PROPERTIES, title);
        args.putString(SHORT_DESC_PROPERTIES, shortDesc);
        args.putString(LONG_DESC_PROPERTIES, longDesc);
        args.putString(SCREEN_TYPE, screenType);
        consentLayoutFragment.setArguments(args);
        return consentLayoutFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups search the host activity's views, not this fragment's layout. linearLayout
        // may be null, which is why the click handlers check it.
        linearLayout = getActivity().findViewById(R.id.topPanel);
        consentHeader = getActivity().findViewById(R.id.consentHeading);

        // Without arguments the fields keep their defaults: layoutResId stays 0 and the texts stay
        // null.
        if (getArguments() != null) {
            layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
            incremental_id = getArguments().getInt(ARG_LAYOUT_ID_CONSENT);
            title = getArguments().getString(TITLE_PROPERTIES);
            short_desc = getArguments().getString(SHORT_DESC_PROPERTIES);
            long_desc = getArguments().getString(LONG_DESC_PROPERTIES);
            screen_type = getArguments().getString(SCREEN_TYPE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(layoutResId, container, false);
        
        final View learnMoreLink = view.findViewById(R.id.link_view);
        final View consentMain = view.findViewById(R.id.consent_main);
        final View learnMoreBackground = view.findViewById(R.id.relativelearmmore);
        mViewsLayout = view.findViewById(R.id.views_layout);
        linearLayout = getActivity().findViewById(R.id.topPanel);

        TextView heading = view.findViewById(R.id.consentHeading);
        TextView headingLearnMore = view.findViewById(R.id.consentHeading_learnMore);
        TextView body = view.findViewById(R.id.consent_body);
        ImageView consentImage = view.findViewById(R.id.consent_image);

        // The icon depends on screen_type and, for custom screens, on the title that onCreate has
        // already restored.
        addConsentImage(consentImage, screen_type);

        // Adds 10 pixels of spacing between body lines and keeps the line-height multiplier at 1.
        body.setLineSpacing(10, 1);
        new TextScreen(heading, title);
        new TextScreen(headingLearnMore, title);
        new TextScreen(body, short_desc);
        // This form receives no view from this fragment, only the long text and the activity.
        new TextScreen(long_desc, getActivity());

        // Hides the link when the long text resolves to nothing, so the learn-more panel cannot be
        // opened for that screen.
        showHideLearnMore(long_desc, learnMoreLink);

        final View back = view.findViewById(R.id.learn_moreBack);
        // The bottom bar comes from the activity, and both handlers toggle it without a null
        // check, so the host layout must contain R.id.bottom.
        final RelativeLayout rel = getActivity().findViewById(R.id.bottom);

        // Only the link is null-checked; a layout without R.id.link_view simply offers no
        // learn-more.
        if (learnMoreLink != null) {
            learnMoreLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    learnMoreBackground.setVisibility(View.VISIBLE);
                    consentMain.setVisibility(View.GONE);
                    if (linearLayout != null)
                        linearLayout.setVisibility(View.GONE);
                    rel.setVisibility(View.GONE);
                    // Paging is turned off so a swipe cannot change slides while the main panel
                    // and the bars are hidden.
                    ResearchKitBrain.getPager().setPagingEnabled(false);
                }
            });
        }

        // Undoes exactly what the link handler changed and re-enables paging on the shared pager.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consentMain.setVisibility(View.VISIBLE);
                learnMoreBackground.setVisibility(View.GONE);
                if (linearLayout != null)
                    linearLayout.setVisibility(View.VISIBLE);
                rel.setVisibility(View.VISIBLE);

                ResearchKitBrain.getPager().setPagingEnabled(true);
            }
        });

        return view;
    }


    /**
     * Maps each screen type to a fixed drawable, and consent_study_commitment reuses the tasks
     * image. For an unmatched type, the view keeps whatever drawable it had, and the accent tint
     * is still applied.
     */
    private void addConsentImage(ImageView view, String screenType) {

        switch (screenType) {

            case "consent_overview":
                view.setImageDrawable(getResources().getDrawable(R.drawable.img_purpose));
                break;
            case "consent_data_gathering":
                view.setImageDrawable(getResources().getDrawable(R.drawable.img_data_gathering));
                break;
            case "consent_privacy":
                view.setImageDrawable(getResources().getDrawable(R.drawable.img_privacy));
                break;
            case "consent_data_use":
                view.setImageDrawable(getResources().getDrawable(R.drawable.img_data_uses));
                break;
            case "consent_time_commitment":
                view.setImageDrawable(getResources().getDrawable(R.drawable.img_time_commitment));
                break;
            case "consent_surveys":
                view.setImageDrawable(getResources().getDrawable(R.drawable.img_survey));
                break;

            case "consent_tasks":
                view.setImageDrawable(getResources().getDrawable(R.drawable.img_study_tasks));
                break;

            case "consent_withdrawal":
                view.setImageDrawable(getResources().getDrawable(R.drawable.img_withdrawl));

                break;
            case "consent_benefits":
                view.setImageDrawable(getResources().getDrawable(R.drawable.benifit_icon));
                break;
            case "consent_duration":
                view.setImageDrawable(getResources().getDrawable(R.drawable.duration_icon));
                break;
            case "consent_participants":
                view.setImageDrawable(getResources().getDrawable(R.drawable.participation_icon));
                break;

            case "consent_risks":
                view.setImageDrawable(getResources().getDrawable(R.drawable.risk_icon));
                break;
            case "consent_cost_payment":
                view.setImageDrawable(getResources().getDrawable(R.drawable.cost_payment_icon));
                break;
            case "consent_questions":
                view.setImageDrawable(getResources().getDrawable(R.drawable.question_icon));
                break;
            case "consent_info":
                view.setImageDrawable(getResources().getDrawable(R.drawable.notification_icon));
                break;
            case "consent_study_commitment":
                view.setImageDrawable(getResources().getDrawable(R.drawable.img_study_tasks));
                break;
            // The lowercased title is tested for keywords in a fixed order, and the first match
            // wins; a title containing both "question" and "risk" gets the question icon. Because
            // the title is the JSON text of the properties object, keys are matched as well as
            // values.
            case "consent_custom":
                if (title == null) {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.img_consent_custom));
                } else if (title.toLowerCase().contains("consent_benefits")) {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.benifit_icon));
                } else if (title.toLowerCase().contains("alternative")) {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.alternative_icon));
                } else if (title.toLowerCase().contains("cost") || title.toLowerCase().contains("payment")) {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.cost_payment_icon));
                } else if (title.toLowerCase().contains("duration")) {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.duration_icon));
                } else if (title.toLowerCase().contains("notification")) {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.notification_icon));
                } else if (title.toLowerCase().contains("participation")) {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.participation_icon));
                } else if (title.toLowerCase().contains("question")) {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.question_icon));
                }else if (title.toLowerCase().contains("risk")) {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.risk_icon));
                }else {
                    view.setImageDrawable(getResources().getDrawable(R.drawable.img_consent_custom));
                }
                break;
        }

        // Tints whatever image is set with the accent colour, so every icon is drawn in that one
        // colour.
        view.setColorFilter(getContext().getResources().getColor(R.color.colorAccent));
    }


    /**
     * Parses the long text, falling back to an empty object, and asks TextScreen.setTextLanguage
     * for the text to show. The link is hidden when that text is empty or is just an empty
     * paragraph. This method only ever hides the link; it never shows it again.
     */
    public void showHideLearnMore(String long_desc, View view) {

        JSONObject long_desc_json;
        String text = null;

        try {
            // a screen without a long text has no learn-more
            long_desc_json = new JSONObject(long_desc == null ? "{}" : long_desc);
            text = TextScreen.setTextLanguage(long_desc_json);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (text.isEmpty() || text.equals("<p><br></p>")) {
            view.setVisibility(View.GONE);
        }
    }
}
