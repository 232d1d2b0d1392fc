/*
 * Wraps a JSONObject so values can be added by chained calls and printed as compact JSON text.
 */
package k3.activity.setting.plugin;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object for plugin results, built by chained puts. */
public class JsonBuilder {
    public final JSONObject json = new JSONObject();

    public JsonBuilder put(String key, Object value) {
        try {
            // Null becomes JSONObject.NULL, so the key appears with a null value instead of being
            // left out.
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
