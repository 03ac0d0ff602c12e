/*
 * Lists the data sources the study server returns for the participant and lets each row's switch
 * start or stop that source. onCreateView requests /devices/ with the participant header.
 * getNetworkResponse rebuilds the parallel devices and connected lists from the reply, using
 * locally stored flags instead of the server's connstatus for the gps, stepcounter and shealth
 * rows, and hands devices to DeviceAdapter. The adapter reports switch changes to onItemClick,
 * which compares them with connected so that only a real change acts. Location permission answers
 * come back through onRequestPermissionsResult.
 */
package com.teltevia.android.web2rk.dashboard.Connect;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Notifications;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.StepSensorService;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.SamsungSHealth.SHealthRegisterActivity;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Connect tab: the data sources the study offers (from the study server), each with a switch.
 * The source named by its location "gps" turns location tracking on and off, "stepcounter" the
 * step counter service, "shealth" opens Samsung Health's registration, and any other device opens
 * its connect page or calls its disconnect URL.
 */
public class DeviceListViewController extends Fragment implements ItemClickListener, NetworkInterface, View.OnClickListener {

    /**
     * Location values the rows are matched on, compared case-insensitively; a row with any other
     * value is handled as a web device with connect and disconnect URLs.
     */
    public static final String GPS = "gps";
    public static final String STEP_COUNTER = "stepcounter";
    public static final String SAMSUNG_HEALTH = "shealth";
    /**
     * getNetworkResponse acts only on the device-list code, so disconnect replies are ignored
     * there; the last two codes tag the permission request and the SHealth registration activity.
     */
    private static final int REQUEST_CODE_DEVICES = 31;
    private static final int REQUEST_CODE_DISCONNECT = 32;
    private static final int REQUEST_LOCATION_PERMISSION = 33;
    private static final int REQUEST_SHEALTH = 34;

    /**
     * devices and connected are parallel lists indexed by adapter position; getNetworkResponse
     * clears and refills them together, so an index valid in one is valid in the other.
     */
    List<Devicemodel> devices = new ArrayList<>();
    // the switch state each row was last shown or set with
    List<Boolean> connected = new ArrayList<>();
    RecyclerView recyclerView;
    CircularProgressView progressView;
    ConstraintLayout mConstraintLayout;
    SharedPrefMemory sharedPrefMemory;

    /**
     * Starts ("Start") or stops ("Stop") the step counter service.
     */
    public static void stepCounter(String action, Context context) {
        // The action string on the intent tells StepCounterService what to do; from Android O on,
        // a start has to go through startForegroundService.
        Intent intent = new Intent(context, StepCounterService.class);
        if (action.equals("Start")) {
            intent.setAction("test.action.start");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } else {
            // Stopping first clears the flag that getGoogleFitConnected reads, so the next device
            // list shows the step counter row as off.
            SharedPrefMemory memory = new SharedPrefMemory(context, 4, true);
            memory.setGoogleFitConnected(false);
            memory.commit();
            intent.setAction("test.action.stop");
            // The stop reaches the service as a startService call carrying the stop action, not as
            // stopService.
            context.startService(intent);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);
        // Created before the request is sent, so the preferences already exist when the reply or
        // any click handler uses them.
        sharedPrefMemory = new SharedPrefMemory(getContext(), 4, true);
        recyclerView = view.findViewById(R.id.device_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        progressView = view.findViewById(R.id.progress_view);

        mConstraintLayout = view.findViewById(R.id.overlay_view);
        ImageView imgclose = view.findViewById(com.teltevia.android.web2rk.myhypot40.R.id.img_close);
        // The close image and the whole overlay both go to onClick, which dismisses the overlay.
        imgclose.setOnClickListener(this);
        view.findViewById(R.id.overlayLayout).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.txt_overlaymeassage)).setText(getResources().getString(R.string.connectoverlay));
        // The stored flag keeps the overlay hidden on every later visit once it has been
        // dismissed.
        if (sharedPrefMemory.getIsConnectOverlayClosed())
            mConstraintLayout.setVisibility(View.GONE);

        // The spinner runs until getNetworkResponse or getNetworkError stops it for
        // REQUEST_CODE_DEVICES.
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();
        new APIRequests(getContext(), this).callServer(new URLS(getContext()).getAppBakeryBaseUrl() + "/devices/",
                new Security(getContext()).getParticipantHeader(), REQUEST_CODE_DEVICES);
        sharedPrefMemory.setIsConnectCalled(true);
        sharedPrefMemory.commit();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each click this fragment listens to hides the overlay, and the stored flag keeps it
        // hidden next time.
        mConstraintLayout.setVisibility(View.GONE);
        sharedPrefMemory.setIsConnectOverlayClosed(true);
        sharedPrefMemory.commit();
    }

    @Override
    public void getNetworkResponse(String response, int requestCode) {
        // The getContext check drops replies that arrive after the fragment has been detached,
        // when no adapter could be built.
        if (requestCode != REQUEST_CODE_DEVICES || getContext() == null) {
            return;
        }
        progressView.stopAnimation();
        progressView.setVisibility(View.GONE);
        // Both lists are cleared before parsing, so they stay the same length. A malformed reply
        // keeps only the rows parsed before the exception, and the adapter is still set with them.
        devices.clear();
        connected.clear();
        try {
            JSONArray array = new JSONObject(response).getJSONObject("data").getJSONArray("devices");
            for (int i = 0; i < array.length(); i++) {
                JSONObject device = array.getJSONObject(i);
                String name = device.optString("location");
                // A row without connstatus counts as off (0), and any nonzero value counts as on.
                int status = device.optInt("connstatus", 0);
                // For the three local sources, the stored device state replaces the server's
                // value; for example, gps with connstatus 1 while GPS is off locally shows as off.
                if (name.equalsIgnoreCase(GPS)) {
                    status = sharedPrefMemory.getGPSConnected() ? 1 : 0;
                } else if (name.equalsIgnoreCase(STEP_COUNTER)) {
                    status = sharedPrefMemory.getGoogleFitConnected() ? 1 : 0;
                } else if (name.equalsIgnoreCase(SAMSUNG_HEALTH)) {
                    status = sharedPrefMemory.getIsSHealthConnected() ? 1 : 0;
                }
                devices.add(new Devicemodel(device.optString("logoUrl"), device.optString("displayName"),
                        device.optString("connectUrl"), device.optString("disconnectUrl"), device.optString("desc"),
                        status, name));
                // connected holds the state each switch is bound with, so onItemClick can ignore
                // the callback fired when the adapter sets that state.
                connected.add(status != 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sharedPrefMemory.setIsDevicesCalculated(true);
        sharedPrefMemory.commit();
        // A new adapter is built for every reply; it shares the devices list and uses this
        // fragment as its click listener.
        recyclerView.setAdapter(new DeviceAdapter(getContext(), devices, this));
    }

    @Override
    public void getNetworkError(VolleyError error, int requestCode) {
        // On failure only the spinner is hidden; the list keeps its earlier rows, or stays empty
        // on the first load.
        if (requestCode == REQUEST_CODE_DEVICES && getContext() != null) {
            progressView.stopAnimation();
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the switch moved away from the state the row had, so binding a row does not
     * turn a source on or off.
     */
    @Override
    public void onItemClick(int position, View v, boolean isChecked) {
        // A negative position, such as RecyclerView.NO_POSITION (-1), is ignored.
        if (position < 0 || connected.get(position) == isChecked) {
            return;
        }
        // The new state is recorded before acting, so a refused location permission has to set it
        // back to false in onRequestPermissionsResult.
        connected.set(position, isChecked);
        Devicemodel device = devices.get(position);
        String name = device.getLocation();
        if (name.equalsIgnoreCase(GPS)) {
            if (!isChecked) {
                // Switching GPS off needs no permission check; Notifications gets false here and
                // true in startGps.
                new GpsController(getContext()).OffGps();
                new Notifications(getContext(), false);
            } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                startGps();
            } else {
                // The switch stays on while the system dialog is shown, and the answer arrives in
                // onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            }
        } else if (name.equalsIgnoreCase(STEP_COUNTER)) {
            // Notifications(context), the constructor the dashboard uses to arm the hourly upload
            // alarm, is called only when the counter starts.
            stepCounter(isChecked ? "Start" : "Stop", getContext());
            if (isChecked) {
                new Notifications(getContext());
            }
        } else if (name.equalsIgnoreCase(SAMSUNG_HEALTH)) {
            // StepSensorService uploads the step lists that the registration's reporter broadcasts
            Intent stepSensor = new Intent(getContext(), StepSensorService.class);
            if (isChecked) {
                // The upload service is started before the registration activity opens for a
                // result under REQUEST_SHEALTH.
                getContext().startService(stepSensor);
                startActivityForResult(new Intent(getContext(), SHealthRegisterActivity.class), REQUEST_SHEALTH);
            } else {
                getContext().stopService(stepSensor);
                // This method clears the stored SHealth flag only when switching off; it never
                // sets it to true.
                sharedPrefMemory.setIsSHealthConnected(false);
                sharedPrefMemory.commit();
            }
        } else if (isChecked) {
            // Connect URLs build up as a comma-separated string: null plus A gives "A", then B
            // gives "A,B". Connecting the same device twice adds its URL twice.
            String urls = sharedPrefMemory.getConnectedUrls();
            sharedPrefMemory.setConnectedUrls(urls == null ? device.getConnectUrl() : urls + "," + device.getConnectUrl());
            sharedPrefMemory.setIsConnectedDevices(true);
            sharedPrefMemory.commit();
            // The connect page opens in whatever app handles the URI; connected already reads true
            // for this row.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(device.getConnectUrl())));
        } else {
            // Disconnect posts the health-data access token as a JSON body with no extra headers.
            // getNetworkResponse ignores the reply, so the row keeps the off state recorded above.
            new APIRequests(getContext(), this).callServer(device.getDisconnectUrl(), Request.Method.POST,
                    "{\"access_token\":\"" + sharedPrefMemory.getGHUserAccessToken() + "\"}",
                    new java.util.HashMap<String, String>(), REQUEST_CODE_DISCONNECT);
        }
    }

    private void startGps() {
        new GpsController(getContext()).OnGps();
        new Notifications(getContext(), true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, since only one permission is requested.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startGps();
        } else if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // A refusal, or an empty result from a cancelled dialog, sets every gps row back to
            // off and rebinds it. connected already reads false, so the rebinding passes false to
            // onItemClick, which then returns without acting.
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getLocation().equalsIgnoreCase(GPS)) {
                    connected.set(i, false);
                    recyclerView.getAdapter().notifyItemChanged(i);
                }
            }
        }
    }
}
