/*
 * Shows the files of one transfer-history record and lets the user filter them by tab, pick some,
 * and delete them. The list comes from a static list on FileHistoryTypeActivity, and the record
 * index comes from the intent. splitByType splits that list into receive, send and failure lists.
 * Every tab switch or delete goes through refreshList, which resets check mode and selection and
 * installs a new adapter. Deleting removes the picked files from the in-memory list and from the
 * matching record stored under KEY_HISTORY_LIST. Which files are picked is held in the shared
 * SelectionManager map, not in this activity.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseTransferActivity;
import app.util2.SelectionManager;
import app.util2.SerializedPrefs;
import app.util2.ToastUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.mobie.lib_tool.bean.FileInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.adapter.FileInfoAdapter;

import listener.FileInfoListener;

import model.HistoryRecord;

public class FileHistoryShowActivity extends BaseTransferActivity {
    @BindView(R.id.fl_back)
    public FrameLayout flBack;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.rlv_history_show)
    public RecyclerView rlvHistoryShow;
    @BindView(R.id.tv_check)
    public TextView tv_check;
    @BindView(R.id.tv_clear)
    public TextView tv_clear;
    @BindView(R.id.tv_all_select)
    public TextView tv_all_select;
    @BindView(R.id.ll_bottom)
    public LinearLayout ll_bottom;
    @BindView(R.id.ll_top)
    public LinearLayout ll_top;

    /**
     * Number of grid columns: 1 by default, and initViews switches it to 4 when typePos is 1.
     */
    public int spanCount = 1;
    public int typePos = 1;

    /**
     * Index into the stored history list of the record whose files are shown; a delete rewrites
     * the record at this index.
     */
    public int historyPos;
    /**
     * True while the bottom action bar is shown; refreshList always sets it back to false.
     */
    public boolean checkMode = false;
    /**
     * When true, the next select-all tap deselects instead of selecting.
     */
    public boolean selectAllMode = false;

    /**
     * Holds the items of the tab now shown and is refilled on each tab switch; select-all walks
     * this list, while the actual picks live in SelectionManager.selectedMap.
     */
    public final List<FileInfo> selectedFiles = new ArrayList<>();

    public FileInfoAdapter adapter;
    public List<FileInfo> fileList;

    @BindView(R.id.tv_type_all) public TextView tv_type_all;
    @BindView(R.id.tv_type_receive) public TextView tv_type_receive;
    @BindView(R.id.tv_type_send) public TextView tv_type_send;
    @BindView(R.id.tv_type_failure) public TextView tv_type_failure;

    /**
     * Rebuilt from fileList by splitByType; they hold the same FileInfo objects, so they must be
     * rebuilt after fileList changes.
     */
    public List<FileInfo> receiveList, sendList, failureList;
    /**
     * Current tab: 0 all, 1 send, 2 receive, 3 failure; after a delete it decides which list is
     * shown again.
     */
    public int filterType;
    public List<TextView> typeTabs;
    public static final int DEFAULT_TYPE = 0;
    @Override
    public void initViews() {
        flBack.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getString(R.string.str_history));
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            historyPos = bundle.getInt("KEY_HISTORY_POS");
            this.typePos = bundle.getInt("KEY_HISTORY_TYPE_POS");
            // Keeps a reference to the static list, so removals made here also change
            // FileHistoryTypeActivity.selectedFiles.
            this.fileList = FileHistoryTypeActivity.selectedFiles;
        }

        // With no files, setup stops here, so the tabs, the layout manager and the adapter are not
        // created.
        if (fileList == null || fileList.isEmpty()) return;

        filterType = DEFAULT_TYPE; // "All"
        selectedFiles.addAll(this.fileList);

        tv_check.setVisibility(View.VISIBLE);
        ll_top.setVisibility(View.VISIBLE);

        // Tabs for filtered lists
        typeTabs = new ArrayList<>();
        typeTabs.add(tv_type_all);
        typeTabs.add(tv_type_receive);
        typeTabs.add(tv_type_send);
        typeTabs.add(tv_type_failure);
        // typeTabs must be filled first, because highlightTab resets the color of every entry in
        // it.
        highlightTab(tv_type_all);

        splitByType();   // build receiveList / sendList / failureList

        // For example, typePos 1 gives a 4-column grid, and any other value leaves one column.
        if (this.typePos == 1) spanCount = 4;
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        this.rlvHistoryShow.setLayoutManager(layoutManager);

        refreshList(this.fileList);
    }





    @OnClick({R.id.fl_back, R.id.tv_check, R.id.tv_clear, R.id.tv_all_select,
            R.id.tv_type_all, R.id.tv_type_receive, R.id.tv_type_send, R.id.tv_type_failure})
    @SuppressLint("NotifyDataSetChanged")
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fl_back:
                setResult(RESULT_OK);
                this.finish();
                break;
            case R.id.tv_type_all: {
                filterType = DEFAULT_TYPE;
                // Each tab case follows the same steps: set filterType, refill selectedFiles with
                // that tab's list, recolor the tabs, then refreshList, which also clears any
                // picks.
                selectedFiles.clear();
                selectedFiles.addAll(fileList);
                highlightTab(tv_type_all);
                refreshList(fileList);
                break;
            }
            case R.id.tv_type_receive: {
                filterType = 2;
                selectedFiles.clear();
                selectedFiles.addAll(receiveList);
                highlightTab(tv_type_receive);
                refreshList(receiveList);
                break;
            }
            case R.id.tv_type_send: {
                filterType = 1;
                selectedFiles.clear();
                selectedFiles.addAll(sendList);
                highlightTab(tv_type_send);
                refreshList(sendList);
                break;
            }
            case R.id.tv_type_failure: {
                filterType = 3;
                selectedFiles.clear();
                selectedFiles.addAll(failureList);
                highlightTab(tv_type_failure);
                refreshList(failureList);
                break;
            }
            case R.id.tv_check:
                selectAllMode = false;
                tv_all_select.setText(getResources().getString(R.string.select_all));
                // Picks are cleared before check mode toggles, so entering or leaving check mode
                // always starts with nothing picked.
                SelectionManager.getInstance().selectedMap.clear();
                adapter.notifyDataSetChanged();
                checkMode = !checkMode;
                updateCheckView();
                break;
            case R.id.tv_clear: {
                Map<?, FileInfo> selected = SelectionManager.getInstance().selectedMap;
                List<Map.Entry<?, FileInfo>> selectedEntries = new ArrayList<>(selected.entrySet());
                // This local list shadows the field: it holds only the picked files, not the
                // current tab's items.
                List<FileInfo> selectedFiles = new ArrayList<>();
                for (int i = 0; i < selectedEntries.size(); i++) {
                    selectedFiles.add(selectedEntries.get(i).getValue());
                }

                if (!selectedFiles.isEmpty()) {
                    // Remove selected files from the full list
                    Iterator<FileInfo> iterator = fileList.iterator();
                    while (iterator.hasNext()) {
                        FileInfo file = iterator.next();
                        for (FileInfo selectedFile : selectedFiles) {
                            // Files are matched by path rather than by object identity, so an
                            // equal path removes every entry that has it.
                            if (file.getFilePath().equals(selectedFile.getFilePath())) {
                                iterator.remove();
                            }
                        }
                    }
                    // The filtered lists still hold the removed files until they are rebuilt here.
                    splitByType(); // rebuild filtered lists

                    // Refresh RecyclerView based on current tab
                    if (filterType == DEFAULT_TYPE) {
                        refreshList(fileList);
                    } else if (filterType == 2) {
                        refreshList(receiveList);
                    } else if (filterType == 1) {
                        refreshList(sendList);
                    } else if (filterType == 3) {
                        refreshList(failureList);
                    }

                    List<HistoryRecord> history = SerializedPrefs.readList(this, "KEY_HISTORY_LIST");
                    // Guards against a stored list that is missing, empty or shorter than
                    // historyPos; in any of these cases only the in-memory lists change.
                    if (history != null && history.size() > 0 && history.size() > historyPos) {
                        HistoryRecord historyRecord = history.get(historyPos);

                        List<FileInfo> filesInRecord = historyRecord.files;
                        if (filesInRecord != null && filesInRecord.size() > 0) {
                            Iterator<FileInfo> iterator1 = filesInRecord.iterator();
                            while (iterator1.hasNext()) {
                                FileInfo file = iterator1.next();
                                for (FileInfo selectedFile : selectedFiles) {
                                    if (file.getFilePath().equals(selectedFile.getFilePath())) {
                                        iterator1.remove();
                                    }
                                }
                            }

                            // The rewritten record keeps its name and device id, but its time is
                            // reset to now and it carries the pruned file list.
                            HistoryRecord newHistoryRecord = new HistoryRecord(
                                    historyRecord.name,
                                    historyRecord.deviceId,
                                    ToastUtil.formatNow("yyyy-MM-dd HH:mm:ss"),
                                    filesInRecord
                            );

                            // Removing and then inserting at the same index keeps the record's
                            // position: with 5 records and historyPos 2, the new record goes back
                            // at index 2.
                            history.remove(historyPos);
                            history.add(historyPos, newHistoryRecord);
                            SerializedPrefs.writeList(this, "KEY_HISTORY_LIST", history);
                        }
                    }
                } else {
                    ToastUtil.show(this, getResources().getString(R.string.str_please_select_your_data_del));
                }

                // This runs whether or not anything was deleted, so the select-all label and the
                // picks are reset in both cases.
                SelectionManager.getInstance().selectedMap.clear();
                tv_all_select.setText(getResources().getString(R.string.select_all));
                break;
            }
            case R.id.tv_all_select: {
                // On an empty tab the tap does nothing, and selectAllMode is left unchanged.
                if (!selectedFiles.isEmpty()) {
                    if (selectAllMode) {
                        for (FileInfo info : selectedFiles) {
                            if (SelectionManager.getInstance().isSelected(info)) {
                                SelectionManager.getInstance().remove(info);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        for (FileInfo info : selectedFiles) {
                            if (!SelectionManager.getInstance().isSelected(info)) {
                                SelectionManager.getInstance().select(info);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // The flag only flips after the loop, so it records which action the next tap
                    // should take.
                    selectAllMode = !selectAllMode;
                    this.tv_all_select.setText(selectAllMode ? getResources().getString(R.string.deselect_all) : getResources().getString(R.string.select_all));
                }
                break;
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void refreshList(List<FileInfo> list) {
        checkMode = false;
        updateCheckView();
        selectAllMode = false;
        this.tv_all_select.setText(getResources().getString(R.string.select_all));
        SelectionManager.getInstance().selectedMap.clear();
        adapter = new FileInfoAdapter(this, list, this.typePos);
        this.rlvHistoryShow.setAdapter(adapter);
        // The listener gets the same list the adapter displays, so the adapter position and the
        // list index refer to the same file.
        adapter.listener = new FileInfoListener(this, list);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_history_show;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onDestroy() {
        // SelectionManager is a shared instance, so picks would outlive this screen unless they
        // are cleared here.
        SelectionManager.getInstance().selectedMap.clear();
        super.onDestroy();
    }
    /**
     * A failed state (4 or 7) takes priority over direction: a file with state 4 and type 0 goes
     * only to failureList. A file with any other type appears only under All.
     */
    public final void splitByType() {
        receiveList = new ArrayList<>();
        sendList = new ArrayList<>();
        failureList = new ArrayList<>();
        for (FileInfo f : fileList) {
            if (f.getState() == 4 || f.getState() == 7) {
                failureList.add(f);
            } else if (f.getType() == 0) {
                receiveList.add(f);
            } else if (f.getType() == 1) {
                sendList.add(f);
            }
        }
    }



    public final void updateCheckView() {
        // The label and the bottom bar both follow checkMode, so call this after every change to
        // it.
        tv_check.setText(checkMode ? getResources().getString(R.string.history_uncheck) : getResources().getString(R.string.history_check));
        ll_bottom.setVisibility(checkMode ? View.VISIBLE : View.GONE);
    }


    public final void highlightTab(TextView selected) {
        for (TextView tab : typeTabs) {
            tab.setTextColor(getResources().getColor(R.color.color_text_n));
        }
        selected.setTextColor(getResources().getColor(R.color.color_text_s));
    }

}
