/*
 * Sends Volley string requests, either a GET with the parameters in the query string or a POST
 * with them as the form body, picked by an integer method code. restCall creates the shared queue
 * on first use and passes the caller's success listener through debugRestCall, so each response is
 * logged with its method and URL before it reaches the caller. It then enqueues the request, and
 * the error listener goes to Volley unchanged.
 */
package com.pelsavel.demo.rest_call;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelsavel.demo.Constants;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Wraps Volley string requests. All calls share one RequestQueue, made on the first call from the
 * application context and kept for the app's life.
 */
public class RestCallManager {
    static final String ENCODE_TYPE = "utf-8";
    public static final boolean isDebug = true;
    public String accessToken = null;
    private static RequestQueue requestQueue;

    /**
     * Returns a listener that logs the method, URL and body at error level, then forwards the body
     * to coreListener. Since isDebug is a constant true, the wrapping branch is the one taken.
     */
    public Response.Listener debugRestCall(final String restCallMethod, final String url, final Response.Listener coreListener) {
        Response.Listener<String> responseListener = null;
        if (isDebug) {
            responseListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("debug restfull call", "Method: " + restCallMethod + ", url: " + url);
                    Log.e("debug restfull call", "onResponse: " + response);
                    coreListener.onResponse(response);
                }
            };
        } else {
            responseListener = coreListener;
        }
        return responseListener;
    }

    public void restCall(Context context, int restCallMethod, final Map<String, String> params, String url, Response.Listener responseListener, Response.ErrorListener errorLister) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        switch (restCallMethod) {
            // 1 sends a GET with the parameters in the query string; anything else is a POST
            case Constants.REST_CALL_GET_METHOD:
                // Each pair is appended as key=value& with the value escaped by urlEncode, and the
                // last character is then cut. Params {a: "x y"} on /u give /u?a=x+y, and an empty
                // map cuts the lone ? back to the bare URL.
                String modifiedUrl=url+"?";
                for (String key : params.keySet()){
                        modifiedUrl+=key+"="+urlEncode(params.get(key))+"&";
                }
                modifiedUrl=modifiedUrl.substring(0,modifiedUrl.length()-1);
                Log.e("--------", "url"+modifiedUrl);
                Response.Listener getResponseListener = debugRestCall("GET", modifiedUrl, responseListener);
                StringRequest stringRequestGet = new StringRequest(Request.Method.GET, modifiedUrl, getResponseListener, errorLister) {
                };
                requestQueue.add(stringRequestGet);
                break;
            default:
                Response.Listener postResponseListener = debugRestCall("POST", url, responseListener);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, postResponseListener, errorLister) {
                    @Override
                    protected Map<String, String> getParams() {
                        return params;
                    }
                };
                requestQueue.add(stringRequest);
                break;
        }
    }

    public int getToken() {
        return 0;
    }

    public String urlEncode(String arg) {
        // If encoding throws, the exception is printed and the argument is returned unescaped.
        String ret = arg;
        try {
            ret = URLEncoder.encode(arg, ENCODE_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
