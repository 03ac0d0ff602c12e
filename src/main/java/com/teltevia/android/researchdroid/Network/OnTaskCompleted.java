package com.teltevia.android.researchdroid.Network;

// Callback of BackgroundNetworkThread: the reply body, or null when the request failed
public interface OnTaskCompleted {
    void onTaskCompleted(String result);
}
