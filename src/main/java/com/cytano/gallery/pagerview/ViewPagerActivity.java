/*
 * Full-screen pager over photo ids, with a toolbar title, a position subtitle and per-photo
 * actions. onCreate builds the id list, installs a PhotoPagerAdapter and routes each page
 * selection to showPage. showPage keeps currentFileId and the shared currentPhoto ref in step with
 * the page on screen. Each action resolves the photo again from currentFileId through withPhoto.
 * The changed flag gathers edits made here (favourite, removal, outside modification) and goes
 * back in the result intent on back press. The activity registers itself on create and unregisters
 * on destroy.
 */
package com.cytano.gallery.pagerview;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioButton;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.cytano.gallery.MyApplication;
import com.cytano.gallery.preview.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.album.api.LocalizedActivity;
import app.album.api.MediaFile;
import app.album.api.PageData;
import app.album.api.Photo;
import app.album.api.Refreshable;
import app.album.api.Section;
import app.album.move.AlbumHelper;
import app.core.AppConstants;
import app.event.HistoryImages;
import app.file.FilePathUtils;
import app.preview.PhotoPagerAdapter;
import app.preview.ViewPagerActivityRegistry;
import app.store.HiddenAlbums;
import app.store.HistoryImagesStore;
import app.config.SettingsStore;
import app.ui.binding.ActivityViewPagerBinding;
import history.HistoryRecord;
import keys.IntentKeys;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * Full-screen viewer over photo ids: the timeline's sections (entrance "1", handed over as the
 * application session) or the one photo of a desktop shortcut ("fileId"/"imageId").
 */
public class ViewPagerActivity extends LocalizedActivity implements Refreshable {
    public ActivityViewPagerBinding binding;
    /**
     * Shared by reference with the title coroutine, the details styler and the More menu listener,
     * so each sees the photo that showPage last resolved. It is null when the id matches no
     * library photo.
     */
    private final Ref.ObjectRef<Photo> currentPhoto = new Ref.ObjectRef<>();
    /**
     * The id of the page on screen. showPage compares it to tell a newly selected page from the
     * same page shown again.
     */
    private String currentFileId;
    private String fileId;
    private String fromSource;
    private boolean changed;
    /**
     * Setting resumeRefresh or pendingCheck asks the next onResume to compare the file's
     * DATE_MODIFIED with lastModified. That resume clears both.
     */
    private boolean resumeRefresh;
    private boolean pendingCheck;
    private long lastModified;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityViewPagerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Intent intent = getIntent();
        fromSource = intent.getStringExtra(AppConstants.entranceKey);
        fileId = intent.getStringExtra("fileId");
        // The extra is read whatever its type and turned into a string, so a numeric imageId
        // matches the string ids built below.
        Object imageExtra = intent.getExtras() == null ? null : intent.getExtras().get("imageId");
        String imageId = imageExtra == null ? null : imageExtra.toString();
        // Registration happens before the possible early return, so the registry holds this
        // activity even with nothing to show.
        ViewPagerActivityRegistry.register(this);

        List<String> ids = new ArrayList<>();
        Object session = MyApplication.getApp().getSession();
        // Entrance codeOne takes every item of every Section in the session list, in order, and
        // skips anything that is not a Section. Otherwise only imageId is shown, if present.
        if (AppConstants.codeOne.equals(fromSource) && session instanceof List) {
            for (Object section : (List<?>) session) {
                if (section instanceof Section) {
                    for (MediaFile item : ((Section) section).items) ids.add(String.valueOf(item.getId()));
                }
            }
        } else if (imageId != null) {
            ids.add(imageId);
        }
        binding.backpress.setOnClickListener(v -> onBackPressed());
        binding.btnRecover.setVisibility(View.GONE);
        binding.btnRenew.setVisibility(View.GONE);
        // With no ids the pager never gets an adapter, so showPage and isLastPage later see a null
        // adapter.
        if (ids.isEmpty()) {
            binding.notFound.setText(R.string.not_found);
            binding.notFound.setVisibility(View.VISIBLE);
            binding.layoutBottom.setVisibility(View.GONE);
            return;
        }
        // indexOf gives -1 when imageId is absent or null, which is clamped to the first page.
        // E.g. ids [7, 9, 12] with imageId 9 opens page 1.
        int position = Math.max(0, ids.indexOf(imageId));
        binding.viewPager.setAdapter(new PhotoPagerAdapter(this, ids));
        binding.viewPager.setCurrentItem(position, false);
        binding.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // The callback was registered after setCurrentItem, so it never reports the first page.
        // That page is shown here directly.
        showPage(position);
        String title = intent.getStringExtra("title");
        // The intent's title is used only when showPage found no library photo to name the
        // toolbar.
        if (currentPhoto.element == null && title != null) binding.toolbar.setTitle(title);
        // The coroutine gets its own copy of the ids and the start index, each wrapped in a
        // mutable ref.
        Ref.ObjectRef<List<String>> list = new Ref.ObjectRef<>();
        list.element = new ArrayList<>(ids);
        Ref.IntRef index = new Ref.IntRef();
        index.element = position;
        BuildersKt.launch(getCoroutineScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, cont) -> TitleUpdaterKt.updateTitle(currentPhoto, (Ref.ObjectRef) list, index, this, cont));

        binding.btnShare.setOnClickListener(v -> share());
        binding.btnDetail.setOnClickListener(v -> toggleDetails());
        // isLastPage is read at click time and passed along, telling the action whether this is
        // the only page.
        binding.btnMove.setOnClickListener(v -> withPhoto(p -> new PhotoActionTask(this, p, this, isLastPage()).invoke()));
        binding.btnPrivacy.setOnClickListener(v -> withPhoto(p -> new PhotoUpdateAction(this, p, this, isLastPage()).invoke()));
        binding.btnDelete.setOnClickListener(v -> withPhoto(this::confirmDelete));
        binding.btnFavaite.setOnClickListener(v -> withPhoto(this::toggleFavorite));
        binding.btnMore.setOnClickListener(this::showMore);
    }

    /** Titles the toolbar with the page's file name and its 1-based position, e.g. "3/5". */
    private void showPage(int position) {
        PhotoPagerAdapter adapter = (PhotoPagerAdapter) binding.viewPager.getAdapter();
        // A position past the end of the id list is ignored.
        if (adapter == null || position >= adapter.photoIds.size()) return;
        // When the same id is shown again, newPage is false, so no second history record is added.
        boolean newPage = !adapter.photoIds.get(position).equals(currentFileId);
        currentFileId = (String) adapter.photoIds.get(position);
        currentPhoto.element = findPhoto(currentFileId);
        if (currentPhoto.element != null) binding.toolbar.setTitle(currentPhoto.element.getName());
        if (currentPhoto.element != null && newPage) recordHistory(currentPhoto.element);
        binding.toolbar.setSubtitle((position + 1) + "/" + adapter.photoIds.size());
        // The favourite icon follows whether the id is in HiddenAlbums' id set.
        showFavorite(HiddenAlbums.INSTANCE.getIds().contains(currentFileId));
        // The details text is restyled only while it is visible; toggleDetails styles it when it
        // opens.
        if (binding.text1.getVisibility() == View.VISIBLE) TextViewStylerKt.styleTextViews(currentPhoto, this, this);
    }

    /** Adds the shown photo to the browsing history (HistoryImageActivity), one record per viewing. */
    private static void recordHistory(Photo photo) {
        HistoryImages images = HistoryImagesStore.load();
        // The whole history is loaded, appended to and saved back. Each record gets a fresh random
        // UUID, so the same photo viewed twice gives two records.
        images.records().add(new HistoryRecord(String.valueOf(photo.getId()), UUID.randomUUID().toString(), photo.getCurrentPath()));
        HistoryImagesStore.save(images);
    }

    /**
     * Linear search of the application's photo list, comparing ids as strings. It returns null for
     * a null id or when no photo matches, e.g. after removePhotoAt dropped it.
     */
    private static Photo findPhoto(String id) {
        if (id == null) return null;
        for (Photo photo : MyApplication.getApp().getPhotos()) {
            if (String.valueOf(photo.getId()).equals(id)) return photo;
        }
        return null;
    }

    private interface PhotoAction {
        void run(Photo photo);
    }

    /**
     * The photo is resolved afresh at click time instead of relying on currentPhoto. If it is
     * gone, a not-found toast replaces the action.
     */
    private void withPhoto(PhotoAction action) {
        Photo photo = findPhoto(currentFileId);
        if (photo == null) {
            toast.ToastUtils2.showRes(R.string.not_found);
            return;
        }
        action.run(photo);
    }

    /**
     * True with one page, no pages or no adapter. E.g. 1 item gives true and 2 give false.
     */
    private boolean isLastPage() {
        RecyclerView.Adapter adapter = binding.viewPager.getAdapter();
        return adapter == null || adapter.getItemCount() <= 1;
    }

    /**
     * Sends the content uri with a MIME type guessed from the file name. The read-grant flag lets
     * the chosen app open that uri.
     */
    private void share() {
        withPhoto(photo -> {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType(FilePathUtils.getMimeType(photo.getName()));
            send.putExtra(Intent.EXTRA_STREAM, photo.getUri());
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, getString(R.string.share)));
        });
    }

    /** Adds the photo to the Favourites album or takes it out; with the system setting on, MediaStore's flag follows. */
    private void toggleFavorite(Photo photo) {
        // toggle returns the new state. That state sets the icon and tells MediaStore, below,
        // whether to mark or unmark the photo.
        boolean favorite = HiddenAlbums.INSTANCE.toggle(String.valueOf(photo.getId()));
        showFavorite(favorite);
        changed = true;
        app.event.LiveEventPoster.postFirstChannel((byte) 2);
        // createFavoriteRequest exists from Android 11 (R) and asks the user through the system's
        // intent sender. If starting it fails, the app-side toggle still stands.
        if (SettingsStore.getSystemMediaFavorite() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            try {
                startIntentSenderForResult(MediaStore.createFavoriteRequest(getContentResolver(), Collections.singletonList(photo.getUri()), favorite).getIntentSender(), 0, null, 0, 0, 0);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The drawable goes in the top slot, above the button text.
     */
    private void showFavorite(boolean favorite) {
        binding.btnFavaite.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(favorite ? R.drawable.ic_favorite : R.drawable.un_favaite, getTheme()), null, null);
    }

    /**
     * All three detail views share one visibility, decided from text1's current state.
     */
    private void toggleDetails() {
        int visibility = binding.text1.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        binding.text1.setVisibility(visibility);
        binding.text2.setVisibility(visibility);
        binding.text3.setVisibility(visibility);
        if (visibility == View.VISIBLE) TextViewStylerKt.styleTextViews(currentPhoto, this, this);
    }

    /** The radio button chooses the recycle bin; unchecked deletes for good. */
    private void confirmDelete(Photo photo) {
        RadioButton toTrash = new RadioButton(this);
        toTrash.setText(R.string.move_to_recycle_bin);
        toTrash.setChecked(true);
        // Tapping a lone RadioButton cannot uncheck it. The click therefore flips a separate flag,
        // which starts true like the button, and sets the button from that flag.
        boolean[] checked = {true};
        toTrash.setOnClickListener(v -> toTrash.setChecked(checked[0] = !checked[0]));
        MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.delete_photo, null);
        DialogCustomViewExtKt.customView(dialog, null, toTrash, false, false, false, true);
        // Position and last-page state are captured when the dialog opens, not when confirm is
        // pressed.
        int position = binding.viewPager.getCurrentItem();
        boolean last = isLastPage();
        dialog.positiveButton(R.string.confirm, null, d -> { new ApplyAction(this, toTrash, photo, position, last).invoke(); return Unit.INSTANCE; });
        dialog.negativeButton(R.string.cancel, null, null);
        dialog.show();
    }

    /**
     * The listener holds the shared currentPhoto ref, so it acts on whatever page is current when
     * an item is picked.
     */
    private void showMore(View view) {
        PopupMenu menu = new PopupMenu(view.getContext(), view);
        menu.getMenuInflater().inflate(R.menu.photo_detail_more_action, menu.getMenu());
        menu.setOnMenuItemClickListener(new ViewPagerMenuItemListener(this, this, currentPhoto));
        menu.show();
    }

    /** A tap on the page shows or hides the toolbar and the bottom bar together. */
    @Override
    public void refresh() {
        int visibility = binding.toolbar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        binding.toolbar.setVisibility(visibility);
        binding.layoutBottom.setVisibility(visibility);
    }

    /** After an outside editor or app had the file, a changed modification time reloads the page. */
    @Override
    protected void onResume() {
        super.onResume();
        // Nothing happens unless one of the flags was set. Both are cleared before the query, so
        // one request gives one check.
        if (!resumeRefresh && !pendingCheck) return;
        resumeRefresh = false;
        pendingCheck = false;
        Photo photo = findPhoto(currentFileId);
        if (photo == null) return;
        try (Cursor c = getContentResolver().query(photo.getUri(), new String[]{MediaStore.MediaColumns.DATE_MODIFIED}, null, null, null)) {
            // Any difference from the stored lastModified counts as a change, e.g. stored 100 and
            // read 105. The new time goes onto the photo and only the current page is rebound.
            if (c != null && c.moveToFirst() && c.getLong(0) != lastModified) {
                photo.setDateModified(c.getLong(0));
                changed = true;
                RecyclerView.Adapter adapter = binding.viewPager.getAdapter();
                if (adapter != null) adapter.notifyItemChanged(binding.viewPager.getCurrentItem());
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // The received intent is reused as the result with changed added, so the caller also gets
        // its original extras back.
        getIntent().putExtra("changed", changed);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    protected void onDestroy() {
        ViewPagerActivityRegistry.unregister(this);
        super.onDestroy();
    }

    /**
     * The video ids among the pages in pager order, as uris: total is the index of photoId among
     * them, datas the uris for the player's playlist.
     */
    public PageData findPhotoPosition(long photoId) {
        // Ids that are not videos, or that match no library photo, are skipped. E.g. pages [photo
        // A, video B, video C] with C's id give index 1 and uris [B, C]. A photoId not among them
        // leaves index 0.
        PhotoPagerAdapter adapter = (PhotoPagerAdapter) binding.viewPager.getAdapter();
        List<Uri> uris = new ArrayList<>();
        int index = 0;
        for (Object id : adapter.photoIds) {
            Photo photo = findPhoto((String) id);
            if (photo == null || !VideoTypePredicate.INSTANCE.invoke(photo)) continue;
            if (photo.getId() == photoId) index = uris.size();
            uris.add(photo.getUri());
        }
        return new PageData(index, uris);
    }

    /**
     * The lifecycle scope means the title coroutine is cancelled when the activity is destroyed.
     */
    public CoroutineScope getCoroutineScope() {
        return LifecycleOwnerKt.getLifecycleScope(this);
    }

    public String getCurrentFileId() {
        return currentFileId;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFromSource() {
        return fromSource;
    }

    public boolean getChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setResumeRefresh(boolean resumeRefresh) {
        this.resumeRefresh = resumeRefresh;
    }

    public void setPendingCheck(boolean pendingCheck) {
        this.pendingCheck = pendingCheck;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /** Deletes the photo (to the system recycle bin when toTrash), then drops it from the pager. */
    public static void deleteOrTrashPhoto(ViewPagerActivity activity, ViewPagerActivity host, boolean toTrash, Photo photo, int position, boolean closeIfEmpty) {
        // The lambda given to AlbumHelper updates the pager through PhotoRefreshAction and then
        // posts on both event channels.
        AlbumHelper.deletePhotosFromStorage(activity, toTrash, Collections.singletonList(photo.getUri()), () -> {
            new PhotoRefreshAction(host, photo, closeIfEmpty, activity).invoke();
            app.event.LiveEventPoster.postFirstChannel((byte) 2);
            app.event.LiveEventPoster.postSecondChannel((byte) 2);
            return Unit.INSTANCE;
        });
    }

    /** Removes the photo from the library; the page itself is handled by the caller. */
    public static void removePhotoAt(ViewPagerActivity pager, Photo photo, int position, boolean closeIfEmpty) {
        // The activity is marked changed so the back-press result reports it. Then the photo is
        // dropped from the application's list, after which findPhoto no longer finds it.
        pager.setChanged(true);
        MyApplication.getApp().removePhoto(photo);
    }

    /** The zoom view of the page on screen, or null while it is not laid out. */
    public static View currentPhotoView(ViewPagerActivity pager) {
        // ViewPager2's first child is its internal RecyclerView. The page is looked up by the
        // current item's position and is null when that page has no view yet.
        RecyclerView recyclerView = (RecyclerView) pager.binding.viewPager.getChildAt(0);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        View page = layoutManager == null ? null : layoutManager.findViewByPosition(pager.binding.viewPager.getCurrentItem());
        return page == null ? null : page.findViewById(R.id.sp_image);
    }

    /** Asks for a new name, keeping the extension; RenameConfirmAction renames on confirm. */
    public static void renameFromId(ViewPagerActivity pager, String id, ViewPagerActivity activity) {
        // The photo is looked up by the id passed in, not by currentFileId.
        Photo photo = findPhoto(id);
        if (photo == null) {
            toast.ToastUtils2.showRes(R.string.not_found);
            return;
        }
        String name = photo.getName();
        // Only a dot after the first character splits off an extension. E.g. photo.jpg edits photo
        // and keeps .jpg, while .hidden is edited whole with an empty extension.
        int dot = name.lastIndexOf('.');
        Ref.ObjectRef<String> nameRef = new Ref.ObjectRef<>();
        nameRef.element = dot > 0 ? name.substring(0, dot) : name;
        Ref.ObjectRef<String> inputRef = new Ref.ObjectRef<>();
        // inputRef starts as the base name. It is handed to TextInputCallback and, together with
        // nameRef and the extension, to RenameConfirmAction.
        inputRef.element = nameRef.element;
        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.rename, null);
        DialogInputExtKt.input(dialog, null, null, nameRef.element, null, InputType.TYPE_CLASS_TEXT, null, false, false, new TextInputCallback(inputRef));
        dialog.positiveButton(R.string.confirm, null, new RenameConfirmAction(nameRef, inputRef, dot > 0 ? name.substring(dot) : "", activity, photo, pager));
        dialog.negativeButton(R.string.cancel, null, null);
        dialog.show();
    }
}
