/*
 * Shows one saved transfer-history record split into file-type groups, and lets the user open a
 * group or check groups and delete their files from the record. initViews reads the record list
 * stored under "KEY_HISTORY_LIST", picks the entry at historyPos, and classifyAndShow sorts its
 * files into per-type lists that back the adapter rows. Tapping a row puts that group's list in
 * the static selectedFiles and starts FileHistoryShowActivity with request 264; a RESULT_OK reply
 * makes this screen reread the record and regroup it. Delete removes the checked files by path
 * from the stored record, rebuilds the view and writes the list back.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mobie.lib_tool.bean.FileInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.adapter.LocalAdapter;

import app.base.BaseTransferActivity;
import app.util2.FileTypeUtils;
import app.util2.SerializedPrefs;
import app.util2.ToastUtil;

import model.HistoryRecord;
import data.FileData;

public class FileHistoryTypeActivity extends BaseTransferActivity {


    @BindView(R.id.fl_back)
    public FrameLayout flBack;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.rlv_history_type)
    public RecyclerView rlvHistoryType;

    @BindView(R.id.tv_check)
    public TextView tv_check;
    @BindView(R.id.tv_del)
    public TextView tv_del;

    /**
     * Row labels resolved from FileData.typeNames in initViews; they must exist before
     * classifyAndShow builds the adapter.
     */
    public List<String> typeNames;
    public LocalAdapter adapter;
    /**
     * Index into the stored record list, read from the KEY_HISTORY_POS extra (0 if absent) and
     * passed on to the detail screen.
     */
    public int historyPos;


    @Override
    public int getLayoutId() {
        return R.layout.activity_file_history_type;
    }

    /**
     * Union of the files of every checked group; it is emptied each time classifyAndShow rebuilds
     * the rows.
     */
    public final List<FileInfo> checkedFiles = new ArrayList<>();
    /**
     * Hands the tapped group's list to FileHistoryShowActivity directly instead of through the
     * intent; it is the same list object built here.
     */
    public static List<FileInfo> selectedFiles;

    /**
     * Builds eight lists whose indices match the adapter row positions, so a clicked position can
     * index lists directly.
     */
    public final void classifyAndShow(List<FileInfo> files) {
        int count = 8;
        List<List<FileInfo>> lists = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            lists.add(new ArrayList<FileInfo>());
        }
        List<FileInfo> images = lists.get(0);
        List<FileInfo> videos = lists.get(1);
        List<FileInfo> contacts = lists.get(2);

        List<FileInfo> audios = lists.get(3);
        List<FileInfo> documents = lists.get(4);
        List<FileInfo> apks = lists.get(5);
        List<FileInfo> archives = lists.get(6);

        // The first matching test wins, in the order image, video, audio, document, apk, archive,
        // then isUdidFile; a file matching none is counted in no group.
        for (FileInfo info : files) {
            if (FileTypeUtils.isImage(info.getFilePath()))
                images.add(info);
            else if (FileTypeUtils.isVideo(info.getFilePath()))
                videos.add(info);
            else if (FileTypeUtils.isAudio(info.getFilePath()))
                audios.add(info);
            else if (FileTypeUtils.isDocument(info.getFilePath()))
                documents.add(info);
            else if (FileTypeUtils.isApk(info.getFilePath()))
                apks.add(info);
            else if (FileTypeUtils.isArchive(info.getFilePath()))
                archives.add(info);
            else if (FileTypeUtils.isUdidFile(this, info.getFilePath()))
                contacts.add(info);
        }

        String str = this.getResources().getString(R.string.str_item);

        // One label per list, the count followed by the str_item text, so a group of 3 files gets
        // "3" plus that text.
        List<String> fileSizes = new ArrayList<>();
        for (List<FileInfo> list : lists) {
            fileSizes.add(list.size() + str);
        }


        adapter = new LocalAdapter(this, Arrays.asList(FileData.typeIcons), typeNames, fileSizes);
        rlvHistoryType.setAdapter(adapter);
        adapter.listener = new LocalAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position) {
                FileHistoryTypeActivity.selectedFiles = lists.get(position);
                Intent intent = new Intent(FileHistoryTypeActivity.this, FileHistoryShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("KEY_HISTORY_POS", historyPos);
                // The type index sent on is one higher than the row, so row 0 is sent as 1.
                bundle.putInt("KEY_HISTORY_TYPE_POS", position + 1);
                intent.putExtras(bundle);
                // Request code 264 is the one onActivityResult handles.
                startActivityForResult(intent, 264);
            }

            @Override
            public void onItemCheckChange(int position, boolean isChecked) {
                // Unchecking removes every element of checkedFiles that equals any file of that
                // group.
                if (isChecked)
                    checkedFiles.addAll(lists.get(position));
                else
                    checkedFiles.removeAll(lists.get(position));
            }
        };
        // A rebuilt list always starts out of check mode, with nothing checked.
        checkMode = false;
        checkedFiles.clear();
        updateCheckMode();
    }

    /**
     * Toggled by tv_check; drives the adapter's editMode and whether the delete button shows.
     */
    public boolean checkMode = false;

    /**
     * Needs adapter to exist already, so it runs after classifyAndShow has built one.
     */
    public final void updateCheckMode() {
        tv_check.setText(checkMode ? getResources().getString(R.string.history_uncheck) : getResources().getString(R.string.history_check));
        adapter.editMode = checkMode;
        adapter.notifyDataSetChanged();
        tv_del.setVisibility(checkMode ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 264 is handled; the record is reread from storage
        // because the detail screen may have changed it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 264:

                    List<HistoryRecord> records = SerializedPrefs.readList(FileHistoryTypeActivity.this, "KEY_HISTORY_LIST");

                    if (records == null)
                        return;
                    HistoryRecord record = records.get(historyPos);
                    if (record != null)
                        classifyAndShow(record.files);

                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK so the screen that started this one gets a result, then plays the
        // slide-back animation.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @OnClick({R.id.fl_back, R.id.tv_check, R.id.tv_del})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fl_back:
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.tv_check:
                checkMode = !checkMode;
                updateCheckMode();
                break;

            case R.id.tv_del:
                if (!checkedFiles.isEmpty()) {

                    List<HistoryRecord> records = SerializedPrefs.readList(FileHistoryTypeActivity.this, "KEY_HISTORY_LIST");
                    // Stops when nothing is stored or historyPos is past the end of the list.
                    if (records == null || records.size() <= 0 || (records.size() <= historyPos))
                        return;

                    HistoryRecord record = records.get(historyPos);

                    List<FileInfo> recordFiles = record.files;
                    if (recordFiles != null && recordFiles.size() > 0) {

                        // Iterator.remove lets files be dropped while walking the list; files
                        // match by path string, and the break stops after the first match.
                        Iterator<FileInfo> iterator = recordFiles.iterator();
                        while (iterator.hasNext()) {
                            FileInfo file = iterator.next();

                            for (FileInfo checkedFile : checkedFiles) {
                                if (file.getFilePath().equals(checkedFile.getFilePath())) {
                                    iterator.remove();
                                    break;
                                }
                            }

                        }
                        // Regrouping the pruned list also clears the checks and leaves check mode.
                        classifyAndShow(recordFiles);
                        // The new record keeps name and deviceId but takes the current time,
                        // formatted "yyyy-MM-dd HH:mm:ss", as its timestamp.
                        HistoryRecord newRecord = new HistoryRecord(record.name, record.deviceId, ToastUtil.formatNow("yyyy-MM-dd HH:mm:ss"), recordFiles);
                        // Removing then adding at the same index keeps the record in its place in
                        // the list.
                        records.remove(historyPos);
                        records.add(historyPos, newRecord);

                        SerializedPrefs.writeList(FileHistoryTypeActivity.this, "KEY_HISTORY_LIST", records);
                    }

                } else {
                    // With nothing checked, delete only shows a toast.
                    ToastUtil.show(this, getResources().getString(R.string.str_please_select_your_data_del));
                }
                break;
        }
    }

    @Override
    public void initViews() {
        flBack.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getString(R.string.str_history));
        tv_check.setVisibility(View.VISIBLE);


        typeNames = new ArrayList<>();
        Integer[] typeNamesSrc = FileData.typeNames;
        for (int res : typeNamesSrc) {

            typeNames.add(getResources().getString(res));
        }
        // Missing extra means the first stored record.
        historyPos = this.getIntent().getIntExtra("KEY_HISTORY_POS", 0);
        List<HistoryRecord> records = SerializedPrefs.readList(FileHistoryTypeActivity.this, "KEY_HISTORY_LIST");
        // The layout manager is set before any adapter is attached by classifyAndShow.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rlvHistoryType.setLayoutManager(layoutManager);
        // If historyPos is out of range, no adapter is built and the list stays empty.
        if (records != null && records.size() > historyPos)
            classifyAndShow(records.get(historyPos).files);
    }

}
