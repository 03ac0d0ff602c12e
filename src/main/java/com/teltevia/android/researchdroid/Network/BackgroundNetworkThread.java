package com.teltevia.android.researchdroid.Network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

/**
 * Runs one request off the UI thread; the reply, or null, reaches the listener on the UI thread
 * through onPostExecute.
 */
public class BackgroundNetworkThread extends AsyncTask<HashMap<String, String>, Void, String> {

    // Varibale Defination
    private OnTaskCompleted listener;   // Used to call Callback
    String REQUEST;
    String URL;
    Context ctx;
    NetworkMiddleWare nmw;
    String data;

    /**
     * Stays null with the four-argument constructor, so GET, PUT and JSON string requests then
     * pass a null header map.
     */
    HashMap<String, String> header = null;   // Extra request headers

    // If Request is for JSon String
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }


    // Another Constructotr which can be used to send sessionID
    public BackgroundNetworkThread(OnTaskCompleted callback,
                                   Context context,
                                   String Request,
                                   String addr,
                                   String sessionID, HashMap<String, String> hm) {
        listener = callback;
        ctx = context;
        REQUEST = Request;
        URL = addr;
        header = hm;
        nmw = new NetworkMiddleWare(context, sessionID);

    }

    // Used to self Initialize the Class Varianle.
    // This Constructor does not use sessionID
    public BackgroundNetworkThread(OnTaskCompleted callback,
                                   Context context,
                                   String Request,
                                   String addr) {
        listener = callback;
        ctx = context;
        REQUEST = Request;
        URL = addr;
        nmw = new NetworkMiddleWare(ctx);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(HashMap<String, String>... params) {

        String resp = null;
        // If Request method is post then call Post Method with URL and 1st param as Data
        if (REQUEST.equals(Constant.PREQUEST)) {
            Log.i("ResearchDroid" , "99999999999 send data to server" + params[0]);
            resp = nmw.JPOST(URL, params[0]);
        }

        // If Request method is Get then call Get Method with URL and 1st param as Data
        if (REQUEST.equals(Constant.GREQUEST)) {
            resp = nmw.JGET(URL, params[0], header);
        }

        if (REQUEST.equals(Constant.PUTREQUEST)) {
            resp = nmw.UpdateCall(URL, params[0], header);

        }
        if (REQUEST.equals(Constant.JPREQUEST)) {
            resp = nmw.JPOSTJSON(URL, params[0]);
        }
        if (REQUEST.equals(Constant.JSPREQUEST)) {
            // Sends the body set through setData rather than params, so call setData before
            // execute.
            resp = nmw.JStringJSON(URL, getData(), header);

        }

        // If request is unknown or return is null then return null , otherwise return response
        if (resp == null) return null;
        else return resp;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("ResearchDroid" , "99999999999 result got " + result);
        // listener must be non-null.
        listener.onTaskCompleted(result);

    }
}
