/*
 * Registers with EventBus in onCreate only when isEventBusEnabled() is true and the class has a
 * public @Subscribe method, since EventBus rejects a subscriber without one. onDestroy unregisters
 * only in that case. onCreateView calls bindActivity and then initActivity, inflates getLayoutId()
 * and binds the views with ButterKnife. The framework's onViewCreated sets the view flags and the
 * visibility, then calls the one-argument hook. After that, resume, pause and hide changes keep
 * the visibility flag up to date.
 */
package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's fragments: takes its host activity, inflates getLayoutId() and binds its views,
 * calls the one-argument onViewCreated(View) hook, registers with EventBus when enabled and the class has
 * @Subscribe methods, and tracks whether its view exists and whether it is shown.
 */
public class BaseFragment extends Fragment {

    public Unbinder unbinder;
    /**
     * True between the view hook and onDestroyView; one flag under two names.
     */
    public boolean isViewCreated;
    public boolean viewCreated;
    /**
     * True while resumed and not hidden.
     */
    public boolean isVisibleToUser;
    private boolean eventBusRegistered;

    /**
     * Both defaults end in 0, so a subclass must override getLayoutId or getLayoutResId before
     * inflate gets a real layout.
     */
    public int getLayoutId() {
        return getLayoutResId();
    }

    public int getLayoutResId() {
        return 0;
    }

    /**
     * Takes the host activity; called before the view is created. One job under two names.
     */
    public void bindActivity() {
    }

    public void initActivity() {
    }

    /**
     * Called once the view is inflated and bound.
     */
    public void onViewCreated(View view) {
    }

    /**
     * Not read in this class.
     */
    public boolean shouldShowTitleBar() {
        return true;
    }

    public boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isEventBusEnabled() && hasSubscriberMethods()) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
    }

    private boolean hasSubscriberMethods() {
        // getMethods lists public methods, inherited ones included, so a @Subscribe method
        // declared in a superclass counts too.
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bindActivity();
        initActivity();
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        viewCreated = true;
        // A fragment is shown from its first add on, so the view hook already sees it as visible.
        isVisibleToUser = !isHidden();
        onViewCreated(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment stays marked invisible after resuming.
        isVisibleToUser = !isHidden();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing clears the flag even for a fragment that is not hidden.
        isVisibleToUser = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisibleToUser = !hidden;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder stays null when onCreateView never ran, so unbind is skipped.
        if (unbinder != null) {
            unbinder.unbind();
        }
        isViewCreated = false;
        viewCreated = false;
    }

    @Override
    public void onDestroy() {
        // Unregistering is guarded by the flag, so a fragment that never registered never calls
        // unregister.
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
