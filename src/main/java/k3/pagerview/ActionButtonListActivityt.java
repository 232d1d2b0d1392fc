/*
 * Shows the action items stored in app preferences as a sorted single-column list that the user
 * can reorder by dragging, and reports back to the caller when closed. onCreate builds the
 * toolbar, the list with its empty view, the adapter and its drag helper. It then observes the
 * view model's LiveData and only afterwards asks it to load. loadSortOptions copies the preference
 * list, sorts the copy and posts it, and the observer receives it on the main thread. Leaving by
 * the back button or the toolbar arrow returns RESULT_OK with the sortChanged flag added to the
 * launch intent.
 */
package k3.pagerview;

import android.app.Activity;
import k3.activity.setting.AppPrefs;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.StableGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.cytano.gallery.preview.R;

import java.util.ArrayList;
import java.util.List;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.album.api.LocalizedActivity;
import app.album.move.ToolbarHelper;
import app.ui.binding.ActivityActionListBinding;
import app.ui.binding.EmptyLayoutBinding;
import com.cytano.gallery.activity.RecyclerViewForEmpty;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * 排序操作设置Activity
 */
public final class ActionButtonListActivityt extends LocalizedActivity {

    // 列表视图
    public RecyclerViewForEmpty recyclerView;
    // 列表适配器
    public ActionListAdapter galleryAdapter;
    // 日志打印标签
    public final String logTag = "ScanFolderSettingsActivity";
    // 返回时回传给调用方的标记
    public boolean sortChanged;

    /**
     * Resolved lazily through this activity's ViewModelStore, so the same SortOptionsViewModel
     * instance and its loaded list survive configuration changes.
     */
    public final ViewModelLazy<SortOptionsViewModel> viewModel = new ViewModelLazy<>(JvmClassMappingKt.getKotlinClass(SortOptionsViewModel.class), this::getViewModelStore, this::getDefaultViewModelProviderFactory, this::getDefaultViewModelCreationExtras);


    /**
     * 获取相册列表适配器实例
     *
     * @return 相册列表适配器
     */
    public final ActionListAdapter getGalleryAdapter() {
        ActionListAdapter adapter = this.galleryAdapter;
        // Valid only after onCreate assigns the adapter; earlier calls throw
        // UninitializedPropertyAccessException, so the following throw is never reached.
        if (adapter != null) return adapter;
        Intrinsics.throwUninitializedPropertyAccessException("galleryAdapter");
        throw null;
    }

    /**
     * 获取列表视图实例
     *
     * @return 列表视图
     */
    public  RecyclerViewForEmpty getRecyclerView() {
        RecyclerViewForEmpty view = this.recyclerView;
        // Same guard as getGalleryAdapter: null until onCreate assigns the field from the recycler
        // view.
        if (view != null) return view;
        Intrinsics.throwUninitializedPropertyAccessException("recycleView");
        throw null;
    }


    @Override
    public void onBackPressed() {
        // The flag is written into the activity's own launch intent, so the caller gets its
        // original extras back with sortChanged added.
        getIntent().putExtra("sortChanged", this.sortChanged);
        setResult(Activity.RESULT_OK, getIntent());
        finish();
        super.onBackPressed();
    }

    public final boolean useBaseBehavior() {
        return false;
    }

    public final void setupBase() {
    }

    /**
     * Activity创建时调用
     *
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure during setup is only logged, and the activity stays open with whatever had
        // been built up to that point.
        try {

            ActivityActionListBinding binding = ActivityActionListBinding.inflate(getLayoutInflater()); // 获得该Activity的根View
            // The getClass() calls serve as null checks and throw NullPointerException on a null
            // reference.
            binding.getClass();
            View root = binding.root;
            root.getClass();
            // Called before setContentView, so content draws behind the system bars; the bottom
            // inset is given back to the list below.
            EdgeToEdge.enable(this);
            setContentView(root);
            Toolbar toolbar = root.findViewById(R.id.my_toolbar); // 获得Toolbar
            setSupportActionBar(toolbar); // 将Toolbar设置为支持App Bar功能



            // 显示导航返回按钮（左上角返回箭头）
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            ActionBar actionBar2 = getSupportActionBar();
            if (actionBar2 != null) {
                actionBar2.setHomeButtonEnabled(true);
            }

            // 设置Activity标题
            ActionBar actionBar3 = getSupportActionBar();
            if (actionBar3 != null) {
                actionBar3.setTitle(R.string.sort_operation);
            }
            ToolbarHelper.INSTANCE.setupToolbar(this, toolbar);
            View contentView = findViewById(R.id.recycler); // 获取列表视图
            contentView.getClass();
            // If the view with this id is not a RecyclerViewForEmpty, the cast throws and the
            // catch below logs it.
            recyclerView = (RecyclerViewForEmpty) contentView;

            AppBarLayout appBarLayout = findViewById(R.id.appBarLayout); // 获取包裹元素
            // Bottom padding equals the system-bar inset, so the last row is not hidden under the
            // navigation bar. Top and side padding are forced to 0, replacing any padding set in
            // the layout.
            ViewCompat.setOnApplyWindowInsetsListener(getRecyclerView(), (v, insets) -> { v.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom); return insets; });


            // 初始化并配置空状态提示视图
            EmptyLayoutBinding emptyViewBinding = EmptyLayoutBinding.inflate(getLayoutInflater(), null, false); // 获取列表为空时显示的提示布局
            emptyViewBinding.getClass();
            View emptyRoot = emptyViewBinding.getRoot(); // 提取提示布局的根View
            emptyRoot.getClass();
            TextView notFoundText = emptyRoot.findViewById(R.id.not_found); // 获取显示"无内容"文字的控件
            notFoundText.setText(R.string.nothing); // 设置显示的文字内容
            // The empty-state layout is inflated without a parent and handed to the list as its
            // empty view; its action button is hidden because this screen has nothing to offer
            // there.
            TextView notFoundButton = emptyRoot.findViewById(R.id.not_found_button); // 获取"无内容"下方的按钮
            notFoundButton.setVisibility(View.GONE); // 隐藏按钮
            getRecyclerView().setEmptyView(emptyRoot); // 设置空状态视图


            // 创建列表适配器
            ActionItemListener listener = new ActionItemListener(this, 0);
            // Must run before getGalleryAdapter below, which throws while the field is still null.
            galleryAdapter = new ActionListAdapter(this, this, listener);

            // 为列表添加拖拽功能
            ActionListAdapter adapter = getGalleryAdapter();
            // ItemTouchHelper turns touch gestures on the list into drag callbacks that reach the
            // adapter through ItemDragCallback.
            ItemDragCallback dragSortHelper = new ItemDragCallback(adapter);
            ItemTouchHelper touchHelper = new ItemTouchHelper(dragSortHelper);
            touchHelper.attachToRecyclerView(getRecyclerView()); // 将拖拽功能绑定到列表视图


            // Toolbar菜单项点击事件监听
            toolbar.setOnMenuItemClickListener(new MenuClickListener(this, 3));


            // 设置列表布局管理器和适配器
            RecyclerViewForEmpty recyclerView = getRecyclerView();
            getBaseContext();
            // One column, so the grid behaves as a vertical list.
            recyclerView.setLayoutManager(new StableGridLayoutManager(1));
            recyclerView.setAdapter(getGalleryAdapter());
            LiveData<List<ActionItem>> options = ((SortOptionsViewModel) viewModel.getValue()).sortOptions;
            ListResultCallback observer = new ListResultCallback(this, 2);
            // Observation is tied to this activity's lifecycle and starts before the load. The
            // posted list therefore reaches the observer even though postValue delivers it later.
            options.observe(this, observer); // 观察排序选项
            ((SortOptionsViewModel) viewModel.getValue()).loadSortOptions(); // 加载排序选项
        } catch (Exception e) {
            Log.e(logTag, "加载异常" + Log.getStackTraceString(e));
        }
    }

    /**
     * 创建选项菜单
     *
     * @param menu 选项菜单
     * @return 返回true表示菜单已创建
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        menu.getClass();
        getMenuInflater().inflate(R.menu.action_sort_menu, menu);
        return true;
    }

    /**
     * 处理选项菜单项点击事件
     *
     * @param item 被点击的菜单项
     * @return 是否已处理该事件
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        item.getClass();
        // 处理导航返回按钮点击事件
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 获得需要展示的数据
     */
    public static final class SortOptionsViewModel extends AndroidViewModel {

        /**
         * Holds no value until loadSortOptions posts, so observers receive nothing before the
         * first load.
         */
        public final MutableLiveData<List<ActionItem>> sortOptions = new MutableLiveData<>();

        public SortOptionsViewModel(Application app) {
            super(app);
            app.getClass();
        }

        public final void loadSortOptions() {

            ArrayList<ActionItem> bridge = new ArrayList<ActionItem>();
            // Elements come out untyped and each one is cast, so any element that is not an
            // ActionItem throws ClassCastException.
            ArrayList<?> allActions = AppPrefs.getInstance().actions;
            int size = allActions.size();
            for (int i = 0; i < size; i++) {
                bridge.add((ActionItem) allActions.get(i));
            }
            // sortedWith returns a new list and leaves the preference list in its stored order;
            // Kotlin's sort is stable, so items the comparator treats as equal keep their relative
            // order.
            List<ActionItem> actions = CollectionsKt.sortedWith(bridge, new ActionItemComparator(0));
            // postValue may be called from any thread and delivers on the main thread; if several
            // values are posted before delivery, only the last one arrives.
            sortOptions.postValue(actions);
        }
    }
}
