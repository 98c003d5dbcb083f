/*
 * Queues the app's HTTP calls on one shared Volley queue. The three public methods differ only in
 * HTTP method and body, and each hands an AppRequest to send. send creates the queue on first use
 * and sets the timeout and retry policy on every request. AppRequest reads the stored token when
 * it is built, adds it as a bearer header, and forwards Volley's answer or error to the caller's
 * ResponseCallbackCustom. Instances hold no state, so a new ApiCalls per screen still uses the one
 * queue.
 */
package com.vallavio.letushelp.WebService;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.vallavio.letushelp.interfaces.ResponseCallbackCustom;
import com.vallavio.letushelp.utils.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's requests on one Volley queue. Each request carries the stored login token, and
 * its answer text or error goes to the callback on the main thread.
 */
public class ApiCalls {

    /**
     * Shared by every ApiCalls instance; it stays null until the first request and is then created
     * in send.
     */
    private static RequestQueue requestQueue;

    public void getApiPerform(Context context, String url, ResponseCallbackCustom callback) {
        send(context, new AppRequest(context, Request.Method.GET, url, callback));
    }

    /**
     * StringRequest builds a POST body from getParams, so these pairs go out form-encoded.
     */
    public void postFormRequestApi(Context context, String url, final HashMap<String, String> params, ResponseCallbackCustom callback) {
        send(context, new AppRequest(context, Request.Method.POST, url, callback) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }

    /**
     * Posts the builder's multipart entity as the request body.
     */
    public void postFormObjectRequestApi(Context context, String url, MultipartEntityBuilder builder, ResponseCallbackCustom callback) {
        // Built once here, before queuing, so every call to getBody writes the same parts.
        final HttpEntity entity = builder.build();
        send(context, new AppRequest(context, Request.Method.POST, url, callback) {
            @Override
            public String getBodyContentType() {
                // The entity's content type carries the multipart boundary, so it must be sent
                // exactly as built for the server to split the parts.
                return entity.getContentType().getValue();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    entity.writeTo(out);
                    return out.toByteArray();
                } catch (Exception e) {
                    // getBody may only throw AuthFailureError, so any write failure is wrapped in
                    // one.
                    throw new AuthFailureError("Could not write the form", e);
                }
            }
        });
    }

    private static synchronized void send(Context context, Request<String> request) {
        if (requestQueue == null) {
            // The application context keeps the long-lived queue from holding on to the calling
            // activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // Uploads may take longer than Volley's default, and a POST is never sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    private static class AppRequest extends StringRequest {
        /**
         * Read once in the constructor, so a token saved after this request was built is not sent
         * with it.
         */
        private final String token;

        AppRequest(Context context, int method, String url, final ResponseCallbackCustom callback) {
            super(method, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    callback.onSuccess(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onFailure(error);
                }
            });
            token = Utils.getDefaults("token", context);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            if (token != null) {
                // With no stored token the header is left out and the request goes without
                // authorisation; this map is the whole header set added here.
                headers.put("Authorization", "Bearer " + token);
            }
            return headers;
        }
    }
}
