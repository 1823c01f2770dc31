package app.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import app.dialog.CustomDialog;
import app.util2.AppUtil;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import config.AppConstants;
import pelrivo.filetransfer.shareapp.R;

/**
 * Base of the app's activities: sets the layout of getLayoutId() and binds its views, creates the shared
 * dialogs, calls the init hooks, registers the classes that have @Subscribe methods with EventBus, and
 * publishes the resumed activity in AppConstants.
 */
public class DialogActivity extends AppCompatActivity {

    public Unbinder unbinder;
    private boolean eventBusRegistered;

    /**
     * Spinner shown during requests.
     */
    public Dialog loadingDialog;
    /**
     * "permission X ... settings", opening the app's settings page.
     */
    public CustomDialog permissionDialog;
    /**
     * Waiting for the peer to accept a connect request; its button cancels it.
     */
    public CustomDialog connectingDialog;
    /**
     * Both show a fixed message and are cancelable, and neither is given a callback.
     */
    public CustomDialog refuseDialog;
    public CustomDialog cacheDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero layout id means no content view is set and nothing is bound, so unbinder stays
        // null.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            unbinder = ButterKnife.bind(this);
        }
        // The dialogs are created before the init hooks run, so any hook can configure or show
        // them.
        createDialogs();
        setupWindow();
        initViews();
        initView();
        initData();
        setupTexts();
        setupViews();
        // EventBus throws when an object with no @Subscribe methods is registered, so register
        // runs only when at least one such method is found.
        if (hasSubscriberMethods()) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
    }

    private void createDialogs() {
        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content is a bare ProgressBar, and setCancelable(false) stops back from closing it
        // while a request runs.
        loadingDialog.setContentView(new ProgressBar(this));
        loadingDialog.setCancelable(false);

        permissionDialog = new CustomDialog(this);
        permissionDialog.params.confirmText = getString(R.string.dialog_to_set);
        permissionDialog.params.cancelText = getString(R.string.str_cancel);
        // Only onNegative acts, opening this app's settings page; onPositive does nothing.
        permissionDialog.callback = new CustomDialog.ActionCallback() {
            @Override
            public void onPositive() {
            }

            @Override
            public void onNegative() {
                AppUtil.openAppSettings(DialogActivity.this);
            }
        };

        connectingDialog = new CustomDialog(this);
        connectingDialog.params.message = getString(R.string.dialog_wait_accept_msg);
        connectingDialog.params.confirmText = getString(R.string.str_cancel);

        refuseDialog = new CustomDialog(this);
        refuseDialog.params.message = getString(R.string.dialog_refused_msg);
        refuseDialog.params.cancelable = true;

        cacheDialog = new CustomDialog(this);
        cacheDialog.params.message = getString(R.string.dialog_cache_cleared_msg);
        cacheDialog.params.cancelable = true;
    }

    private boolean hasSubscriberMethods() {
        // getMethods lists public methods, inherited ones included, so an annotated method
        // declared in any superclass also counts.
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    public int getLayoutId() {
        return 0;
    }

    /**
     * Init hooks, called in this order once the layout is bound; subclasses override the one they use.
     */
    public void setupWindow() {
    }

    public void initViews() {
    }

    public void initView() {
    }

    public void initData() {
    }

    public void setupTexts() {
    }

    public void setupViews() {
    }

    public boolean hasToolbar() {
        return false;
    }

    public boolean isEdgeToEdge() {
        return false;
    }

    /**
     * Asks the user to grant the named permission in the app's settings page.
     */
    public void showPermissionDialog(String permissionName) {
        // A dialog already on screen is left alone, so a second call neither changes its message
        // nor shows it twice.
        if (permissionDialog != null && !permissionDialog.isShowing()) {
            // The permission name is joined directly to dialog_settings_msg, with no separator
            // added here.
            permissionDialog.params.message = permissionName + getString(R.string.dialog_settings_msg);
            permissionDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All five name fields get the same simple class name, e.g. "FileTransActivity", which is
        // the string ConnectAcceptListener compares against.
        String name = getClass().getSimpleName();
        // context still points at this activity after it pauses; onPause clears only isActive.
        AppConstants.context = this;
        AppConstants.type = name;
        AppConstants.currentActivity = name;
        AppConstants.currentActivityName = name;
        AppConstants.currentPage = name;
        AppConstants.isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppConstants.isActive = false;
    }

    @Override
    protected void onDestroy() {
        // The EventBus registration is dropped first, so no event reaches this activity while its
        // dialogs and views are being torn down.
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
        }
        // Any dialog still showing is dismissed before the activity is destroyed, since a dialog
        // left on a destroyed activity leaks its window.
        for (Dialog shown : new Dialog[]{loadingDialog, permissionDialog, connectingDialog, refuseDialog,
                cacheDialog}) {
            if (shown != null && shown.isShowing()) {
                shown.dismiss();
            }
        }
        // The views are unbound last, after nothing else can touch them, and just before
        // super.onDestroy.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
