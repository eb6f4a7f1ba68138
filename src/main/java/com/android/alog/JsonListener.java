/*
 * Callback interface that hands a JSONObject to its implementer through onResponse.
 */
package com.android.alog;

import org.json.JSONObject;

public interface JsonListener {
    public void onResponse(JSONObject json);
}
