/*
 * Loads a page into a WebView and connects it to Android. By default the page comes from the
 * loopback address at the configured file helper port, unless the launch intent names another URL.
 * Files and text shared from other apps come in through handleIncomingIntent. Page downloads go
 * through downloadFile to a share or preview dialog. The page's fullscreen video gets swipe
 * gestures for brightness and volume. onCreate must run first, because it binds the views that the
 * throwing getters and most methods need; a shortcut-creation launch instead returns a shortcut
 * result and finishes.
 */
package com.cytano.gallery.activity.setting;

import app.album.move.SystemBarHelper;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.IconCompat;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cytano.gallery.preview.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import android.webkit.URLUtil;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.view.GestureDetector;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.MutableLiveData;
import androidx.viewbinding.ViewBindings;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;
import app.album.move.AlbumHelper;
import app.album.move.PermissionHelper;
import app.album.move.ToolbarHelper;
import app.config.AppConfig;
import app.core.AppConstants;
import app.file.FilePathUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.AppUtils;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import com.cytano.gallery.service.HttpService;
import com.hjq.permissions.XXPermissions;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import timber.log.Timber;

import app.album.api.LocalizedActivity;

/**
 * Work beyond view setup, dialogs and gestures is handed to static helpers in FileHelperTasks and
 * to UrlOverrideClient, and each of them is given this activity. State shared with those helpers
 * includes the loading dialog, anchor view, fullscreen flag and gesture start values.
 */
public final class FileHelperActivity extends LocalizedActivity {
   /**
    * Static handle to the live screen. It is assigned in onCreate after the server starts and
    * cleared in onDestroy, so it is null before creation, after destruction and for shortcut
    * launches.
    */
   public static FileHelperActivity instance;
   /**
    * Set once an external PROCESS_TEXT, SEND, SEND_MULTIPLE or VIEW intent is handled, and nothing
    * in this class resets it. From then on, back press finishes the screen instead of stepping
    * back through web history.
    */
   public boolean handlingExternalIntent;
   /**
    * Unbound in onDestroy when it is non-null.
    */
   public ServiceConnection workServiceConnection;
   public WebView webView;
   /**
    * Link markup with four %s slots, filled in order: the text shown in parentheses, the stored
    * file name under /fp/static/, the download_filename query value that downloadFile reads back,
    * and the visible link text.
    */
   public final String htmlTemplate = "<span class='close'>( %s )</span> <a style='color: #0072c1' href='/fp/static/%s?download_filename=%s' download=''>%s</a>";
   /**
    * Weak reference to the view that the loading, quick-play, brightness and volume dialogs size
    * themselves to. exitFullscreen clears it, and every user checks both the reference and its
    * target for null.
    */
   public WeakReference<View> anchorView;
   /**
    * Created lazily by showLoadingDialog and reused after that. hideLoading dismisses it and sets
    * it to null, so the next show builds a fresh dialog.
    */
   public Dialog loadingDialog;
   /**
    * Pixel bound shared by the max-width/max-height style in getImageHtmlTemplate and by
    * scaleToFit.
    */
   public final int maxImageWidth = 240;
   public final int maxImageHeight = 240;
   public final String emptyLineHtml = "<div><br></div>";

   // Names the Kotlin pieces (ShareUriProcessor, ShareDialogListener, FileUriDialogListener, LoadUrlTask) call.
   public final String getImageHtmlTemplate() {
      // The size limits are written into the string, so with the 240 values the style reads
      // max-width: 240px; max-height: 240px. Two %s slots remain: the stored file name under
      // /fp/static/ and the alt text.
      return "<img style='max-width: " + maxImageWidth + "px; max-height: " + maxImageHeight + "px' src='/fp/static/%s' alt='%s'>";
   }

   public final String getLinkHtmlTemplate() {
      return htmlTemplate;
   }

   public final String getScriptTemplate() {
      return waitAndFindScript;
   }

   public Toolbar toolbar;
   public TextView toolbarTitle;
   public TextView toolbarSubtitle;
   public AppCompatImageView backIcon;
   public LinearLayout mainContentContainer;
   /**
    * Holds the page's fullscreen view while the main content is hidden. It is read through
    * getFullVideoContainer, which throws until onCreate has bound it.
    */
   public FrameLayout fullVideoContainer;
   /**
    * Callback that the WebView supplied for the current fullscreen custom view. exitFullscreen
    * takes it and clears it, and calls onCustomViewHidden on it only when asked to notify.
    */
   public WebChromeClient.CustomViewCallback customViewCallback;
   public View customView;

   /**
    * True until the first onResume, so that onResume skips restarting the server that onCreate has
    * just started.
    */
   public boolean firstResume = true;
   /**
    * Whether the page's custom view is shown fullscreen. It gates gesture handling in
    * dispatchTouchEvent and decides between leaving fullscreen and navigating in onBackPressed. It
    * starts false and exitFullscreen sets it false again.
    */
   public final MutableLiveData<Boolean> fullscreenState = new MutableLiveData<>(Boolean.FALSE);
   /**
    * Pending result callback of the WebView file chooser. In folder-upload mode, openFileChooser
    * answers it with null and drops it, so the page's file input is not left waiting for a result.
    */
   public ValueCallback filePathCallback;

   /**
    * Value and label of the gesture in progress. A non-null label makes the next ACTION_UP in
    * dispatchTouchEvent hide the gesture dialogs and clear both fields.
    */
   public Double pendingTouchValue;
   public String pendingTouchText;

   public GestureDetector gestureDetector;
   public AudioManager audioManager;
   /**
    * Brightness base for adjustBrightnessByGesture, read from the window in onCreate. A negative
    * value, meaning the window has no brightness override, makes the first gesture fall back to
    * the system brightness setting.
    */
   public float initialBrightness;
   /**
    * Music-stream volume read once in onCreate. adjustVolumeByGesture adds its swipe offset to
    * this fixed base and does not update it.
    */
   public int initialVolume;

   /**
    * Quick-play overlay built by showQuickPlayDialog. It is dismissed by hideControlsRunnable and
    * by exitFullscreen, which also nulls it so it is rebuilt on the next show.
    */
   public Dialog quickDialog;
   /**
    * Captured from the dialog layouts the first time each gesture dialog is built. They stay null
    * if the layout lacks the view, and the update code checks for that.
    */
   public ProgressBar volumeProgressBar, brightnessProgressBar;
   public TextView volumePercentText, brightnessPercentText;
   public Dialog volumeDialog, brightnessDialog;
   /**
    * Handler bound to the thread that constructs the activity, which is the main thread. It
    * carries hideControlsRunnable, and exitFullscreen removes any pending post of it.
    */
   public final Handler handler = new Handler();
   public final Runnable hideControlsRunnable = () -> { if (quickDialog != null) quickDialog.dismiss(); };
   /**
    * Script template with one %s slot. Every 500 ms it looks for the first .chatinput element;
    * once found, it focuses it and appends the slot's content to its innerHTML. It retries without
    * limit while the element is missing. The slot sits inside a JavaScript template literal, which
    * is why insertTextToChat escapes backslashes, backticks and dollar signs.
    */
   public final String waitAndFindScript = "function waitAndFind() {\n  setTimeout(() => {\n    const chatInput = document.querySelector('.chatinput');\n    if (chatInput) {\n      // \u627e\u5230\u5143\u7d20\u540e\u6267\u884c\u76f8\u5173\u64cd\u4f5c\n      chatInput.focus();\n      // \u68c0\u67e5\u73b0\u6709\u5185\u5bb9\u662f\u5426\u4e3a\u7a7a\n      chatInput.innerHTML += `%s`;\n      console.log('Found .chatinput element:', chatInput);\n    } else {\n      // \u672a\u627e\u5230\u5143\u7d20,\u518d\u6b21\u5c1d\u8bd5\n      console.log('Could not find .chatinput element, trying again...');\n      waitAndFind();\n    }\n  }, 500); // \u7b49\u5f85 500 \u6beb\u79d2(0.5 \u79d2)\n}\n// \u8c03\u7528 waitAndFind \u51fd\u6570\u5f00\u59cb\u67e5\u627e\nwaitAndFind();";
   /**
    * Selects the chooser flow in openFileChooser; only the value 3 is handled specially there.
    */
   public int uploadMode;

   /**
    * Receives the parameters of the WebView's file chooser request. In folder mode they are
    * ignored, and the index picked from the list is passed on to showFileBrowser as its request
    * code.
    */
   public final void openFileChooser(WebChromeClient.FileChooserParams params) {
      // Folder uploads offer a choice between zipping and creating a link instead of the file picker
      if (this.uploadMode == 3) {
         ValueCallback callback = this.filePathCallback;
         if (callback != null) {
            callback.onReceiveValue(null);
         }
         this.filePathCallback = null;
         // The list index follows this order: 0 for zipping now, 1 for creating a link.
         List<CharSequence> items = Arrays.asList(new String[]{this.getString(R.string.folder_upload_zip_now),
                 this.getString(R.string.folder_upload_create_link)});
         MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
         dialog.title(R.string.folder_upload_title, null);
         DialogListExtKt.listItems(dialog, null, items, null, true, (d, index, text) -> { showFileBrowser(index); return kotlin.Unit.INSTANCE; });
         dialog.show();
         return;
      }
      chooseFile(params);
   }

   public final void onInitPlaceholder() {
   }

   public final boolean isAutoPlayAllowed() {
      return false;
   }

   /**
    * Shrinks a size to fit the 240-pixel box while keeping its aspect ratio; integer division
    * truncates the derived side. The longer side decides: 480x320 gives height 320*240/480 = 160
    * and returns (240, 160). A square 300x300 falls to the height branch and returns (240, 240).
    * Sizes already inside the box come back unchanged.
    */
   public final Pair<Integer, Integer> scaleToFit(int width, int height) {
      if (width > height) {
         if (width > this.maxImageWidth) {
            height = height * this.maxImageWidth / width;
            width = this.maxImageWidth;
         }
      } else if (height > this.maxImageHeight) {
         width = width * this.maxImageHeight / height;
         height = this.maxImageHeight;
      }

      return new Pair<>(width, height);
   }

   /**
    * Throws Kotlin's uninitialized-property exception until onCreate has bound the container,
    * which is why onDestroy checks the field directly before using it.
    */
   public final FrameLayout getFullVideoContainer() {
      FrameLayout container = this.fullVideoContainer;
      if (container == null) {
         Intrinsics.throwUninitializedPropertyAccessException("flFullVideo");
         throw null;
      } else {
         return container;
      }
   }

   /**
    * The rest of the class reaches the WebView through this getter. A call into the page before
    * onCreate's binding step, or after a shortcut launch, therefore fails here with an exception
    * rather than with a null dereference later.
    */
   public final WebView getWebView() {
      WebView view = this.webView;
      if (view == null) {
         Intrinsics.throwUninitializedPropertyAccessException("webview");
         throw null;
      } else {
         return view;
      }
   }

   /**
    * Download-listener target: url is the page's download link, and originalName is the file name
    * guessed from it. The file is looked up by the URL's last path segment inside the app's
    * static_dir. Links under /fp/folder-link and names that resolve outside that directory are
    * ignored. Images and videos go to a preview dialog, and other types go to a share dialog with
    * a FileProvider content URI. Both dialogs are posted to the WebView so they run on the main
    * thread.
    */
   public final void downloadFile(final String url, final String originalName) {
      Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
      intent.addFlags(1);

      File staticDir = getExternalFilesDir("static_dir");
      Uri uri = Uri.parse(url);
      uri.getClass();
      // A URL with no last segment gives an empty name, which resolves to static_dir itself and is
      // rejected by isWithinDirectory.
      String titleName = uri.getLastPathSegment();
      if (titleName == null) {
         titleName = "";
      }

      String path = uri.getPath();
      path.getClass();
      if (kotlin.text.StringsKt.startsWith(path, "/fp/folder-link", false)) {
         return;
      }
      File file = new File(staticDir, titleName);
      if (!isWithinDirectory(staticDir, file)) {
         return;
      }
      Ref.ObjectRef<String> downloadName = new Ref.ObjectRef<>();
      // The name offered to the user is the download_filename query value written by the link
      // template, or else the guessed original name. Example:
      // /fp/static/abc.bin?download_filename=report.pdf offers report.pdf while reading abc.bin.
      String queryName = uri.getQueryParameter("download_filename");
      if (queryName == null) {
         queryName = "";
      }
      downloadName.element = queryName;   // 下载文件名字
      if (queryName.equals("")) {
         downloadName.element = originalName;  // 原文件名字
      }

      // The MIME type comes from the stored name, not the offered one, so in the example abc.bin
      // decides which dialog appears.
      final String fileType = FilePathUtils.getMimeType(titleName);
      if (!kotlin.text.StringsKt.startsWith(fileType, "video/", false) && !kotlin.text.StringsKt.startsWith(fileType, "image/", false)) {
         // The fourth argument sets the display name that the receiving app sees for the content
         // URI.
         final Uri contentUri = FileProvider.getUriForFile(this, "com.cytano.gallery.preview.fileprovider", file, (String) downloadName.element);
         contentUri.getClass();
         this.getWebView().post(() -> FileHelperTasks.showShareDialog(this, downloadName, contentUri));
      } else {
         final String fileName = (String) downloadName.element;
         this.getWebView().post(() -> FileHelperTasks.showFileDialog(this, file, fileName));
      }
   }

   /**
    * Returns true only when the file's canonical path lies strictly below the directory's.
    * Canonical paths resolve .. and symbolic links, and the trailing separator stops sibling
    * prefixes from matching. With base /data/static_dir, /data/static_dir/a.txt passes, while
    * /data/static_dir2/a.txt and the directory itself fail. Any IOException while resolving counts
    * as outside.
    */
   private static boolean isWithinDirectory(File dir, File file) {
      try {
         String base = dir.getCanonicalPath();
         String target = file.getCanonicalPath();
         String prefix = base.endsWith(File.separator) ? base : base + File.separator;
         return target.startsWith(prefix);
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * Also called from onNewIntent. PROCESS_TEXT text goes straight into the chat input, while
    * SEND, SEND_MULTIPLE and VIEW collect URIs from the clip data and the data string. Other
    * actions are ignored and leave handlingExternalIntent unchanged.
    */
   public final void handleIncomingIntent(Intent intent) {
      if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.PROCESS_TEXT")) {
         handlingExternalIntent = true;
         this.insertTextToChat(intent.getCharSequenceExtra("android.intent.extra.PROCESS_TEXT"));
      } else if ("android.intent.action.SEND_MULTIPLE".equals(intent.getAction())
                 || "android.intent.action.SEND".equals(intent.getAction())
                 || Intrinsics.areEqual(intent.getAction(), "android.intent.action.VIEW")) {
         handlingExternalIntent = true;
         // Insertion-ordered set: clip URIs come first and the data URI last. A data URI equal to
         // a clip URI is kept once, so an intent carrying the same file in both places processes
         // it once.
         Set<Uri> uris = new LinkedHashSet<>();
         String dataString = intent.getDataString();
         ClipData clipData = intent.getClipData();
         if (clipData != null) {
            int itemCount = clipData.getItemCount();

            for (int i = 0; i < itemCount; ++i) {
               ClipData.Item item = clipData.getItemAt(i);
               if (item.getUri() != null) {
                  Uri itemUri = item.getUri();
                  itemUri.getClass();
                  uris.add(itemUri);
               }
            }
         }

         if (dataString != null) {
            Uri dataUri = Uri.parse(dataString);
            dataUri.getClass();
            uris.add(dataUri);
         }

         ArrayList<Uri> uriList = new ArrayList<>(uris);
         if (uriList.size() != 0) {
            this.processSharedFiles(uriList, intent);
         } else if (intent.getClipData() != null) {
            ClipData textClip = intent.getClipData();
            textClip.getClass();
            if (textClip.getItemCount() > 0) {
               textClip = intent.getClipData();
               textClip.getClass();
               ClipData.Item firstItem = textClip.getItemAt(0);
               if (firstItem != null) {
                  if (firstItem.getText().length() > 0) {
                     this.insertTextToChat(firstItem.getText());
                  }
               }
            }
         }
      }
   }

   /**
    * Cancels the pending quick-dialog hide and dismisses that dialog, then clears the custom-view
    * fields. Next it hides and empties the video container, shows the main content, drops the
    * keep-screen-on window flag (128) and shows the status bar. The WebView's callback is read
    * before the fields are cleared and invoked last, only when notify is true; onBackPressed
    * passes true and onDestroy passes false.
    */
   public final void exitFullscreen(final boolean notify) {
      this.handler.removeCallbacks(this.hideControlsRunnable);
      Dialog dialog = this.quickDialog;
      if (dialog != null) {
         dialog.dismiss();
         this.quickDialog = null;
      }

      final WebChromeClient.CustomViewCallback callback = this.customViewCallback;
      this.customViewCallback = null;
      this.customView = null;
      this.anchorView = null;
      this.fullscreenState.setValue(Boolean.FALSE);
      this.getFullVideoContainer().setKeepScreenOn(false);
      this.getFullVideoContainer().removeAllViews();
      this.getFullVideoContainer().setVisibility(8);
      LinearLayout container = this.mainContentContainer;
      if (container == null) {
         Intrinsics.throwUninitializedPropertyAccessException("mainContentContainer");
         throw null;
      } else {
         container.setVisibility(0);
         this.getWindow().clearFlags(128);
         SystemBarHelper.INSTANCE.showStatusBar(this);
         // Orientation values are only logged here; the requested orientation is not changed.
         int orientation = this.getResources().getConfiguration().orientation;
         int requestedOrientation = this.getRequestedOrientation();
         Timber.tag("FileHelperActivity").d("exit custom view fullscreen orientation=%s requested=%s notify=%s", orientation, requestedOrientation, notify);
         if (notify && callback != null) {
            callback.onCustomViewHidden();
         }
      }
   }

   /**
    * Does nothing when no dialog exists. Afterwards, showLoadingDialog builds a new one.
    */
   public final void hideLoading() {
      if (this.loadingDialog != null) {
         Dialog dialog = this.loadingDialog;
         dialog.getClass();
         dialog.dismiss();
         this.loadingDialog = null;
      }
   }

   /**
    * Opens the URI in another app through a chooser, granting read access (flag 1) and the
    * persistable grant flag (64). All handlers are queried with MATCH_ALL (131072). Each component
    * of this activity goes into EXTRA_EXCLUDE_COMPONENTS, so the chooser cannot route the URI back
    * to this screen.
    */
   public final void openUriExternally(Uri uri) {
      Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
      viewIntent.addFlags(1);
      viewIntent.addFlags(64);
      List<ComponentName> excluded = new ArrayList<>();
      Iterator<ResolveInfo> iterator = this.getPackageManager().queryIntentActivities(viewIntent, 131072).iterator();

      // Keep this screen out of the chooser
      while (iterator.hasNext()) {
         ResolveInfo info = iterator.next();
         String packageName = info.activityInfo.packageName;
         packageName.getClass();
         Locale locale = Locale.getDefault();
         locale.getClass();
         // The package match ignores case, while the activity class match is exact.
         String packageNameLower = packageName.toLowerCase(locale);
         packageNameLower.getClass();
         if (packageNameLower.contains("com.cytano.gallery")) {
            String activityName = info.activityInfo.name;
            activityName.getClass();
            if (activityName.contains("com.cytano.gallery.activity.setting.FileHelperActivity")) {
               excluded.add(new ComponentName(packageName, info.activityInfo.name));
            }
         }
      }
      Intent chooser = Intent.createChooser(viewIntent, this.getResources().getString(R.string.please_thrid_app));
      chooser.putExtra("android.intent.extra.EXCLUDE_COMPONENTS", (Parcelable[]) excluded.toArray(new Parcelable[0]));
      this.startActivity(chooser);
   }

   /**
    * Shows the loading dialog on the main thread only when at least one URI is present, then hands
    * the list and the original intent to FileHelperTasks.processUris. An empty list still reaches
    * processUris, but without the dialog.
    */
   public final void processSharedFiles(ArrayList<Uri> arrayList, Intent intent)
   {
       System.currentTimeMillis();
       if (arrayList.size() > 0) {
           runOnUiThread(this::showLoadingDialog);
       }

       FileHelperTasks.processUris(this, arrayList, intent);
   }

   /**
    * The text is HTML-escaped first because the script appends to innerHTML; only then are
    * backslash, backtick and dollar escaped. For example, a`b${x} becomes a\`b\${x}. A % in the
    * text is not read as a format directive, because the text is passed as a format argument
    * rather than as part of the pattern.
    */
   public final void insertTextToChat(CharSequence text) {
      // Escape characters that would end the JS template literal
      String escaped = Html.escapeHtml(text)
              .replace("\\", "\\\\").replace("`", "\\`").replace("$", "\\$");
      Object[] args = new Object[]{escaped};
      args = Arrays.copyOf(args, args.length);
      String script = String.format(this.waitAndFindScript, args);
      FileHelperTasks.evaluateScript(this, script);
   }

   /**
    * requestCode is the list index chosen in openFileChooser. It is passed to
    * FileHelperTasks.chooseFolder together with the root of external storage as the starting
    * folder, and the dialog is shown only after chooseFolder has configured it.
    */
   public final void showFileBrowser(int requestCode) {
      File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
      MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
      FileHelperTasks.chooseFolder(dialog, this, root, requestCode);
      dialog.show();
   }

   /**
    * ACTION_UP (1) ends a brightness or volume swipe: when a gesture label is pending, the gesture
    * dialogs are hidden and the pending value and label cleared. During fullscreen, the gesture
    * detector sees every event first, and an event it consumes is not passed on to the window's
    * views.
    */
   @Override
   public final boolean dispatchTouchEvent(MotionEvent event) {
      event.getClass();
      if (event.getAction() == 1 && this.pendingTouchText != null) {
         this.runOnUiThread(() -> FileHelperTasks.hideGestureDialogs(this));
         this.pendingTouchText = null;
         this.pendingTouchValue = null;
      }

      if (Intrinsics.areEqual(this.fullscreenState.getValue(), Boolean.TRUE)) {
         GestureDetector detector = this.gestureDetector;
         if (detector != null) {
            return detector.onTouchEvent(event) ? true : super.dispatchTouchEvent(event);
         }
      }

      return super.dispatchTouchEvent(event);
   }

   /**
    * Builds the uploading dialog once: centred (gravity 17), non-cancelable and wrapping its
    * content. The not-focusable, not-touch-modal and not-touchable flags let touches pass through
    * to the screen behind it. When the fullscreen anchor view is alive, the dialog takes the
    * anchor's width and height. Every call re-shows the dialog if hidden, resets the text to the
    * uploading string and restarts the spinner animation.
    */
   public final void showLoadingDialog() {
      if (this.loadingDialog == null) {
         View content = LayoutInflater.from(this).inflate(R.layout.dialog_loading_cricle, null);
         content.getClass();
         content.setVisibility(0);
         this.loadingDialog = new Dialog(this, R.style.video_style_dialog_progress);
         this.loadingDialog.setContentView(content);
         this.loadingDialog.setCancelable(false);
         this.loadingDialog.setCanceledOnTouchOutside(false);
         this.loadingDialog.getWindow().addFlags(8);
         this.loadingDialog.getWindow().addFlags(32);
         this.loadingDialog.getWindow().addFlags(16);
         this.loadingDialog.getWindow().addFlags(67108864);
         this.loadingDialog.getWindow().setLayout(-2, -2);
         WindowManager.LayoutParams attributes = this.loadingDialog.getWindow().getAttributes();
         attributes.getClass();
         attributes.gravity = 17;
         // Cover the fullscreen video view when there is one
         if (this.anchorView != null) {
            if (this.anchorView.get() != null) {
               attributes.width = this.anchorView.get().getWidth();
               attributes.height = this.anchorView.get().getHeight();
               this.loadingDialog.getWindow().setAttributes(attributes);
               if (Build.VERSION.SDK_INT >= 28) {
                  attributes.layoutInDisplayCutoutMode = 1;
               }
            }
         }
      }

      if (!this.loadingDialog.isShowing()) {
         this.loadingDialog.show();
      }

      ImageView icon = (ImageView) this.loadingDialog.findViewById(R.id.iv_icon);
      AppCompatTextView desc = (AppCompatTextView) this.loadingDialog.findViewById(R.id.process_desc);
      desc.setVisibility(0);
      desc.setText(R.string.uploading);

      if (icon != null) {
         icon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_ani));
      }
   }

   /**
    * Shows the quick-play overlay only while the anchor view is alive, building it on first use.
    * It is placed top-centre (gravity 49) with the navigation bar hidden, as wide as the anchor
    * and a third of its height; a 1080x2340 anchor gives 1080x780. Later calls only re-show it and
    * do not resize it.
    */
   public final void showQuickPlayDialog() {
      if (this.anchorView != null) {
         if (this.anchorView.get() != null) {
            if (this.quickDialog == null) {
               View content = LayoutInflater.from(this).inflate(R.layout.video_play_quick_dialog, null);
               this.quickDialog = new Dialog(this, R.style.video_style_dialog_progress);
               this.quickDialog.setContentView(content);
               Window window = this.quickDialog.getWindow();
               if (window != null) {
                  View decorView = window.getDecorView();
                  if (decorView != null) {
                     decorView.setSystemUiVisibility(2);
                  }
               }

               Window layoutWindow = this.quickDialog.getWindow();
               if (layoutWindow != null) {
                  layoutWindow.setLayout(-2, -2);
               }

               WindowManager.LayoutParams attributes = this.quickDialog.getWindow().getAttributes();
               attributes.getClass();
               attributes.gravity = 49;
               attributes.width = this.anchorView.get().getWidth();
               attributes.height = this.anchorView.get().getHeight() / 3;
               if (Build.VERSION.SDK_INT >= 28) {
                  attributes.layoutInDisplayCutoutMode = 1;
               }

               this.quickDialog.getWindow().setAttributes(attributes);
            }

            if (!this.quickDialog.isShowing()) {
               this.quickDialog.show();
            }
         }
      }
   }

   /**
    * Sets this window's brightness from a swipe distance relative to the real screen height, added
    * to the stored base and clamped to 0.01..1. Without a window override, the base falls back to
    * the system setting (128 if unset) divided by 255, which gives about 0.502. A 540 px swipe on
    * a 2160 px screen then adds 0.25, giving 0.752, shown as 75%. Only the window changes, not the
    * system setting.
    */
   public final void adjustBrightnessByGesture(float distance) {
      Window window = this.getWindow();
      WindowManager.LayoutParams attributes = window.getAttributes();
      Context appContext = this.getApplicationContext();
      appContext.getClass();
      WindowManager windowManager = (WindowManager) appContext.getSystemService("window");
      Point size = new Point();
      windowManager.getDefaultDisplay().getRealSize(size);
      int screenHeight = size.y;
      if (this.initialBrightness < 0.0F) {
         this.initialBrightness = Settings.System.getInt(this.getContentResolver(),
                                                         "screen_brightness", 128) / 255.0F;
      }

      // The clamped base is stored back, so later calls start from it instead of rereading the
      // system setting.
      this.initialBrightness = RangesKt.coerceIn(this.initialBrightness, 0.01F, 1.0F);
      float brightness = RangesKt.coerceIn(distance / screenHeight + this.initialBrightness, 0.01F, 1.0F);
      int percent = (int) (100.0F * brightness);
      // Built once, on the right edge and vertically centred (gravity 21), inset 82 dp in
      // landscape or 30 dp otherwise. The inset is converted with rounding: 30 dp at density 2.75
      // gives 83 px. It is fixed at first build, so a later rotation keeps the old inset.
      if (this.brightnessDialog == null) {
         View content = LayoutInflater.from(this).inflate(R.layout.broswer_video_brightness_dialog, null);
         content.getClass();
         if (content.findViewById(R.id.brightness_progressbar) instanceof ProgressBar) {
            this.brightnessProgressBar = (ProgressBar) content.findViewById(R.id.brightness_progressbar);
         }

         if (content.findViewById(R.id.brightness_percent) != null) {
            this.brightnessPercentText = (TextView) content.findViewById(R.id.brightness_percent);
         }

         this.brightnessDialog = new Dialog(this, R.style.video_style_dialog_progress);
         this.brightnessDialog.setContentView(content);
         this.brightnessDialog.getWindow().addFlags(8);
         this.brightnessDialog.getWindow().addFlags(32);
         this.brightnessDialog.getWindow().addFlags(16);
         this.brightnessDialog.getWindow().addFlags(67108864);
         Window dialogWindow = this.brightnessDialog.getWindow();
         if (dialogWindow != null) {
            View decorView = dialogWindow.getDecorView();
            if (decorView != null) {
               decorView.setSystemUiVisibility(2);
            }
         }

         this.brightnessDialog.getWindow().setLayout(-2, -2);
         WindowManager.LayoutParams dialogAttributes = this.brightnessDialog.getWindow().getAttributes();
         dialogAttributes.getClass();
         dialogAttributes.gravity = 21;
         int offsetDp;
         if (this.getResources().getConfiguration().orientation == 2) {
            offsetDp = 82;
         } else {
            offsetDp = 30;
         }

         dialogAttributes.x = (int) (offsetDp * this.getResources().getDisplayMetrics().density + 0.5F);
         dialogAttributes.width = -2;
         dialogAttributes.height = -2;
         if (this.anchorView != null && this.anchorView.get() != null) {
            this.brightnessDialog.getWindow().setAttributes(dialogAttributes);
            if (Build.VERSION.SDK_INT >= 28) {
               dialogAttributes.layoutInDisplayCutoutMode = 1;
            }
         }
      }

      if (!this.brightnessDialog.isShowing()) {
         this.brightnessDialog.show();
      }

      if (this.brightnessProgressBar != null) {
         this.brightnessProgressBar.setProgress(percent);
      }

      if (this.brightnessPercentText != null) {
         this.brightnessPercentText.setText(percent + "%");
      }

      attributes.screenBrightness = brightness;
      window.setAttributes(attributes);
   }

   /**
    * Sets the music stream (3) volume from a swipe distance. The distance as a fraction of the
    * real screen height is multiplied by the stream maximum, added to the onCreate base, clamped
    * to 0..max and truncated. Example: max 15, base 5 and a 720 px swipe on a 2160 px screen give
    * 5 + 15/3 = 10, shown as 66%. The method returns early when the stream reports no range, and
    * the final 0 flag changes the volume without system UI or sound.
    */
   public final void adjustVolumeByGesture(float distance) {
      AudioManager manager = this.audioManager;
      manager.getClass();
      int maxVolume = manager.getStreamMaxVolume(3);
      if (maxVolume <= 0) {
         return;
      }

      Context appContext = this.getApplicationContext();
      appContext.getClass();
      WindowManager windowManager = (WindowManager) appContext.getSystemService("window");
      Point size = new Point();
      windowManager.getDefaultDisplay().getRealSize(size);
      float ratio = distance / size.y;
      float max = maxVolume;
      float volume = this.initialVolume + ratio * max;
      if (volume > max) {
         volume = max;
      }

      if (volume < 0.0F) {
         volume = 0.0F;
      }

      int percent = (int) (volume / max * 100.0F);
      // Built once like the brightness dialog, but on the left edge (gravity 19), with the same 82
      // or 30 dp inset fixed at first build.
      if (this.volumeDialog == null) {
         View content = LayoutInflater.from(this).inflate(R.layout.browser_video_volume_dialog, null);
         content.getClass();
         if (content.findViewById(R.id.volume_progressbar) instanceof ProgressBar) {
            this.volumeProgressBar = (ProgressBar) content.findViewById(R.id.volume_progressbar);
         }

         if (content.findViewById(R.id.volume_percent) != null) {
            this.volumePercentText = (TextView) content.findViewById(R.id.volume_percent);
         }

         this.volumeDialog = new Dialog(this, R.style.video_style_dialog_progress);
         this.volumeDialog.setContentView(content);
         this.volumeDialog.getWindow().addFlags(8);
         this.volumeDialog.getWindow().addFlags(32);
         this.volumeDialog.getWindow().addFlags(16);
         this.volumeDialog.getWindow().addFlags(67108864);
         this.volumeDialog.getWindow().setLayout(-2, -2);
         WindowManager.LayoutParams dialogAttributes = this.volumeDialog.getWindow().getAttributes();
         dialogAttributes.getClass();
         dialogAttributes.gravity = 19;
         int offsetDp;
         if (this.getResources().getConfiguration().orientation == 2) {
            offsetDp = 82;
         } else {
            offsetDp = 30;
         }

         dialogAttributes.x = (int) (offsetDp * this.getResources().getDisplayMetrics().density + 0.5F);
         dialogAttributes.width = -2;
         dialogAttributes.height = -2;
         if (this.anchorView != null && this.anchorView.get() != null) {
            this.volumeDialog.getWindow().setAttributes(dialogAttributes);
            if (Build.VERSION.SDK_INT >= 28) {
               dialogAttributes.layoutInDisplayCutoutMode = 1;
            }
         }
      }

      if (!this.volumeDialog.isShowing()) {
         this.volumeDialog.show();
      }

      if (this.volumeProgressBar != null) {
         this.volumeProgressBar.setProgress(percent);
      }

      if (this.volumePercentText != null) {
         this.volumePercentText.setText(percent + "%");
      }

      AudioManager audio = this.audioManager;
      audio.getClass();
      audio.setStreamVolume(3, (int) volume, 0);
   }

   /**
    * Fullscreen mode, or a live custom view, always exits fullscreen first. Otherwise an
    * externally started screen finishes, web history goes back, and only then does the screen
    * leave. Leaving asks a content provider, through getType, for the task id to return to and
    * brings that task forward. A null answer launches the home screen in a new task instead.
    */
   @Override
   public final void onBackPressed() {
      if (!Intrinsics.areEqual(this.fullscreenState.getValue(), Boolean.TRUE) && this.customView == null) {
         if (this.handlingExternalIntent) {
            this.finish();
         } else if (this.getWebView().canGoBack()) {
            this.getWebView().goBack();
         } else {
            // Return to the task that opened this screen, otherwise go to the home screen
            Uri uri = Uri.parse("content://com.cytano.gallery.preview.mainprovider/activity/?action=current_activity_taskId");
            uri.getClass();
            String taskId = getContentResolver().getType(uri);
            if (taskId != null) {
               ActivityManager activityManager = (ActivityManager) getSystemService("activity");
               // getType's string is parsed as the task id, so a non-numeric answer throws
               // NumberFormatException.
               activityManager.moveTaskToFront(Integer.parseInt(taskId), 2);
               return;
            }
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            homeIntent.setFlags(268435456);
            Utils.getApp().startActivity(homeIntent);
         }
      } else {
         exitFullscreen(true);
      }
   }

   /**
    * Only logs the new orientation and fullscreen state; no layout or WebView state is rebuilt
    * here.
    */
   @Override
   public final void onConfigurationChanged(Configuration configuration) {
      configuration.getClass();
      super.onConfigurationChanged(configuration);
      String orientation;
      switch (configuration.orientation) {
         case 1:
            orientation = "portrait";
            break;
         case 2:
            orientation = "landscape";
            break;
         default:
            orientation = "undefined";
      }

      boolean fullscreen = Intrinsics.areEqual(this.fullscreenState.getValue(), Boolean.TRUE);
      boolean hasView = this.customView != null;
      Timber.tag("FileHelperActivity").d("onConfigurationChanged orientation=%s fullscreen=%s hasView=%s", orientation, fullscreen, hasView);
   }

   /**
    * Shortcut-creation launches return a shortcut result whose intent opens this activity with
    * action MAIN, then finish without building any UI. Normal launches record the brightness and
    * volume bases, start the server and register the instance. They then set the task label and
    * icon for the running SDK, bind every view, configure the WebView and load the page. If a
    * required view is missing, the method throws a NullPointerException naming it.
    */
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      WebView.setWebContentsDebuggingEnabled(AppUtils.isAppDebug());
      EdgeToEdge.enable(this);
      super.onCreate(savedInstanceState);
      int sdkInt = Build.VERSION.SDK_INT;
      // From SDK 33, notification permission needs a runtime request; its result is ignored.
      if (sdkInt >= 33 && !XXPermissions.isGranted(this, "android.permission.POST_NOTIFICATIONS")) {
         XXPermissions.with(this).permission("android.permission.POST_NOTIFICATIONS").interceptor(new PermissionHelper()).request((granted, all) -> { });
      }

      if (Intrinsics.areEqual(this.getIntent().getAction(), "android.intent.action.CREATE_SHORTCUT")) {  // 如果是creat short cut
         Intent[] intents = new Intent[]{(new Intent(this, FileHelperActivity.class)).setAction("android.intent.action.MAIN")};
         intents[0].getClass();
         // build() throws when the label is empty or no intent is set
         ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(this, "file_helper").setIntents(intents)
                 .setIcon(IconCompat.createWithResource(this.getResources(), this.getPackageName(), R.mipmap.file_helper))
                 .setShortLabel(this.getString(R.string.file_transfer)).build();
         // -1 is RESULT_OK, which tells the launcher to accept the shortcut.
         this.setResult(-1, ShortcutManagerCompat.createShortcutResultIntent(this, shortcut));
         this.finish();

      } else {
         // Both reads of this value, around the audio setup, return the window's current
         // brightness override, which is negative when none is set.
         this.initialBrightness = this.getWindow().getAttributes().screenBrightness;
         Object audioService = this.getSystemService("audio");
         audioService.getClass();
         this.audioManager = (AudioManager) audioService;
         this.gestureDetector = new GestureDetector(this, new FileHelperTasks.Gestures(this));
         AudioManager manager = this.audioManager;
         manager.getClass();
         this.initialVolume = manager.getStreamVolume(3);
         this.initialBrightness = this.getWindow().getAttributes().screenBrightness;
         // Started before the views exist; onResume restarts it only on later resumes.
         FileHelperTasks.startServer(this);

         instance = this;
         String title = this.getResources().getString(R.string.file_transfer);
         title.getClass();
         ActivityManager.TaskDescription description;
         // The builder is used from SDK 33 and the resource-id constructor from SDK 28; older
         // versions get a label only.
         if (sdkInt >= 33) {
            description = new ActivityManager.TaskDescription.Builder().setIcon(R.mipmap.ic_icon_circle).setLabel(title).build();
         } else if (sdkInt >= 28) {
            description = new ActivityManager.TaskDescription(title, R.mipmap.ic_icon_circle);
         } else {
            description = new ActivityManager.TaskDescription(title);
         }

         description.getClass();
         this.setTaskDescription(description);
         View rootView = this.getLayoutInflater().inflate(R.layout.filehelper_activity_layout, null, false);

         // missingId is advanced before each lookup, so the exception at the end names the first
         // view that was not found.
         int missingId = R.id.back;
         AppCompatImageView backIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.back);
         if (backIcon != null) {
             FrameLayout rootLayout = (FrameLayout) rootView;
             missingId = R.id.fl_full_video;
             FrameLayout fullVideo = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.fl_full_video);
             if (fullVideo != null) {
                 missingId = R.id.main_content_container;
                 LinearLayout mainContent = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.main_content_container);
                 if (mainContent != null) {
                     missingId = R.id.menuButton;
                     ImageButton menuButton = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.menuButton);
                     if (menuButton != null) {
                         missingId = R.id.progress_bar;
                         if ((ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progress_bar) != null) {
                             missingId = R.id.subtitle;
                             TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.subtitle);
                             if (subtitleText != null) {
                                 missingId = R.id.title;
                                 TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.title);
                                 if (titleText != null) {
                                     missingId = R.id.toolbar;
                                     Toolbar toolbarView = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
                                     if (toolbarView != null) {
                                         missingId = R.id.useractivity_content;
                                         LinearLayout userContent = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.useractivity_content);
                                         if (userContent != null) {
                                             missingId = R.id.webview;
                                             WebView webView = (WebView) ViewBindings.findChildViewById(rootView, R.id.webview);
                                             if (webView != null) {
                                                 missingId = R.id.webview_error_view;
                                                 LinearLayout webViewError = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.webview_error_view);
                                                 if (webViewError != null) {
                                                     this.setContentView(rootLayout);
                                                     this.toolbar = toolbarView;
                                                     this.toolbarTitle = titleText;
                                                     this.toolbarSubtitle = subtitleText;
                                                     // Long-pressing the subtitle, which onResume fills
                                                     // with the server address, copies that address to
                                                     // the clipboard.
                                                     subtitleText.setOnLongClickListener(v -> { ClipboardUtils.copyText(subtitleText.getText()); return true; });
                                                     this.backIcon = backIcon;
                                                     TextView titleView = this.toolbarTitle;
                                                     if (titleView == null) {
                                                         Intrinsics.throwUninitializedPropertyAccessException("toolbarTitle");
                                                         throw null;
                                                     }

                                                     titleView.setText(title);
                                                     View backView = this.backIcon;
                                                     if (backView == null) {
                                                         Intrinsics.throwUninitializedPropertyAccessException("backIcon");
                                                         throw null;
                                                     }

                                                     backView.setOnClickListener(v -> onBackPressed());
                                                     this.webView = webView;
                                                     this.fullVideoContainer = fullVideo;
                                                     this.mainContentContainer = mainContent;
                                                     // Each page download is routed to downloadFile with
                                                     // a name guessed from the URL, the
                                                     // Content-Disposition header and the MIME type.
                                                     this.getWebView().setDownloadListener((dlUrl, agent, disposition, mime, length) -> downloadFile(dlUrl, URLUtil.guessFileName(dlUrl, disposition, mime)));
                                                     Ref.ObjectRef<String> openUrl = new Ref.ObjectRef<>();
                                                     Intent intent = this.getIntent();
                                                     // A URL passed in the intent extra is used when
                                                     // present; otherwise the page at the loopback
                                                     // address on the configured file helper port is
                                                     // loaded.
                                                     String url = intent.getStringExtra(AppConstants.openUrlKey);
                                                     openUrl.element = url;
                                                     if (url == null) {
                                                         openUrl.element = "http://127.0.0.1:" + AppConfig.INSTANCE.getFileHelperPort();
                                                     }

                                                     if (sdkInt >= 26) {
                                                         // From SDK 26, the renderer runs at important
                                                         // priority (2) and keeps that priority when the view
                                                         // is not visible (false).
                                                         this.getWebView().setRendererPriorityPolicy(2, false);
                                                     }

                                                     WebSettings settings = this.getWebView().getSettings();
                                                     settings.getClass();
                                                     String userAgent = this.getWebView().getSettings().getUserAgentString() + " " + "RelaxPic/0.1.59-beta01";
                                                     this.getWebView().getSettings().setUserAgentString(userAgent);
                                                     settings.setJavaScriptEnabled(true);
                                                     settings.setMixedContentMode(2);
                                                     settings.setJavaScriptCanOpenWindowsAutomatically(false);
                                                     settings.setDatabaseEnabled(true);
                                                     settings.setAllowFileAccess(true);
                                                     settings.setSupportZoom(false);
                                                     settings.setBuiltInZoomControls(true);
                                                     settings.setUseWideViewPort(true);
                                                     settings.setSupportMultipleWindows(false);
                                                     settings.setDomStorageEnabled(true);
                                                     settings.setGeolocationEnabled(false);
                                                     settings.setLoadWithOverviewMode(true);
                                                     settings.setOffscreenPreRaster(true);
                                                     boolean darkMode;
                                                     // Night mode is read from the UI mode bits (mask 48,
                                                     // value 32). Algorithmic darkening is preferred;
                                                     // older WebViews fall back to force dark on (2) or
                                                     // off (0).
                                                     if ((this.getResources().getConfiguration().uiMode & 48) == 32) {
                                                         darkMode = true;
                                                     } else {
                                                         darkMode = false;
                                                     }

                                                     if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
                                                         WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, darkMode);
                                                     } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                                                         int forceDark;
                                                         if (darkMode) {
                                                             forceDark = 2;
                                                         } else {
                                                             forceDark = 0;
                                                         }

                                                         WebSettingsCompat.setForceDark(settings, forceDark);
                                                     }

                                                     WebView profileView = this.getWebView();
                                                     if (WebViewFeature.isFeatureSupported(WebViewFeature.BACK_FORWARD_CACHE)) {
                                                         WebSettingsCompat.setBackForwardCacheEnabled(settings, true);
                                                     }

                                                     if (WebViewFeature.isFeatureSupported(WebViewFeature.MULTI_PROFILE)) {
                                                         // When profiles are supported, this page runs in its
                                                         // own profile named file_transfer, keeping its
                                                         // cookies and storage apart from the app's other
                                                         // WebViews.
                                                         WebViewCompat.setProfile(profileView, "file_transfer");
                                                     }

                                                     this.getWebView().setWebChromeClient(new FileHelperTasks.ChromeClient(this));
                                                     this.getWebView().setWebViewClient(new UrlOverrideClient(this));
                                                     WebView bridgeView = this.getWebView();
                                                     final FileHelperTasks.Bridge jsBridge = new FileHelperTasks.Bridge(this);
                                                     // Page scripts reach the bridge under the name
                                                     // androidBridge.
                                                     bridgeView.addJavascriptInterface(jsBridge, "androidBridge");
                                                     Toolbar toolbar = this.toolbar;
                                                     if (toolbar == null) {
                                                         Intrinsics.throwUninitializedPropertyAccessException("toolbar");
                                                         throw null;
                                                     }

                                                     ToolbarHelper.setupToolbar(this, toolbar);
                                                     // openUrl is passed as a mutable holder together
                                                     // with the saved state, before loadPage runs.
                                                     FileHelperTasks.restoreSession(this, savedInstanceState, openUrl);

                                                     // The observer is tied to this activity's lifecycle,
                                                     // so a clear_file_helper_data event clears the page
                                                     // data only while the screen is alive.
                                                     LiveEventBus.get("clear_file_helper_data").observe(
                                                             this, it -> FileHelperTasks.clearData(this));
                                                     this.getWebView().setOnLongClickListener(v -> FileHelperTasks.onLongClick(this));
                                                     FileHelperTasks.loadPage(this);
                                                     // 加载菜单
                                                     PopupMenu popupMenu = new PopupMenu(this, menuButton, 0,
                                                             R.attr.actionOverflowMenuStyle, R.style.AppTheme_PopupMenu);
                                                     popupMenu.getMenuInflater().inflate(R.menu.file_helper_menu, popupMenu.getMenu());
                                                     // Items from the overflow button go through
                                                     // onOptionsItemSelected, the same path as the
                                                     // action-bar menu.
                                                     popupMenu.setOnMenuItemClickListener(this::onOptionsItemSelected);
                                                     menuButton.setOnClickListener(v -> popupMenu.show());
                                                     return;
                                                 }
                                             }
                                         }
                                     }
                                 }
                             }
                         }
                     }
                 }
             }
         }
         // Reached only when a lookup returns null; getResourceName gives the full resource name
         // of that view ID.
         throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
      }
   }

   @Override
   public final boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(R.menu.file_helper_menu, menu);
      return true;
   }

   /**
    * exitFullscreen runs only if the container was bound, because its getter throws otherwise. It
    * runs with notify false, so the WebView callback is not invoked during teardown. The field
    * checks keep shortcut launches, which bind nothing, from reaching the throwing getters.
    */
   @Override
   public final void onDestroy() {
      if (this.fullVideoContainer != null) {
         this.exitFullscreen(false);
      }
      super.onDestroy();
      instance = null;
      if (this.webView != null) {
         this.getWebView().removeAllViews();
         this.getWebView().destroy();
      }
      ServiceConnection connection = this.workServiceConnection;
      if (connection != null) {
         this.unbindService(connection);
      }
   }

   @Override
   public final void onNewIntent(Intent intent) {
      // Intents delivered to the already running screen get the same handling as shared content at
      // launch.
      intent.getClass();
      super.onNewIntent(intent);
      System.out.println((Object) "FileHelper 受到onNewIntent");
      this.handleIncomingIntent(intent);
   }

   /**
    * Only delegates to the default handling; both the popup menu and onCreateOptionsMenu route
    * here.
    */
   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      item.getClass();
      return super.onOptionsItemSelected(item);
   }

   /**
    * Restores the WebView from the bundle that onSaveInstanceState stored under KEY_WEB_VIEW. This
    * runs after onCreate, so the WebView is already bound.
    */
   @Override
   public final void onRestoreInstanceState(Bundle bundle) {
      bundle.getClass();
      Bundle webViewState = bundle.getBundle("KEY_WEB_VIEW");
      if (webViewState != null) {
         this.getWebView().restoreState(webViewState);
      }

      super.onRestoreInstanceState(bundle);
   }

   @Override
   public final void onResume() {
      super.onResume();
      if (!this.firstResume) {
         FileHelperTasks.startServer(this);
      }

      this.firstResume = false;
      Map<String, List<InetAddress>> addresses = FileHelperTasks.networkAddresses();
      if (addresses.size() > 0) {
         Iterator iterator = addresses.entrySet().iterator();
         if (iterator.hasNext()) {
            List addressList = (List) ((Map.Entry) iterator.next()).getValue();
            InetAddress address = (InetAddress) addressList.get(0);

            address.getHostAddress();
            TextView subtitle = this.toolbarSubtitle;
            if (subtitle == null) {
               Intrinsics.throwUninitializedPropertyAccessException("toolbarSubtitle");
               throw null;
            }

            String hostAddress = ((InetAddress) addressList.get(0)).getHostAddress();

            subtitle.setText("http://" + hostAddress + ":" + AppConfig.INSTANCE.getFileHelperPort());
         }
      }
   }

   /**
    * The WebView's state is nested in its own bundle under KEY_WEB_VIEW, the key that
    * onRestoreInstanceState reads.
    */
   @Override
   public final void onSaveInstanceState(Bundle bundle) {
      bundle.getClass();
      Bundle webViewState = new Bundle();
      this.getWebView().saveState(webViewState);
      bundle.putBundle("KEY_WEB_VIEW", webViewState);
      super.onSaveInstanceState(bundle);
   }

}
