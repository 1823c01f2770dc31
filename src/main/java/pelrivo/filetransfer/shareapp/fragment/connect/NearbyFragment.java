/*
 * Shows the "connecting" panel for a nearby-device connection, with a loading image and with both
 * recommendation links hidden. The only action is cancel, which closes the hosting
 * ConnectActivity. Its view fields and the cancel click are wired by NearbyFragment_ViewBinding.
 */
package pelrivo.filetransfer.shareapp.fragment.connect;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.ConnectActivity;

import base.BaseFragment;

public class NearbyFragment extends BaseFragment {

    @BindView(R.id.scroll_state_ing)
    public NestedScrollView scroll_connect_ing;
    @BindView(R.id.scroll_state_failure)
    public NestedScrollView scroll_connect_failure;
    @BindView(R.id.scroll_state_success)
    public NestedScrollView scroll_connect_success;
    @BindView(R.id.tv_try)
    public TextView tvTry;
    @BindView(R.id.iv_loading)
    public ImageView iv_loading;
    @BindView(R.id.tv_recommend_1)
    public TextView tvRecommend1;
    @BindView(R.id.tv_recommend_2)
    public TextView tvRecommend2;
    public ConnectActivity activity;
    public final Handler handler = new Handler();

    public static final int STATE_IDLE = 0;

    public long connectStartTime = -1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nearby;
    }

    @Override
    public void bindActivity() {
        // The cast works only when this fragment is hosted by ConnectActivity; any other host
        // throws ClassCastException here.
        activity = (ConnectActivity) getActivity();
    }

    @Override
    public boolean shouldShowTitleBar() {
        return false;
    }


    @Override
    public void onViewCreated(View view) {
        // Glide.with(this) ties the image request to this fragment's lifecycle, so the load stops
        // when the fragment is destroyed.
        Glide.with(this).load(R.drawable.loading).into(iv_loading);

        // Both hints are hidden here, so this screen offers no links to the other connection
        // types.
        tvRecommend1.setVisibility(View.GONE);
        tvRecommend2.setVisibility(View.GONE);
    }


    @OnClick(R.id.tv_cancel)
    public void onViewClicked(View view) {
        // The binding class wires only tv_cancel to this method, so the id check always passes;
        // finishing the activity ends the whole connect flow.
        if (view.getId() == R.id.tv_cancel) {
            activity.finish();
        }
    }
}
