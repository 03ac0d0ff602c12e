/*
 * Builds a scrolling review of consent screens from a JSON string passed in the fragment
 * arguments. onCreate reads that string, and onCreateView inflates the consent_review layout and
 * hands its review_layout container to parseJson. parseJson walks data.screens and keeps only
 * screens whose type appears in ConsentActivity.getScreenList(). For each kept screen it collects
 * title and description text in the device language, then appends a header TextView and a
 * ConsentWebView. A JSONException stops the walk, and whatever was already added stays on screen.
 */
package com.teltevia.android.researchdroid.Consent;

import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.teltevia.android.researchdroid.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class Review extends Fragment {
    /**
     * Set only in onCreate; stays null when the arguments lack ARGS_KEY.
     */
    String json;
    public static final String ARGS_KEY = "json";
    View mView;
    /**
     * Read once when the fragment is constructed, as a two-letter code such as "en" or "fr"; it
     * picks which text_value key setTextLanguage reads.
     */
    String language = Locale.getDefault().getLanguage();

    /**
     * An empty paragraph, with or without spaces, counts as no long description, so the short one
     * is shown instead.
     */
    String breakTagString="<p><br></p>";
    String breakTagStringWithSpaces="<p> <br> </p>";

    public Review() {
    }

    /**
     * The JSON travels in the argument Bundle rather than a field, so Android can hand it back
     * when it recreates the fragment.
     */
    public static Review newInstance(String json) {
        Review myFragment = new Review();
        Bundle args = new Bundle();
        args.putString(ARGS_KEY, json);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(ARGS_KEY)) {
            json = getArguments().getString(ARGS_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.consent_review, container, false);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.review_layout);
        try {
            parseJson(json, layout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Expects {"data":{"screens":[{"type":…,"elements":[{"element":…,"properties":{…}}]}]}}; each
     * getJSONObject or getJSONArray throws if its key is missing.
     */
    private void parseJson(String json, LinearLayout viewsLayout) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        JSONObject jsonData = jsonObject.getJSONObject("data");
        JSONArray jsonScreens = jsonData.getJSONArray("screens");

        View view;

        for (int i = 0; i < jsonScreens.length(); i++) {
            // per screen, so a screen missing an element does not show the previous screen's text
            String title = null;
            String shortDiscription = "";
            String longDiscription = null;

            JSONObject jsonScreenObject = jsonScreens.getJSONObject(i);
            String type = jsonScreenObject.getString("type");
            // Screens of other types add nothing, not even a header.
            if (ConsentActivity.getScreenList().contains(type)) {
                JSONArray jsonElementArray = jsonScreenObject.getJSONArray("elements");

                for (int j = 0; j < jsonElementArray.length(); j++) {

                    JSONObject jsonElementObject = jsonElementArray.getJSONObject(j);
                    // Elements other than the three names below are ignored; if a name repeats,
                    // the last one wins.
                    String element = jsonElementObject.getString("element");//getting element type

                    // Runs for every element, including ignored ones, so an element without
                    // "properties" throws and ends the whole parse.
                    String text=setTextLanguage(jsonElementObject);

                    switch (element) {
                        case "title": {
                            title =text;
                            break;
                        }
                        case "short_description": {
                            shortDiscription = text;
                            break;
                        }
                        case "long_description": {
                            longDiscription = text;
                            break;
                        }
                    }
                }
                TextView title_textView = headerview(title);
                viewsLayout.addView(title_textView);

                // use the long description unless it is missing or only an empty paragraph
                if(longDiscription != null && !longDiscription.isEmpty() && !longDiscription.equals(breakTagString) && !longDiscription.equals(breakTagStringWithSpaces))

                view = new ConsentWebView(getActivity()).setupWebview(longDiscription);

                else

                view = new ConsentWebView(getActivity()).setupWebview(shortDiscription);
                // Each screen overwrites this, so after the loop it holds the last screen's body
                // view.
                mView = view;


                viewsLayout.addView(view);

            }
        }
    }

    /**
     * setTextAppearance(int) exists only from API 23, so older devices use the overload that takes
     * a Context; the 10px top padding separates headers from the body above.
     */
    private TextView headerview(String text) {
        TextView textView;
        textView = new TextView(getActivity());
        textView.setText(text);
        textView.setPadding(0,10,0,0);
        if(Build.VERSION.SDK_INT < 23) {
            textView.setTextAppearance(getActivity().getApplicationContext(), R.style.SubHeader);
        } else {
            textView.setTextAppearance(R.style.SubHeader);
        }
        textView.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.roboto_regular));
        return textView;
    }


    /**
     * Renders HTML in a text view; LinkMovementMethod makes links tappable, and Linkify also turns
     * bare web addresses and phone numbers into links. It has 35px bottom padding and 10px extra
     * line spacing.
     */
    private HtmlTextView bodyview(String text){
        HtmlTextView view = new HtmlTextView(getActivity());
        view.setHtml(text);
        view.setPadding(0,0,0,35);
        view.setLineSpacing(10f, 1f);

        if(Build.VERSION.SDK_INT < 23) {
            view.setTextAppearance(getActivity(), R.style.Body);
        } else {
            view.setTextAppearance(R.style.Body);
        }

        view.setTypeface(ResourcesCompat.getFont(getContext(), R.font.my_custom_font_family));

        view.setLinksClickable(true);
        view.setMovementMethod(LinkMovementMethod.getInstance());

        Linkify.addLinks(view, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        return view;
    }

    /**
     * With language "fr" it reads properties.text_value_fr, and if that is missing or empty it
     * falls back to properties.text_value. With "en" it reads text_value directly, and it returns
     * "" when neither key exists.
     */
    public String setTextLanguage(JSONObject jsonObject) throws JSONException {

        String textvalue="";
        Log.i(ConsentActivity.TAG, "language"+ language);

        if(language.equals("en")){
            textvalue = jsonObject.getJSONObject("properties").optString("text_value", "");
        }else{
            textvalue = jsonObject.getJSONObject("properties").optString("text_value_"+ language, "");
            if(textvalue.isEmpty()){
                textvalue = jsonObject.getJSONObject("properties").optString("text_value", "");
            }
        }
        return textvalue;
    }

}
