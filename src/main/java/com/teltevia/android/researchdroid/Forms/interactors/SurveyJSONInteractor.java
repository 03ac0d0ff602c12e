/*
 * Turns one survey question's JSON into the ordered list of Android views that display it,
 * choosing a widget class by each object's display_type. getViews picks the layout. Consent types
 * go straight to the field builder. A "single" question wraps each entry of its questions array in
 * its own card. Any other type gets one card for itself, followed by one card per entry of its
 * children array. getJsonViews does the per-type dispatch that all three paths share, and the
 * static display_single flag records which path the last call took.
 */
package com.teltevia.android.researchdroid.Forms.interactors;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.teltevia.android.researchdroid.Forms.Utils.ParseJson;
import com.teltevia.android.researchdroid.Forms.fields.AudioField;
import com.teltevia.android.researchdroid.Forms.fields.CheckBoxField;
import com.teltevia.android.researchdroid.Forms.fields.CheckBoxTextField;
import com.teltevia.android.researchdroid.Forms.fields.ConsentField;
import com.teltevia.android.researchdroid.Forms.fields.DateTimeField;
import com.teltevia.android.researchdroid.Forms.fields.EmailField;
import com.teltevia.android.researchdroid.Forms.fields.GridField;
import com.teltevia.android.researchdroid.Forms.fields.GridRadioFieldDub;
import com.teltevia.android.researchdroid.Forms.fields.ImageCheckboxField;
import com.teltevia.android.researchdroid.Forms.fields.ImageField;
import com.teltevia.android.researchdroid.Forms.fields.Instruction;
import com.teltevia.android.researchdroid.Forms.fields.IntegerField;
import com.teltevia.android.researchdroid.Forms.fields.Label;
import com.teltevia.android.researchdroid.Forms.fields.LocationField;
import com.teltevia.android.researchdroid.Forms.fields.MultiImageField;
import com.teltevia.android.researchdroid.Forms.fields.MultipartField;
import com.teltevia.android.researchdroid.Forms.fields.NumberPickerField;
import com.teltevia.android.researchdroid.Forms.fields.PasswordField;
import com.teltevia.android.researchdroid.Forms.fields.PhoneField;
import com.teltevia.android.researchdroid.Forms.fields.RadioField;
import com.teltevia.android.researchdroid.Forms.fields.RadioGridField;
import com.teltevia.android.researchdroid.Forms.fields.RadioTextField;
import com.teltevia.android.researchdroid.Forms.fields.ReviewField;
import com.teltevia.android.researchdroid.Forms.fields.SeekbarField;
import com.teltevia.android.researchdroid.Forms.fields.SignatureField;
import com.teltevia.android.researchdroid.Forms.fields.SingleImageField;
import com.teltevia.android.researchdroid.Forms.fields.SpinnerField;
import com.teltevia.android.researchdroid.Forms.fields.TextArea;
import com.teltevia.android.researchdroid.Forms.fields.VideoField;
import com.teltevia.android.researchdroid.Forms.interfaces.CommonListener;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.Forms.widget.CustomCardView;
import com.teltevia.android.researchdroid.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the views of a survey question from its JSON description.
 */

public class SurveyJSONInteractor {

    /**
     * Log tag for the JSON dumps written before each field is built.
     */
    private static final String TAG = "FormInteractor";
    /**
     * getViews overwrites this on every call, so it reflects only the most recently built
     * question. It keeps its previous value if reading display_type throws first.
     */
    private static boolean display_single;

    /**
     * The constructor is private because the class is used only through its static methods.
     */
    private SurveyJSONInteractor() {

    }

    /**
     * activity is the Context used to inflate and build fields. context is the CommonListener
     * forwarded to fields that take click callbacks. A JSONException anywhere is logged and the
     * views built so far are returned, so a malformed child can cut the list short instead of
     * failing the screen.
     */
    public static List<View> getViews(JSONObject jsonObject, Context activity, CommonListener context, int question_indx, OnValueChangeListener onValueChangeListener) {

        List<View> views = new ArrayList<>();

        try {


            // get throws JSONException when display_type is missing, which skips everything below.
            // A non-string value fails the cast with ClassCastException, which is not caught here.
            String display_type = (String) jsonObject.get("display_type");
            // This consent check ignores case, but the switch in getJsonViews does not. So
            // "Consent_Screen" enters this branch yet matches no case and yields an empty list.
            if (display_type.equalsIgnoreCase("consent_screen") || display_type.equalsIgnoreCase("consent_review")) {
                display_single = false;
                // Consent views are returned without a card wrapper, with is_multiple_field false
                // and parent_id 0.
                List<View> view = getJsonViews(jsonObject, display_type, activity, context, question_indx, false, onValueChangeListener, false, 0);
                views.addAll(view);
            } else {

                // This is an exact, case-sensitive match.
                if (display_type.equals("single")) {
                    display_single = true;

                    JSONArray questionsArrayObject = jsonObject.getJSONArray("questions");

                    // Each sub-question gets its own card and its own inflated container, so three
                    // entries produce three cards. The sub-question's own display_type picks its
                    // widget.
                    for (int j = 0; j < questionsArrayObject.length(); j++) {
                        CustomCardView cardView = new CustomCardView(activity);
                        final LinearLayout parent = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.multiplevaluelayout, null);

                        final JSONObject childobject = questionsArrayObject.getJSONObject(j);

                        // This is the only path that passes is_multiple_field as true. is_child
                        // stays false and parent_id stays 0.
                        List<View> view = getJsonViews(childobject, (String) childobject.get("display_type"), activity, context, question_indx, true, onValueChangeListener, false, 0);

                        for (int k = 0; k < view.size(); k++) {
                            parent.addView(view.get(k));
                        }

                        cardView.addView(parent);
                        views.add(cardView);
                    }
                } else {
                    display_single = false;

                    CustomCardView cardView = new CustomCardView(activity);
                    final LinearLayout parent = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.multiplevaluelayout, null);

                    // optInt returns 0 when id is absent or not numeric, and the children then
                    // carry parent_id 0.
                    final int parent_id = jsonObject.optInt("id");
                    // optJSONArray returns null when children is absent or not an array, and the
                    // null check below handles that case.
                    JSONArray childsystolicobject = jsonObject.optJSONArray("children");

                    // The parent question's own views come first, all in one card.
                    List<View> view = getJsonViews(jsonObject, display_type, activity, context, question_indx, false, onValueChangeListener, false, parent_id);

                    for (int k = 0; k < view.size(); k++) {
                        parent.addView(view.get(k));
                    }

                    cardView.addView(parent);
                    views.add(cardView);

                    // A missing or empty children array adds nothing, leaving only the parent
                    // card. Two children give three cards in all.
                    if (childsystolicobject != null) {
                        if (childsystolicobject.length() > 0) {
                            for (int i = 0; i < childsystolicobject.length(); i++) {
                                CustomCardView cardView1 = new CustomCardView(activity);
                                final LinearLayout parent1 = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.multiplevaluelayout, null);
                                final JSONObject childobject = childsystolicobject.getJSONObject(i);

                                // Children are flagged is_child with the parent's id. They use
                                // optString, so a child without display_type passes an empty
                                // string, matches no case, and still adds an empty card.
                                List<View> view2 = getJsonViews(childobject, childobject.optString("display_type"), activity, context, question_indx, false, onValueChangeListener, true, parent_id);

                                for (int k = 0; k < view2.size(); k++) {
                                    parent1.addView(view2.get(k));
                                }
                                cardView1.addView(parent1);
                                views.add(cardView1);
                            }
                        }
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return views;
    }

    /**
     * Builds the widgets for one JSON object according to display_type. Types with no case return
     * an empty list. display_type must not be null, because a switch on a null string throws
     * NullPointerException. Some field classes return one view and others a list, which is why
     * both add and addAll appear.
     */
    private static List<View> getJsonViews(JSONObject jsonObject, String display_type, Context activity,
                                           CommonListener context, int question_indx, boolean is_multiple_field,
                                           OnValueChangeListener onValueChangeListener, boolean is_child, int parent_id) throws JSONException {
        List<View> Views = new ArrayList<>();
        switch (display_type) {

            case "label":
                Log.i(TAG, "***LABEL JSON***" + "\n" + jsonObject + "\n---------------");
                Views.add(new Label(activity, jsonObject).getView());
                break;

            // edit_text and text are both built by TextArea with the same arguments.
            // ParseJson.isRequiredInput for the object supplies the third constructor argument.
            case "edit_text":
                Log.i(TAG, "***EDIT_TEXT JSON***" + "\n" + jsonObject + "\n---------------");
                List<View> txtviews = new TextArea(jsonObject, activity, ParseJson.isRequiredInput(jsonObject), question_indx, is_multiple_field, onValueChangeListener, is_child, parent_id).getView();
                Views.addAll(txtviews);
                break;

            case "text":
                Log.i(TAG, "***TEXT JSON***" + "\n" + jsonObject + "\n---------------");
                List<View> views = new TextArea(jsonObject, activity, ParseJson.isRequiredInput(jsonObject), question_indx, is_multiple_field, onValueChangeListener, is_child, parent_id).getView();
                Views.addAll(views);
                break;

            case "email":
                Log.i(TAG, "***EMAIL_TEXT JSON***" + "\n" + jsonObject + "\n---------------");
                List<View> email = new EmailField(jsonObject, activity, ParseJson.isRequiredInput(jsonObject), question_indx, is_multiple_field, onValueChangeListener, is_child, parent_id).getView();
                Views.addAll(email);
                break;

            case "phone":
                Log.i(TAG, "***PHONE_TEXT JSON***" + "\n" + jsonObject + "\n---------------");
                List<View> phone = new PhoneField(jsonObject, activity, ParseJson.isRequiredInput(jsonObject), question_indx, is_multiple_field, onValueChangeListener, is_child, parent_id).getView();
                Views.addAll(phone);
                break;

            case "password":
                Log.i(TAG, "***PHONE_TEXT JSON***");
                List<View> password = new PasswordField(jsonObject, activity, ParseJson.isRequiredInput(jsonObject), question_indx, is_multiple_field, onValueChangeListener, is_child, parent_id).getView();
                Views.addAll(password);
                break;

            case "integer":
                Log.i(TAG, "***INTEGER_TEXT JSON***" + "\n" + jsonObject + "\n---------------");
                List<View> integer = new IntegerField(jsonObject, activity, ParseJson.isRequiredInput(jsonObject), question_indx, is_multiple_field, onValueChangeListener, is_child, parent_id).getView();
                Views.addAll(integer);
                break;

            // The signature field takes neither the question index nor the child and parent
            // information.
            case "signature":
                Log.i(TAG, "***SIGNATURE JSON***" + "\n" + jsonObject + "\n---------------");
                Views.add(new SignatureField(jsonObject, activity, ParseJson.isRequiredInput(jsonObject), is_multiple_field, onValueChangeListener).getView());
                break;

            // The choice fields take the CommonListener as well as the change listener, together
            // with the question index, the multiple-field flag and the child information.
            case "checkbox":
                Log.i(TAG, "***CHECK_BOX JSON***" + "\n" + jsonObject + "\n---------------");
                List<View> views0 = new CheckBoxField(activity, jsonObject, context, question_indx, is_multiple_field, onValueChangeListener, is_child, parent_id).getViews();
                Views.addAll(views0);
                break;

            case "text_checkbox":
                Log.i(TAG, "***CHECK_BOX JSON***" + "\n" + jsonObject + "\n---------------");
                List<View> views1 = new CheckBoxTextField(activity, jsonObject, context, question_indx, is_multiple_field, onValueChangeListener, is_child, parent_id).getViews();
                Views.addAll(views1);
                break;

            case "radio":
                Log.i(TAG, "***RADIO JSON***" + "\n" + jsonObject + "\n---------------");
                List<View> views2 = new RadioField(activity, jsonObject, context, question_indx, is_multiple_field, onValueChangeListener, is_child, parent_id).getViews();
                Views.addAll(views2);
                break;

            case "text_radio":
                Log.i(TAG, "***RADIO TEXT JSON***" + "\n" + jsonObject + "\n---------------");
                List<View> views3 = new RadioTextField(activity, jsonObject, context, question_indx, is_multiple_field, onValueChangeListener, is_child, parent_id).getViews();
                Views.addAll(views3);
                break;

            case "dropdown":
                Log.i(TAG, "***SPINNER JSON***" + "\n" + jsonObject + "\n---------------");
                List<View> spinner = new SpinnerField(jsonObject, activity, context, question_indx, is_multiple_field, onValueChangeListener, is_child, parent_id).getView();
                Views.addAll(spinner);
                break;

            // The media and location fields get no question index or child information. Picture
            // and video also get no change listener.
            case "picture":
                Log.i(TAG, "***IMAGE JSON***" + "\n" + jsonObject + "\n---------------");
                Views.add(new ImageField(activity, jsonObject, context, is_multiple_field).getView());
                break;

            case "audio":
                Log.i(TAG, "***AUDIO JSON***" + "\n" + jsonObject + "\n---------------");
                Views.add(new AudioField(activity, jsonObject, context, is_multiple_field, onValueChangeListener).getView());
                break;

            case "video":
                Log.i(TAG, "***AUDIO JSON***" + "\n" + jsonObject + "\n---------------");
                // A new VideoField replaces the shared static state of any earlier video field.
                // With two video questions, the static helpers act on the last one built.
                Views.add(new VideoField(activity, jsonObject, context).getView());
                break;

            case "location":
                Log.i(TAG, "***AUDIO JSON***" + "\n" + jsonObject + "\n---------------");
                Views.add(new LocationField(activity, jsonObject, context, onValueChangeListener).getView());
                break;

            // date and time both use DateTimeField with identical arguments.
            case "date":
                Log.i(TAG, "***DATE_TEXT JSON***" + "\n" + jsonObject + "\n---------------");
                List<View> textViews = new DateTimeField(jsonObject, activity, ParseJson.isRequiredInput(jsonObject), question_indx, is_multiple_field, onValueChangeListener, is_child, parent_id).getView();
                Views.addAll(textViews);
                break;

            case "time":
                Log.i(TAG, "***TIME_TEXT JSON***" + "\n" + jsonObject + "\n---------------");
                List<View> time = new DateTimeField(jsonObject, activity, ParseJson.isRequiredInput(jsonObject), question_indx, is_multiple_field, onValueChangeListener, is_child, parent_id).getView();
                Views.addAll(time);
                break;

            // Instruction, like label, takes only the context and the JSON, so it has no answer or
            // listener wiring.
            case "instruction":
                Log.i(TAG, "***INSTRUCTION_TEXT JSON***");
                Views.add(new Instruction(activity, jsonObject).getView());
                break;

            // The scale field takes no question index, multiple-field flag or listener.
            case "scale":
                Log.i(TAG, "***SEEKBAR_TEXT JSON***" + "\n" + jsonObject + "\n---------------");
                final List<View> seekbar = new SeekbarField(jsonObject, activity, ParseJson.isRequiredInput(jsonObject), is_child, parent_id).getView();
                Views.addAll(seekbar);
                break;

            // This case is reached from the consent branch of getViews, or from a child or
            // sub-question that carries this display_type.
            case "consent_screen":
                Log.i(TAG, "***CONSENT_SCREEN JSON***" + "\n" + jsonObject + "\n---------------");
                Views.add(new ConsentField(activity, jsonObject, context).getView());
                break;

            case "consent_review":
                Log.i(TAG, "***CONSENT_SCREEN JSON***" + "\n" + jsonObject + "\n---------------");
                Views.add(new ReviewField(activity, jsonObject, context).getView());
                break;

            case "image_radio_grid":
                Log.i(TAG, "***GRID JSON***" + "\n" + jsonObject + "\n---------------");
                // The image grid gets the activity, the JSON, the question index and the listener.
                List<View> gridField = new GridField(activity, jsonObject, question_indx, onValueChangeListener).getView();

                // The grid's whole list is added, and the second log line marks that building it
                // finished without an exception.
                Views.addAll(gridField);
                Log.i(TAG, "after grid");
                break;

            case "grid_radio":
                Log.i(TAG, "***GRID JSON***" + "\n" + jsonObject + "\n---------------");
                List<View> views4 = new GridRadioFieldDub(activity, jsonObject, context, question_indx, is_multiple_field, onValueChangeListener, is_child, parent_id).getViews();
                Views.addAll(views4);
                break;

            // The key is matched literally, hyphen included.
            case "radio_grid-matrix":
                Log.i(TAG, "***GRID JSON***" + "\n" + jsonObject + "\n---------------");
                List<View> views5 = new RadioGridField(activity, jsonObject, context, question_indx, is_multiple_field, onValueChangeListener, is_child, parent_id).getViews();
                Views.addAll(views5);
                break;

            // The three image-option fields receive display_type as an argument, but no
            // CommonListener or child information.
            case "image_checkbox":
                Log.i(TAG, "***imagecheckbox JSON***" + "\n" + jsonObject + "\n---------------");
                List<View> views55 = new ImageCheckboxField(activity, jsonObject, question_indx, is_multiple_field, display_type, onValueChangeListener).getViews();
                Views.addAll(views55);
                break;

            case "image_option_single":
                Log.i(TAG, "***imagecheckbox JSON***" + "\n" + jsonObject + "\n---------------");
                List<View> views6 = new SingleImageField(activity, jsonObject, question_indx, is_multiple_field, display_type, onValueChangeListener).getViews();
                Views.addAll(views6);
                break;

            case "image_option_multiple":
                Log.i(TAG, "***imagecheckbox JSON***" + "\n" + jsonObject + "\n---------------");
                List<View> views7 = new MultiImageField(activity, jsonObject, question_indx, is_multiple_field, display_type, onValueChangeListener).getViews();
                Views.addAll(views7);
                break;

            case "number_picker":
                Log.i(TAG, "***imagecheckbox JSON***" + "\n" + jsonObject + "\n---------------");
                // The number picker gets no multiple-field flag.
                List<View> views8 = new NumberPickerField(activity, jsonObject, question_indx, is_child, parent_id, onValueChangeListener).getViews();
                Views.addAll(views8);
                break;

            // Multipart always gets false for the multiple-field flag whatever is_multiple_field
            // holds, and it writes no log line.
            case "multipart":
                Views.addAll(new MultipartField(activity, jsonObject, context, question_indx, false, display_type, onValueChangeListener).getView());
                break;

        }
        // The list is empty when no case matched.
        return Views;

    }

    /**
     * Reports the path taken by the most recent getViews call, which is true only after a "single"
     * question.
     */
    public static boolean isDisplaySingle() {
        return display_single;
    }
}
