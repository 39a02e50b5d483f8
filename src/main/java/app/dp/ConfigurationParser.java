/*
 * Turns the configuration status JSON into a ConfigurationResult. A missing or non-numeric
 * returnCode throws JSONException, and a missing errorMessage yields null.
 */
package app.dp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the configuration status JSON: {"returnCode": int, "errorMessage": string}.
 */
public final class ConfigurationParser {

    private ConfigurationParser() {
    }

    public static ConfigurationResult parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return new ConfigurationResult(object.getInt("returnCode"), object.optString("errorMessage", null));
    }
}
