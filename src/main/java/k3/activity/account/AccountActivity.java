/*
 * Shows a list of accounts taken from an AccountViewModel and lets the user add one by choosing a
 * type from a list dialog. observeAccounts builds the recycler view with its adapter, subscribes
 * the adapter to the view model's binder, asks for a load and wires the toolbar. onResume asks for
 * a load again and starts a ProcessUrisTask job unless the previous one is still running, and
 * onDestroy cancels the work in the activity's lifecycle scope.
 */
package k3.activity.account;

import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.StableGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.cytano.gallery.preview.R;

import k3.activity.RecyclerViewForEmpty;

import unnamed.AccountAdapter;
import unnamed.AccountListUpdater;
import unnamed.AccountMenuClickListener;
import unnamed.AccountProducer;
import unnamed.AccountTypeListener;
import unnamed.AccountViewModel;
import unnamed.ActivityThridAccountLayoutBinding;
import unnamed.AddressFormatter;
import unnamed.BaseListActivity;
import unnamed.ClickReference;
import unnamed.CloseClickListener;
import unnamed.CoroutineLauncher;
import unnamed.DialogBuilder;
import unnamed.DialogLifecycle;
import unnamed.DialogListUtils;
import unnamed.EqualityUtil;
import unnamed.JobHandle;
import unnamed.LaunchedJob;
import unnamed.LifecycleScopes;
import unnamed.LocalBroadcaster;
import unnamed.ObserverWrapper;
import unnamed.ProcessUrisTask;
import unnamed.Reflection;
import unnamed.SpacingDecoration;
import unnamed.ThemeConstants;
import unnamed.ViewBinding;

public final class AccountActivity extends BaseListActivity {

    /**
     * Holds the AccountViewModel, which is reached through getValue() at each use.
     */
    public final LocalBroadcaster viewModel;

    /**
     * The latest ProcessUrisTask job; it stays null until the first onResume.
     */
    public LaunchedJob loadJob;

    public static final int NO_FLAGS;

    static {
        NO_FLAGS = 0;
    }

    public AccountActivity() {
        AccountProducer factoryProducer = new AccountProducer(this, 0);

        this.viewModel = new LocalBroadcaster(Reflection.getOrCreateKotlinClass(AccountViewModel.class), new AccountProducer(this, 1), factoryProducer, new AccountProducer(this, 2));
    }

    @Override
    public final void initData() {
    }

    @Override
    public final boolean isFullScreen() {
        return false;
    }

    @Override
    public final ViewBinding createBinding() {
        ActivityThridAccountLayoutBinding binding = ActivityThridAccountLayoutBinding.inflate(this.getLayoutInflater());
        return binding;
    }

    @Override
    public final void observeAccounts() {
        RecyclerViewForEmpty recyclerView = this.getRecyclerView();
        // The app bar must already be set by the base class when this runs, or it throws.
        AppBarLayout appBar = this.appBarLayout;
        if (appBar == null) {
            EqualityUtil.throwUninitialized("appBarLayout");
            throw null;
        }
        ThemeConstants.applyAppBarScroll(recyclerView, appBar, null, 12);

        // Item clicks are routed to this activity's click method through ClickReference.
        AccountAdapter accountAdapter = new AccountAdapter(this, new ClickReference(1, this, AccountActivity.class, "click", "click(Lk3/work/config/ThridAccountConfig;)V", 0, 0));

        RecyclerViewForEmpty list = this.getRecyclerView();
        // A span count of 1 lays the accounts out as a single column.
        list.setLayoutManager(new StableGridLayoutManager(1));
        list.setAdapter(accountAdapter);
        this.getRecyclerView().m(new SpacingDecoration());

        AccountViewModel accountViewModel = (AccountViewModel) this.viewModel.getValue();
        // Each new value from the binder is passed to the adapter while this activity's lifecycle
        // allows it.
        accountViewModel.binder.observe(this, new ObserverWrapper(0, new AccountListUpdater(accountAdapter, 1)));
        // onResume requests the same load again each time the activity returns to the foreground.
        AccountViewModel.loadAccounts((AccountViewModel) this.viewModel.getValue(), null, 3);
        this.getToolbar().setNavigationOnClickListener(new CloseClickListener(this));
        this.getToolbar().setOnMenuItemClickListener(new AccountMenuClickListener(this, 2));
    }

    @Override
    public final void onAddClicked(View view) {
        this.showAddAccountDialog();
    }

    @Override
    public final String getTitleText() {
        String title = this.getString(R.string.add_thrid_account);
        title.getClass();
        return title;
    }

    @Override
    public final void updateTitle() {
        this.getToolbar().setTitle(this.getString(R.string.add_thrid_account));
    }

    public final void showAddAccountDialog() {
        DialogBuilder dialog = new DialogBuilder(this, ThemeConstants.dialogBehavior);
        // The dialog lists the entries of net_pan_array, and AccountTypeListener handles the
        // chosen entry.
        DialogListUtils.showList(dialog,
                AddressFormatter.formatItems(R.string.add_thrid_account,
                        dialog, null, 2, R.array.net_pan_array),
                null,
                new AccountTypeListener(0, this, this), 14);

        // The dialog is tied to this activity's lifecycle before it is shown.
        DialogLifecycle.bind(dialog, this);
        dialog.show();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.thrid_account_menu, menu);
        // The menu is inflated first, and the superclass's result then decides whether it is
        // shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        CoroutineLauncher.cancel(LifecycleScopes.getLifecycleScope(this), null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        AccountViewModel.loadAccounts((AccountViewModel) this.viewModel.getValue(), null, 3);
        // A new job starts when none exists or the last one is cancelled or completed, and an
        // active job is left running; for example, on the first resume loadJob is null and a job
        // is launched, and a resume while it still runs returns here without starting another.
        JobHandle job = this.loadJob;
        if (job == null) {
            this.loadJob = CoroutineLauncher.launch(LifecycleScopes.getLifecycleScope(this), null, null, new ProcessUrisTask(this, null), 3);
        } else {
            if (!job.isCancelled()) {
                job = this.loadJob;
                job.getClass();
                if (!job.isCompleted()) {
                    return;
                }
            }

            this.loadJob = CoroutineLauncher.launch(LifecycleScopes.getLifecycleScope(this), null, null, new ProcessUrisTask(this, null), 3);
        }
    }

}
