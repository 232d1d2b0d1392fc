/*
 * Holds one page request's identifiers and options, and answers it through the bridge with either
 * a result object or an error message.
 */
package k3.activity.setting.plugin;

import org.json.JSONObject;

/** One call from the page: its options and the way back to the page's promise. */
public class PluginInvocation {
    public final Bridge bridge;
    public final String callbackId, pluginId, methodName;
    public final JSONObject data;

    public PluginInvocation(Bridge bridge, String callbackId, String pluginId, String methodName, JSONObject data) {
        this.bridge = bridge;
        this.callbackId = callbackId;
        this.pluginId = pluginId;
        this.methodName = methodName;
        // Never null, so plugin methods can read options without checks.
        this.data = data == null ? new JSONObject() : data;
    }

    public void resolve(JsonBuilder result) {
        bridge.sendResponse(this, result, null);
    }

    public void reject(String message) {
        // The error object carries the text under "message".
        bridge.sendResponse(this, null, new JsonBuilder().put("message", message));
    }
}
