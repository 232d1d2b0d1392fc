/*
 * Takes JSON messages posted by a web page, drops those whose page origin is not allowed, and
 * finds the named plugin and its public method that takes a PluginInvocation. That method runs on
 * one background thread, so calls happen one at a time in arrival order. Replies come back through
 * PluginInvocation into sendResponse, which posts a script call onto the WebView's thread.
 * pluginsJs builds the script that tells the page each plugin's method names.
 */
package k3.activity.setting.plugin;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * Native side of native-bridge.js: page messages name a plugin (@CapacitorPlugin name) and one of its
 * @PluginMethod methods; the method runs off the main thread and its result goes back to
 * window.Capacitor.fromNative. Only pages of the allowed origins may call.
 */
public class Bridge {
    public final AppCompatActivity context;
    public final WebView webView;
    /**
     * Keyed by each plugin's CapacitorPlugin name, in registration order. Ready-made instances
     * register after the reflected classes, so on a name clash they replace the class-made plugin.
     */
    public final Map<String, BasePlugin> plugins = new LinkedHashMap<>();
    private final Set<String> allowedOrigins;
    /**
     * A single thread, so plugin methods never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public Bridge(AppCompatActivity context, WebView webView, List<Class<?>> pluginClasses, List<BasePlugin> pluginInstances, Set<String> allowedOrigins) {
        this.context = context;
        this.webView = webView;
        this.allowedOrigins = allowedOrigins;
        context.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) executor.shutdown();
        });
        try {
            // Each class needs a public no-argument constructor. A missing constructor, or one
            // that throws, aborts the bridge with IllegalStateException.
            for (Class<?> c : pluginClasses) register((BasePlugin) c.getConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (BasePlugin p : pluginInstances) register(p);
    }

    private void register(BasePlugin plugin) {
        plugin.bridge = this;
        plugins.put(plugin.getClass().getAnnotation(CapacitorPlugin.class).name(), plugin);
    }

    public static String readAsset(Context context, String name) throws java.io.IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end, which ends the loop. Decoding happens only once all
            // bytes are in, so a character split across buffers stays whole.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }

    /** The script that registers each plugin's methods with window.Capacitor. */
    public static String pluginsJs(Collection<BasePlugin> plugins) {
        StringBuilder sb = new StringBuilder();
        for (BasePlugin p : plugins) {
            JSONArray methods = new JSONArray();
            // getMethods lists public methods, inherited ones included. A plugin "Foo" with
            // annotated methods a and b yields registerPlugin("Foo", ["a","b"]) in some order.
            for (Method m : p.getClass().getMethods()) if (m.isAnnotationPresent(PluginMethod.class)) methods.put(m.getName());
            sb.append("window.Capacitor.registerPlugin(").append(JSONObject.quote(p.getClass().getAnnotation(CapacitorPlugin.class).name()))
                    .append(", ").append(methods).append(");\n");
        }
        return sb.toString();
    }

    /** Called on the main thread with a message posted by the page. */
    public void handleMessage(String message) {
        // A WebView with no URL gives the text "null", whose scheme and authority are both null.
        Uri page = Uri.parse(String.valueOf(webView.getUrl()));
        // The origin is the scheme, then "://", then the authority. Messages from other origins
        // get no reply at all.
        if (!allowedOrigins.contains(page.getScheme() + "://" + page.getAuthority())) return;
        try {
            JSONObject msg = new JSONObject(message);
            // Missing string fields become empty strings. Missing options become an empty object.
            PluginInvocation call = new PluginInvocation(this, msg.optString("callbackId"), msg.optString("pluginId"),
                    msg.optString("methodName"), msg.optJSONObject("options"));
            BasePlugin plugin = plugins.get(call.pluginId);
            Method method = plugin == null ? null : findMethod(plugin, call.methodName);
            // The annotation check keeps public methods that merely match the signature from being
            // callable.
            if (method == null || !method.isAnnotationPresent(PluginMethod.class)) {
                call.reject("No such plugin method: " + call.pluginId + "." + call.methodName);
                return;
            }
            executor.execute(() -> {
                try {
                    method.invoke(plugin, call);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    Timber.e(e, "plugin %s.%s failed", call.pluginId, call.methodName);
                    // A plugin's own exception arrives wrapped, so the text of its cause becomes
                    // the rejection message.
                    call.reject(String.valueOf(e.getCause() == null ? e : e.getCause()));
                }
            });
        } catch (Exception e) {
            // Malformed JSON is only logged, and the page's promise is never answered.
            Timber.e(e, "bad bridge message");
        }
    }

    /** The plugin's method of that name taking a call, or null when it has none. */
    private static Method findMethod(BasePlugin plugin, String name) {
        try {
            return plugin.getClass().getMethod(name, PluginInvocation.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public void sendResponse(PluginInvocation call, JsonBuilder data, JsonBuilder error) {
        // reject("x") yields success false and error {"message":"x"}. resolve(null) yields success
        // true and an empty data object.
        JsonBuilder r = new JsonBuilder().put("callbackId", call.callbackId).put("pluginId", call.pluginId)
                .put("methodName", call.methodName).put("success", error == null)
                .put(error == null ? "data" : "error", (error == null ? (data == null ? new JsonBuilder() : data) : error).json);
        // Replies come from the executor thread, so the script is posted to the WebView's thread.
        // The JSON text is inserted as a JavaScript object literal.
        webView.post(() -> webView.evaluateJavascript("window.Capacitor.fromNative(" + r + ")", null));
    }
}
