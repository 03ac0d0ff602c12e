/*
 * Provides a form field that captures the device position, shows its address from the platform
 * Geocoder and a static map image loaded with Glide, and reports changes through an
 * OnValueChangeListener. The coordinates, views and context are static, so all instances share
 * them, and updates land in the views of whichever instance last ran getView. The constructor
 * parses the config and any saved value and checks permissions. getView inflates the layout and
 * may start a lookup. A lookup connects a Google Play services client, uses the last known fix or
 * requests updates, and asks for a settings change when GPS is off.
 */
package com.teltevia.android.researchdroid.Forms.fields;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.TextViewCompat;

import com.teltevia.android.researchdroid.Forms.Activities.JsonFormActivity;
import com.teltevia.android.researchdroid.Forms.Utils.ChangeLanguage;
import com.teltevia.android.researchdroid.Forms.Utils.ValidationStatus;
import com.teltevia.android.researchdroid.Forms.interfaces.CommonListener;
import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.Forms.interfaces.PermissionResultInterface;
import com.teltevia.android.researchdroid.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationField implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener,
            LocationListener, PermissionResultInterface {

               /**
                * Shared by all instances and overwritten by each constructor. The map loader, the
                * geocoder and the settings dialog all use it.
                */
               static Context context;
               /**
                * Current coordinates as decimal strings. They stay empty until onConnected,
                * onLocationChanged or setLocationData fills them, and getLocationData serializes
                * these.
                */
               public static String placename = "", lat = "", lon = "";
               String title;
               public static Button btLocation;
               String language;
               public static EditText mEnterlocation;
               static TextView latitude, longitude, errorView;
               private String key;
               private String type;
               private boolean show_question;
               /**
                * Coordinates read from a saved value. When both are non-empty, getView shows them
                * instead of the current lat and lon.
                */
               String savedlatitude = "", savedlongtitude = "";
               private Location mLocation;
               static int adjustedheight;
               /**
                * The progress spinners are static too, so hiding them from any instance affects
                * the latest inflated layout.
                */
               static CircularProgressView progressView, ImageProgressView;
               String placesvalue = "";
               static ImageView mMapImage;
               private LocationRequest mLocationRequest;
               private GoogleApiClient mGoogleApiClient;
               private LocationManager locationManager;
               boolean isGPSEnabled = false;
               private CommonListener listener;
               static String locationProvider;
               String location_type = "";
               OnValueChangeListener mOnValueChangeListener;
               /**
                * Static, so the last constructed instance decides the required flag for all of
                * them.
                */
               static boolean is_required;
               /**
                * Set by the constructor when permissions are already granted and no saved value
                * exists. getView then starts a lookup once its views exist.
                */
               boolean lookUpOnShow;

               /**
                * A single-entry array shared by all instances. The last constructor decides
                * whether it holds the coarse or the fine permission.
                */
               private static String[] permissions = new String[1];

               public LocationField(Context context, JSONObject jsonObject, CommonListener listener, OnValueChangeListener onValueChangeListener) {

                              language = Locale.getDefault().getLanguage();

                              this.listener = listener;
                              this.mOnValueChangeListener = onValueChangeListener;
                              try {
                                             // getBoolean and getString throw when show_question,
                                             // id or display_type is missing. The catch then skips
                                             // the rest of the block, leaving location_type empty
                                             // and is_required at its previous static value.
                                             show_question = jsonObject.getBoolean("show_question");
                                             title = ChangeLanguage.setTextLanguage(jsonObject,"title",language);
                                             key = jsonObject.getString("id");
                                             type = jsonObject.getString("display_type");

                                             location_type = jsonObject.optString("location_type");

                                             placesvalue = jsonObject.optString("value", "");
                                             is_required = jsonObject.optBoolean("is_required", false);

                                             this.listener = listener;

                              } catch (JSONException e) {
                                             e.printStackTrace();
                              }
                              // Only the exact value "coarse" selects the coarse permission and
                              // the network provider. Anything else, including an empty value,
                              // selects fine and GPS.
                              if (location_type.equals("coarse")) {
                                             permissions[0] = Manifest.permission.ACCESS_COARSE_LOCATION;
                                             locationProvider = LocationManager.NETWORK_PROVIDER;
                              } else {
                                             permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
                                             locationProvider = LocationManager.GPS_PROVIDER;
                              }

                              // The saved value is a JSON object string such as
                              // {"location_lat":"12.5","location_lng":"77.1"}, the same shape
                              // getLocationData produces. Malformed text only logs and leaves the
                              // saved coordinates empty.
                              if (!placesvalue.isEmpty()) {
                                             try {
                                                            JSONObject jsonObject1 = new JSONObject(placesvalue);
                                                            savedlatitude = jsonObject1.optString("location_lat", "");
                                                            savedlongtitude = jsonObject1.optString("location_lng", "");

                                                            Log.d("ResearchDroid", savedlatitude + savedlongtitude);

                                             } catch (JSONException e) {
                                                            e.printStackTrace();
                                             }
                              }

                              // Assigned before the permission checks and before any later call,
                              // all of which read the static context.
                              LocationField.context = context;

                              try {

                                             // Both coarse and fine permission must be granted,
                                             // whatever location_type is. A saved value suppresses
                                             // a fresh lookup. Otherwise a location is fetched
                                             // as soon as getView has built the views.
                                             if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                                            if (!placesvalue.isEmpty()) {
                                                                           try {
                                                                                          JSONObject jsonObject1 = new JSONObject(placesvalue);
                                                                                          savedlatitude = jsonObject1.optString("location_lat", "");
                                                                                          savedlongtitude = jsonObject1.optString("location_lng", "");

                                                                                          Log.d("ResearchDroid", savedlatitude + savedlongtitude);

                                                                           } catch (JSONException e) {
                                                                                          e.printStackTrace();
                                                                           }
                                                            } else {
                                                                           lookUpOnShow = true;
                                                            }
                                             } else {
                                                            // Hands the one-entry permission array, request code
                                                            // 3 and this object to JsonFormActivity.
                                                            // isPermissionGranted below starts the lookup when
                                                            // its status is true.
                                                            JsonFormActivity.verifyStoragePermissions(JsonFormActivity.getInstance(), 3, permissions, this);
                                             }
                              } catch (Exception ex) {
                                             ex.printStackTrace();
                              }
               }

               public View getView() {
                              // With a null parent the XML root's layout params are not applied
                              // until the caller adds the view to a container.
                              View view = LayoutInflater.from(context).inflate(R.layout.item_location, null);
                              RelativeLayout locationContainer = view.findViewById(R.id.location_container);
                              // Every static view reference is overwritten here, so only the
                              // latest inflated layout receives later location updates.
                              ImageProgressView = view.findViewById(R.id.progress_img);

                              mEnterlocation = view.findViewById(R.id.getlocation);
                              // Clicks on the address field go to the CommonListener rather than
                              // being handled here.
                              mEnterlocation.setOnClickListener(listener);
                              mMapImage = view.findViewById(R.id.imageview_container);

                              TextView locationLabel = view.findViewById(R.id.location_label);
                              if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                             locationLabel.setText(Html.fromHtml(title,Html.FROM_HTML_MODE_COMPACT));
                              }else {
                                             locationLabel.setText(Html.fromHtml(title));
                              }
                              TextViewCompat.setTextAppearance(locationLabel,R.style.questionLabelStyle);

                              latitude = view.findViewById(R.id.latitude);
                              longitude = view.findViewById(R.id.longitude);
                              errorView = view.findViewById(R.id.locationErrorview);
                              progressView = view.findViewById(R.id.progress_view);
                              locationContainer.setTag(R.id.key, key);
                              locationContainer.setTag(R.id.type, type);

                              btLocation = view.findViewById(R.id.currentLocation);
                              btLocation.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                            getLocationDetails();
                                             }
                              });

                              // A saved position is shown without contacting location services,
                              // and its address is geocoded again from the saved coordinates. The
                              // lat and lon statics are left unchanged here.
                              if (!savedlatitude.isEmpty() && !savedlongtitude.isEmpty()) {
                                             latitude.setText(savedlatitude);
                                             longitude.setText(savedlongtitude);

                                             showlocationonmap(savedlatitude, savedlongtitude);
                                             mEnterlocation.setText(getPlacename(String.valueOf(savedlatitude), String.valueOf(savedlongtitude)));

                              }
                              // Runs only after all views are assigned, because getLocationDetails
                              // reads latitude, longitude and progressView.
                              if (lookUpOnShow) getLocationDetails();

                              return view;

               }

               /**
                * Builds a Static Maps request with zoom 18, 640x640 at scale 2, a roadmap, a red
                * marker at "lat, lon" (%7C is the encoded "|" between the marker style and the
                * position) and the key from the staticmapkey string resource. The spinner is shown
                * first and both Glide callbacks hide it. Returning false lets Glide carry on with
                * its normal handling, which places the image into mMapImage on success.
                */
               public static void showlocationonmap(String latitude, String longitude) {
                              ImageProgressView.setVisibility(View.VISIBLE);
                              String urlString = "https://maps.googleapis.com/maps/api/staticmap?";
                              urlString += "&zoom=" + 18;
                              urlString += "&size=640x640";
                              urlString += "&maptype=roadmap";
                              urlString += "&scale=2";
                              urlString += "&markers=color:red%7C" + latitude + ", " + longitude;
                              urlString += "&key=" + context.getResources().getString(R.string.staticmapkey);
                              Glide.with(context)
                                          .load(urlString).listener(new RequestListener<Drawable>() {
                                             @Override
                                             public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                            ImageProgressView.setVisibility(View.GONE);
                                                            return false;
                                             }

                                             @Override
                                             public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                            ImageProgressView.setVisibility(View.GONE);
                                                            return false;
                                             }
                              }).into(mMapImage);
               }

               /**
                * Asks the Geocoder synchronously for at most one result and returns its first
                * address line. Any exception gives an empty string, for example a non-numeric
                * argument (Double.valueOf("") throws), an empty result list, or a geocoder I/O
                * failure.
                */
               public String getPlacename(String latitude, String longitude) {
                              Geocoder geocoder;
                              List<Address> addresses;
                              geocoder = new Geocoder(context, Locale.getDefault());
                              try {
                                             addresses = geocoder.getFromLocation(Double.valueOf(latitude), Double.valueOf(longitude), 1);
                                             String address = addresses.get(0).getAddressLine(0);
                                             String city = addresses.get(0).getAddressLine(1);
                                             String country = addresses.get(0).getAddressLine(2);

                                             return address;

                              } catch (Exception ex) {
                                             ex.printStackTrace();

                              }
                              return "";
               }

               /**
                * Builds the client on the first call and reuses it afterwards. Until it has
                * connected, the lookup continues in onConnected.
                */
               private void getLocationDetails() {
                              if (mGoogleApiClient == null) mGoogleApiClient = new GoogleApiClient.Builder(context)
                                          .addConnectionCallbacks(this)
                                          .addOnConnectionFailedListener(this)
                                          .addApi(LocationServices.API)
                                          .build();
                              // startLocationUpdates reads this manager, so it has to be set
                              // before the connected branch calls it.
                              locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                              if (mGoogleApiClient.isConnected()) {

                                             startLocationUpdates();

                              } else {
                                             // connect is asynchronous, and onConnected continues
                                             // the lookup once the client is ready.
                                             mGoogleApiClient.connect();

                              }
                              // validateLocation passes unless both texts are exactly "0", so even
                              // empty TextViews pass. The branch then shows whatever lat and lon
                              // currently hold.
                              if (validateLocation(latitude.getText().toString(), longitude.getText().toString())) {
                                             mEnterlocation.setText(getPlacename(String.valueOf(lat), String.valueOf(lon)));
                                             showlocationonmap(lat, lon);
                                             progressView.setVisibility(View.GONE);

                                             mOnValueChangeListener.OnChange(true);
                              }

                              // Also runs after the branch, so the spinner ends up visible until
                              // setLatLon or the settings-dialog path hides it.
                              progressView.setVisibility(View.VISIBLE);
               }

               private static boolean validateLocation(String latitude, String longitude) {
                              // False only when both values equal "0": ("0","0") gives false,
                              // while ("0","12.5") and ("","") give true.
                              return !latitude.equals("0") || !longitude.equals("0");
               }

               public static ValidationStatus validate(String latitude, String longitude) {
                              Log.i("ResearchDroid", "Location validation is being called");
                              if (!validateLocation(latitude, longitude)) {
                                             // A failure carries an empty message and a success
                                             // passes null.
                                             return new ValidationStatus(false, "");
                              }
                              return new ValidationStatus(true, null);
               }

               /**
                * Updates only the displayed coordinates and hides the spinner. The lat and lon
                * statics, which getLocationData reads, have to be set by the caller beforehand.
                */
               public static void setLatLon(String latitude, String longitude) {


                              LocationField.latitude.setText(latitude);
                              LocationField.longitude.setText(longitude);
                              progressView.setVisibility(View.GONE);

               }

               /**
                * Returns the shared array itself, so it reflects the permission chosen by the last
                * constructed instance.
                */
               public static String[] getLocationPermissions() {
                              return permissions;
               }

               /**
                * Fine or coarse permission is required before reading the location. The last known fix is
                * used when available.
                */
               @Override
               public void onConnected(@Nullable Bundle bundle) {

                              // Returns early only when neither permission is granted, so either
                              // one is enough to continue.
                              if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                             return;
                              }
                              // getLastLocation returns null when no fix is cached, for example
                              // right after a provider has been switched on.
                              mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);


                              // Without a cached fix, updates are requested and the views
                              // meanwhile show the previous lat and lon, which are empty before
                              // any fix. setLatLon is not called on this path, so the spinner
                              // stays visible.
                              if (mLocation == null) {
                                             startLocationUpdates();

                                             mEnterlocation.setText(getPlacename(String.valueOf(lat), String.valueOf(lon)));
                                             showlocationonmap(lat, lon);
                                             mOnValueChangeListener.OnChange(true);
                              }
                              if (mLocation != null) {
                                             lat = String.valueOf(mLocation.getLatitude());
                                             lon = String.valueOf(mLocation.getLongitude());

                                             mEnterlocation.setText(getPlacename(String.valueOf(lat), String.valueOf(lon)));
                                             showlocationonmap(lat, lon);
                                             // Runs after the statics are assigned, so the
                                             // TextViews match what getLocationData will report.
                                             setLatLon(lat, lon);
                                             mOnValueChangeListener.OnChange(true);

                              }


               }

               @Override
               public void onConnectionSuspended(int i) {

               }

               /**
                * Handles a fix from requestLocationUpdates. The toast joins latitude and longitude
                * with no separator, e.g. "Location:12.577.1".
                */
               @Override
               public void onLocationChanged(Location location) {
                              Toast.makeText(context, "Location:" + location.getLatitude() + location.getLongitude(), Toast.LENGTH_SHORT).show();
                              lat = String.valueOf(location.getLatitude());
                              lon = String.valueOf(location.getLongitude());

                              //Show the address and location in a TextView
                              mEnterlocation.setText(getPlacename(String.valueOf(lat), String.valueOf(lon)));
                              showlocationonmap(lat, lon);
                              setLatLon(lat, lon);

                              // Updates are removed right after the fix is stored, so each lookup
                              // yields a single position.
                              LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                              mOnValueChangeListener.OnChange(true);
               }

               @Override
               public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

               }

               /**
                * Needs locationManager from getLocationDetails and a connected client. It tests
                * the GPS provider whatever location_type chose. With GPS on it requests
                * high-accuracy updates every second, which onLocationChanged stops after the first
                * fix; with GPS off it only starts the settings check.
                */
               protected void startLocationUpdates() {
                              isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                              if (isGPSEnabled) {
                                             mLocationRequest = LocationRequest.create()
                                                         .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                                                         .setInterval(1000)         // 1 second, in milliseconds
                                                         .setFastestInterval(1000); // 1 second, in milliseconds

                                             // Without fine or coarse permission nothing is
                                             // requested and the spinner stays as it was.
                                             if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                            return;
                                             }
                                             LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                                             Log.d("reque", "--->>>>");
                              } else {

                                             getGpsEnabled();
                              }
               }

               private void getGpsEnabled() {
                              // Uses its own client for the settings check, which the callback
                              // disconnects as soon as the result arrives.
                              final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                                          .addApi(LocationServices.API)
                                          .build();
                              googleApiClient.connect();
                              final LocationRequest locationRequest = LocationRequest.create();
                              locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                              // The 10 s interval and 5 s fastest interval only describe the need
                              // being checked. No updates are requested with this request.
                              locationRequest.setInterval(10000);
                              locationRequest.setFastestInterval(5000);

                              LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

                              // setAlwaysShow(true) marks location as required, which changes how
                              // the resolution dialog is worded.
                              builder.setAlwaysShow(true);

                              PendingResult<LocationSettingsResult> result_updatedLocation = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
                              result_updatedLocation.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                                             @Override
                                             public void onResult(LocationSettingsResult result) {
                                                            googleApiClient.disconnect();
                                                            final Status status = result.getStatus();
                                                            switch (status.getStatusCode()) {
                                                                           // SUCCESS only logs, and no location updates start
                                                                           // from this path.
                                                                           case LocationSettingsStatusCodes.SUCCESS:
                                                                                          // All location settings are satisfied.
                                                                                          Log.i("In Location Field", "All location settings are satisfied.");
                                                                                          break;
                                                                           case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                                                                          // Location settings are not satisfied. But could be fixed by showing the user
                                                                                          // a dialog.
                                                                                          progressView.setVisibility(View.GONE);
                                                                                          Log.i("In Location Field", "Location settings are not satisfied. Show the user " +
                                                                                                      "a dialog to upgrade location settings ");
                                                                                          // The static context has to be an Activity for this
                                                                                          // cast. Request code 0 tags the dialog's result for
                                                                                          // that Activity.
                                                                                          try {
                                                                                                         // Show the dialog by calling startResolutionForResult().
                                                                                                         status.startResolutionForResult((Activity) LocationField.context, 0);
                                                                                          } catch (IntentSender.SendIntentException e) {
                                                                                                         Log.i("In Location Field", "PendingIntent unable to execute request.");
                                                                                          }
                                                                                          break;
                                                                           case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                                                                          // Location settings are inadequate, and cannot be fixed here. Dialog not created.
                                                                                          Log.i("In Location Field", "Location settings are inadequate, and cannot be " +
                                                                                                      "fixed here. Dialog not created.");
                                                                                          break;
                                                            }
                                             }
                              });

               }


               /**
                * Serializes the shared lat and lon as strings under location_lat and location_lng,
                * the same keys the constructor reads back from a saved value. Before any fix both
                * are empty strings.
                */
               public static String getLocationData() {
                              JSONObject locationdata = new JSONObject();
                              try {
                                             locationdata.put("location_lat", String.valueOf(lat));
                                             locationdata.put("location_lng", String.valueOf(lon));


                              } catch (JSONException e) {
                                             e.printStackTrace();
                              }
                              Log.i("ResearchDroid", "Location data is: " + locationdata);
                              return String.valueOf(locationdata);
               }

               /**
                * Sets only the shared values. No view is refreshed here.
                */
               public static void setLocationData(String addressstring, String latitude, String longitude) {

                              LocationField.lat = latitude;
                              LocationField.lon = longitude;
                              LocationField.placename = addressstring;


               }

               @Override
               public void isPermissionGranted(int requestCode, boolean status) {
                              if (status) {
                                             getLocationDetails();
                              }
               }
}
