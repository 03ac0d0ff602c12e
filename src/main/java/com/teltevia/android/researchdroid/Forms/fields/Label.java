/*
 * Builds plain text views for the label entries of a form. One path reads the text, key, type,
 * size and alignment from JSON in the constructor, and getView turns them into a full-width
 * TextView with HTML formatting, the app's custom font and a bottom margin taken from resources.
 * The other path, getViewsFromJson from FormWidgetFactory, ignores the stored state and passes the
 * raw JSON values to FormUtils with a fixed size of 16 and a Roboto Bold font. The
 * layout-parameter helpers cache the last parameters they build in a field, and getLayoutParams
 * returns that field.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.researchdroid.Forms.Utils.FormUtils;
import com.teltevia.android.researchdroid.Forms.interfaces.CommonListener;
import com.teltevia.android.researchdroid.Forms.interfaces.FormWidgetFactory;
import com.teltevia.android.researchdroid.R;
import com.rey.material.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Label implements FormWidgetFactory {

               String field;
               private String key;
               private String type;
               int text_size;
               /**
                * Only the exact string "Center" changes the gravity in getView. Any other value,
                * including "center", keeps the default.
                */
               String text_alignment = "Left";
               Context context;
               HashMap<String, String> Options;
               String language = Locale.getDefault().getLanguage();
               LinearLayout.LayoutParams layoutParams;

               public Label(Context context, JSONObject jsonObject) {
                              field = ChangeLanguage.setTextLanguage(jsonObject, "text", language);
                              key = jsonObject.optString("key");
                              type = jsonObject.optString("type");
                              // getView passes this to setTextSize, which treats it as sp. A
                              // missing key gives 16.
                              text_size = jsonObject.optInt("text_size", 16);
                              text_alignment = jsonObject.optString("text_alignment", "Left");

                              this.context = context;

               }

               /**
                * Sets only the language, leaving context and text unset, so this form fits
                * getViewsFromJson, which receives its context and JSON as arguments.
                */
               public Label() {
                              language = Locale.getDefault().getLanguage();
               }

               /**
                * Stores the new parameters in the field as well as returning them, so later
                * getLayoutParams calls return these instead of building defaults.
                */
               LinearLayout.LayoutParams setLayoutParams(int widht, int heightparam, int left, int top, int right, int bottom) {

                              layoutParams = new LinearLayout.LayoutParams(widht, heightparam);
                              layoutParams.setMargins(left, top, right, bottom);
                              return layoutParams;
               }

               LinearLayout.LayoutParams getdefaultLayoutParams() {
                              layoutParams = setLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                          ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0,
                                          (int) context.getResources().getDimension(R.dimen.default_bottom_margin));

                              return layoutParams;
               }

               /**
                * Builds the wrap-content defaults with the resource bottom margin on the first
                * call. Every later call returns the same cached object, so a change made to it
                * reaches every caller.
                */
               public LinearLayout.LayoutParams getLayoutParams() {

                              if (layoutParams == null)
                                             return getdefaultLayoutParams();
                              else
                                             return layoutParams;
               }

               /**
                * Parses the stored option as a decimal ARGB int, e.g. "-16777216" gives opaque
                * black. Without a "color" option the text is black.
                */
               int getcolor() {

                              String colorString = Options.get("color");
                              if (colorString != null) {
                                             int color = Integer.parseInt(colorString);
                                             return color;

                              }

                              return Color.BLACK;
               }

               int gettextsize() {

                              return text_size;
               }

               String getweight() {
                              return context.getResources().getString(R.string.font_family);
               }

               public View getView() {
                              // Uses the FormUtils helper rather than the cached field, so getView
                              // always gets match-parent width with the resource bottom margin.
                              LinearLayout.LayoutParams layoutParams = FormUtils.getLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                          LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0,
                                          (int) context.getResources().getDimension(R.dimen.default_bottom_margin));

                              TextView textView = new TextView(context);

                              if (Build.VERSION.SDK_INT >= 24) {
                                             textView.setText(Html.fromHtml(field,Html.FROM_HTML_MODE_COMPACT));
                              } else {
                                             textView.setText(Html.fromHtml(field));
                              }
                              // Each call gives a fresh id, so two labels built from the same
                              // entry still get distinct ids.
                              textView.setId(ViewUtil.generateViewId());
                              textView.setTextSize(gettextsize());
                              textView.setLayoutParams(layoutParams);
                              textView.setTypeface(ResourcesCompat.getFont(context, R.font.my_custom_font_family));
                              // The tag holds the displayed text itself, not the key read in the
                              // constructor.
                              textView.setTag(R.id.key, field);

                              if (text_alignment.equals("Center")) {
                                             textView.setGravity(Gravity.CENTER);
                              }
                              return textView;
               }

               @Override
               public List<View> getViewsFromJson(String s, Context context, JSONObject jsonObject, CommonListener commonListener) throws Exception {
                              // The capacity is one because exactly one view is returned.
                              List<View> viewList = new ArrayList<>(1);
                              LinearLayout.LayoutParams layoutParams = FormUtils.getLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                          LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0,
                                          (int) context.getResources().getDimension(R.dimen.default_bottom_margin));
                              // getString throws JSONException when text, key or type is missing,
                              // and that exception leaves through the throws clause.
                              viewList.add(FormUtils.getTextViewWith(context, 16, jsonObject.getString("text"), jsonObject.getString("key"), jsonObject.getString("type"), layoutParams, "font/Roboto-Bold.ttf"));

                              return viewList;
               }
}
