(function () {
  if (window.Capacitor) return;
  var calls = {}, seq = 0;
  var cap = window.Capacitor = { Plugins: {}, isNativePlatform: function () { return true; }, getPlatform: function () { return 'android'; } };
  cap.nativePromise = function (pluginId, methodName, options) {
    return new Promise(function (resolve, reject) {
      var callbackId = String(++seq);
      calls[callbackId] = { resolve: resolve, reject: reject };
      window.feedbackBridge.postMessage(JSON.stringify({ callbackId: callbackId, pluginId: pluginId, methodName: methodName, options: options || {} }));
    });
  };
  cap.fromNative = function (r) {
    var c = calls[r.callbackId];
    if (!c) return;
    delete calls[r.callbackId];
    if (r.success) c.resolve(r.data); else { var e = new Error(r.error && r.error.message); e.data = r.error; c.reject(e); }
  };
  cap.registerPlugin = function (name, methods) {
    var p = cap.Plugins[name] = cap.Plugins[name] || {};
    methods.forEach(function (m) { p[m] = function (options) { return cap.nativePromise(name, m, options); }; });
    return p;
  };
})();
