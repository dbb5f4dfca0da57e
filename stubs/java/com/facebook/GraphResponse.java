/* Stand-in for the Facebook SDK 4.x Graph API response: a JSON body or an error. */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject body;
    private final String error;

    GraphResponse(JSONObject body, String error) {
        this.body = body;
        this.error = error;
    }

    static GraphResponse error(String graphPath, String message) {
        return new GraphResponse(null, graphPath + ": " + message);
    }

    /** The body, or null for an error response. */
    public JSONObject getJSONObject() {
        return body;
    }

    /** The error's path and message, or null. */
    public String getErrorMessage() {
        return error;
    }

    /** The body, or {"error":{"message":...}}, as JSON text. */
    @Override
    public String toString() {
        if (body != null) {
            return body.toString();
        }
        try {
            return new JSONObject().put("error", new JSONObject().put("message", error)).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
