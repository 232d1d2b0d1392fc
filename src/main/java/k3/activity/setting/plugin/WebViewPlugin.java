/*
 * Plugin registered under the name "webview". Each of its three methods resolves the call with a
 * JSON object whose "path" key holds the same fixed string. The only difference between them is
 * the return type that their annotations declare.
 */
package k3.activity.setting.plugin;


@CapacitorPlugin(name = "webview")
public class WebViewPlugin extends BasePlugin {
    @PluginMethod(returnType = "none")
    public void getServerBasePath(PluginInvocation call) {
        JsonBuilder ret = new JsonBuilder();
        ret.put("path", "asdfasdf");
        call.resolve(ret);
    }

    @PluginMethod(returnType = "promise")
    public void getServerBasePath1(PluginInvocation call) {
        JsonBuilder ret = new JsonBuilder();
        ret.put("path", "asdfasdf");
        call.resolve(ret);
    }

    @PluginMethod(returnType = "callback")
    public void getServerBasePath2(PluginInvocation call) {
        JsonBuilder ret = new JsonBuilder();
        ret.put("path", "asdfasdf");
        call.resolve(ret);
    }
}
