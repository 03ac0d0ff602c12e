/*
 * Holds the request-type strings that BackgroundNetworkThread compares with equals to choose which
 * NetworkMiddleWare call to make; any other string makes it return null.
 */
package com.teltevia.android.researchdroid.Network;

// Request types understood by BackgroundNetworkThread
public class Constant {
    public static final String PREQUEST = "POST_REQUEST";
    public static final String GREQUEST = "GET_REQUEST";
    public static final String JPREQUEST = "JSON_POST_REQUEST";
    /**
     * For this type the body comes from setData, not from the execute parameters.
     */
    public static final String JSPREQUEST = "JSON_STRING_POST_REQUEST";

    public static final String PUTREQUEST = "PUT_REQUEST";
}
