/*
 * Shows upcoming visits as RecyclerView rows, each with a name, a description, a local date and
 * time, a call button and a message button. onBindViewHolder sets the text and fresh listeners for
 * each bound row. The call button dials the contact once the CALL_PHONE permission is held, a row
 * tap opens VisitDetailFragment for that visit through getFragment, and the message button
 * switches the activity's main area and top bar to the messages screen. Visit dates arrive as UTC
 * timestamps, and getDay renders them in the device zone. The context must be an
 * AppCompatActivity, since permission requests and fragment transactions cast it.
 */
package com.teltevia.android.web2rk.dashboard.Visits;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.dashboard.Messaging.FragmentMessageList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UpComingVisitsAdapter extends RecyclerView.Adapter<UpComingVisitsAdapter.VisitViewHolder> {

    /**
     * One Calendar shared by all rows; each row tap overwrites it before passing it to
     * getFragment.
     */
    final Calendar dateCal = Calendar.getInstance();
    Context context;
    /**
     * The neutral grey given to the visits icon when the message button switches screens.
     */
    public int active_tint = Color.rgb(87, 87, 87);
    ArrayList<VisitItem> visits;


    public UpComingVisitsAdapter(Context mcontext, ArrayList<VisitItem> visits) {
        context = mcontext;
        this.visits = visits;
    }

    @Override
    public UpComingVisitsAdapter.VisitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_visit_view_layout, parent, false);
        return new UpComingVisitsAdapter.VisitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VisitViewHolder holder, final int position) {
        holder.visit.setText(String.valueOf(visits.get(position).getmName()));
        holder.desc.setText(String.valueOf(visits.get(position).getmDesc()));
        String displayDate = getDay(String.valueOf(visits.get(position).getmDate()));
        final String contact = String.valueOf(visits.get(position).getmContact());
        // A row without a contact hides the call button; INVISIBLE rather than GONE keeps the
        // button's space in the layout.
        if (contact.equals("")) {
            holder.callButton.setVisibility(View.INVISIBLE);
        } else {
            holder.callButton.setVisibility(View.VISIBLE);
        }
        holder.date.setText(displayDate);

        // Listeners are set on every bind because holders are reused for other visits.
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + contact));
                // Without CALL_PHONE, the permission is requested with request code 10 and this
                // tap returns without placing the call.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 10);
                    return;
                }
                // If no app handles ACTION_CALL, a short toast is shown instead.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Activity not found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get date from the item clicked
                String visitDate = String.valueOf(visits.get(position).getmDate());
                // The timestamp is read as UTC, so the milliseconds passed on name the same
                // instant in any device zone; a parse failure opens nothing.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = null;
                try {
                    date = df.parse(visitDate);
                    dateCal.setTime(date);
                    getFragment(dateCal);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        holder.messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swap the current screen to message fragment on the appBar,
                // change the title of the main label
                // change the colors of the messaging icon and label
                // close the visit fragment on  container_frame

                AppCompatActivity activity = (AppCompatActivity) v.getContext();
                // These views belong to the activity's layout, not to the row, so they must exist
                // there.
                TextView topLabel = activity.findViewById(R.id.top_label_title);
                ImageButton messageButton = activity.findViewById(R.id.messaging_icon);
                TextView messageText = activity.findViewById(R.id.messaging_text);
                ImageButton calendarButton = activity.findViewById(R.id.visit_icon);
                TextView calendarText = activity.findViewById(R.id.visits_text);

                topLabel.setText(context.getResources().getString(R.string.messages));

                // The visits icon goes back to grey, and the messaging icon and label take the
                // accent colour, marking messages as the active tab.
                calendarButton.clearColorFilter();
                calendarButton.setColorFilter(active_tint);
                messageButton.clearColorFilter();
                messageButton.setColorFilter(context.getResources().getColor(R.color.colorAccent));
                messageText.setTextColor(context.getResources().getColor(R.color.colorAccent));
                calendarText.setTextColor(context.getResources().getColor(R.color.black));
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                FragmentMessageList fragmentMessageList = new FragmentMessageList();
                // replace removes the visit screen from container_frame, and with no back-stack
                // entry, Back does not bring it back.
                fragmentTransaction.replace(R.id.container_frame, fragmentMessageList).disallowAddToBackStack();
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return visits.size();
    }

    /**
     * Unlike the calendar's version, this replaces what is in container_frame and adds the change
     * to the back stack, so Back returns to the list; the context cast has the same requirement.
     */
    public void getFragment(Calendar cal) {

        FragmentManager manager = ((AppCompatActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        long date = cal.getTimeInMillis();

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy MM dd");
        Log.i("Web2rk", "Date Cell clicked: " + dateFormatter.format(cal.getTime()));

        VisitDetailFragment fragment = new VisitDetailFragment();

        fragment = fragment.newInstance("", date);
        transaction.replace(R.id.container_frame, fragment).addToBackStack(null).commit();
    }


    /**
     * Looks up the row's views once per holder, so binding only sets data.
     */
    public class VisitViewHolder extends RecyclerView.ViewHolder {

        TextView visit;
        TextView desc;
        TextView date;
        ImageView callButton;
        ImageView messageButton;

        public VisitViewHolder(View itemView) {
            super(itemView);

            visit = itemView.findViewById(R.id.name);
            desc = itemView.findViewById(R.id.desc);
            date = itemView.findViewById(R.id.date);
            callButton = itemView.findViewById(R.id.call_button);
            messageButton = itemView.findViewById(R.id.message_button);
        }
    }

    /**
     * Renders the instant in the given zone with a numeric offset, the same as
     * CalendarFragment.convertTimezone.
     */
    public static String convertTimezone(Date from_completeTimestamp, TimeZone timezone) {
        SimpleDateFormat to_symbol = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        to_symbol.setTimeZone(timezone);    // setting the to timezone
        return to_symbol.format(from_completeTimestamp);
    }

    /**
     * Returns the visit's local day and time as "d MMM, hh:mm AM". If parsing fails, "" is
     * returned.
     */
    private String getDay(String mVisitDate) {
        String visitDate = "";
        String newVisitDate = "";
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date servicesUserVisitDate = df.parse(mVisitDate);
            visitDate = convertTimezone(servicesUserVisitDate, TimeZone.getDefault());

            java.util.Calendar visitCal = java.util.Calendar.getInstance();
            // DateFormat.parse reads from the start and ignores leftover text, so the seconds and
            // the offset are dropped. Parsing in the default zone, the same zone used just above,
            // keeps the local wall time; for example, a converted time of 14:05:00+0100 is shown
            // as 02:05 PM after the day and month.
            SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
            // hh is the 12-hour clock and aa is the AM/PM marker in the default locale.
            SimpleDateFormat requiredDateFormat = new SimpleDateFormat("d MMM, hh:mm aa", Locale.getDefault());
            Date loadHistoryDate = serverDateFormat.parse(visitDate);
            visitCal.setTime(loadHistoryDate);

            newVisitDate = requiredDateFormat.format(visitCal.getTime());


        } catch (ParseException e) {
            // On failure newVisitDate stays "", so the row shows an empty date.
            e.printStackTrace();
        }

        return newVisitDate;
    }

}
