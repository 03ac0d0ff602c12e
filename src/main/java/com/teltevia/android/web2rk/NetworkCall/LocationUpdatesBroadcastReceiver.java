/*
 * Handles location broadcasts. It saves each batch of locations through LocationResultClass and
 * decides whether to upload the newest saved position. The first upload goes out at once, while
 * the GPS-called preference is unset. After that, an upload needs both the refresh interval to
 * have passed since the stored start time and the new fix to lie farther than the configured
 * distance filter from the last uploaded position. sendDataToServer stores the uploaded point as
 * the new previous position and posts it with request code 11. getNetworkResponse sets the
 * GPS-called flag when that request succeeds. The static sharedPrefMemory is assigned in onReceive
 * and reused by the other methods, so onReceive must run first.
 */
package com.teltevia.android.web2rk.NetworkCall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.android.volley.VolleyError;
import com.teltevia.android.web2rk.utils.SharedPrefMemory;
import com.google.android.gms.location.LocationResult;

import java.sql.Timestamp;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver implements NetworkInterface {

    /**
     * Static and replaced on every onReceive; sendDataToServer and getNetworkResponse read this
     * same instance rather than creating their own.
     */
    static SharedPrefMemory sharedPrefMemory;
    boolean firstGPSCall;
    String prevLat, latitude, prevLon, longtitude;
    public static final String ACTION_PROCESS_UPDATES =
            "com.google.android.gms.location.sample.backgroundlocationupdates.action" +
                    ".PROCESS_UPDATES";
    private static final String TAG = "LUBroadcastReceiver";
    /**
     * Both are epoch milliseconds: startTime is the time of the last accepted upload, read from
     * preferences, and endTime is when this broadcast arrived.
     */
    long startTime=0, endTime=0;
    /**
     * Threshold in metres, filled by getDisFilter just before the comparison in onReceive.
     */
    double distFilter;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        } else {
            Log.i("Web2rk", "In on Recieve");
            sharedPrefMemory = new SharedPrefMemory(context, 4, true);
            startTime = sharedPrefMemory.getStartGPSTime();
            endTime = System.currentTimeMillis();
            if (ACTION_PROCESS_UPDATES.equals(intent.getAction())) {
                LocationResult result = LocationResult.extractResult(intent);

                if (result != null) {
                    Log.i("Web2rk", "Location updates match");
                    List<Location> locations = result.getLocations();
                    LocationResultClass locationResults = new LocationResultClass(context, locations);
                    locationResults.saveResults();

                    try {
                        if(!sharedPrefMemory.isGPSCalled()){
                            // First upload path: no interval or distance check, and the
                            // notification follows the send.
                            sendDataToServer(LocationResultClass.getSavedLocationResult(context), context);
                            locationResults.showNotification();
                        }
                        else{
                            prevLat = sharedPrefMemory.getPrevLat();
                            prevLon = sharedPrefMemory.getPrevLon();

                                    // Only the last location in the batch survives this loop, so
                                    // the distance check uses the newest fix.
                                    for (Location location : locations) {
                                        latitude = String.valueOf(location.getLatitude());
                                        longtitude = String.valueOf(location.getLongitude());
                                    }
                            // Metres between the last uploaded point and the newest fix.
                            double distance = getDistance(prevLat,prevLon,latitude,longtitude);
                            getDisFilter();
                            // Both conditions must hold. Example: a refresh interval of "60" gives
                            // 60000 ms; with 75000 ms elapsed and 15 m moved against a 10 m
                            // filter, it uploads, but at 8 m it is skipped. Long.valueOf throws
                            // NumberFormatException on a non-numeric interval.
                            if (endTime - startTime >= (Long.valueOf(sharedPrefMemory.getRefreshInterval()) * 1000) && distance > distFilter) {
                                // The start time resets only on an accepted upload, so the
                                // interval is measured from the last upload and not from the last
                                // broadcast.
                                sharedPrefMemory.setStartGPSTime(endTime);
                                sharedPrefMemory.commit();
                                locationResults.showNotification();
                                sendDataToServer(LocationResultClass.getSavedLocationResult(context), context);
                            }
                            else{
                                Log.i("Web2rk", "Can't update requirements haven't matched");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.i(TAG, LocationResultClass.getSavedLocationResult(context));
                }
            } else {
                Log.i("Web2rk", "No updates ");
            }
        }

    }

    /**
     * Expects the saved text to hold "lat,lon)\n" after its last "(". For example,
     * "...(12.5,77.6)\n" yields lat "12.5" and lon "77.6". Text with no "(" may throw
     * ArrayIndexOutOfBoundsException.
     */
    public void sendDataToServer(String location, Context context) throws JSONException {

        SharedPrefMemory sharedPref = new SharedPrefMemory(context, 4, true);
        String[] data = location.split("\\(");
        // Takes the text after the last "(" and splits it on commas; loc[0] is the latitude and
        // loc[1] still carries ")\n" until the next line strips it.
        String[] loc = data[data.length - 1].split(",");
        String lat = loc[0];
        String lon = loc[1].replace(")\n", "").trim();
        // The previous position is written before the request is sent, so it changes even if the
        // upload later fails.
        sharedPrefMemory.setPrevLat(lat);
        sharedPrefMemory.setPrevLon(lon);
        sharedPrefMemory.commit();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("participant_id", sharedPref.getPaticipantId());
        JSONArray jsonArray = new JSONArray();

        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("question_survey", 1);
        jsonObject1.put("created_on", new Timestamp(System.currentTimeMillis()));
        jsonObject1.put("location_lat", lat);
        jsonObject1.put("location_lng", lon);
        jsonArray.put(jsonObject1);
        jsonObject.put("observations", jsonArray);
        Log.i("Web2rk", "Server Service sending the location data to server..\n" + jsonObject);

        // Posts to surveys/1/observations/. The method argument 1 is the same value as
        // Request.Method.POST, which the other callers pass.
        String url = new URLS(context).getAppBakeryBaseUrl() + "/" + "surveys/" + "1" + "/observations/";
        new APIRequests(context, this).callServer(url, 1, String.valueOf(jsonObject), new Security(context).getParticipantHeader(), 11);
    }

    @Override
    public void getNetworkResponse(String response, int requestCode) {

        // Only code 11 matters. Setting the flag switches later broadcasts onto the
        // interval-and-distance path.
        if (requestCode == 11) {
            if(!sharedPrefMemory.isGPSCalled())
                sharedPrefMemory.setGPSCalled(true);
            sharedPrefMemory.commit();
            Log.i("Web2rk", "Location update successful: " + response);
        }
    }

    @Override
    public void getNetworkError(VolleyError error, int requestCode) {
        // The GPS-called flag is left unchanged, so before a first success the next broadcast
        // again uploads immediately.
        Log.i("Web2rk", "Error" + requestCode);
    }

    /**
     * Returns metres via Location.distanceTo. Double.parseDouble throws NullPointerException on a
     * null string and NumberFormatException on non-numeric text.
     */
    public double getDistance(String lat1, String long1, String lat2, String long2){
        Location loc1 = new Location("locationA");
        loc1.setLatitude(Double.parseDouble(lat1));
        loc1.setLongitude(Double.parseDouble(long1));
        Location loc2 = new Location("locationB");
        loc2.setLatitude(Double.parseDouble(lat2));
        loc2.setLongitude(Double.parseDouble(long2));
        double dis = loc1.distanceTo(loc2);

        return dis;
    }

    /**
     * Maps the stored preference to metres: ten metres, a hundred metres, about one mile (1609) or
     * two miles (3218). Unknown values fall back to 10, and a null preference makes the switch
     * throw NullPointerException.
     */
    private void getDisFilter(){
        String disFilter = sharedPrefMemory.getDistanceFilter();
        switch (disFilter){

            case "nearest_ten_meters":
                distFilter = 10;
                break;
            case "hunderedMeters":
                distFilter = 100;
                break;
            case "mile":
                distFilter = 1609;
                break;
            case "twoMiles":
                distFilter = 3218;
                break;
            default:
                distFilter = 10;
        }

    }
}
