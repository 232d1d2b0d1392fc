package k3.activity.setting.plugin;

import androidx.appcompat.app.AppCompatActivity;

/** A bridge plugin: its @PluginMethod methods take a PluginInvocation and are reached from the page by name. */
public abstract class BasePlugin {
    public Bridge bridge;

    public AppCompatActivity getActivity() {
        return bridge == null ? null : bridge.context;
    }
}
