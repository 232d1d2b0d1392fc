/*
 * Hosts the app's settings screen. The activity puts a root preference fragment into the
 * R.id.settings container and swaps sub-screens into that same container on the back stack,
 * whether they are reached through a preference's fragment attribute, a nested screen of
 * DeveloperSettingsFragment, or the root fragment's own click bindings. The activity keeps the
 * toolbar title and a current screen key, and onPrepareOptionsMenu reads that key to show only the
 * toolbar items that belong to the visible screen. The nested SettingsFragment loads
 * root_preferences, seeds each control from SettingsStore or AppConfig, and writes changes back
 * through listeners. Scans of the cache size and of hidden folders run on plain threads and post
 * their summaries back to the UI thread.
 */
package com.cytano.gallery.activity.setting;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import com.cytano.gallery.preview.R;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.Formatter;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDataStore;

import com.cytano.gallery.activity.account.AccountActivity;
import com.cytano.gallery.activity.setting.camera.CameraSettingsFragment;
import com.hjq.language.MultiLanguages;

import app.album.api.LocalizedActivity;
import app.album.move.AppThemeUtil;
import app.album.move.ShortcutHelper;
import app.config.AppConfig;
import app.config.SettingsStore;
import app.config.ShortcutInfo;
import app.event.LiveEventPoster;
import k3.activity.deduplication.PhotoDeduplicationActivity;
import app.store.MmkvPreferences;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Implements both preference navigation callbacks, so preference-driven screens replace the
 * fragment in R.id.settings instead of opening new activities.
 */
public final class SettingsActivity extends LocalizedActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
   public static final int $stable;
   /**
    * Assigned in onCreate. Every use null-checks it, so calls that come before onCreate only skip
    * the title update.
    */
   public Toolbar toolbar;
   /**
    * Key of the screen now shown, compared with fixed strings in onPrepareOptionsMenu. It is null
    * until setTitleAndKey first runs; Objects.equals there accepts that null.
    */
   public String currentKey;

   static {
      $stable = 0;
   }

   public final void onFragmentAttached() {
   }

   public final boolean isPreferenceStartScreenEnabled() {
      return false;
   }

   @Override
   public final boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
      // getClass() on a value acts as a null check and throws NullPointerException at once. The
      // same idiom recurs through the file for parameters and for preferences that must exist in
      // the XML.
      caller.getClass();
      // The clicked preference's extras become the new fragment's arguments, so values declared on
      // the preference reach the sub-screen.
      Bundle args = pref.getExtras();

      Toolbar titleBar = this.toolbar;
      if (titleBar != null) {
         titleBar.setTitle(pref.getTitle());
      }

      String fragmentName = pref.getFragment();
      // getFragment() is null for a preference without a fragment attribute, so this check fails
      // before instantiation is tried.
      fragmentName.getClass();
      // Goes through the fragment factory with the activity's class loader, so a custom factory
      // set on the manager is also used for these screens.
      Fragment f = this.getSupportFragmentManager().getFragmentFactory().instantiate(this.getClassLoader(), fragmentName);
      f.getClass();
      f.setArguments(args);
      // Links the new fragment to the caller, which it can reach through getTargetFragment.
      f.setTargetFragment(caller, 0);
      FragmentManager manager = this.getSupportFragmentManager();
      FragmentTransaction transaction = manager.beginTransaction();
      transaction.replace(R.id.settings, f, null);
      // Being on the back stack, Back pops this transaction and shows the caller again.
      transaction.addToBackStack(null);
      transaction.commit();
      return true;
   }

   @Override
   public final boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen preferenceScreen) {
      caller.getClass();
      // Nested screens of any other fragment are reported as not handled by returning false.
      if (!(caller instanceof DeveloperSettingsFragment)) {
         return false;
      }

      Fragment fragment = new DeveloperSettingsFragment();
      Bundle bundle = new Bundle();
      // PreferenceFragmentCompat reads this argument key as the rootKey for onCreatePreferences,
      // so the new instance shows only the subtree under the chosen screen's key.
      bundle.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", preferenceScreen.getKey());
      fragment.setArguments(bundle);
      FragmentManager manager = this.getSupportFragmentManager();
      FragmentTransaction transaction = manager.beginTransaction();
      // The tag "developer_settings" is also the one bindFragmentPreference uses for
      // default_app_setting.
      transaction.replace(R.id.settings, fragment, "developer_settings");
      transaction.addToBackStack(null);
      transaction.commit();
      return true;
   }

   /**
    * Sets the title and key together, then invalidates the menu so onPrepareOptionsMenu runs
    * again. Example: the key "eltatro_socks_profile" makes the delete item visible, and
    * "excluded_file_extensions_settings" shows the add item instead.
    */
   public final void setTitleAndKey(String title, String key) {
      title.getClass();
      key.getClass();
      Toolbar titleBar = this.toolbar;
      if (titleBar != null) {
         titleBar.setTitle(title);
      }

      this.currentKey = key;
      // Without this call the menu would keep the visibility worked out for the previous key.
      this.invalidateOptionsMenu();
   }

   /** The program's fragments name only their title; the key then shows no screen-specific item. */
   public final void setPageTitle(String title) {
      this.setTitleAndKey(title, "");
   }

   public static boolean hasAllFilesAccess() {
      // isExternalStorageManager exists only from API 30. The short-circuit means it is never
      // called on older devices, which always get false.
      return Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager();
   }

   @Override
   public final void onBackPressed() {
      // Back is ignored while the loading overlay is visible
      if (((LinearLayout) this.findViewById(R.id.dialog_loading_view)).getVisibility() == 0) {
         return;
      }

      // -1 is Activity.RESULT_OK. The launching intent goes back as the result, so the caller's
      // result callback sees OK when settings is left through this method, including through the
      // home arrow.
      this.setResult(-1, this.getIntent());
      super.onBackPressed();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Content is drawn behind the system bars, so the inset listener below has to pad it.
      EdgeToEdge.enable(this);
      this.setContentView(R.layout.settings_activity);
      this.toolbar = (Toolbar) this.findViewById(R.id.my_toolbar);
      // The toolbar must be the support action bar before the getSupportActionBar calls below, or
      // they would return null.
      this.setSupportActionBar(this.toolbar);
      // After recreation the fragment manager restores the root fragment and back stack itself.
      // Adding it again would put a second root on top.
      if (savedInstanceState == null) {
         FragmentManager manager = this.getSupportFragmentManager();
         FragmentTransaction transaction = manager.beginTransaction();
         transaction.replace(R.id.settings, new SettingsFragment(), "settings");
         transaction.commit();
      }

      View contentView = this.findViewById(R.id.content_view);
      // The layout's own side padding is captured once, so each inset dispatch adds the bar widths
      // to the original values rather than to padding already added.
      int paddingLeft = contentView.getPaddingLeft();
      int paddingRight = contentView.getPaddingRight();
      ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
         Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
         // Top and bottom are replaced by the bar insets. Example: original left padding 16 px
         // with bars left 0, top 24 and bottom 48 gives padding (16, 24, right, 48).
         v.setPadding(paddingLeft + bars.left, bars.top, paddingRight + bars.right, bars.bottom);
         return insets;
      });
      Toolbar menuToolbar = this.toolbar;
      if (menuToolbar != null) {
         // The toolbar's item clicks are routed through onMenuItemSelected with the options-panel
         // feature id, which reaches onOptionsItemSelected below.
         menuToolbar.setOnMenuItemClickListener(item -> this.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item));
      }

      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         // Starting title; fragments replace it later through setTitleAndKey.
         actionBar.setTitle(this.getResources().getText(R.string.settings));
      }

      ActionBar actionBar1 = this.getSupportActionBar();
      if (actionBar1 != null) {
         actionBar1.setDisplayHomeAsUpEnabled(true);
      }

      ActionBar actionBar2 = this.getSupportActionBar();
      if (actionBar2 != null) {
         actionBar2.show();
      }

      View toolbarView = this.toolbar;
      if (toolbarView != null) {
         // Schedules one more onPrepareOptionsMenu pass 100 ms after creation on the toolbar's
         // message queue, apart from the invalidation the fragment's onResume causes.
         toolbarView.postDelayed(this::invalidateOptionsMenu, 100L);
      }
   }

   @Override
   public final boolean onCreateOptionsMenu(Menu menu) {
      // Inflates every item. Which ones show is decided later in onPrepareOptionsMenu.
      this.getMenuInflater().inflate(R.menu.setting_toolbar_menu, menu);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      item.getClass();
      // The up arrow enabled in onCreate goes through onBackPressed, so the loading-overlay guard
      // and the RESULT_OK result apply to it too.
      if (item.getItemId() == android.R.id.home) {
         this.onBackPressed();
         return true;
      }
      // The toolbar's Account item opens the net-disk accounts, as the hidden add_account row would.
      if (item.getItemId() == R.id.account) {
         this.startActivity(new Intent(this, AccountActivity.class));
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public final boolean onPrepareOptionsMenu(Menu menu) {
      menu.getClass();
      MenuItem account = menu.findItem(R.id.account);
      if (account != null) {
         // Checked on each prepare, so access granted in system settings shows the item after the
         // next invalidation.
         account.setVisible(hasAllFilesAccess());
      }

      MenuItem deleteProfile = menu.findItem(R.id.delete_eltatro_socks_profile);
      if (deleteProfile != null) {
         // Objects.equals tolerates currentKey still being null before any screen has set it.
         deleteProfile.setVisible(Objects.equals(this.currentKey, "eltatro_socks_profile"));
      }

      MenuItem addExtension = menu.findItem(R.id.add_file_extension);
      if (addExtension != null) {
         addExtension.setVisible(Objects.equals(this.currentKey, "excluded_file_extensions_settings"));
      }

      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * Root settings screen. Each control is read from its store when created and written back by
    * its own listener; sub-screens are opened through bindFragmentPreference.
    */
   public static final class SettingsFragment extends PreferenceFragmentCompat {
      public FragmentActivity parentActivity;
      /**
       * Kept so that applyWallpaperMode and onResume can update the list after onCreatePreferences
       * has found it; null until then.
       */
      public ListPreference wallpaperModePreference;
      public int selectedIndex;
      /**
       * Passed as the key in onResume. It matches neither menu key, so both screen-specific
       * toolbar items are hidden on the root screen.
       */
      public final String fragmentTag;
      public final ActivityResultLauncher directoryPickerLauncher;

      public SettingsFragment() {
         this.fragmentTag = "settings";
         // Activity-result launchers must be registered before the fragment is created, hence the
         // constructor. The OpenDocumentTree contract returns the picked tree Uri, or null on
         // cancel, to onDirectoryPicked.
         ActivityResultLauncher launcher = this.registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(), this::onDirectoryPicked);
         launcher.getClass();
         this.directoryPickerLauncher = launcher;
      }

      // Collects readable storage roots, primary storage first, skipping paths nested under an earlier one
      public static ArrayList getStorageRoots(SettingsActivity activity) {
         try {
            // "storage" is the Context.STORAGE_SERVICE name, so the cast to StorageManager holds.
            Object systemService = activity.getSystemService("storage");
            systemService.getClass();
            StorageManager manager = (StorageManager) systemService;
            // Canonical form of the primary shared storage root with symlinks resolved, for
            // example "/storage/emulated/0". It is the path every other candidate is compared
            // with.
            String canonicalPath = Environment.getExternalStoragePublicDirectory("/").getCanonicalPath();
            // A LinkedHashSet drops repeated paths and keeps the order in which they were found.
            Set set = new LinkedHashSet<>();
            if (Build.VERSION.SDK_INT >= 30) {
               for (StorageVolume volume : manager.getStorageVolumes()) {
                  // getDirectory is null for a volume that is not mounted; such volumes, and
                  // unreadable ones, are skipped.
                  File directory = volume.getDirectory();
                  if (directory != null && directory.canRead()) {
                     String canonicalPath1 = directory.getCanonicalPath();
                     canonicalPath1.getClass();
                     set.add(canonicalPath1);
                  }
               }
            } else {
               // Before API 30 the volumes are found by listing /storage directly.
               File file = new File("/storage");
               if (file.exists() && file.canRead()) {
                  File[] files = file.listFiles();
                  if (files != null) {
                     for (File file1 : files) {
                        if (file1.isDirectory() && file1.canRead()) {
                           String canonicalPath1;
                           try {
                              canonicalPath1 = file1.getCanonicalPath();
                           } catch (Exception e) {
                              // A child whose canonical path cannot be resolved is skipped rather
                              // than failing the whole scan.
                              continue;
                           }
                           canonicalPath1.getClass();
                           String s = StringsKt.removeSuffix(StringsKt.trim((CharSequence) canonicalPath1).toString(), "/");
                           if (StringsKt.startsWith(s, "/storage/", false)) {
                              String s1 = StringsKt.substringAfterLast(s, "/", s);
                              // Keeps real volume directories and rejects the aggregate names.
                              // Example: "/storage/emulated" and "/storage/self" are dropped,
                              // while "/storage/1A2B-3C4D" is kept.
                              if (!s.equals("/storage") && !s.equals("/storage/emulated")
                                    && !s.equals("/storage/self") && !s.equals("/storage/enc_emulated")
                                    && !StringsKt.isBlank(s1) && !s1.equals("emulated") && !s1.equals("self")
                                    && !s1.equals("enc_emulated")) {
                                 set.add(canonicalPath1);
                              }
                           }
                        }
                     }
                  }
               }
            }

            // Collects the emulated storage of other user ids, the directories under
            // /storage/emulated.
            Set set1 = new LinkedHashSet<>();
            File file = new File("/storage/emulated");
            canonicalPath.getClass();
            List list = StringsKt.split(canonicalPath, new String[]{"/"}, false, 0);
            // Walks the segments from the last one backwards, skipping blanks and stopping at the
            // first segment made only of digits. If no segment qualifies, o1 ends as null.
            ListIterator iterator = list.listIterator(list.size());
            Object o1;
            segments: while (true) {
               if (!iterator.hasPrevious()) {
                  o1 = null;
                  break;
               }
               o1 = iterator.previous();
               String s = (String) o1;
               if (StringsKt.isBlank(s)) {
                  continue;
               }
               for (int i = 0; i < s.length(); i++) {
                  if (!Character.isDigit(s.charAt(i))) {
                     // A segment with any non-digit resumes the outer walk at the previous
                     // segment. Example: "/storage/emulated/0" yields "0" after one step.
                     continue segments;
                  }
               }
               break;
            }
            // Last all-digit path segment, i.e. the current user id
            String s = (String) o1;
            if (file.exists() && file.canRead()) {
               File[] files = file.listFiles();
               if (files != null) {
                  for (File file1 : files) {
                     String name = file1.getName();
                     name.getClass();
                     Locale locale = Locale.ROOT;
                     locale.getClass();
                     // Only all-digit names pass the loop below, so lowercasing changes nothing
                     // for the names that are kept.
                     String s1 = name.toLowerCase(locale);
                     s1.getClass();
                     if (file1.isDirectory() && file1.canRead()) {
                        int i = 0;
                        while (true) {
                           // Reaching the end of the name means every character was a digit, so
                           // the entry is a user-id directory.
                           if (i >= s1.length()) {
                              String canonicalPath1;
                              try {
                                 canonicalPath1 = file1.getCanonicalPath();
                              } catch (Exception e) {
                                 break;
                              }
                              // The current user's own directory is left out because it already
                              // comes in as the primary root. Example: children "0", "10" and
                              // "obb" with current id "0" add only the canonical path of "10".
                              if (!s1.equals(s)) {
                                 canonicalPath1.getClass();
                                 set1.add(canonicalPath1);
                              }
                              break;
                           }
                           if (!Character.isDigit(s1.charAt(i))) {
                              break;
                           }
                           i++;
                        }
                     }
                  }
               }
            }

            Iterable iterable = CollectionsKt.toList(set);
            Iterable iterable1 = CollectionsKt.toList(set1);
            // Normalized primary root. It is null only if the canonical path is blank.
            String s1 = normalizePath(canonicalPath);
            ArrayList list1 = new ArrayList<>();
            for (String s2 : (Iterable<String>) iterable1) {
               String s3 = normalizePath(s2);
               if (s3 != null) {
                  list1.add(s3);
               }
            }

            ArrayList list2 = new ArrayList<>();
            for (String s2 : (Iterable<String>) iterable) {
               String s3 = normalizePath(s2);
               if (s3 != null) {
                  list2.add(s3);
               }
            }

            ArrayList list3 = new ArrayList<>();
            int size = list2.size();
            int i = 0;
            while (i < size) {
               Object o2 = list2.get(i);
               i++;
               // The primary root is removed from the volume list because it is placed in front of
               // the candidates separately.
               if (!Objects.equals((String) o2, s1)) {
                  list3.add(o2);
               }
            }

            ArrayList list4 = new ArrayList<>();
            int size1 = list3.size();
            int i1 = 0;
            while (i1 < size1) {
               Object o2 = list3.get(i1);
               i1++;
               String s2 = (String) o2;
               // Drops aggregate mount points reported by the API 30 volume list; the older branch
               // had filtered them already.
               if (!isAggregatePath(s2)) {
                  list4.add(o2);
               }
            }

            // Candidates are joined as primary root, then other users' directories, then volumes.
            // The sort below then decides their final order.
            List list5 = CollectionsKt.plus(CollectionsKt.plus(s1 != null ? CollectionsKt.listOf(s1) : CollectionsKt.emptyList(), (Iterable) list1), (Iterable) list4);
            ArrayList list6 = new ArrayList<>();
            int size2 = list5.size();
            int i2 = 0;
            while (i2 < size2) {
               Object o2 = list5.get(i2);
               i2++;
               String s2 = normalizePath((String) o2);
               if (s2 != null) {
                  list6.add(s2);
               }
            }

            // toSet removes repeats, and PATH_ORDER sorts shorter paths first and breaks ties by
            // name. Every parent therefore comes before its children, which the filter below
            // depends on.
            List list7 = CollectionsKt.sortedWith(CollectionsKt.toList(CollectionsKt.toSet(list6)), PATH_ORDER);
            ArrayList list8 = new ArrayList<>();
            candidates: for (String s2 : (List<String>) list7) {
               if (!list8.isEmpty()) {
                  int size3 = list8.size();
                  int i3 = 0;
                  while (i3 < size3) {
                     Object o2 = list8.get(i3);
                     i3++;
                     String s3 = (String) o2;
                     // A candidate equal to, or below, an already kept path is skipped. Adding "/"
                     // avoids false matches: with "/storage/emulated/1" kept,
                     // "/storage/emulated/10" does not start with "/storage/emulated/1/" and is
                     // kept too.
                     if (Objects.equals(s2, s3) || StringsKt.startsWith(s2, s3 + "/", false)) {
                        continue candidates;
                     }
                  }
               }
               list8.add(s2);
            }
            return list8;
         } catch (Throwable thrown) {
            // Any failure, such as an IOException from getCanonicalPath on the API 30 path, is
            // rethrown unchanged through sneakyThrow without being declared.
            throw sneakyThrow(thrown);
         }
      }

      @Override
      public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
         // Inflates the whole root XML. A non-null rootKey limits it to that subtree.
         this.setPreferencesFromResource(R.xml.root_preferences, rootKey);
         // Makes the preference manager use MmkvPreferences as its data store. dataStore below is
         // that same object and is used to read the language and page mode.
         this.getPreferenceManager().setPreferenceDataStore(new MmkvPreferences());
         PreferenceDataStore dataStore = this.getPreferenceManager().getPreferenceDataStore();
         this.parentActivity = this.getActivity();
         Preference photosDedup = this.findPreference("photo_deduplication");
         if (photosDedup != null) {
            // Shown only when both flags are set. onResume repeats this check, so a change made on
            // another screen shows on return.
            photosDedup.setVisible(SettingsStore.isEltaTroEnabled() && SettingsStore.store.getBoolean(SettingsStore.KEY_PHOTO_DEDUPLICATION, false));
         }

         if (photosDedup != null) {
            // openScreen returns true, which marks the click as handled.
            photosDedup.setOnPreferenceClickListener(p -> this.openScreen(new Intent(this.requireContext(), PhotoDeduplicationActivity.class)));
         }

         // Each bound row replaces R.id.settings with the given fragment class under the given tag
         // and adds a back-stack entry.
         this.bindFragmentPreference("default_app_setting", DefaultAppSettingsFragment.class, "developer_settings");
         this.bindFragmentPreference("back_up_settings", BackUpSettingsFragment.class, "backup_settings");
         this.bindFragmentPreference("privacy_camera_settings", CameraSettingsFragment.class, "camera_settings");
         SwitchPreferenceCompat shareRemoveLocation = (SwitchPreferenceCompat) this.findPreference("share_remove_location");
         if (shareRemoveLocation != null) {
            // Shown only on API 31 and later; below that the row is neither seeded nor listened
            // to.
            shareRemoveLocation.setVisible(Build.VERSION.SDK_INT >= 31);
            if (shareRemoveLocation.isVisible()) {
               // An unset key counts as on.
               shareRemoveLocation.setChecked(SettingsStore.store.getBoolean("share_remove_location", true));
               // The change is accepted when putBoolean returns a non-null result, and only then
               // does the switch take the new state.
               shareRemoveLocation.setOnPreferenceChangeListener((p, v) -> SettingsStore.store.putBoolean("share_remove_location", (Boolean) v) != null);
            }
         }

         this.bindFragmentPreference("file_helper_settings", FileHelperSettingsFragment.class, "file_helper_settings");
         this.bindFragmentPreference("eltatro_socks_settings", ZeroTierSocksSettingsFragment.class, "eltatro_socks_profiles");
         this.bindFragmentPreference("feature_preview_settings", FeaturePreviewSettingsFragment.class, "feature_preview_settings");
         this.bindFragmentPreference("scan_and_filter_settings", ScanFilterSettingsFragment.class, "scan_filter_settings");
         this.bindFragmentPreference("more_settings", MoreSettingsFragment.class, "more_settings");
         this.bindFragmentPreference("help_and_feedback", FeedbackSettingsFragment.class, "feedback_settings");
         this.bindFragmentPreference("about", AboutSettingsFragment.class, "about_settings");
         ListPreference pageModePreference = (ListPreference) this.findPreference("page_mode");
         SwitchPreferenceCompat playBackground = (SwitchPreferenceCompat) this.findPreference("enable_play_background");
         SwitchPreferenceCompat doubleClickComic = (SwitchPreferenceCompat) this.findPreference("double_click_comic_browser");
         if (doubleClickComic != null) {
            // Each switch from here on is first seeded with its stored value and then given a
            // listener that writes the new value back. Returning true lets the switch show the new
            // state.
            doubleClickComic.setChecked(SettingsStore.getDoubleClickComicBrowser());
         }

         if (doubleClickComic != null) {
            doubleClickComic.setOnPreferenceChangeListener((p, v) -> { SettingsStore.setDoubleClickComicBrowser((Boolean) v); return true; });
         }

         SwitchPreferenceCompat enableUltraHdr = (SwitchPreferenceCompat) this.findPreference("enable_ultra_hdr");
         // Ultra HDR images are decoded from Android 14 on.
         if (Build.VERSION.SDK_INT >= 34) {
            if (enableUltraHdr != null) {
               enableUltraHdr.setChecked(SettingsStore.getUltraHdr());
            }

            if (enableUltraHdr != null) {
               enableUltraHdr.setOnPreferenceChangeListener((p, v) -> { SettingsStore.setUltraHdr((Boolean) v); return true; });
            }
         } else if (enableUltraHdr != null) {
            // Below API 34 the row is hidden and gets no listener.
            enableUltraHdr.setVisible(false);
         }

         SwitchPreferenceCompat enableMotionPhoto = (SwitchPreferenceCompat) this.findPreference("enable_auto_playback_motion_photo");
         if (enableMotionPhoto != null) {
            enableMotionPhoto.setChecked(SettingsStore.getAutoPlaybackMotionPhoto());
         }

         if (enableMotionPhoto != null) {
            enableMotionPhoto.setOnPreferenceChangeListener((p, v) -> { SettingsStore.setAutoPlaybackMotionPhoto((Boolean) v); return true; });
         }

         SwitchPreferenceCompat swipeNavigation = (SwitchPreferenceCompat) this.findPreference("enable_swipe_navigation");
         if (swipeNavigation != null) {
            // Swipe navigation counts as on when the key is unset.
            swipeNavigation.setChecked(SettingsStore.store.getBoolean(SettingsStore.KEY_SWIPE_NAVIGATION, true));
         }

         if (swipeNavigation != null) {
            swipeNavigation.setOnPreferenceChangeListener((p, v) -> SettingsStore.store.putBoolean(SettingsStore.KEY_SWIPE_NAVIGATION, (Boolean) v) != null);
         }

         SwitchPreferenceCompat dontCropThumbnail = (SwitchPreferenceCompat) this.findPreference("dont_crop_thumbnail");
         if (dontCropThumbnail != null) {
            dontCropThumbnail.setChecked(SettingsStore.getDontCropThumbnail());
         }

         if (dontCropThumbnail != null) {
            dontCropThumbnail.setOnPreferenceChangeListener(new DontCropThumbnailListener());
         }

         playBackground.getClass();
         // These two switches must exist in the XML, because getClass() throws if either lookup
         // returned null. Their state lives in AppConfig, not SettingsStore.
         playBackground.setChecked(AppConfig.INSTANCE.isPlayBackground());
         playBackground.setOnPreferenceChangeListener(new PlayBackgroundListener());
         SwitchPreferenceCompat volumeKey = (SwitchPreferenceCompat) this.findPreference("enableVolumeKey");
         volumeKey.getClass();
         volumeKey.setChecked(AppConfig.INSTANCE.isEnableVolume());
         volumeKey.setOnPreferenceChangeListener(new VolumeKeyListener());
         ListPreference defaultPlaybackSpeed = (ListPreference) this.findPreference("default_playback_speed");
         ListPreference language = (ListPreference) this.findPreference("language");
         ListPreference theme = (ListPreference) this.findPreference("theme");
         String[] languages = this.getResources().getStringArray(R.array.language_array_value);
         languages.getClass();
         dataStore.getClass();
         PreferenceDataStore prefs = dataStore;
         // The stored language string is matched against language_array_value. The first equal
         // entry's index is selected; with no match, the list keeps whatever value it already had.
         String languageSelect = prefs.getString("language", "-1");
         int length = languages.length;
         for (int i = 0; i < length; i++) {
            if (Objects.equals(languages[i], languageSelect)) {
               language.getClass();
               language.setValueIndex(i);
               break;
            }
         }

         String[] themes = this.getResources().getStringArray(R.array.theme_array);
         themes.getClass();
         int length1 = themes.length;
         for (int i = 0; i < length1; i++) {
            // The theme list matches the string form of the configured mode. Example: mode 2
            // selects the entry equal to "2".
            if (Objects.equals(themes[i], String.valueOf(AppConfig.INSTANCE.getConfig().getThemeConfig().getMode()))) {
               theme.getClass();
               theme.setValueIndex(i);
               break;
            }
         }

         if (theme != null) {
            theme.setOnPreferenceChangeListener((p, v) -> {
               int mode = Integer.parseInt((String) v);
               AppThemeUtil.setThemeMode(mode);
               // The mode is stored first and then applied to the whole application, so screens
               // already open pick it up as well.
               AppThemeUtil.applyTheme(this.requireActivity().getApplication(), mode);
               return true;
            });
         }

         TwoStatePreference safeCheck = (SwitchPreferenceCompat) this.findPreference("safe_check");
         safeCheck.getClass();
         MMKV mmkv1 = SettingsStore.store;
         // Seeded from AppConfig only; no change listener is attached here.
         safeCheck.setChecked(AppConfig.INSTANCE.isSafeCheck());
         String safeCheckSecondaryPwd = SettingsStore.KEY_SAFE_CHECK_SECONDARY_PWD;
         SwitchPreferenceCompat secondaryPwd = (SwitchPreferenceCompat) this.findPreference(safeCheckSecondaryPwd);
         if (secondaryPwd != null) {
            // The secondary-password switch is hidden but is still seeded and wired, so its stored
            // value stays consistent.
            secondaryPwd.setVisible(false);
         }

         if (secondaryPwd != null) {
            secondaryPwd.setChecked(mmkv1.getBoolean(safeCheckSecondaryPwd, false));
         }

         if (secondaryPwd != null) {
            secondaryPwd.setOnPreferenceChangeListener((p, v) -> mmkv1.putBoolean(safeCheckSecondaryPwd, (Boolean) v) != null);
         }

         language.getClass();
         language.setOnPreferenceChangeListener((p, v) -> {
            // "0" follows the system language; any other value is a language tag.
            if ("0".equals(v)) {
               MultiLanguages.clearAppLanguage(this.requireContext());
            } else {
               MultiLanguages.setAppLanguage(this.requireContext(), Locale.forLanguageTag((String) v));
            }
            // Restarting the activity lets every screen be rebuilt with the new locale. Returning
            // true also stores the chosen value.
            AppThemeUtil.restart(this.requireActivity());
            return true;
         });
         Preference keepAlive = this.findPreference("background_keep_alive");
         if (keepAlive != null) {
            // Opens the system list of apps exempt from battery optimisation.
            keepAlive.setOnPreferenceClickListener(p -> this.openScreen(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)));
         }

         FragmentActivity activity = this.getActivity();
         activity.getClass();
         // Holds the hosting SettingsActivity for the toasts and media scans in the listeners
         // below.
         Context context = (SettingsActivity) activity;
         Preference createNullImage = this.findPreference("create_null_image");
         boolean hasAllFilesAccess = hasAllFilesAccess();
         createNullImage.getClass();
         // The row is shown and wired only with all-files access, because createNullImage writes
         // the picked folder by file path.
         createNullImage.setVisible(hasAllFilesAccess);
         if (hasAllFilesAccess) {
            // A null input starts the folder picker at its default location.
            createNullImage.setOnPreferenceClickListener(p -> { this.directoryPickerLauncher.launch(null); return true; });
         }

         Preference mediaRepair = this.findPreference("media_repair_actions");
         if (mediaRepair != null) {
            mediaRepair.setOnPreferenceClickListener(p -> {
               // Rescans the shared storage so the media store picks up files it lost track of.
               android.media.MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().getPath()}, null, null);
               // scanFile returns without waiting for the scan, so the toast confirms the start,
               // not the end.
               Toast.makeText(context, R.string.media_repair_started, Toast.LENGTH_SHORT).show();
               return true;
            });
         }

         Preference clearCache = this.findPreference("clear_cache");
         Preference sendToDesktop = this.findPreference("send_file_manager_to_desktop");
         Preference openHideDirectory = this.findPreference("open_hide_directory");
         // The hidden-folder scan runs off the main thread and sets this row's summary and click
         // handler when done.
         new Thread(new OpenHideDirectoryTask(openHideDirectory, this)).start();
         String previewToggle = SettingsStore.KEY_PREVIEW_TOGGLE;
         TwoStatePreference previewSwitch = (SwitchPreferenceCompat) this.findPreference(previewToggle);
         if (previewSwitch != null) {
            // Seeded only, with off as the default when unset; no listener is attached.
            previewSwitch.setChecked(mmkv1.getBoolean(previewToggle, false));
         }

         SwitchPreferenceCompat screenAlwaysOn = (SwitchPreferenceCompat) this.findPreference("screen_always_on");
         if (screenAlwaysOn != null) {
            screenAlwaysOn.setChecked(SettingsStore.getScreenAlwaysOn());
         }

         if (screenAlwaysOn != null) {
            screenAlwaysOn.setOnPreferenceChangeListener(new ScreenAlwaysOnListener());
         }

         ListPreference selectMode = (ListPreference) this.findPreference("select_mode");
         if (selectMode != null) {
            // Index 0 of select_mode must hold "0" and index 1 "1". The listener maps the value
            // "1" to enabled, and the seeding picks index 1 for enabled and 0 otherwise.
            selectMode.setDefaultValue(SettingsStore.getSelectModeEnabled() ? "1" : "0");
         }

         if (SettingsStore.getSelectModeEnabled()) {
            if (selectMode != null) {
               selectMode.setValueIndex(1);
            }
         } else if (selectMode != null) {
            selectMode.setValueIndex(0);
         }

         if (selectMode != null) {
            selectMode.setOnPreferenceChangeListener((p, v) -> { SettingsStore.setSelectModeEnabled("1".equals(v)); return true; });
         }

         ListPreference wallpaperMode = (ListPreference) this.findPreference("wallpaper_mode_value");
         this.wallpaperModePreference = wallpaperMode;
         String[] wallpaperModeValues = this.getResources().getStringArray(R.array.wallpaper_mode_value_array);
         wallpaperModeValues.getClass();
         String[] wallpaperModeEntries = this.getResources().getStringArray(R.array.wallpaper_mode_entries);
         wallpaperModeEntries.getClass();
         int stateMode = SettingsStore.getWallpaperMode();
         int length2 = wallpaperModeValues.length;
         for (int i = 0; i < length2; i++) {
            String value = wallpaperModeValues[i];
            value.getClass();
            // Values are parsed as integers and compared with the stored mode, and the entry at
            // the same index becomes the summary, so the two arrays must be parallel. With no
            // match, neither index nor summary is set.
            if (Integer.parseInt(value) == stateMode) {
               wallpaperMode.getClass();
               wallpaperMode.setValueIndex(i);
               wallpaperMode.setSummary(wallpaperModeEntries[i]);
               break;
            }
         }

         wallpaperMode.getClass();
         wallpaperMode.setOnPreferenceChangeListener((p, v) -> {
            // applyWallpaperMode stores the mode and shows it itself.
            this.applyWallpaperMode(Integer.parseInt((String) v));
            // Returning false keeps the ListPreference from storing v through the data store. The
            // visible value comes from setValueIndex in applyWallpaperMode.
            return false;
         });
         if (Build.VERSION.SDK_INT < 26) {
            sendToDesktop.getClass();
            // Pinned launcher shortcuts need API 26, so the row is disabled on older versions.
            sendToDesktop.setEnabled(false);
         }

         if (sendToDesktop != null) {
            sendToDesktop.setOnPreferenceClickListener(p -> {
               ShortcutHelper.INSTANCE.createFileManagerShortcut(this.requireActivity(), new ShortcutInfo("RelaxPicFileManager", this.getString(R.string.file_manager), R.mipmap.ic_icon_circle, false));
               return true;
            });
         }

         String maxBrightness = AppConfig.INSTANCE.getForceMaxBrightnessKey();
         // A custom switch type that exposes a clickListener field, set further down to open the
         // brightness dialog.
         k3.enhance.SwitchPreferenceCompat maxBrightnessSwitch = (k3.enhance.SwitchPreferenceCompat) this.findPreference(maxBrightness);
         Preference scrollHideBar = (SwitchPreferenceCompat) this.findPreference("enable_scrool_hide_bar");
         if (scrollHideBar != null) {
            // Hidden and left without seeding or a listener.
            scrollHideBar.setVisible(false);
         }

         // The pending flag is cleared in storage.
         if (SettingsStore.getPendingFlag()) {
            SettingsStore.setPendingFlag(false);
         }

         MultiSelectListPreference viewerDisplayOptionsPreference = (MultiSelectListPreference) this.findPreference("viewer_display_options");
         Set viewerDisplayOptions = new LinkedHashSet<>();
         if (SettingsStore.getPlainBackground()) {
            // The multi-select value is built from two separate booleans, one option string per
            // flag that is on.
            viewerDisplayOptions.add("plain_background");
         }

         if (SettingsStore.getForceDarkMode()) {
            viewerDisplayOptions.add("force_dark_mode");
         }

         if (viewerDisplayOptionsPreference != null) {
            viewerDisplayOptionsPreference.setValues(viewerDisplayOptions);
         }

         if (viewerDisplayOptionsPreference != null) {
            viewerDisplayOptionsPreference.setOnPreferenceChangeListener((p, v) -> {
               Set values = (Set) v;
               // The chosen set is split back into the two flags. Example: choosing only
               // "force_dark_mode" stores plain background off and dark mode on.
               SettingsStore.setPlainBackground(values.contains("plain_background"));
               SettingsStore.setForceDarkMode(values.contains("force_dark_mode"));
               return true;
            });
         }

         if (viewerDisplayOptionsPreference != null) {
            viewerDisplayOptionsPreference.setSummaryProvider(new SummaryProviderImpl());
         }

         maxBrightnessSwitch.getClass();
         // The dialog gets this same preference, so after a pick it can rewrite this row's
         // summary.
         maxBrightnessSwitch.clickListener = v -> this.showBrightnessLimitDialog(maxBrightnessSwitch);
         MMKV mmkv2 = SettingsStore.store;
         maxBrightnessSwitch.setChecked(SettingsStore.getForceMaxBrightness());
         maxBrightnessSwitch.setOnPreferenceChangeListener((p, v) -> { SettingsStore.setForceMaxBrightness((Boolean) v); return true; });
         // The summary embeds the brightness limit into the format string.
         maxBrightnessSwitch.setSummary(context.getString(R.string.force_maximum_screen_brightness_desc, SettingsStore.getBrightnessLimit()));
         SwitchPreferenceCompat showUploadCloudSign = (SwitchPreferenceCompat) this.findPreference("show_upload_cloud_sign");
         showUploadCloudSign.getClass();
         // Hidden, but still seeded from the theme config.
         showUploadCloudSign.setVisible(false);
         showUploadCloudSign.setChecked(AppConfig.INSTANCE.getConfig().getThemeConfig().getShowUploadCloudSign());
         showUploadCloudSign.setOnPreferenceChangeListener((p, v) -> {
            AppConfig.INSTANCE.getConfig().getThemeConfig().setShowUploadCloudSign((Boolean) v);
            // save() writes the whole AppConfig, so the changed flag persists together with the
            // rest of the configuration.
            AppConfig.INSTANCE.save();
            return true;
         });
         if (pageModePreference != null) {
            // Page mode and playback speed are written straight to MMKV. Each change is accepted
            // when put returns a non-null result.
            pageModePreference.setOnPreferenceChangeListener((p, v) -> mmkv2.putString("page_mode", (String) v) != null);
         }

         if (defaultPlaybackSpeed != null) {
            defaultPlaybackSpeed.setOnPreferenceChangeListener((p, v) -> mmkv2.putString("default_playback_speed", (String) v) != null);
         }

         // Works out the cache size at start; the summary stays empty until that thread posts it.
         new Thread(new ClearCacheSizeTask(clearCache, this)).start();
         if (clearCache != null) {
            clearCache.setOnPreferenceClickListener(p -> {
               // Deletes the cache contents on the click, then starts a new size task, so the
               // summary shows what remains.
               deleteContents(this.requireContext().getCacheDir());
               new Thread(new ClearCacheSizeTask(clearCache, this)).start();
               return true;
            });
         }

         Preference addAccount = this.findPreference("add_account");
         addAccount.getClass();
         // These three rows are hidden. add_account still gets a click listener below, and
         // back_up_settings was already bound above.
         addAccount.setVisible(false);
         Preference backUpSettings = this.findPreference("back_up_settings");
         backUpSettings.getClass();
         backUpSettings.setVisible(false);
         Preference cloudSyncPc = this.findPreference("cloud_sync_pc");
         cloudSyncPc.getClass();
         ((PreferenceCategory) cloudSyncPc).setVisible(false);
         addAccount.setOnPreferenceClickListener(p -> this.openScreen(new Intent(this.requireContext(), AccountActivity.class)));
         Preference rootPath = this.findPreference("root_path");
         if (hasAllFilesAccess()) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            if (rootPath != null) {
               // With all-files access the row shows the external storage root path; without it,
               // the row is hidden.
               rootPath.setSummary(String.valueOf(externalStorageDirectory.getAbsolutePath()));
            }
         } else if (rootPath != null) {
            rootPath.setVisible(false);
         }

         if (rootPath == null) {
            // A toast tells the user when the root_path row is missing from the XML.
            Toast.makeText(context, this.getString(R.string.root_path_null_bug), Toast.LENGTH_SHORT).show();
         }

         if (rootPath != null) {
            // A click lists the storage roots found by getStorageRoots.
            rootPath.setOnPreferenceClickListener(new NullPathHandler());
         }

         if (pageModePreference != null) {
            pageModePreference.setDefaultValue("1");
         }

         // Page mode defaults to "1" when unset or null.
         String pageMode = prefs.getString("page_mode", "1");
         if (pageMode == null) {
            pageMode = "1";
         }

         if (pageModePreference != null) {
            // The stored page mode is used directly as an index, so it must be a decimal number
            // inside the entry range. Example: "0" selects the first entry.
            pageModePreference.setValueIndex(Integer.parseInt(pageMode));
         }

         String[] speedsArray = this.getResources().getStringArray(R.array.speed_array);
         speedsArray.getClass();
         String speed = "1.0X";
         // Playback speed defaults to "1.0X". If the stored string is not in speed_array, the list
         // stays unchanged.
         String speedSelect = mmkv2.getString("default_playback_speed", "1.0X");
         if (speedSelect != null) {
            speed = speedSelect;
         }

         int length3 = speedsArray.length;
         for (int i = 0; i < length3; i++) {
            if (Objects.equals(speedsArray[i], speed)) {
               defaultPlaybackSpeed.getClass();
               defaultPlaybackSpeed.setValueIndex(i);
               break;
            }
         }

         ListPreference pptTransformer = (ListPreference) this.findPreference("ppt_transormer");
         if (pptTransformer != null) {
            pptTransformer.setOnPreferenceChangeListener((p, v) -> { SettingsStore.setPptTransformer((String) v); return true; });
         }

         String[] pptTransformerValues = this.getResources().getStringArray(R.array.ppt_transformer);
         pptTransformerValues.getClass();
         String pptTransformerSelect = SettingsStore.getPptTransformer();
         int length4 = pptTransformerValues.length;
         for (int i = 0; i < length4; i++) {
            // The first entry equal to the stored transformer is selected; the row is then made
            // visible whatever happened above.
            if (Objects.equals(pptTransformerValues[i], pptTransformerSelect)) {
               pptTransformer.getClass();
               pptTransformer.setValueIndex(i);
               break;
            }
         }

         if (pptTransformer != null) {
            pptTransformer.setVisible(true);
         }

         MultiSelectListPreference mediaAttr = (MultiSelectListPreference) this.findPreference("media_attr");
         if (mediaAttr != null) {
            // The media-attribute list is hidden but still loaded, and getClass() below requires
            // that it exists.
            mediaAttr.setVisible(false);
         }

         mediaAttr.getClass();
         MMKV mmkv3 = SettingsStore.store;
         String mediaAttrKey = SettingsStore.KEY_MEDIA_ATTR;
         // With the key unset, all five attribute values "0" to "4" count as chosen.
         Set mediaAttrDefaultValue = new LinkedHashSet<>();
         mediaAttrDefaultValue.add("0");
         mediaAttrDefaultValue.add("1");
         mediaAttrDefaultValue.add("2");
         mediaAttrDefaultValue.add("3");
         mediaAttrDefaultValue.add("4");
         Set mediaAttrs = mmkv3.getStringSet(mediaAttrKey, mediaAttrDefaultValue);
         mediaAttrs.getClass();
         mediaAttr.setValues(mediaAttrs);
         mediaAttr.setSummaryProvider(new SummaryProviderImpl());
         TwoStatePreference footprintSwitch = (SwitchPreferenceCompat) this.findPreference("footprint");
         SwitchPreferenceCompat favoriteSwitch = (SwitchPreferenceCompat) this.findPreference("systemMediaFavorite");
         int sdkInt = Build.VERSION.SDK_INT;
         // The system favourite switch appears only on API 30 and later, where
         // MediaStore.createFavoriteRequest exists.
         if (sdkInt >= 30) {
            if (favoriteSwitch != null) {
               favoriteSwitch.setVisible(true);
            }

            if (favoriteSwitch != null) {
               favoriteSwitch.setChecked(SettingsStore.getSystemMediaFavorite());
            }

            if (favoriteSwitch != null) {
               favoriteSwitch.setOnPreferenceChangeListener((p, v) -> {
                  SettingsStore.setSystemMediaFavorite((Boolean) v);
                  // Turning the switch on also marks existing items at once. Turning it off only
                  // stores the flag.
                  if ((Boolean) v) {
                     this.markSystemFavorites();
                  }
                  return true;
               });
            }
         } else if (favoriteSwitch != null) {
            favoriteSwitch.setVisible(false);
         }

         // Footprint defaults to on; the switch is seeded but gets no listener here.
         boolean footprint = mmkv3.getBoolean("footprint", true);
         if (footprintSwitch != null) {
            footprintSwitch.setChecked(footprint);
         }

         SwitchPreferenceCompat systemDeleteApi = (SwitchPreferenceCompat) this.findPreference("enable_android11_system_delete_api");
         if (systemDeleteApi != null) {
            // The system delete API switch is shown only on API 30 and later, although it is
            // seeded and wired on every version.
            systemDeleteApi.setVisible(sdkInt >= 30);
         }

         if (systemDeleteApi != null) {
            systemDeleteApi.setChecked(SettingsStore.getSystemDeleteApi());
         }

         if (systemDeleteApi != null) {
            systemDeleteApi.setOnPreferenceChangeListener((p, v) -> { SettingsStore.setSystemDeleteApi((Boolean) v); return true; });
         }

         TwoStatePreference showDeleteDialog = (SwitchPreferenceCompat) this.findPreference("show_delete_dialog");
         boolean showDeleteDialogValue = AppConfig.INSTANCE.isShowDeleteDialog();
         if (showDeleteDialog != null) {
            // Seeded from AppConfig only.
            showDeleteDialog.setChecked(showDeleteDialogValue);
         }
      }

      @Override
      public final void onDisplayPreferenceDialog(Preference preference) {
         // The theme cannot be picked while wallpaper mode 3 is active
         if (Objects.equals(preference.getKey(), "theme")) {
            if (SettingsStore.getWallpaperMode() == 3) {
               this.showWallpaperModeLockedDialog();
               return;
            }
         }

         // Every other preference, and the theme row when the wallpaper mode allows it, opens its
         // normal dialog.
         super.onDisplayPreferenceDialog(preference);
      }

      @Override
      public final void onResume() {
         super.onResume();
         Preference eltatro = this.findPreference("eltatro_socks_settings");
         if (eltatro != null) {
            boolean eltaTroEnabled = SettingsStore.isEltaTroEnabled();
            boolean eltaTroOn = SettingsStore.store.getBoolean(SettingsStore.KEY_ELTATRO, false);
            // The socks settings row needs both the feature gate and the stored switch.
            eltatro.setVisible(eltaTroEnabled && eltaTroOn);
         }

         Preference photosDedup = this.findPreference("photo_deduplication");
         if (photosDedup != null) {
            photosDedup.setVisible(SettingsStore.isEltaTroEnabled() && SettingsStore.store.getBoolean(SettingsStore.KEY_PHOTO_DEDUPLICATION, false));
         }

         // The activity check keeps setTitleAndKey from being called on a host that is not a
         // SettingsActivity.
         if (this.getActivity() != null && this.getActivity() instanceof SettingsActivity) {
            FragmentActivity activity = this.getActivity();
            activity.getClass();
            SettingsActivity settingsActivity = (SettingsActivity) activity;
            String title = this.getResources().getString(R.string.settings);
            title.getClass();
            settingsActivity.setTitleAndKey(title, this.fragmentTag);
         }

         ListPreference wallpaperPref = this.wallpaperModePreference;
         if (wallpaperPref != null) {
            int wallpaperModeValue = SettingsStore.getWallpaperMode();
            String[] wallpaperModeEntries = this.getResources().getStringArray(R.array.wallpaper_mode_entries);
            wallpaperModeEntries.getClass();
            // Here the stored mode is used directly as the list index, unlike the value search in
            // onCreatePreferences. The two agree only if each value string equals its own index.
            wallpaperPref.setValueIndex(wallpaperModeValue);
            // The summary index is range-checked and falls back to the first entry.
            wallpaperPref.setSummary(wallpaperModeValue >= 0 && wallpaperModeValue < wallpaperModeEntries.length ? wallpaperModeEntries[wallpaperModeValue] : wallpaperModeEntries[0]);
         }
      }

      @Override
      public final void onViewCreated(View view, Bundle savedInstanceState) {
         view.getClass();
         super.onViewCreated(view, savedInstanceState);
         // List items may scroll through the padding area instead of being cut off at it.
         this.getListView().setClipToPadding(false);
      }

      /**
       * Nothing happens if the key is missing. Otherwise each click creates a fresh fragment of
       * the class through the factory and replaces R.id.settings with it under the tag, with a
       * back-stack entry.
       */
      public final void bindFragmentPreference(String key, Class fragmentClass, String tag) {
         Preference pref = this.findPreference(key);
         if (pref != null) {
            pref.setOnPreferenceClickListener(p -> {
               Fragment fragment = this.getParentFragmentManager().getFragmentFactory().instantiate(this.requireContext().getClassLoader(), fragmentClass.getName());
               this.getParentFragmentManager().beginTransaction().replace(R.id.settings, fragment, tag).addToBackStack(null).commit();
               return true;
            });
         }
      }

      public final void applyWallpaperMode(int wallpaperModeNewValue) {
         // The mode is stored before the lookup, so it is kept even when the row cannot show it.
         SettingsStore.setWallpaperMode(wallpaperModeNewValue);
         String[] wallpaperModeValues = this.getResources().getStringArray(R.array.wallpaper_mode_value_array);
         wallpaperModeValues.getClass();
         // Finds the value's position as a string. Example: with values {"0","1","2","3"}, mode 2
         // gives index 2 and that entry's text as summary; a mode missing from the array gives -1
         // and leaves the row unchanged.
         int index = java.util.Arrays.asList(wallpaperModeValues).indexOf(String.valueOf(wallpaperModeNewValue));
         if (index >= 0) {
            ListPreference wallpaperPref = this.wallpaperModePreference;
            if (wallpaperPref != null) {
               wallpaperPref.setValueIndex(index);
            }

            ListPreference wallpaperPref1 = this.wallpaperModePreference;
            if (wallpaperPref1 != null) {
               wallpaperPref1.setSummary(this.getResources().getStringArray(R.array.wallpaper_mode_entries)[index]);
            }
         }
      }

      /** The max-brightness row picks the brightness the viewers are set to; its switch turns that on. */
      private void showBrightnessLimitDialog(Preference pref) {
         String[] levels = {"50%", "60%", "70%", "80%", "90%", "100%"};
         // Maps the stored limit to a choice index as limit/10 - 5, clamped to 0..5. Example: 80
         // gives 3, which is "80%"; 45 gives -1, clamped to 0; 130 gives 8, clamped to 5.
         int checked = Math.max(0, Math.min(levels.length - 1, SettingsStore.getBrightnessLimit() / 10 - 5));
         new AlertDialog.Builder(this.requireContext()).setTitle(pref.getTitle()).setSingleChoiceItems(levels, checked, (dialog, which) -> {
            // The inverse mapping: choice 2 stores 70. The summary is then rebuilt from the stored
            // value.
            SettingsStore.setBrightnessLimit(50 + which * 10);
            pref.setSummary(this.getString(R.string.force_maximum_screen_brightness_desc, SettingsStore.getBrightnessLimit()));
            dialog.dismiss();
         }).show();
      }

      /** Switched on, the program's favourites are marked in the media store too, as the viewer marks each later one. */
      private void markSystemFavorites() {
         List<Uri> uris = new ArrayList<>();
         for (app.album.api.Photo photo : com.cytano.gallery.MyApplication.getApp().getPhotos()) {
            // A photo is added when its id appears in HiddenAlbums' album id collection. Each
            // photo of the app is checked once.
            if (app.store.HiddenAlbums.INSTANCE.getAlbumIds().contains(photo.getId())) {
               uris.add(photo.getUri());
            }
         }
         // With no matches no request is built, so the user sees no consent dialog.
         if (uris.isEmpty()) {
            return;
         }
         try {
            // createFavoriteRequest yields a PendingIntent that asks the user to confirm the
            // change. Its IntentSender is started here with request code 0.
            this.startIntentSenderForResult(android.provider.MediaStore.createFavoriteRequest(this.requireContext().getContentResolver(), uris, true).getIntentSender(), 0, null, 0, 0, 0, null);
         } catch (android.content.IntentSender.SendIntentException e) {
            // If the request cannot be sent, the exception message is shown as a toast.
            Toast.makeText(this.requireContext(), String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
         }
      }

      public final void showWallpaperModeLockedDialog() {
         // Only an acknowledge button; closing the dialog changes no setting.
         new AlertDialog.Builder(Objects.requireNonNull(this.requireContext())).setTitle(R.string.app_wallpaper_mode)
               .setMessage(R.string.theme_locked_by_wallpaper_mode).setPositiveButton(R.string.i_know, null).show();
      }

      /** Parents sort before their children: shorter paths first, then by name. */
      private static final java.util.Comparator<String> PATH_ORDER = (a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);

      /** Trimmed, without a trailing "/"; null for a blank path. */
      private static String normalizePath(String path) {
         if (path == null) return null;
         // Example: " /storage/emulated/0/ " gives "/storage/emulated/0", and "/" becomes empty
         // and so null. Only one trailing slash is removed: "a//" gives "a/".
         String s = StringsKt.removeSuffix(StringsKt.trim((CharSequence) path).toString(), "/");
         return StringsKt.isBlank(s) ? null : s;
      }

      /** The aggregate mount points that only alias other volumes. */
      private static boolean isAggregatePath(String path) {
         // Takes the last segment, or the whole path if it has no "/". Example:
         // "/storage/emulated" is aggregate, while "/storage/emulated/0" ends in "0" and is not.
         String last = StringsKt.substringAfterLast(path, "/", path);
         return path.equals("/storage") || last.equals("emulated") || last.equals("self") || last.equals("enc_emulated");
      }

      private void onDirectoryPicked(Uri uri) {
         // uri is null when the picker is cancelled, and then nothing happens.
         if (uri != null) {
            // A persistable read/write grant keeps access to the tree after the app restarts.
            this.requireContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            this.createNullImage(uri);
         }
      }

      /**
       * Writes a blank one-pixel image into the picked folder (all-files access reaches it by path), so
       * that an empty folder is indexed and listed as an album.
       */
      private void createNullImage(Uri tree) {
         // A tree id such as "primary:Pictures/New" splits at the first colon into a volume and a
         // relative path. "primary" maps to the external storage directory; any other volume maps
         // to /storage/<volume>; with no colon the relative path is empty.
         String[] doc = android.provider.DocumentsContract.getTreeDocumentId(tree).split(":", 2);
         File dir = new File("primary".equals(doc[0]) ? Environment.getExternalStorageDirectory() : new File("/storage", doc[0]), doc.length > 1 ? doc[1] : "");
         // The current time in milliseconds in the name keeps repeated calls from writing to the
         // same file.
         File image = new File(dir, "null_" + System.currentTimeMillis() + ".png");
         // try-with-resources closes the stream on both success and failure.
         try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            // A new 1x1 ARGB bitmap starts transparent. PNG is lossless, so the quality argument
            // has no effect.
            android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
         } catch (java.io.IOException e) {
            Toast.makeText(this.requireContext(), String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            // On a write failure the message is shown and no scan is started.
            return;
         }
         // The scan registers the new file with the media store; the toast shows where it was
         // written.
         android.media.MediaScannerConnection.scanFile(this.requireContext(), new String[]{image.getPath()}, null, null);
         Toast.makeText(this.requireContext(), image.getPath(), Toast.LENGTH_SHORT).show();
      }

      private boolean openScreen(Intent intent) {
         // Returns true so click listeners can return this call's result as "handled".
         this.startActivity(intent);
         return true;
      }

      private static long deleteContents(File dir) {
         long size = 0;
         File[] files = dir.listFiles();
         if (files != null) {
            for (File f : files) {
               // Subdirectories are emptied first because File.delete removes only empty
               // directories. The total counts every file seen, whether or not its delete
               // succeeded.
               size += f.isDirectory() ? deleteContents(f) : f.length();
               // The directory passed in is emptied but not itself deleted.
               f.delete();
            }
         }
         return size;
      }

      private static long sizeOf(File dir) {
         long size = 0;
         // listFiles is null for an unreadable path or a non-directory, which then adds 0 bytes.
         File[] files = dir.listFiles();
         if (files != null) {
            for (File f : files) {
               size += f.isDirectory() ? sizeOf(f) : f.length();
            }
         }
         return size;
      }

      /** Sums the cache directory off the main thread and shows the size as the summary. */
      static final class ClearCacheSizeTask implements Runnable {
         private final Preference preference;
         private final SettingsFragment fragment;

         ClearCacheSizeTask(Preference preference, SettingsFragment fragment) {
            this.preference = preference;
            this.fragment = fragment;
         }

         @Override
         public void run() {
            FragmentActivity activity = this.fragment.getActivity();
            // If the fragment is detached, getActivity is null and the task ends without updating
            // anything.
            if (activity == null || this.preference == null) return;
            String size = Formatter.formatFileSize(activity, sizeOf(activity.getCacheDir()));
            // setSummary touches views, so it runs on the UI thread.
            activity.runOnUiThread(() -> this.preference.setSummary(size));
         }
      }

      /** Finds the hidden folders (names starting with ".") at the storage root; a click lists them. */
      static final class OpenHideDirectoryTask implements Runnable {
         private final Preference preference;
         private final SettingsFragment fragment;

         OpenHideDirectoryTask(Preference preference, SettingsFragment fragment) {
            this.preference = preference;
            this.fragment = fragment;
         }

         @Override
         public void run() {
            FragmentActivity activity = this.fragment.getActivity();
            if (activity == null || this.preference == null) return;
            List<String> hidden = new ArrayList<>();
            // listFiles is null without access to the storage root, which leaves the count at 0.
            File[] files = Environment.getExternalStorageDirectory().listFiles();
            if (files != null) {
               for (File f : files) {
                  if (f.isDirectory() && f.getName().startsWith(".")) hidden.add(f.getAbsolutePath());
               }
            }
            activity.runOnUiThread(() -> {
               this.preference.setSummary(String.valueOf(hidden.size()));
               // The click handler is attached only after the scan ends, so until then this task
               // has set none.
               this.preference.setOnPreferenceClickListener(p -> {
                  // The list only shows the paths; the items have no click handler.
                  new AlertDialog.Builder(activity).setTitle(p.getTitle()).setItems(hidden.toArray(new String[0]), null).show();
                  return true;
               });
            });
         }
      }

      /** Lists the chosen entries, in the order of the entry array. */
      static final class SummaryProviderImpl implements Preference.SummaryProvider<MultiSelectListPreference> {
         @Override
         public CharSequence provideSummary(MultiSelectListPreference preference) {
            List<CharSequence> chosen = new ArrayList<>();
            CharSequence[] values = preference.getEntryValues();
            for (int i = 0; values != null && i < values.length; i++) {
               // Relies on entries and entry values being parallel arrays. Example: values
               // {"0","1"}, entries {"A","B"} and selection {"1"} give "B"; an empty selection
               // gives an empty string.
               if (preference.getValues().contains(values[i].toString())) chosen.add(preference.getEntries()[i]);
            }
            return android.text.TextUtils.join(", ", chosen);
         }
      }

      /** Saves the choice and has the grids reload their thumbnails. */
      static final class DontCropThumbnailListener implements Preference.OnPreferenceChangeListener {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            SettingsStore.setDontCropThumbnail((Boolean) newValue);
            // The setting is saved before both channel posts, so a listener that reads it gets the
            // new value.
            LiveEventPoster.postSecondChannel((byte) 1);
            LiveEventPoster.postFirstChannel((byte) 1);
            return true;
         }
      }

      static final class PlayBackgroundListener implements Preference.OnPreferenceChangeListener {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Writes to AppConfig, the same source the switch was seeded from; returning true lets
            // the switch take the new state.
            AppConfig.INSTANCE.setPlayBackground((Boolean) newValue);
            return true;
         }
      }

      static final class VolumeKeyListener implements Preference.OnPreferenceChangeListener {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Stored in AppConfig, where onCreatePreferences reads it back when the screen is
            // rebuilt.
            AppConfig.INSTANCE.setEnableVolume((Boolean) newValue);
            return true;
         }
      }

      static final class ScreenAlwaysOnListener implements Preference.OnPreferenceChangeListener {
         @Override
         public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Stored through SettingsStore, the source getScreenAlwaysOn reads when the switch is
            // seeded.
            SettingsStore.setScreenAlwaysOn((Boolean) newValue);
            return true;
         }
      }

      /** Shows the storage roots the root path can be on. */
      final class NullPathHandler implements Preference.OnPreferenceClickListener {
         @Override
         public boolean onPreferenceClick(Preference preference) {
            // The roots are computed on the calling thread at each click, and any failure from
            // getStorageRoots propagates out of the click.
            List<String> roots = getStorageRoots((SettingsActivity) SettingsFragment.this.requireActivity());
            // An informational list; the items have no click handler.
            new AlertDialog.Builder(SettingsFragment.this.requireContext()).setTitle(preference.getTitle()).setItems(roots.toArray(new String[0]), null).show();
            return true;
         }
      }

      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
         // Callers get T inferred as RuntimeException. Because the generic cast is unchecked, the
         // original checked exception is thrown unchanged without being declared. The return type
         // lets call sites write "throw sneakyThrow(...)".
         throw (T) thrown;
      }
   }
}
