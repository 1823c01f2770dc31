/*
 * Runs the transfer screen for one peer device: it lists the files sent to and received from that
 * peer in this session, queues the files the user picks and sends them one at a time, and keeps
 * the connection label and the saved history in step. initViews reads the peer from the launch
 * extras and matches it in DeviceInfo.allDevices. It also creates or reopens this session's record
 * in the KEY_HISTORY_LIST preference and starts a 6 s poll that tracks whether the peer is still
 * discovered. onResume moves picked files from SelectionManager into pendingQueue; sendFile sends
 * the head, and the EventBus send handler sends the next one once the transfer with
 * pendingTransferId ends. Receive and send events update the files list row by row and persist it
 * through saveHistory, while network loss, disconnect events and missed polls all end in
 * setDisconnected.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mobie.lib_tool.bean.CmdRequestInfo;
import com.mobie.lib_tool.bean.CmdResponseInfo;
import com.mobie.lib_tool.bean.FileInfo;
import com.mobie.lib_tool.bean.SubCmdConnectInfo;
import com.mobie.lib_tool.bean.SubCmdDeviceInfo;
import com.mobie.lib_tool.bean.SubCmdTransInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.adapter.FileTransAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.base.BaseTransferActivity;
import app.callback.FileTransClickListener;
import app.callback.FileTransCloseCallback;
import app.callback.FileTransFilterCallback;
import app.callback.FileTransQueueCallback;
import app.dialog.CustomDialog;
import app.util.AppUtils;
import app.util2.ConnectStateEvent;
import app.util2.EventHelper;
import app.util2.FileTransAllowEvent;
import app.util2.FileTypeUtils;
import app.util2.HistoryRefreshEvent;
import app.util2.PassiveConnectEvent;
import app.util2.ReceiveMessageEvent;
import app.util2.ReceiverUtil;
import app.util2.RefuseEvent;
import app.util2.SelectionManager;
import app.util2.SendMessageEvent;
import app.util2.SerializedPrefs;
import app.util2.ToastUtil;

import model.HistoryRecord;

import config.ActivityFlags;
import config.AppConstants;
import config.DeviceInfo;

import com.google.gson.Gson;

import app.network.NetworkStateListener;
import app.network.NetworkChangeReceiver;

import network.NetworkChecker;

public class FileTransActivity extends BaseTransferActivity implements NetworkStateListener {

    @BindView(R.id.fl_back)
    public FrameLayout fl_back;
    @BindView(R.id.fl_select)
    public FrameLayout fl_select;
    @BindView(R.id.tv_clear)
    public TextView tv_clear;
    @BindView(R.id.tv_title)
    public TextView tv_title;
    @BindView(R.id.tv_history)
    public TextView tv_history;
    @BindView(R.id.tv_sent)
    public TextView tv_sent;
    @BindView(R.id.rlv_data)
    public RecyclerView rlv_data;

    /**
     * These live in the popup layout view_pop_trans, not in the activity layout, so initViews
     * finds them by hand and they stay null until it has run.
     */
    public TextView selectText;
    public TextView connectStateText;

    /**
     * True while rows show check boxes for deletion; onViewClicked clears it after a delete and
     * passes it to updateSelectMode.
     */
    public boolean editMode = false;
    public FileTransAdapter adapter;
    /**
     * deviceName and deviceId come from the launch extras and are the keys for every lookup in
     * allDevices and activeDevices. deviceIp starts from the extras, is replaced by the matched
     * device's IP and filters the transfer events.
     */
    public String deviceIp, deviceId, deviceName;
    public PopupWindow popupWindow;
    /**
     * Rows of this session, handed to the adapter in setupAdapter; every place that replaces this
     * list calls setupAdapter afterwards.
     */
    public List<FileInfo> files;
    public CustomDialog disconnectDialog;
    public CustomDialog heicHintDialog;
    public CustomDialog platformHintDialog;
    /**
     * Index of this session's record in the KEY_HISTORY_LIST list. A value of -1 from the extras
     * means a new session, which initViews turns into the index of a freshly appended record.
     */
    public int historyPos;
    /**
     * The matched peer from allDevices, never a "pc" entry; it stays null when the peer was not
     * found, which blocks sending and the connected state.
     */
    public SubCmdDeviceInfo device;
    // True when the peer speaks a protocol version below 3 (payloads are sent as JSON strings)
    public boolean legacyProtocol = false;
    /**
     * Set true whenever the peer is matched and false only after two polls in a row miss it;
     * sendFile and the send button require it.
     */
    public boolean deviceOnline = false;
    public Timer pollTimer;
    /**
     * Counts consecutive polls that did not find the peer; any hit resets it to 0.
     */
    public int missedPollCount = 0;
    /**
     * The handler is created with the activity on the main thread, so message 3, sent from the
     * Timer thread in initViews, runs checkDeviceOnline where it may touch views. The what value
     * must match the one sent there.
     */
    public final Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                checkDeviceOnline();
            }
        }
    };

    /**
     * Looks the peer up by name and id among discovered devices, skipping null and "pc" entries; a
     * hit refreshes device, its IP and the protocol flag. Example with polls at 0 s, 6 s and 12 s:
     * if the peer is missing at 6 s and at 12 s, the count reaches 2 at 12 s and the peer is
     * marked offline and disconnected without a toast; one miss followed by a hit resets the count
     * to 0.
     */
    private void checkDeviceOnline() {
        boolean found = false;
        for (SubCmdDeviceInfo d : DeviceInfo.allDevices) {
            if (d == null) continue;
            if (d.getPlatform().equals("pc")) continue;
            if (d.getDeviceName().equals(deviceName) && d.getDeviceId().equals(deviceId)) {
                device = d;
                deviceIp = d.getIp();
                legacyProtocol = d.getProtocolVersion() < 3;
                deviceOnline = true;
                found = true;
                missedPollCount = 0;
                break;
            }
        }
        if (!found) {
            missedPollCount++;
            if (missedPollCount >= 2) {
                deviceOnline = false;
                setDisconnected(false);
            }
        }
        // The title is black only while a device is known and online, gray otherwise.
        tv_title.setTextColor(device != null && deviceOnline
                ? getResources().getColor(R.color.color_black)
                : getResources().getColor(R.color.color_gray_n_click));
    }

    /**
     * totalCount grows by each batch picked in onResume and drops for each file sendFile refuses;
     * selectedCount grows for each tracked send that ends. showSendCount resets both once they
     * meet.
     */
    public int selectedCount = 0, totalCount = 0;
    // Id of the transfer in progress; the next queued file is sent once it finishes
    public long pendingTransferId;
    /**
     * Goes false as soon as sendFile starts a transfer and back to true on its ending event or a
     * network error, so that onResume never starts a second transfer alongside it.
     */
    public boolean canSendNext = true;
    /**
     * Files waiting to be sent in pick order; the head is removed right after it is handed to
     * sendFile.
     */
    public final ArrayList<FileInfo> pendingQueue = new ArrayList<>();
    public NetworkChecker networkChecker;
    public NetworkChangeReceiver networkReceiver;

    /**
     * Switches the popup's select text and the clear button. Entering edit mode unchecks every row
     * so that a delete starts from nothing selected; with no rows only the labels change.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void updateSelectMode(boolean edit) {
        selectText.setText(getResources().getString(edit
                ? R.string.history_uncheck
                : R.string.history_check));
        tv_clear.setVisibility(edit ? View.VISIBLE : View.GONE);
        if (files != null && !files.isEmpty()) {
            if (edit) {
                for (FileInfo file : files) {
                    file.setChecked(false);
                }
            }
            adapter.editMode = edit;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the link lost, then turns any half-done transfer stored on device into a final row. A
     * receive whose received length is below the announced size is posted as state 7 with length
     * -1, and its stored info is cleared. A stored outgoing XFER request is posted as state 4 and
     * cleared. canSendNext is reset so a later onResume can start the queue again.
     */
    @Override
    public void onNetworkError() {
        setDisconnected(true);
        if(device!=null){
            if(!TextUtils.isEmpty(device.getReceiveFileInfoContent())&&!TextUtils.isEmpty(device.getSavedFileInfoContent())){
                SubCmdTransInfo receiveTransInfo = new Gson().fromJson(device.getReceiveFileInfoContent(),SubCmdTransInfo.class);
                SubCmdTransInfo savedTransInfo = new Gson().fromJson(device.getSavedFileInfoContent(),SubCmdTransInfo.class);
                if(device.getReceivedLength()<receiveTransInfo.getSize()){
                    EventHelper.post(new ReceiveMessageEvent(device.getIp(),savedTransInfo.getName(),savedTransInfo.getPath(),-1,7));
                    device.setReceivedLength(0);
                    device.setReceiveFileInfoContent("");
                    device.setSavedFileInfoContent("");
                    FileInfo fileInfo = new FileInfo(
                            savedTransInfo.getName(),savedTransInfo.getPath(),
                            7,0);
                    updateFileInfo(device.getDeviceName(),device.getDeviceId(),fileInfo);
                }
            }
            if(!TextUtils.isEmpty(device.getSendFileInfoContent())){
                CmdRequestInfo cmdRequestInfo = new Gson().fromJson(device.getSendFileInfoContent(), CmdRequestInfo.class);
                // sendFile stored this request. For a legacy peer the payload is already a JSON
                // string; otherwise it is an object that is serialized again before being parsed
                // as SubCmdTransInfo.
                SubCmdTransInfo sendTransInfo = new Gson().fromJson(legacyProtocol ? (String) cmdRequestInfo.getRequest() : AppUtils.toJsonString(cmdRequestInfo.getRequest()), SubCmdTransInfo.class);
                EventHelper.post(new SendMessageEvent(device.getIp(),sendTransInfo.getName(),sendTransInfo.getPath(),-1,4,sendTransInfo.getId()));
                device.setSendFileInfoContent("");
                FileInfo fileInfo = new FileInfo(
                        sendTransInfo.getName(),sendTransInfo.getPath(),
                        4,1,sendTransInfo.getId());
                updateFileInfo(device.getDeviceName(),device.getDeviceId(),fileInfo);
            }
            canSendNext = true;
        }
    }
    @Override
    public void onNetworkReady() {

    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_file_trans;
    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 265 is the request code used when the history screen is opened. The session's record is
        // reloaded from the preference and the adapter rebuilt, so the list matches what is
        // stored.
        if (resultCode == RESULT_OK && requestCode == 265) {
            List<HistoryRecord> history = SerializedPrefs.readList(this, "KEY_HISTORY_LIST");
            if (history != null && history.size() > historyPos) {
                files = history.get(historyPos).files;
                setupAdapter();
            }
        }
    }
    @Override
    public void onResume() {
        // Takes every file picked since the last resume, adds the batch to totalCount and to the
        // queue, and empties the shared selection so the same files are not queued twice. Only the
        // queue head is sent here, and only when no transfer is running; the rest follow from
        // updateMsgSend. Example: picking three files while idle gives totalCount 3, the first is
        // sent and two wait.
        ConcurrentHashMap<String, FileInfo> selectedItems = SelectionManager.getInstance().selectedMap;
        List<Map.Entry<String, FileInfo>> mapList = new ArrayList<>(selectedItems.entrySet());
        totalCount += mapList.size();
        showSendCount();
        // Queue the newly selected files; they are sent one at a time
        for (int i = 0; i < mapList.size(); i++) {
            FileInfo fileInfo = mapList.get(i).getValue();
            pendingQueue.add(fileInfo);
        }
        selectedItems.clear();
        if (!pendingQueue.isEmpty() && canSendNext) {
            FileInfo send = pendingQueue.get(0);
            sendFile(send);
            pendingQueue.remove(send);
        }
        super.onResume();
    }

    @OnClick({R.id.fl_back,R.id.fl_select,R.id.tv_clear,R.id.tv_history,R.id.tv_sent})
    @SuppressLint("NotifyDataSetChanged")
    public void onViewClicked(View v) {
        int id = v.getId();
        if (id == R.id.fl_back) {
            returnToMain();
        } else if (id == R.id.fl_select) {
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(fl_select, 0, -8);
                }
            }
        } else if (id == R.id.tv_clear) {
            // The clear action removes every checked row through the Iterator, which avoids a
            // ConcurrentModificationException. Then it persists the list and leaves edit mode;
            // with nothing checked it only shows a toast.
            if (files == null) {
                return;
            }
            boolean updateShow = false;
            Iterator<FileInfo> it = files.iterator();
            while (it.hasNext()) {
                if (it.next().isChecked()) {
                    it.remove();
                    updateShow = true;
                }
            }
            if (updateShow) {
                adapter.notifyDataSetChanged();
                saveHistory();
                editMode = false;
                updateSelectMode(editMode);
            } else {
                ToastUtil.show(this, getResources().getString(R.string.str_please_select_your_data_del));
            }
        } else if (id == R.id.tv_history) {
            // The history screen opens only when some row is in state 3, 4, 6 or 7, the states the
            // event handlers write with a date. A list holding only rows in progress does nothing
            // and shows no toast.
            boolean hasData = false;
            if (files != null && !files.isEmpty()) {
                for (FileInfo file : files){
                    if (file.getState() == 3
                            || file.getState() == 4
                            || file.getState() == 6
                            || file.getState() == 7) {
                        hasData = true;
                        break;
                    }
                }
                if (hasData) {
                    Intent intent = new Intent(FileTransActivity.this, FileHistoryTypeActivity.class);
                    intent.putExtra("KEY_HISTORY_POS", historyPos);
                    startActivityForResult(intent, 265);
                }
            } else {
                ToastUtil.show(this, getResources().getString(R.string.history_is_null));
            }
        } else if (id == R.id.tv_sent) {
            // Sending is refused, with a distinct toast each, when the network is down, when the
            // peer is unknown or offline, or when it holds no token.
            if (!networkChecker.isNetworkAvailable()) {
                ToastUtil.show(this, getResources().getString(R.string.error_network));
                return;
            }
            if (device == null || !deviceOnline) {
                ToastUtil.show(this, getResources().getString(R.string.hint_off_line));
                return;
            }
            if(TextUtils.isEmpty(device.getToken())){
                ToastUtil.show(this, getResources().getString(R.string.hint_trans_disconnect));
                return;
            }
            Intent intent = new Intent(this, LocalActivity.class);
            // The picker is told whether the peer is iOS; sendFile applies its own iOS file-type
            // rule as well.
            intent.putExtra("KEY_PLATFORM_IS_IOS", device.getPlatform().equalsIgnoreCase("iOS"));
            startActivity(intent);
        }
    }

    // EventBus Subscribe Implements
    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void updateMsgReceive(ReceiveMessageEvent event) {
        // Sticky events are removed at once so the same event is not delivered again to a later
        // registration. Receive events are accepted for the current peer's IP, or for any IP while
        // deviceIp is still empty.
        EventHelper.removeSticky(event);
        if (TextUtils.isEmpty(deviceIp) || event.deviceIp.equals(deviceIp)) {
            String fileName = event.fileName;
            String filePath = event.filePath;
            int length = event.transFileSize;
            int state = event.state;
            if (fileName != null && !fileName.equals("")) {
                if (files == null) files = new ArrayList<>();
                // State 5 updates the adapter's receive progress on the last row and adds a row
                // for the name only the first time it is seen.
                if (state == 5) {
                    adapter.receiveProgress = length;
                    adapter.notifyItemChanged(adapter.fileList.size() - 1);
                    boolean fileExists = false;
                    for (int i = 0; i < files.size(); i++) {
                        String existingName = files.get(i).getName();
                        if (fileName.equals(existingName)) {
                            fileExists = true;
                            break;
                        }
                    }
                    if (!fileExists) {
                        FileInfo recvFile = new FileInfo(fileName, filePath, 5, 0);
                        files.add(recvFile);
                        adapter.notifyItemInserted(files.size() - 1);
                        rlv_data.scrollToPosition(files.size() - 1);
                    }
                } else if (state == 7 || state == 6) {
                    for (int i = 0; i < files.size(); i++) {
                        String existingName = files.get(i).getName();
                        if(fileName.equals(existingName)){
                            files.remove(i);
                            adapter.notifyItemRemoved(i);
                        }
                    }
                    // An APK that arrives with state 6 is handed to the installer at once.
                    if(FileTypeUtils.isApk(fileName)&&state == 6){
                        FileTypeUtils.installApk(this,filePath,false);
                    }
                    FileInfo recvFile = new FileInfo(fileName, filePath, state, 0);
                    recvFile.setTime(ToastUtil.formatNow("yyyy-MM-dd"));
                    files.add(recvFile);
                    adapter.notifyItemInserted(files.size() - 1);
                    rlv_data.scrollToPosition(files.size() - 1);
                    saveHistory();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void updateMsgSend(SendMessageEvent event) {
        EventHelper.removeSticky(event);
        // Send events count only when their IP equals deviceIp.
        if (event.deviceIp.equals(deviceIp)) {
            String fileName = event.fileName;
            String filePath = event.filePath;
            int length = event.transFileSize;
            int state = event.state;
            long fileId = event.fileID;
            if (fileName != null && !fileName.equals("")) {
                if (files == null) files = new ArrayList<>();
                // State 2 updates the adapter's send progress on the last row; a row is added only
                // when no row has both this file id and this name.
                if (state == 2) {
                    adapter.sendProgress = length;
                    adapter.notifyItemChanged(adapter.fileList.size() - 1);
                    boolean isExist = false;
                    for (int i = 0; i < files.size(); i++) {
                        if (fileId == files.get(i).getFileID()) {
                            if (fileName.equals(files.get(i).getName())) {
                                isExist = true;
                                break;
                            }
                        }
                    }
                    if (!isExist) {
                        FileInfo sentFile = new FileInfo(fileName, filePath, 2, 1, fileId);
                        files.add(sentFile);
                        adapter.notifyItemInserted(files.size() - 1);
                        rlv_data.scrollToPosition(files.size() - 1);
                    }
                } else if (state == 4 || state == 3 ) {
                    // Only the end of the tracked transfer advances the queue. It clears the
                    // stored request, counts one more file done, allows the next send and starts
                    // the next queued file, so events for other ids change rows but not the queue.
                    if(fileId==pendingTransferId){
                        device.setSendFileInfoContent("");
                        selectedCount++;
                        showSendCount();
                        canSendNext = true;
                        // For any file but an image, the device's file client is dropped.
                        if(!FileTypeUtils.isImage(this,filePath)){
                            device.setFileClient(null);
                        }
                        // send the next queued file
                        if (!pendingQueue.isEmpty()) {
                            FileInfo next=pendingQueue.get(0);
                            sendFile(next);
                            pendingQueue.remove(next);
                        }
                    }
                    // The row with the same id and name is replaced by a dated one at the end,
                    // which is then persisted.
                    for (int i = 0; i < files.size(); i++) {
                        if (fileId == files.get(i).getFileID()) {
                            if (fileName.equals(files.get(i).getName())) {
                                files.remove(i);
                                adapter.notifyItemRemoved(i);
                            }
                        }
                    }
                    FileInfo sentFile = new FileInfo(fileName, filePath, state, 1, fileId);
                    sentFile.setTime(ToastUtil.formatNow("yyyy-MM-dd"));
                    files.add(sentFile);
                    adapter.notifyItemInserted(files.size() - 1);
                    rlv_data.scrollToPosition(files.size() - 1);
                    saveHistory();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void updatePassiveConnectState(PassiveConnectEvent event) {
        // A passive connect for this peer switches the label to connected. One for another peer
        // only adds that peer, if it is a non-pc device in allDevices, to activeDevices and leaves
        // the label alone.
        EventHelper.removeSticky(event);
        String deviceName = event.deviceName;
        String deviceId = event.deviceID;
        if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(deviceId)) {
            boolean isActive = deviceName.equals(this.deviceName) && deviceId.equals(this.deviceId);
            updateDeviceConnection(deviceName, deviceId, isActive);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void updateActiveConnectState(FileTransAllowEvent event) {
        // The peer allowed the transfer: this screen's peer is marked connected and the base
        // class's connecting dialog is closed.
        EventHelper.removeSticky(event);
        updateDeviceConnection(deviceName, deviceId, true);
        if(connectingDialog!=null&&connectingDialog.isShowing()){
            connectingDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void updateConnectState(ConnectStateEvent event) {
        // Any connect-state event is handled as a disconnect of this peer, with a toast.
        EventHelper.removeSticky(event);
        setDisconnected(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void updateRefuseUI(RefuseEvent event){
        // A refusal closes the connecting dialog and shows refuseDialog unless it is already
        // showing.
        EventHelper.removeSticky(event);
        if(connectingDialog!=null&&connectingDialog.isShowing()){
            connectingDialog.dismiss();
        }
        if(refuseDialog!=null&&!refuseDialog.isShowing()){
            refuseDialog.show();
        }
    }

    /**
     * Reads the peer from the extras and matches it by name and id among non-pc devices.
     * legacyProtocol comes from the matched device's protocol version, or from the launch extra
     * when no device matched; a missing extra gives 0 and so the legacy format.
     */
    @Override
    public void initViews() {
        networkChecker = new NetworkChecker(this);
        Bundle b = getIntent().getExtras();
        boolean isResponseAllow=false;
        int version=0;
        if (b != null) {
            historyPos = b.getInt("KEY_HISTORY_POS", -1);
            deviceName = b.getString("KEY_TRANS_DEVICE_NAME");
            deviceIp = b.getString("KEY_TRANS_DEVICE_IP");
            deviceId = b.getString("KEY_TRANS_DEVICE_ID");
            isResponseAllow = b.getBoolean("KEY_TRANS_IS_RESPONSE_ALLOW",false);
            version=b.getInt("KEY_CURRENT_PROTOCOL_VERSION",0);
            for (SubCmdDeviceInfo d : DeviceInfo.allDevices) {
                if (d.getDeviceName().equals(deviceName) && d.getDeviceId().equals(deviceId)) {
                    if (!d.getPlatform().equals("pc")) {
                        device = d;
                        deviceIp = d.getIp();
                        deviceOnline = true;
                        missedPollCount=0;
                        break;
                    }
                }
            }
            legacyProtocol = device != null ? device.getProtocolVersion() < 3 : version < 3;
        }
        // When the screen was opened to answer a connect request, an accept reply goes to the
        // matched peer, its payload JSON-encoded for a legacy peer.
        if (isResponseAllow&&device!=null) {
            // Reply to the connect request with an accept
            SubCmdConnectInfo connectInfo = new SubCmdConnectInfo("accept");
            CmdResponseInfo responseInfo = new CmdResponseInfo("CONN", legacyProtocol ? AppUtils.toJsonString(connectInfo):connectInfo);
            connectAndSend(device, AppUtils.toJsonString(responseInfo),false);
        }
        // The popup layout is inflated here each time, but the PopupWindow is built only once;
        // selectText and connectStateText always come from the freshly inflated view.
        View view = LayoutInflater.from(this).inflate(R.layout.view_pop_trans, null, false);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Drawable dw = getResources().getDrawable(R.drawable.bg_trans);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
        selectText = view.findViewById(R.id.tv_select);
        connectStateText = view.findViewById(R.id.tv_connect_state);
        TextView popClearTv=view.findViewById(R.id.tv_clear);
        // The index passed to FileTransClickListener tells its three popup items apart.
        popClearTv.setOnClickListener(new FileTransClickListener(this, 0));
        selectText.setOnClickListener(new FileTransClickListener(this, 1));
        connectStateText.setOnClickListener(new FileTransClickListener(this, 2));
        // The three dialogs are built once here and released in onDestroy; each one's callback
        // receives this activity.
        disconnectDialog = new CustomDialog(this);
        disconnectDialog.params.iconRes = R.drawable.dialog_wifi_disconnect;
        disconnectDialog.params.message = getResources().getString(R.string.trans_disconnect_msg);
        disconnectDialog.callback = new FileTransCloseCallback(this);
        heicHintDialog = new CustomDialog(this);
        heicHintDialog.params.iconRes = R.drawable.dialog_next;
        heicHintDialog.params.message = getResources().getString(R.string.heic_hint_message);
        heicHintDialog.params.cancelable = true;
        heicHintDialog.params.confirmText = getResources().getString(R.string.heic_hint_next);
        heicHintDialog.callback = new FileTransQueueCallback(this);
        platformHintDialog = new CustomDialog(this);
        platformHintDialog.params.iconRes = R.drawable.dialog_platform;
        platformHintDialog.params.message = getResources().getString(R.string.clear_hint_message);
        platformHintDialog.params.cancelable = true;
        platformHintDialog.params.confirmText = getResources().getString(R.string.str_ok);
        platformHintDialog.callback = new FileTransFilterCallback(this);
        tv_title.setText(deviceName);
        fl_back.setVisibility(View.VISIBLE);
        fl_select.setVisibility(View.VISIBLE);
        // An existing session reopens its record, or starts empty when the list is shorter than
        // historyPos.
        if (historyPos != -1) {
            List<HistoryRecord> history = SerializedPrefs.readList(this, "KEY_HISTORY_LIST");
            files = (history != null && history.size() > historyPos)
                    ? history.get(historyPos).files
                    : new ArrayList<>();
        } else {
            files = new ArrayList<>();
            List<HistoryRecord> history = SerializedPrefs.readList(this, "KEY_HISTORY_LIST");
            if (history == null) {
                history = new ArrayList<>();
            }
            // A new session takes the index just past the end, so add at that index appends.
            // Example: with 4 stored records historyPos becomes 4 and the new record is the fifth.
            historyPos = history.size();
            if (files != null) {
                history = SerializedPrefs.readList(this, "KEY_HISTORY_LIST");
                if (history == null) {
                    history = new ArrayList<>();
                }
                HistoryRecord historyResult = new HistoryRecord(deviceName, deviceId, ToastUtil.formatNow("yyyy-MM-dd HH:mm:ss"), files);
                history.add(historyPos, historyResult);
                SerializedPrefs.writeList(this, "KEY_HISTORY_LIST", history);
            }
        }
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rlv_data.setLayoutManager(manager);
        setupAdapter();
        // Check every 6 s whether the device is still discovered
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, so it only posts message 3 to pollHandler.
                pollHandler.sendEmptyMessage(3);
            }
        }, 0, 6000);
        // The label starts as connected when the peer is in activeDevices; otherwise
        // setDisconnected runs without a toast.
        boolean isConnected=false;
        for (SubCmdDeviceInfo item : DeviceInfo.activeDevices) {
            if (item.getDeviceName().equals(deviceName) && item.getDeviceId().equals(deviceId)) {
                isConnected = true;
                break;
            }
        }
        // A peer that holds a token is connected too (accepted, or taken from a scanned code) even
        // before it is listed in activeDevices.
        if (isConnected || (device != null && !TextUtils.isEmpty(device.getToken()))) {
            updateDeviceConnection(deviceName, deviceId, true);
        } else {
            setDisconnected(false);
        }
        IntentFilter networkfilter = new IntentFilter();
        networkfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeReceiver(this);
        // The receiver reports to onNetworkError and onNetworkReady and is unregistered in
        // onDestroy.
        ReceiverUtil.registerReceiverCompat(this, networkReceiver, networkfilter, false);
    }

    /**
     * Shows the connect action in the popup and clears the peer's token, which makes the send
     * button and sendFile refuse to send until a new token arrives. It then removes the first
     * activeDevices entry that matches this screen's peer; the toast appears only when asked for
     * and a device is known.
     */
    public final void setDisconnected(boolean showToast) {
        Drawable dw = getResources().getDrawable(R.drawable.trans_link);
        dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
        connectStateText.setCompoundDrawables(dw, null, null, null);
        connectStateText.setText(getResources().getString(R.string.trans_connect));
        if(device!=null){
            device.setToken("");
        }
        if (showToast && device != null) {
            ToastUtil.show(this, getResources().getString(R.string.hint_trans_disconnect));
        }
        Iterator<SubCmdDeviceInfo> iterator = DeviceInfo.activeDevices.iterator();
        while (iterator.hasNext()) {
            SubCmdDeviceInfo item = iterator.next();
            if (item.getDeviceName().equals(deviceName) && item.getDeviceId().equals(deviceId)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * With isConnect true the label switches to disconnect and this screen's device is added to
     * activeDevices when the given name and id are not listed. With false the label stays and the
     * matching non-pc device from allDevices is added instead. The existence check keeps a device
     * from being listed twice.
     */
    public final void updateDeviceConnection(String dName, String dId, boolean isConnect) {
        if (isConnect) {
            Drawable dw = getResources().getDrawable(R.drawable.trans_unlink);
            dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
            connectStateText.setCompoundDrawables(dw, null, null, null);
            connectStateText.setText(getResources().getString(R.string.trans_disconnect));
        }
        boolean isDeviceExists = false;
        for (SubCmdDeviceInfo item : DeviceInfo.activeDevices) {
            if (item.getDeviceName().equals(dName) && item.getDeviceId().equals(dId)) {
                isDeviceExists = true;
                break;
            }
        }
        if (!isDeviceExists) {
            if (isConnect) {
                if (device != null) {
                    DeviceInfo.activeDevices.add(device);
                }
            } else {
                for (SubCmdDeviceInfo item : DeviceInfo.allDevices) {
                    if (item.getDeviceName().equals(dName) && item.getDeviceId().equals(dId)
                            && !item.getPlatform().equals("pc")) {
                        DeviceInfo.activeDevices.add(item);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds a new adapter for the current files, scrolls to the last row and colours the history
     * button green when there are rows, gray otherwise.
     */
    public final void setupAdapter() {
        adapter = new FileTransAdapter(this, files);
        rlv_data.setAdapter(adapter);
        if (files != null && !files.isEmpty()) {
            rlv_data.scrollToPosition(files.size() - 1);
            tv_history.setBackgroundColor(getResources().getColor(R.color.color_green_click));
        } else {
            tv_history.setBackgroundColor(getResources().getColor(R.color.color_gray_n_click));
        }
    }

    /**
     * Sets the shared flags, then starts MainActivity with a slide animation; the back key uses
     * the same path.
     */
    public final void returnToMain() {
        AppConstants.returnedFromTrans = true;
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        ActivityFlags.transPageOpen = false;
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Recolours the history button, then rewrites the session's record in the preference with the
     * current files and a new time stamp. When the main screen is in front, it posts a refresh
     * event.
     */
    public final void saveHistory() {
        if (files == null) return;
        if (!files.isEmpty()) {
            tv_history.setBackgroundColor(getResources().getColor(R.color.color_green_click));
        } else {
            tv_history.setBackgroundColor(getResources().getColor(R.color.color_gray_n_click));
        }
        List<HistoryRecord> history = SerializedPrefs.readList(this, "KEY_HISTORY_LIST");
        // The main screen drops a second record of a device, so this screen's record may be gone.
        if (history != null && history.size() > historyPos && deviceName.equals(history.get(historyPos).name)) {
            HistoryRecord historyResult = new HistoryRecord(
                    history.get(historyPos).name,
                    history.get(historyPos).deviceId,
                    ToastUtil.formatNow("yyyy-MM-dd HH:mm:ss"),
                    files);
            // The record is replaced at the same index, so every other record keeps its position.
            history.remove(historyPos);
            history.add(historyPos, historyResult);
        }
        SerializedPrefs.writeList(this, "KEY_HISTORY_LIST", history);
        String className = AppConstants.currentPage;
        if (className.equals("MainActivity")) {
            EventHelper.post(new HistoryRefreshEvent());
        }
    }

    /** The send button's count of the picked files; it resets once every counted file is done. */
    public void showSendCount() {
        // Example: with 3 picked and 2 done the button reads the label with "（2/3）"; when the
        // third ends, 3 equals 3 and both counts reset to plain text.
        if (selectedCount == totalCount || totalCount == 0) {
            selectedCount = 0;
            totalCount = 0;
            tv_sent.setText(getResources().getString(R.string.history_select_file));
        } else {
            tv_sent.setText(getResources().getString(R.string.history_select_file) + "（" + selectedCount + "/" + totalCount + "）");
        }
    }

    /**
     * Sends one file to the peer only when the peer is known and online. An iOS peer takes only
     * 3gp, mp4 and images, and a legacy Android peer takes no .heic; a refused file leaves the
     * count and shows its hint dialog.
     */
    public final void sendFile(FileInfo data) {
        if (device != null&&deviceOnline) {
            String platform = device.getPlatform();
            if (platform.equalsIgnoreCase("iOS")
                    && !FileTypeUtils.is3gp(data.getFilePath())
                    && !FileTypeUtils.isMp4(data.getFilePath())
                    && !FileTypeUtils.isImage(this, data.getFilePath())) {
                // the file is not sent: it leaves the count
                totalCount--;
                showSendCount();
                if (platformHintDialog != null && !platformHintDialog.isShowing()) {
                    platformHintDialog.show();
                }
            } else if (legacyProtocol && platform.equals("Android") && data.getFilePath().toLowerCase().endsWith(".heic")) {
                // the file is not sent: it leaves the count
                totalCount--;
                showSendCount();
                if (heicHintDialog != null && !heicHintDialog.isShowing()) {
                    heicHintDialog.show();
                }
            } else {
                // A token is needed; without one nothing is sent and canSendNext stays as it was.
                if (device != null && !TextUtils.isEmpty(device.getToken())) {
                    // The id is the current time plus a random 0 to 999 plus the file size.
                    // Example: 1000000 ms, 500 and 2048 bytes give 1002548. It is kept in
                    // pendingTransferId to match the ending send event.
                    int random=(int) (Math.random() * (1000));
                    long transID = System.currentTimeMillis()+random;
                    String path = data.getFilePath();
                    transID=transID+data.getSize();
                    pendingTransferId=transID;
                    canSendNext=false;
                    String filename = data.getName();
                    long filesize = data.getSize();
                    // A file that isUdidFile accepts goes as an XFER of type 2 without a size, and
                    // its request is not stored on the device.
                    if(FileTypeUtils.isUdidFile(this,path)){
                        SubCmdTransInfo transInfo = new SubCmdTransInfo("info", transID, 2, filename, path);
                        CmdRequestInfo cmdInfo = new CmdRequestInfo("XFER", legacyProtocol ? AppUtils.toJsonString(transInfo):transInfo);
                        connectAndSend(device, AppUtils.toJsonString(cmdInfo),false);
                    }else{
                        Object requestInfo = null;
                        // Videos go as type 1 with a second number per format: mp4 1, mov 2, 3gp
                        // 3, and avi or other video 0.
                        if (FileTypeUtils.isMp4(path)) {
                            requestInfo = new SubCmdTransInfo("info", transID, 1,
                                    1, filename, path, filesize);
                        } else if (FileTypeUtils.isMov(path)) {
                            requestInfo = new SubCmdTransInfo("info", transID, 1,
                                    2, filename, path, filesize);
                        } else if (FileTypeUtils.is3gp(path)) {
                            requestInfo = new SubCmdTransInfo("info", transID, 1,
                                    3, filename, path, filesize);
                        } else if (FileTypeUtils.isAvi(path) || FileTypeUtils.isOtherVideo(path)) {
                            requestInfo = new SubCmdTransInfo("info", transID, 1,
                                    0, filename, path, filesize);
                        } else { // APK, and every other kind of file, goes as type 3
                            requestInfo = new SubCmdTransInfo("info", transID, 3, filename, path, filesize);
                        }
                        CmdRequestInfo cmdRequestInfo = new CmdRequestInfo("XFER", legacyProtocol ? AppUtils.toJsonString(requestInfo):requestInfo);
                        // The request is stored on the device so onNetworkError can report this
                        // send if the link drops, and updateMsgSend clears it when the send ends.
                        device.setSendFileInfoContent(AppUtils.toJsonString(cmdRequestInfo));
                        connectAndSend(device, AppUtils.toJsonString(cmdRequestInfo), true);
                    }
                } else {
                    ToastUtil.show(this, getResources().getString(R.string.hint_trans_disconnect));
                }
            }
        } else {
            ToastUtil.show(this, getResources().getString(R.string.hint_off_line));
        }
    }

    @Override
    public void onBackPressed() {
        returnToMain();
    }

    @Override
    public void onDestroy() {
        // Open dialogs are dismissed before release so none outlives the window.
        if (disconnectDialog != null) {
            if (disconnectDialog.isShowing()) {
                disconnectDialog.dismiss();
            }
            disconnectDialog = null;
        }
        if (heicHintDialog != null) {
            if (heicHintDialog.isShowing()) {
                heicHintDialog.dismiss();
            }
            heicHintDialog = null;
        }
        if (platformHintDialog != null) {
            if (platformHintDialog.isShowing()) {
                platformHintDialog.dismiss();
            }
            platformHintDialog = null;
        }
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
        // Cancelling the timer stops the polls that would otherwise keep reaching this activity
        // through pollHandler.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        if (networkReceiver != null) {
            // This matches the registration made in initViews.
            unregisterReceiver(networkReceiver);
        }
        super.onDestroy();
    }
}
