/*
 * Binds leaderboard participants to ranked rows. Each row shows a rank based on its position, the
 * step count with US digit grouping, a name that may be shortened, and the current time in the
 * participant's time zone. The current user's row gets the accent background, white text and a
 * visible user icon. Other rows get the look captured from the layout when their holder was
 * created, so a recycled row loses the highlight. Rank is the list position plus one, so the order
 * of the list decides the ranks.
 */
package com.teltevia.android.web2rk.dashboard.Insights;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.web2rk.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class LeaderBoardAdapter extends RecyclerView.Adapter<LeaderBoardAdapter.ViewHolder> {

    List<LeaderBoardModel.ParticipantSteps> mListSteps;
    Context mconContext;
    /**
     * When false, each name is cut to the first two letters of everything before the last space
     * and the first two letters of the last word.
     */
    boolean is_show_name;

    public LeaderBoardAdapter(List<LeaderBoardModel.ParticipantSteps> listSteps, Context context, boolean is_show_name) {
        this.mListSteps = listSteps;
        this.mconContext = context;
        this.is_show_name = is_show_name;
    }

    @NonNull
    @Override
    public LeaderBoardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leaderboard, parent, false);

        return new LeaderBoardAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LeaderBoardAdapter.ViewHolder holder, int position) {
        LeaderBoardModel.ParticipantSteps participantSteps = mListSteps.get(position);
        // Rank comes from list order: the third entry shows "3".
        holder.mRank.setText(String.valueOf(position + 1));

        // For example, 12345 steps shows as "12,345" whatever the device locale.
        holder.mSteps.setText(String.valueOf(NumberFormat.getInstance(Locale.US).format(participantSteps.getSteps())));

        if (participantSteps.Isuser()) {
            holder.mImgUser.setVisibility(View.VISIBLE);

            holder.mrow.setBackground(new ColorDrawable(mconContext.getResources().getColor(R.color.colorAccent)));
            holder.mTime.setTextColor(mconContext.getResources().getColor(R.color.white));
            holder.mRank.setTextColor(mconContext.getResources().getColor(R.color.white));
            holder.mSteps.setTextColor(mconContext.getResources().getColor(R.color.white));
            holder.mName.setTextColor(mconContext.getResources().getColor(R.color.white));

        } else {
            holder.mImgUser.setVisibility(View.INVISIBLE);

            // Restores the colors saved by the holder so a recycled row that was highlighted does
            // not keep the highlight.
            holder.mrow.setBackground(holder.mDefaultRowBackground);
            holder.mTime.setTextColor(holder.mDefaultTimeColor);
            holder.mRank.setTextColor(holder.mDefaultRankColor);
            holder.mSteps.setTextColor(holder.mDefaultStepsColor);
            holder.mName.setTextColor(holder.mDefaultNameColor);
        }

        if (!is_show_name) {
            String name = participantSteps.getName();

            // Only names that contain a space and more than one word are shortened. For "Alpha
            // Beta Gamma" the last word is "Gamma" and the rest is "Alpha Beta", shown as
            // "Al...Ga...". Single-word names are shown blank.
            if (name.split("\\w+").length > 1 && name.indexOf(' ') >= 0) {

                String lastName = name.substring(name.lastIndexOf(" ") + 1);
                String firstName = name.substring(0, name.lastIndexOf(' '));

                firstName = firstTwo(firstName);
                lastName = firstTwo(lastName);
                holder.mName.setText(firstName + "..." + lastName + "...");
            } else {
                holder.mName.setText("");
            }
        } else {
            holder.mName.setText(participantSteps.getName());
        }

        // The time shown is the current moment, formatted with the twelve-hour pattern resource in
        // the participant's time zone and prefixed with the tilldate text. Under
        // java.util.TimeZone rules an unknown zone id falls back to GMT.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateformat = new SimpleDateFormat(mconContext.getResources().getString(R.string.twelvehourformat));
        dateformat.setTimeZone(TimeZone.getTimeZone(participantSteps.getTimezone()));
        String time  = mconContext.getResources().getString(R.string.tilldate) + " " + dateformat.format(calendar.getTime());
        holder.mTime.setText(time);
    }

    @Override
    public int getItemCount() {
        return mListSteps.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mRank, mName, mSteps, mTime;
        ImageView mImgUser;
        LinearLayout mrow;
        /**
         * Captured in the constructor from the freshly inflated layout so onBindViewHolder can
         * undo the current-user highlight.
         */
        Drawable mDefaultRowBackground;
        ColorStateList mDefaultTimeColor, mDefaultRankColor, mDefaultStepsColor, mDefaultNameColor;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mRank = (TextView) itemView.findViewById(R.id.txt_rank);
            mName = (TextView) itemView.findViewById(R.id.txt_name);
            mSteps = (TextView) itemView.findViewById(R.id.txt_steps);
            mImgUser = (ImageView) itemView.findViewById(R.id.img_user);
            mTime = (TextView) itemView.findViewById(R.id.txt_timestamp_leaderboard);
            mrow = (LinearLayout) itemView.findViewById(R.id.ll_fullrow);
            mDefaultRowBackground = mrow.getBackground();
            mDefaultTimeColor = mTime.getTextColors();
            mDefaultRankColor = mRank.getTextColors();
            mDefaultStepsColor = mSteps.getTextColors();
            mDefaultNameColor = mName.getTextColors();
        }
    }

    /**
     * Returns the first two characters, or the whole string when it is shorter; an empty string
     * stays empty.
     */
    public String firstTwo(String str) {
        return str.length() < 2 ? str : str.substring(0, 2);
    }
}
