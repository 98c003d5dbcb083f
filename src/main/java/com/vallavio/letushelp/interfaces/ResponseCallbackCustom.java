package com.vallavio.letushelp.interfaces;

import com.android.volley.VolleyError;

/**
 * Answer of one ApiCalls request: the response body as text, or the Volley error.
 */
public interface ResponseCallbackCustom {
    void onSuccess(String response);

    void onFailure(VolleyError error);
}
