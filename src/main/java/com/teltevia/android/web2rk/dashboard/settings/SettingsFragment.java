/*
 * Builds the settings screen from stored participant state and turns its buttons and switches into
 * actions. onCreateView reads SharedPrefMemory and a separate passcode preference file to set
 * visibilities, the days-left count and switch states, then attaches listeners. Opt-out goes to
 * the server through APIRequests and finishes in getNetworkResponse, which stops data collection
 * and records the opt-out. The data download runs on its own thread and posts back to the main
 * thread. Passcode changes go through PasscodeMainActivity and are matched against the stored flag
 * in onActivityResult, and reset wipes both preference stores and relaunches the app.
 */
package com.teltevia.android.web2rk.dashboard.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.teltevia.android.researchdroid.passcode.PasscodeMainActivity;
import com.teltevia.android.researchdroid.passcode.ResetPasscodeActivity;
import com.teltevia.android.web2rk.R;
import com.teltevia.android.web2rk.NetworkCall.APIRequests;
import com.teltevia.android.web2rk.NetworkCall.NetworkInterface;
import com.teltevia.android.web2rk.NetworkCall.Notifications;
import com.teltevia.android.web2rk.NetworkCall.Security;
import com.teltevia.android.web2rk.NetworkCall.URLS;
import com.teltevia.android.web2rk.NetworkCall.UploadUtils;
import com.teltevia.android.web2rk.consent.ViewConsent;
import com.teltevia.android.web2rk.dashboard.Connect.DeviceListViewController;
import com.teltevia.android.web2rk.dashboard.Connect.GpsController;
import com.teltevia.android.web2rk.dashboard.DashboardControllerActivity;
import com.teltevia.android.web2rk.dashboard.Medication.MedicationAddFragment;
import com.teltevia.android.web2rk.dashboard.MyProfileEditViewController;
import com.teltevia.android.web2rk.databinding.FragmentSettingsBinding;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The settings tab: the study's dates, the consent, opt-out, contact with the research team, the
 * participant's data, medications, profile, reminders, the passcode lock and reset. The binding
 * calls the public handlers below.
 */
public class SettingsFragment extends Fragment implements NetworkInterface {

    /**
     * Volley request code for the opt-out call; getNetworkResponse only acts on replies tagged
     * with it.
     */
    private static final int REQUEST_CODE_OPT_OUT = 61;
    /**
     * Activity request codes for the passcode screen. onActivityResult uses them to tell a new
     * lock from a removal, and re-syncs the switch after either.
     */
    private static final int REQUEST_PASSCODE_SET = 62;
    private static final int REQUEST_PASSCODE_REMOVE = 63;
    // researchdroid's passcode screens keep their state in these preferences
    private static final String PASSCODE_PREFS = "Web2RK_Shared_Pref";
    /**
     * Boolean key in passcodePrefs that is true while a lock is set. The switch, the reset label
     * and the result handling all read this key instead of keeping their own flag.
     */
    private static final String PASSCODE_SET = "firstTIMERUN";
    /**
     * Used for both the end-date parse and the opt-out and download dates written back, so every
     * stored date keeps one month-day-year form.
     */
    private static final String DATE_FORMAT = "MM-dd-yyyy";

    FragmentSettingsBinding binding;
    SharedPrefMemory sharedPrefMemory;
    /**
     * Kept apart from sharedPrefMemory because the passcode screens use their own preference file;
     * a reset or a confirmed removal clears this whole file.
     */
    SharedPreferences passcodePrefs;
    /**
     * Gives stopCollecting a context when the opt-out reply arrives after the fragment has
     * detached.
     */
    Context appContext;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false);
        // Registers this fragment with the layout so its click bindings reach the public handlers
        // such as optOutUser and viewData; the spinner starts hidden.
        binding.setSettingscreen(this);
        binding.setProgressbar(false);
        sharedPrefMemory = new SharedPrefMemory(getContext(), 4, true);
        appContext = getContext().getApplicationContext();
        passcodePrefs = getContext().getSharedPreferences(PASSCODE_PREFS, Context.MODE_MULTI_PROCESS);

        binding.StartDateText.setText(sharedPrefMemory.getStartDate());
        showDaysLeft();
        // Rows follow stored state: the opt-out row disappears once the participant has opted out,
        // and the profile row shows only when the dashboard reports a profile survey.
        binding.finalMessageLayout.setVisibility(sharedPrefMemory.getIsEndOfStudy() ? View.VISIBLE : View.GONE);
        binding.optOutgroup.setVisibility(sharedPrefMemory.getIsOptedout() ? View.GONE : View.VISIBLE);
        binding.profilegroup.setVisibility(DashboardControllerActivity.isProfileSurveyAvailable() ? View.VISIBLE : View.GONE);

        binding.settingsOverlay.txtOverlaymeassage.setText(getResources().getString(R.string.settingsoverlay));
        // One listener serves both the close icon and the overlay background. The stored flag
        // keeps the overlay hidden on later visits through the check below.
        View.OnClickListener closeOverlay = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.settingsOverlay.overlayView.setVisibility(View.GONE);
                sharedPrefMemory.setIsSettingOverlayClosed(true);
                sharedPrefMemory.commit();
            }
        };
        binding.settingsOverlay.imgClose.setOnClickListener(closeOverlay);
        binding.settingsOverlay.overlayLayout.setOnClickListener(closeOverlay);
        if (sharedPrefMemory.getIsSettingOverlayClosed()) {
            binding.settingsOverlay.overlayView.setVisibility(View.GONE);
        }

        // The stored state is applied before the listener is attached, so restoring it does not
        // call setReminders or reschedule the alarm.
        binding.notificationSwitch.setChecked(sharedPrefMemory.getIsNotificationButtonChecked());
        binding.notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setReminders(isChecked);
            }
        });
        // Set from the passcode file, again before its listener is attached, so opening the screen
        // never launches the passcode activity.
        binding.passcodeSwitch.setChecked(passcodePrefs.getBoolean(PASSCODE_SET, false));
        binding.passcodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This comparison stops a relaunch when onActivityResult sets the switch back to
                // the stored value, because isChecked then equals the flag. Example: a cancelled
                // new lock leaves the flag false, the switch is reset to off, off equals false,
                // and nothing starts.
                if (isChecked != passcodePrefs.getBoolean(PASSCODE_SET, false)) {
                    // setting a lock, or proving the passcode before it is removed
                    startActivityForResult(new Intent(getContext(), PasscodeMainActivity.class),
                            isChecked ? REQUEST_PASSCODE_SET : REQUEST_PASSCODE_REMOVE);
                }
            }
        });
        binding.passcodeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset is offered only while a lock exists; with no lock, tapping the label does
                // nothing.
                if (passcodePrefs.getBoolean(PASSCODE_SET, false)) {
                    startActivity(new Intent(getContext(), ResetPasscodeActivity.class));
                }
            }
        });
        return binding.getRoot();
    }

    private void showDaysLeft() {
        String endDate = sharedPrefMemory.getEndOfStudyDate();
        // Hidden first, so an empty or unparseable end date leaves the count hidden.
        binding.daysRemainingGroup.setVisibility(View.GONE);
        if (TextUtils.isEmpty(endDate)) {
            return;
        }
        try {
            Date end = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(endDate);
            // toDays truncates toward zero, and the +1 counts the end day itself. Example: an end
            // 2.5 days ahead gives 2 + 1 = 3. An end parsed as midnight today, now 0.4 days past,
            // gives 0 + 1 = 1. An end 1.4 days past gives -1 + 1 = 0.
            long days = TimeUnit.MILLISECONDS.toDays(end.getTime() - System.currentTimeMillis()) + 1;
            // Clamped so an end date long past shows 0 instead of a negative count.
            binding.DaysLeftText.setText(String.valueOf(Math.max(days, 0)));
            binding.daysRemainingGroup.setVisibility(View.VISIBLE);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The hourly alarm that wakes the step and health uploads.
     */
    private void setReminders(boolean on) {
        Notifications notifications = new Notifications(getContext());
        // Turning on schedules the server sync alarm and turning off calls disableSteps. All three
        // stored flags take the same value and are written in one commit.
        if (on) {
            notifications.setServerSync();
        } else {
            notifications.disableSteps();
        }
        sharedPrefMemory.setIsAlarmSet(on);
        sharedPrefMemory.setIsNotificationButtonChecked(on);
        sharedPrefMemory.setNotification(on);
        sharedPrefMemory.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed removal clears the file. Clearing drops every key in it, so
        // PASSCODE_SET then reads false.
        if (requestCode == REQUEST_PASSCODE_REMOVE && resultCode == Activity.RESULT_OK) {
            passcodePrefs.edit().clear().commit();
        }
        // After either passcode request, success or cancel, the switch is set to what is actually
        // stored. Its listener then sees no difference and starts nothing.
        if (requestCode == REQUEST_PASSCODE_SET || requestCode == REQUEST_PASSCODE_REMOVE) {
            binding.passcodeSwitch.setChecked(passcodePrefs.getBoolean(PASSCODE_SET, false));
        }
    }

    public void viewConsent(View view) {
        startActivity(new Intent(getContext(), ViewConsent.class));
    }

    public void optOutUser(View view) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.optout_title)
                .setMessage(R.string.optout_message)
                .setPositiveButton(R.string.optout_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The spinner stays until getNetworkResponse or getNetworkError hides it.
                        binding.setProgressbar(true);
                        JSONObject body = new JSONObject();
                        try {
                            body.put("participant_id", sharedPrefMemory.getPaticipantId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The request is tagged REQUEST_CODE_OPT_OUT, and local opt-out state is
                        // written only when the reply reaches getNetworkResponse.
                        new APIRequests(getContext(), SettingsFragment.this).callServer(
                                new URLS(getContext()).getAppBakeryBaseUrl() + "/participants/optout/",
                                Request.Method.POST, body.toString(), new Security(getContext()).getParticipantHeader(),
                                REQUEST_CODE_OPT_OUT);
                    }
                })
                .setNegativeButton(R.string.keep, null)
                .show();
    }

    public void reasearchTeamLink(View view) {
        // ACTION_DIAL only opens the dialer with the investigator's number filled in; the user
        // still places the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sharedPrefMemory.getInvestigatorPhone())));
    }

    /**
     * Downloads the participant's data from the study server into the app's files.
     */
    public void viewData(View view) {
        binding.setProgressbar(true);
        // The application context, URL and file name are taken on the main thread before the
        // worker starts, so the download itself does not need the fragment to stay attached.
        final Context context = getContext().getApplicationContext();
        final String url = new URLS(context).getAppBakeryBaseUrl() + "/participants/data/";
        final String fileName = getResources().getString(R.string.web2rk_name) + "_data.json";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking download on the worker thread. Its result, a file path or an empty
                // string on failure, is posted to the main looper for the preference and UI work.
                final String path = UploadUtils.downloadFile(url, fileName, new Security(context).getParticipantHeader(), context);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty path is stored along with today's date even if the fragment
                        // has gone by now.
                        if (!path.isEmpty()) {
                            sharedPrefMemory.seDataFilePath(path);
                            sharedPrefMemory.setDataDownloadedDate(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date()));
                            sharedPrefMemory.commit();
                        }
                        // The fragment may have detached during the download; this check keeps
                        // getString, the Toast and the binding from running without a context.
                        if (binding != null && getContext() != null) {
                            binding.setProgressbar(false);
                            Toast.makeText(getContext(), path.isEmpty() ? getString(R.string.data_download_failed)
                                    : getString(R.string.data_downloaded, path), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Casts the host to DashboardControllerActivity, so this screen must live inside it; swaps in
     * the medication screen under its title.
     */
    public void addMedicationData(View view) {
        ((DashboardControllerActivity) getActivity()).selectFragment(MedicationAddFragment.newInstance(),
                getResources().getString(R.string.medications));
    }

    /**
     * Same pattern as addMedicationData, opening the profile editor instead.
     */
    public void loadProfile(View view) {
        ((DashboardControllerActivity) getActivity()).selectFragment(new MyProfileEditViewController(),
                getResources().getString(R.string.profile_txt));
    }

    /**
     * Stops the uploads and forgets the participant; the app starts again at the join screen.
     */
    public void showResetAlert(View view) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.reset_title)
                .setMessage(R.string.reset_message)
                .setPositiveButton(R.string.reset_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // stopCollecting must run before resetSharedPref because it reads the GPS
                        // and Google Fit connected flags, which the reset erases.
                        stopCollecting();
                        sharedPrefMemory.resetSharedPref();
                        passcodePrefs.edit().clear().commit();
                        // The package's launch intent with NEW_TASK and CLEAR_TASK drops the
                        // current back stack, so the app restarts at its first screen with no
                        // participant stored.
                        Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.keep, null)
                .show();
    }

    private void stopCollecting() {
        // Falls back to the application context saved in onCreateView when the fragment has
        // detached, as can happen when the opt-out reply arrives late.
        Context context = getContext() != null ? getContext() : appContext;
        new Notifications(context).disableSteps();
        // GPS and Google Fit are stopped only if they are stored as connected, while S Health is
        // simply marked disconnected.
        if (sharedPrefMemory.getGPSConnected()) {
            new GpsController(context).OffGps();
        }
        if (sharedPrefMemory.getGoogleFitConnected()) {
            DeviceListViewController.stepCounter("Stop", context);
        }
        sharedPrefMemory.setIsSHealthConnected(false);
        sharedPrefMemory.commit();
    }

    @Override
    public void getNetworkResponse(String response, int requestCode) {
        // Only the opt-out reply is handled, and its body is not read. Collection stops and the
        // opt-out with its date is recorded whether or not the screen is still shown.
        if (requestCode == REQUEST_CODE_OPT_OUT) {
            stopCollecting();
            sharedPrefMemory.setIsOptedout(true);
            sharedPrefMemory.setOptoutDate(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date()));
            sharedPrefMemory.commit();
            // UI changes happen only while the view and a context still exist.
            if (binding != null && getContext() != null) {
                binding.setProgressbar(false);
                binding.optOutgroup.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.optedout, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void getNetworkError(VolleyError error, int requestCode) {
        // Any failed request, including the opt-out, only hides the spinner and shows a toast. No
        // local state changes, so the opt-out row stays visible for another try.
        if (binding != null && getContext() != null) {
            binding.setProgressbar(false);
            Toast.makeText(getContext(), R.string.settings_network_error, Toast.LENGTH_LONG).show();
        }
    }
}
