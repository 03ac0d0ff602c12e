/*
 * Shows each Devicemodel as a RecyclerView row with its name, its logo loaded by Glide, and a
 * switch that reflects its connection status. The adapter keeps the caller's list by reference,
 * and every holder shares one LocationManager fetched in the constructor. Toggling a switch runs
 * the holder's onCheckedChanged. For a row named "Gps" it shows whether the GPS provider is on,
 * and unchecking any row hides the location text. Every toggle then passes the position, the
 * switch and its new state to the ItemClickListener given to the constructor.
 */
package com.teltevia.android.web2rk.dashboard.Connect;

import android.content.Context;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.web2rk.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    /**
     * The constructor replaces this initial empty list with the caller's list, so later changes
     * the caller makes to that list are seen here.
     */
    List<Devicemodel> devicelist = new ArrayList<>();
    private Context mContext;

    private ItemClickListener mItemClickListener;

    LocationManager locationManager;

    public DeviceAdapter(Context mContext, List<Devicemodel> deviceModels, ItemClickListener mItemClickListener) {
        this.mContext = mContext;
        devicelist = deviceModels;
        this.mItemClickListener = mItemClickListener;

        // Looked up once here so each GPS toggle can query the provider state without another
        // service lookup.
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_itemrow, parent, false);

        ViewHolder viewHolder = new ViewHolder(v, mItemClickListener);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The switch's listener is detached while binding calls setChecked, so a recycled row
        // whose state differs does not fire onCheckedChanged or the item click listener.
        final Devicemodel m = devicelist.get(position);

        holder.mDevicename.setText(m.getDisplayName());

        holder.mDeviceSwitch.setOnCheckedChangeListener(null);
        // Only 0 leaves the switch off. Any other status, for example 1 or 2, shows it as checked.
        if (m.getConnStatus() == 0) {
            holder.mDeviceSwitch.setChecked(false);
        } else {
            holder.mDeviceSwitch.setChecked(true);
        }
        holder.mDeviceSwitch.setOnCheckedChangeListener(holder);

        Glide.with(mContext).load(m.getLogoUrl()).into(holder.mDeviceImage);
    }


    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so the caller must notify the adapter
        // after changing it.
        return devicelist.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        TextView mDevicename, mLocation;
        ImageView mDeviceImage;

        SwitchCompat mDeviceSwitch;

        ItemClickListener mitItemClickListener;

        public ViewHolder(View itemView, ItemClickListener mcItemClickListener) {
            super(itemView);
            mDeviceImage = itemView.findViewById(R.id.img_device);

            mDevicename = (TextView) itemView.findViewById(R.id.devicename);
            mLocation = (TextView) itemView.findViewById(R.id.location);

            mDeviceSwitch = itemView.findViewById(R.id.device_switch);
            // Attached per holder; binding detaches it around its programmatic setChecked calls.
            mDeviceSwitch.setOnCheckedChangeListener(this);

            this.mitItemClickListener = mcItemClickListener;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                // getAdapterPosition reads the model that currently sits at this holder's row,
                // which may change as rows are recycled.
                String str = devicelist.get(getAdapterPosition()).getDisplayName();
                // Only a row whose display name matches "Gps" ignoring case shows location text;
                // checking any other row leaves mLocation unchanged.
                if (str.equalsIgnoreCase("Gps")) {
                    String gpsEnabled;
                    // The text reflects the system GPS provider at the moment of toggling and is
                    // not refreshed later.
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                        gpsEnabled = mContext.getResources().getString(R.string.locationon);
                    else
                        gpsEnabled = mContext.getResources().getString(R.string.locationoff);

                    mLocation.setVisibility(View.VISIBLE);

                    mLocation.setText(gpsEnabled);
                }
            } else {
                // Unchecking any row, GPS or not, hides and clears the location line.
                mLocation.setVisibility(View.GONE);
                mLocation.setText("");
            }

            // The listener runs on both checking and unchecking, and for every row, after the
            // location text has been updated.
            mitItemClickListener.onItemClick(getAdapterPosition(), buttonView, isChecked);
        }


    }
}
