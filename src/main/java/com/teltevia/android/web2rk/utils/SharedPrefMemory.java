/*
 * Keeps app state in one Android SharedPreferences file named "web2rk", exposing each value as a
 * typed getter and setter pair bound to one fixed key. It covers study, participant, survey, sync,
 * location, overlay and step-count data. Each getter reads straight from the file and falls back
 * to a hard-coded default. Each setter only stages its value on one shared Editor. Staged values
 * reach the file, and become visible to getters, only after apply() or commit() runs on the same
 * instance, so the usual order is: construct with isEditable true, call setters, then apply() or
 * commit() once.
 */
package com.teltevia.android.web2rk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds no cached values of its own; every getter goes to the preferences object, so instances
 * opened on the same context share the same stored data once edits are written.
 */
public class SharedPrefMemory {

    /**
     * Reader used by all getters. It only reflects applied or committed values, never edits still
     * pending on the editor. Reading a key with a getter of a different type than the one it was
     * written with throws ClassCastException.
     */
    SharedPreferences sharedPreferences;
    /**
     * One editor shared by every setter, so staged changes pile up until apply(), commit() or
     * resetSharedPref() writes them; it stays null on an instance built with isEditable false.
     */
    SharedPreferences.Editor editor;

    /**
     * mode is passed to getSharedPreferences unchanged. Pass isEditable true whenever a setter,
     * apply(), commit() or resetSharedPref() will be used, since each dereferences editor and
     * throws NullPointerException on a read-only instance.
     */
    public SharedPrefMemory(Context context, int mode, boolean isEditable) {
        sharedPreferences = context.getSharedPreferences("web2rk",mode);
        if(isEditable){
            editor = sharedPreferences.edit();
        }
    }

    /**
     * Returns 1 when no checkpoint is stored, so a fresh install reads as the first step rather
     * than 0; the boxed Integer is never null.
     */
    public Integer getFlowCheckpoint(){
        return sharedPreferences.getInt("FlowCheckpoint",1);
    }

    /**
     * Only staged; getFlowCheckpoint keeps returning the old value until apply() or commit() runs.
     */
    public void setFlowCheckpoint(int i){
         editor.putInt("FlowCheckpoint",i);
    }

    public void saveSurveyId(int id){
        editor.putInt("SurveyId",id);
    }

    /**
     * Also defaults to 1, so an unset survey id and a stored id of 1 read the same.
     */
    public Integer getSurveyId(){
        return sharedPreferences.getInt("SurveyId",1);
    }


    /**
     * Name getters default to the empty string, so a stored blank name and a missing one look
     * alike.
     */
    public String getFirstName() {
        return sharedPreferences.getString("FirstName","");
    }

    public void setFirstName(String firstName) {
         editor.putString("FirstName", firstName);
    }

    public String getLastName(){
        return sharedPreferences.getString("LastName","");
    }

    public void setLastName(String lastName){
         editor.putString("LastName",lastName);
    }

    /**
     * Unlike most string getters here, this one defaults to null, so a missing signature can be
     * detected with a null check.
     */
    public String getSignature(){
        return sharedPreferences.getString("Signature",null);
    }

    /**
     * Per the Android API, passing null removes the key, after which getSignature returns null
     * again.
     */
    public void setSignature(String base64Signature){
         editor.putString("Signature",base64Signature);
    }

    public String getEmail(){
        return sharedPreferences.getString("Email","");
    }

    public void setEmail(String email){
        editor.putString("Email",email);
    }

    /**
     * The key is spelled "PaticipantId"; renaming it would leave values already stored under the
     * old key unread.
     */
    public String getPaticipantId(){
        return sharedPreferences.getString("PaticipantId","");
    }

    public void setPaticipantId(String p_id){
         editor.putString("PaticipantId",p_id);
    }

    public String getUuid(){
        return sharedPreferences.getString("uuid","");
    }

    public void setUuid(String uId){
         editor.putString("uuid",uId);
    }

    /**
     * Both opt-out methods use the key "IsOptedOut" with a capital O; a missing value reads as
     * false.
     */
    public boolean getIsOptedout(){
        return sharedPreferences.getBoolean("IsOptedOut",false);
    }

    public void setIsOptedout(boolean isOptedout){
         editor.putBoolean("IsOptedOut",isOptedout);
    }

    /**
     * Reads and writes the key "IsSurveyCompleted", so this end-of-study flag shares its value
     * with any code using that key.
     */
    public boolean getIsEndOfStudy(){
        return sharedPreferences.getBoolean("IsSurveyCompleted",false);
    }

    public void setIsEndOfStudy(boolean isSurveyCompleted){
         editor.putBoolean("IsSurveyCompleted",isSurveyCompleted);
    }

    public String getOptoutDate(){
        return sharedPreferences.getString("OptedOutDate","");
    }

    public void setOptoutDate(String date){
           editor.putString("OptedOutDate",date);
    }

    public String getEndOfStudyDate(){
        return sharedPreferences.getString("EndOfStudyDate","");
    }

    public void setEndOfStudyDate(String date){
          editor.putString("EndOfStudyDate",date);
    }

    /**
     * Stored under the plain key "Date" and defaults to empty when unset.
     */
    public String getStartDate(){
        return sharedPreferences.getString("Date","");
    }

    public void setStartDate(String date){
          editor.putString("Date",date);

    }

    /**
     * Stored under key "Time" as a long defaulting to 0, which cannot be told apart from a stored
     * zero.
     */
    public long getStartTime(){
        return sharedPreferences.getLong("Time",0l);
    }

    public void setStartTime(long time){
          editor.putLong("Time",time);

    }

    /**
     * Both token getters default to the empty string when nothing has been stored.
     */
    public String getStudyToken(){
        return sharedPreferences.getString("HTTP_X_STUDY_TOKEN","");
    }

    public void setStudyToken(String token){
        editor.putString("HTTP_X_STUDY_TOKEN",token);

    }

    public String getParticipantToken(){
        return sharedPreferences.getString("HTTP_X_PARTICIPANT_TOKEN","");
    }

    public void setParticipantToken(String token){
        editor.putString("HTTP_X_PARTICIPANT_TOKEN",token);

    }

    /**
     * Returns a boxed Boolean that is never null, because getBoolean supplies false when the key
     * is absent.
     */
    public Boolean getNotification(){
        return sharedPreferences.getBoolean("ISNotification", false);
    }
    /**
     * A null argument throws NullPointerException, because putBoolean takes a primitive and the
     * Boolean is unboxed.
     */
    public void setNotification(Boolean notification){
        editor.putBoolean("ISNotification",notification);
    }

    /**
     * Defaults to "ANDROID", so a source value is returned even before setSource has been applied.
     */
    public String getSource(){
        return sharedPreferences.getString("source", "ANDROID");
    }

    public void setSource(String source){
        editor.putString("source",source);
    }

    /**
     * Defaults to the four-character string "null", not a null reference, so a null check never
     * sees a missing device.
     */
    public String getDevice(){
        return sharedPreferences.getString("device","null");
    }

    public void setDevice(String device){
        editor.putString("device",device);
    }

    /**
     * Returns null when unset, unlike most string getters in this class.
     */
    public String get_date_index(){
        return sharedPreferences.getString("date_index",null);
    }

    public void setdate_index(String date_index){
        editor.putString("date_index",date_index);
    }

    /**
     * The stored key is "setStepsLastSyncTime", set prefix included; both methods must keep using
     * that exact key.
     */
    public String getStepsLastSyncTime(){
        return sharedPreferences.getString("setStepsLastSyncTime","");
    }

    public void setStepsLastSyncTime(String setStepsLastSyncTime){
        editor.putString("setStepsLastSyncTime",setStepsLastSyncTime);
    }

    public String getStepsLastSyncTimeSHealth(){
        return sharedPreferences.getString("StepsLastSyncTimeSHealth","");
    }

    public void setStepsLastSyncTimeSHealth(String method){
        editor.putString("StepsLastSyncTimeSHealth",method);
    }

    public boolean is_subscribed(){
        return sharedPreferences.getBoolean("is_subscribed",false);
    }

    public void setIs_subscribed(boolean is_subscribed){
        editor.putBoolean("is_subscribed",is_subscribed);
    }

    public boolean getIsAlarmSet(){
        return sharedPreferences.getBoolean("IsAlarmSet",false);
    }

    public void setIsAlarmSet(boolean isAlarmSet){
        editor.putBoolean("IsAlarmSet",isAlarmSet);
    }

    public boolean getIsGpsAlarmSet(){
        return sharedPreferences.getBoolean("IsGpsAlarmSet",false);
    }

    public void setIsGpsAlarmSet(boolean isAlarmSet){
        editor.putBoolean("IsGpsAlarmSet",isAlarmSet);
    }

    public boolean getGoogleFitConnected() {
        return sharedPreferences.getBoolean("IsGoogleFitConnected",false);
    }

    public void setGoogleFitConnected(boolean isConnected){
        editor.putBoolean("IsGoogleFitConnected",isConnected);
    }

    public boolean getIsSHealthConnected() {
        return sharedPreferences.getBoolean("IsSHealthConnected",false);
    }

    public void setIsSHealthConnected(boolean isConnected){
        editor.putBoolean("IsSHealthConnected",isConnected);
    }

    public boolean getIsDashboardLaunched() {
        return sharedPreferences.getBoolean("IsDashboardLaunched",false);
    }

    public void setIsDashboardLaunched(boolean isLaunched){
        editor.putBoolean("IsDashboardLaunched",isLaunched);
    }

    public boolean getIsConnectCalled() {
        return sharedPreferences.getBoolean("IsConnectCalled",false);
    }

    public void setIsConnectCalled(boolean isLaunched){
        editor.putBoolean("IsConnectCalled",isLaunched);
    }

    public String getGetHealthId() {
        return sharedPreferences.getString("GetHealthId","");
    }

    public void setGetHealthId(String ghId){
        editor.putString("GetHealthId",ghId);
    }

    /**
     * Defaults to a fixed placeholder string rather than empty, so an unset token is non-empty and
     * absence can only be detected by comparing against that text.
     */
    public String getGHUserAccessToken() {
        return sharedPreferences.getString("GetHealthUserToken","YOUR_GETHEALTH_USER_TOKEN");
    }

    public void setGHUserAccessToken(String ghToken){
        editor.putString("GetHealthUserToken",ghToken);
    }

    /**
     * Returns null when the key is missing. The result of getStringSet is cast to HashSet, and per
     * the Android API the returned set must not be modified, so copy it before changing it.
     */
    public HashSet<String> getArmIds() {
        return (HashSet<String>) sharedPreferences.getStringSet("SubscribedArmIds",null);
    }

    /**
     * An empty set is stored and reads back as empty, not null; per the Android API passing null
     * removes the key, and getArmIds then returns null.
     */
    public void setArmIds(HashSet<String> ids){
        editor.putStringSet("SubscribedArmIds",ids);
    }

    public boolean getHasArmCalled() {
        return sharedPreferences.getBoolean("ArmCalled",false);
    }

    public void setHasArmCalled(boolean isCalled){
        editor.putBoolean("ArmCalled",isCalled);
    }

    public String getPdfFilePath() {
        return sharedPreferences.getString("PdfFilePath","");
    }

    public void setPdfFilePath(String filePath){
        editor.putString("PdfFilePath",filePath);
    }

    /**
     * Returns null when unset; the URLs are kept as one string value.
     */
    public String getConnectedUrls() {
        return sharedPreferences.getString("ConnectedUrls",null);
    }

    public void setConnectedUrls(String urls){
        editor.putString("ConnectedUrls",urls);
    }

    /**
     * The key is spelled "Connecteddevices" with a lowercase d, and the getter below must match it
     * exactly.
     */
    public void setIsConnectedDevices(boolean isConnectedDevices){
        editor.putBoolean("Connecteddevices",isConnectedDevices);
    }

    public boolean getIsConnectedDevices(){
        return sharedPreferences.getBoolean("Connecteddevices",false);
    }

    public boolean getIsPdfUploaded() {
        return sharedPreferences.getBoolean("IsPdfUploaded",false);
    }

    public void setIsPdfUploaded(boolean isUploaded){
        editor.putBoolean("IsPdfUploaded",isUploaded);
    }

    public boolean getIsPdfCreated() {
        return sharedPreferences.getBoolean("IsPdfCreated",false);
    }

    public void setIsPdfCreated(boolean isCreated){
        editor.putBoolean("IsPdfCreated",isCreated);
    }

    /**
     * Defaults to true, so the button reads as checked until false is explicitly stored and
     * applied.
     */
    public boolean getIsNotificationButtonChecked() {
        return sharedPreferences.getBoolean("IsNotificationButtonChecked",true);
    }

    public void setIsNotificationButtonChecked(boolean isUploaded){
        editor.putBoolean("IsNotificationButtonChecked",isUploaded);
    }

    /**
     * Returns null if never set, otherwise the set written by setCompletedSurveys; per the Android
     * API the returned set must not be modified.
     */
    public Set<String> getCompletedSurveys() {
        return sharedPreferences.getStringSet("CompletedSurveys",null);
    }

    /**
     * Copies the list into a new HashSet, because preferences store sets, not lists. Duplicates
     * collapse and order is lost: ["3","5","3"] reads back as the two-element set {"3","5"}. A
     * null list makes addAll throw NullPointerException.
     */
    public void setCompletedSurveys(ArrayList<String> list){
        Set<String> notificationsUpdated= new HashSet<String>();
        notificationsUpdated.addAll(list);
        editor.putStringSet("CompletedSurveys",notificationsUpdated);
    }


    /**
     * Defaults to the fixed text "01-01-1970" rather than empty, so this getter never returns a
     * blank value when the key is missing.
     */
    public String getCompletedDate() {
        return sharedPreferences. getString("CompletedDate","01-01-1970");
    }

    public void setCompletedDate(String date){
        editor.putString("CompletedDate",date);
    }
    public boolean getGPSConnected() {
        return sharedPreferences. getBoolean("GPSConnected",false);
    }

    public void setGPSConnected(boolean connected){
        editor.putBoolean("GPSConnected",connected);
    }

    public boolean getIsAlreadyRegistered() {
        return sharedPreferences.getBoolean("IsAlreadyRegistered",false);
    }

    public void setIsAlreadyRegistered(boolean isAlreadyRegistered){
        editor.putBoolean("IsAlreadyRegistered",isAlreadyRegistered);
    }

    /**
     * Removes every key in the "web2rk" file, not only those named here, and writes synchronously.
     * Per the Android API the clear is applied before other edits staged on this editor, so values
     * set before this call are still written.
     */
    public void resetSharedPref(){
         editor.clear().commit();
    }

    /**
     * Writes all staged edits to memory at once and to disk in the background, without reporting
     * success; getters see the new values as soon as it returns.
     */
    public void apply(){
        editor.apply();
    }

    /**
     * Blocks until the staged edits are written to disk; the editor's boolean result is not passed
     * back to the caller.
     */
    public void commit(){
        editor.commit();
    }

    /**
     * Stored under key "ArmList", which the method names do not mention; defaults to false.
     */
    public boolean getIsSurveyOrTasks() {
        return sharedPreferences.getBoolean("ArmList",false);
    }

    public void setIsSurveyOrTasks(boolean isVisible){
        editor.putBoolean("ArmList",isVisible);
    }

    public boolean getHasPasscode() {
        return sharedPreferences.getBoolean("hasStudyPasscode",false);
    }

    public void setHasPasscode(boolean hasPasscode){
        editor.putBoolean("hasStudyPasscode",hasPasscode);
    }

    public boolean getHasPrescreen() {
        return sharedPreferences.getBoolean("hasPrescreen",false);
    }

    public void setHasPrescreen(boolean hasPrescreen){
        editor.putBoolean("hasPrescreen",hasPrescreen);
    }
    



    /**
     * Location settings are strings with defaults "mile", "medium" and "600", so numeric values
     * such as the refresh interval have to be parsed by the caller.
     */
    public String getDistanceFilter() {
        return sharedPreferences.getString("distanceFilter","mile");
    }

    public void setDistanceFilter(String distanceFilter){
        editor.putString("distanceFilter",distanceFilter);
    }

    public String getDesiredAccuracy() {
        return sharedPreferences.getString("desiredAccuracy","medium");
    }

    public void setDesiredAccuracy(String desiredAccuracy){
        editor.putString("desiredAccuracy",desiredAccuracy);
    }

    public String getRefreshInterval() {
        return sharedPreferences.getString("refreshInterval","600");
    }

    public void setRefreshInterval(String refreshInterval){
        editor.putString("refreshInterval",refreshInterval);
    }

    /**
     * Uses the key "filledSurveys" although the methods speak of unfilled ones; returns null when
     * nothing is stored.
     */
    public String getUnFilledSurveys() {
        return sharedPreferences.getString("filledSurveys",null);
    }

    public void setUnFilledSurveys(String id){
        editor.putString("filledSurveys",id);
    }

    /**
     * Stored under "survey_shown" and defaults to 0 when absent.
     */
    public int getSurveyNo() {
        return sharedPreferences.getInt("survey_shown",0);
    }

    public void setSurveyNo(int id){
        editor.putInt("survey_shown",id);
    }

    public boolean getIsProfileSurveyLoaded() {
        return sharedPreferences.getBoolean("IsProfileSurveyLoaded",false);
    }

    /**
     * Despite the is-prefix this is a setter: it stages the flag that getIsProfileSurveyLoaded
     * reads.
     */
    public void isProfileSurveyLoaded(boolean id){
        editor.putBoolean("IsProfileSurveyLoaded",id);
    }

    public void setIsAnonymousUserCreated(boolean id){
        editor.putBoolean("IsAnonymousUserCreated",id);
    }

    public boolean getIsAnonymousUserCreated() {
        return sharedPreferences.getBoolean("IsAnonymousUserCreated",false);
    }

    /**
     * Key "SetGPSStartTime" defaults to 0, the same as an explicitly stored zero.
     */
    public long getStartGPSTime() {
        return sharedPreferences.getLong("SetGPSStartTime",0l);
    }

    public void setStartGPSTime(long startTime){
        editor.putLong("SetGPSStartTime",startTime);
    }

    public boolean isGPSCalled() {
        return sharedPreferences.getBoolean("IsGPSCalled",false);
    }

    public void setGPSCalled(boolean isCalled){
        editor.putBoolean("IsGPSCalled",isCalled);
    }
    public boolean isDatabaseCreated() {
        return sharedPreferences.getBoolean("DatabaseCreated",false);
    }

    public void setDatabaseCreated(boolean isCreated){
        editor.putBoolean("DatabaseCreated",isCreated);
    }

    public boolean isRefreshPage() {
        return sharedPreferences.getBoolean("RefreshPage",false);
    }

    public void setRefreshPage(boolean isRefreshPage){
        editor.putBoolean("RefreshPage",isRefreshPage);
    }

    /**
     * Defaults to "researchkit_app" when no app type has been stored.
     */
    public String getAppType() {
        return sharedPreferences.getString("AppType","researchkit_app");
    }

    public void setAppType(String appType){
        editor.putString("AppType",appType);
    }


    public String getVisitObject() {
        return sharedPreferences.getString("VisitObject","");
}

    public void setVisitObject(String visitObject){
        editor.putString("VisitObject",visitObject);
    }

    /**
     * The integer id getters default to 0, so a stored 0 and a missing id cannot be told apart.
     */
    public int getIConnectParticipantId() {
        return sharedPreferences.getInt("IConnectParticipantId",0);
    }

    public void setIConnectParticipantId(int participantId){
        editor.putInt("IConnectParticipantId",participantId);
    }

    public int getIConnectInvestigatorId() {
        return sharedPreferences.getInt("IConnectInvestigatorId",0);
    }

    public void setIConnectInvestigatorId(int investigatorId){
        editor.putInt("IConnectInvestigatorId",investigatorId);
    }

    public int getIConnectTrialId() {
        return sharedPreferences.getInt("IConnectTrialId",0);
    }

    /**
     * Stores the int argument under "IConnectTrialId", whatever the parameter name says;
     * getIConnectTrialId reads it back.
     */
    public void setIConnectTrialId(int authToken){
        editor.putInt("IConnectTrialId",authToken);
    }

    public String getIConnectAuthToken() {
        return sharedPreferences.getString("IConnectAuthToken","");
    }

    public void setIConnectAuthToken(String authToken){
        editor.putString("IConnectAuthToken",authToken);
    }

    public String getInvestigatorName() {
        return sharedPreferences.getString("InvestigatorName","");
    }

    public void setInvestigatorName(String investigatorName){
        editor.putString("InvestigatorName",investigatorName);
    }

    public String getInvestigatorPhone() {
        return sharedPreferences.getString("InvestigatorPhone","");
    }

    public void setInvestigatorPhone(String investigatorPhone){
        editor.putString("InvestigatorPhone",investigatorPhone);
    }

    /**
     * Returns the stored fragment name, or "upcoming_visits" when none is set; pairs with
     * setFragment below.
     */
    public String loadFragment() {
        return sharedPreferences.getString("FragmentType","upcoming_visits");
    }

    public void setFragment(String fragmentName){
        editor.putString("FragmentType",fragmentName);
    }

    public boolean getIsAnonymousUser() {
        return sharedPreferences.getBoolean("IsAnonymousUser",false);
    }

    public void setIsAnonymousUser(boolean isAnonymous){
        editor.putBoolean("IsAnonymousUser",isAnonymous);
    }

    /**
     * Defaults to true, so consent reads as given until false is explicitly stored.
     */
    public boolean getHasConsent(){
        return sharedPreferences.getBoolean("HasConsent",true);
    }

    public void setHasConsent(boolean consent){
        editor.putBoolean("HasConsent", consent);
    }

    /**
     * Like getArmIds, casts the stored set to HashSet and returns null when the key is missing.
     */
    public HashSet<String> getStudyMetrics() {
        return (HashSet<String>) sharedPreferences.getStringSet("StudyMetrics",null);
    }

    public void setStudyMetrics(HashSet<String> set){
        editor.putStringSet("StudyMetrics",set);
    }

    public HashSet<String> getObservationMetrics() {
        return (HashSet<String>) sharedPreferences.getStringSet("ObservationMetrics",null);
    }

    public void setObservationMetrics(HashSet<String> set){
        editor.putStringSet("ObservationMetrics",set);
    }

    public String getMetricsMap() {
        return sharedPreferences.getString("MetricsMap","");
    }

    public void setMetricsMap(String key){
        editor.putString("MetricsMap",key);
    }

    /**
     * Stored under "HasDorySearch" and defaults to false.
     */
    public boolean getHasDory(){
        return sharedPreferences.getBoolean("HasDorySearch",false);
    }

    public void setHasDory(boolean hasDory){
        editor.putBoolean("HasDorySearch", hasDory);
    }

    /**
     * Defaults to true, so insights read as present until false is stored.
     */
    public boolean getIsInsightsPresent(){
        return sharedPreferences.getBoolean("HasInsight", true);
    }

    public void setIsInsightsPresent(boolean hasInsights){
        editor.putBoolean("HasInsight",hasInsights);
    }

    /**
     * Coordinates are strings defaulting to "0"; the caller converts them to numbers, and an unset
     * position reads as zero.
     */
    public String getPrevLat() {
        return sharedPreferences.getString("Latitude","0");
    }

    public void setPrevLat(String prevLat){
         editor.putString("Latitude",prevLat);
    }

    public String getPrevLon() {
        return sharedPreferences.getString("Longitude","0");
    }

    public void setPrevLon(String prevLon){
        editor.putString("Longitude",prevLon);
    }

    /**
     * Defaults to true, so the connect screen reads as present until false is stored.
     */
    public boolean getHasConnectScreen(){
        return sharedPreferences.getBoolean("ConnectScreen",true);
    }

    public void setHasConnectScreen(boolean hasConnectScreen){
        editor.putBoolean("ConnectScreen", hasConnectScreen);
    }

    public boolean getIsDevicesCalculated(){
        return sharedPreferences.getBoolean("IsDevicesCalculated",false);
    }

    public void setIsDevicesCalculated(boolean devicesCalculated){
        editor.putBoolean("IsDevicesCalculated", devicesCalculated);
    }

    public boolean getLocationUpdate() {
        return sharedPreferences.getBoolean("LocationUpdate",false);
    }

    public void setLocationUpdate(boolean locationAvailable){
        editor.putBoolean("LocationUpdate",locationAvailable);
    }


    /**
     * Stages the path under "DataFilePath", the key getDataFilePath reads, despite the method's
     * spelling.
     */
    public void seDataFilePath(String dataFilePath){
        editor.putString("DataFilePath",dataFilePath);
    }

    public String getDataFilePath(){
        return sharedPreferences.getString("DataFilePath","");
    }

    /**
     * Stored under "SaveDate" and defaults to empty.
     */
    public void setDataDownloadedDate(String date){
        editor.putString("SaveDate",date);
    }

    public String getDataDownloadedDate(){
        return sharedPreferences.getString("SaveDate","");
    }

    /**
     * Each overlay flag has its own key and defaults to false, so every overlay reads as open
     * until its flag is set true and applied.
     */
    public void setIsTrackOverlayClosed(boolean isClosed){
        editor.putBoolean("isTrackOverlayClosed",isClosed);
    }

    public boolean getIsTrackOverlayClosed(){
        return sharedPreferences.getBoolean("isTrackOverlayClosed",false);
    }

    public void setIsVisitOverlayClosed(boolean isClosed){
        editor.putBoolean("isVisitOverlayClosed",isClosed);
    }

    public boolean getIsVisitOverlayClosed(){
        return sharedPreferences.getBoolean("isVisitOverlayClosed",false);
    }

    public void setIsInsightOverlayClosed(boolean isClosed){
        editor.putBoolean("isInsightOverlayClosed",isClosed);
    }

    public boolean getIsInsightOverlayClosed(){
        return sharedPreferences.getBoolean("isInsightOverlayClosed",false);
    }

    public void setIsDoryOverlayClosed(boolean isClosed){
        editor.putBoolean("isDoryOverlayClosed",isClosed);
    }

    public boolean getIsDoryOverlayClosed(){
        return sharedPreferences.getBoolean("isDoryOverlayClosed",false);
    }

    public void setIsConnectOverlayClosed(boolean isClosed){
        editor.putBoolean("isConnectOverlayClosed",isClosed);
    }

    public boolean getIsConnectOverlayClosed(){
        return sharedPreferences.getBoolean("isConnectOverlayClosed",false);
    }

    public void setIsMessageOverlayClosed(boolean isClosed){
        editor.putBoolean("isMessageOverlayClosed",isClosed);
    }

    public boolean getIsMessageOverlayClosed(){
        return sharedPreferences.getBoolean("isMessageOverlayClosed",false);
    }

    public void setIsSettingOverlayClosed(boolean isClosed){
        editor.putBoolean("isSettingOverlayClosed",isClosed);
    }

    public boolean getIsSettingOverlayClosed(){
        return sharedPreferences.getBoolean("isSettingOverlayClosed",false);
    }


    /**
     * Stored as one string; this class neither parses nor validates its contents.
     */
    public void setMedicationList(String list){
        editor.putString("MedicationList",list);
    }


    public String getMedicationList(){
        return sharedPreferences.getString("MedicationList","");
    }


    /**
     * Cached payloads are plain strings defaulting to empty, and all of them live in the same
     * "web2rk" file as the small flags.
     */
    public void setSurveyCacheData(String data){
        editor.putString("surveyCacheData",data);
    }

    public String getSurveyCacheData(){
        return sharedPreferences.getString("surveyCacheData","");
    }

    public void setMultiMediaData(String data){
        editor.putString("multimediaData",data);
    }

    public String getMultiMediaData(){
        return sharedPreferences.getString("multimediaData","");
    }

    public void setSurveyData(String data){
        editor.putString("surveyData",data);
    }

    public String getSurveyData(){
        return sharedPreferences.getString("surveyData","");
    }


    public void setActiveTaskData(String data){
        editor.putString("ActiveTaskData",data);
    }

    public String getActiveTaskData(){
        return sharedPreferences.getString("ActiveTaskData","");
    }

    public void setActiveTaskPublishDate(String date){
        editor.putString("ActiveTaskDate",date);
    }

    public String getActiveTaskPublishDate(){
        return sharedPreferences.getString("ActiveTaskDate","");
    }

    public void setSurveyPublishDate(String date){
        editor.putString("SurveyDate",date);
    }

    public String getSurveyPublishDate(){
        return sharedPreferences.getString("SurveyDate","");
    }

    public void setConsentGeneratedDate(String date){
        editor.putString("ConsentDate",date);
    }

    /**
     * Reads "ConsentDate", the key written by setConsentGeneratedDate, despite the different
     * spelling of the two method names.
     */
    public String getConsentGenratedDate(){
        return sharedPreferences.getString("ConsentDate","");
    }

    /**
     * Despite the parameter name, any string is stored under "ConsentData".
     */
    public void setConsentData(String date){
        editor.putString("ConsentData",date);
    }

    public String getConsentData(){
        return sharedPreferences.getString("ConsentData","");
    }

    public boolean isReConsentScreenVisible(){
        return sharedPreferences.getBoolean("isReConsentScreenVisible",false);
    }

    public void setIsReConsentScreenVisible(boolean isVisible){
        editor.putBoolean("isReConsentScreenVisible",isVisible);
    }

    public void setInAppreviewCount(int stepData){
         editor.putInt("inAppreviewCount", stepData);
    }
    /**
     * Defaults to 1 when never set, not 0.
     */
    public int getInAppreviewCount(){

        return sharedPreferences.getInt("inAppreviewCount",1);
    }

    public void setStepListData(String data){
        editor.putString("stepData",data);
    }

    public String getStepListData(){
        return sharedPreferences.getString("stepData","");
    }

    /**
     * Step counts use three separate int keys, "steps", "lastrebootSteps" and "lastcountsteps",
     * each defaulting to 0; this class does no arithmetic between them.
     */
    public void setSteps(int steps){
        editor.putInt("steps",steps);
    }

    public int getSteps(){
        return sharedPreferences.getInt("steps",0);
    }

    public void setlastrebootSteps(int steps){
        editor.putInt("lastrebootSteps",steps);
    }

    public int getlastrebootSteps(){
        return sharedPreferences.getInt("lastrebootSteps",0);
    }

    public void setlastcountSteps(int steps){
        editor.putInt("lastcountsteps",steps);
    }

    public int getlastcountSteps(){
        return sharedPreferences.getInt("lastcountsteps",0);
    }
}
