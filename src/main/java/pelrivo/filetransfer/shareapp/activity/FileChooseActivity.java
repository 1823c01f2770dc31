/*
 * Lets the user pick files of one category to send, and keeps the picks in the shared
 * SelectionManager map. initData reads the launch extras (category, entry source, iOS flag) and
 * builds the title popup used to switch category. Category 1 then shows an album list, while other
 * categories start a LoadFilesTask that fetches FileData's list and shows it through fileAdapter.
 * The select-all button adds or removes every file of the current category and flips that
 * category's flag, and these changes refresh the send button through updateSendState. Sending
 * finishes the activity after posting FileSelectedEvent when the entry source is "LocalFragment";
 * backing out clears the selection.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mobie.lib_tool.bean.FileInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.base.BaseTransferActivity;
import bean.AlbumInfo;
import app.callback.FileChooseDismissListener;
import app.callback.FileSelectListener;
import app.util2.EventHelper;
import common.FileSelectedEvent;
import app.util2.SelectionManager;
import app.util2.ToastUtil;
import data.FileData;
import listener.FileTypeSelectListener;
import app.util.AppUtils;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.adapter.AlbumAdapter;
import pelrivo.filetransfer.shareapp.adapter.FileInfoAdapter;
import pelrivo.filetransfer.shareapp.adapter.FileTypePopAdapter;

public class FileChooseActivity extends BaseTransferActivity {

    @BindView(R.id.fl_back)
    public FrameLayout fl_back;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.rlv_history_type)
    public RecyclerView rlv_file;
    @BindView(R.id.rlv_album)
    public RecyclerView rlv_album;
    @BindView(R.id.tv_select)
    public TextView tv_select;
    @BindView(R.id.tv_send)
    public TextView tvSend;
    @BindView(R.id.iv_down)
    public ImageView iv_down;
    /**
     * Category number from 1 to 7. It is a 1-based index into FileData's title arrays, and it
     * chooses the list for select-all: 1 uses allFiles, 2 mp4Files, 3 otherFiles, 4 mp3Files, 5
     * docFiles, 6 appFiles and 7 zipFiles. It stays 1, the album view, when the extra is absent.
     */
    public int fileType = 1;
    public PopupWindow typePopup;
    /**
     * Compared with "LocalFragment" when sending; it is assigned only when the intent carries
     * extras.
     */
    public String selectSource;
    /**
     * The category 1 list that select-all works on; this class only reads it and never assigns it.
     */
    public List<FileInfo> allFiles;
    public FileInfoAdapter fileAdapter;
    /**
     * One flag per category, recording whether the last select-all press selected the whole list.
     * The flag decides whether the next press adds or removes, and which label getSelectAllText
     * returns.
     */
    public boolean selectedAllType1 = false, selectedAllType2 = false, selectedAllType5 = false, selectedAllType6 = false;
    /**
     * Chooses FileData.iosTitleResIds over titleResIds for both the title and the popup rows.
     */
    public boolean isIosPlatform = false;
    public boolean selectedAllType3 = false, selectedAllType4 = false, selectedAllType7 = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_choose;
    }

    /**
     * 处理返回逻辑，区分相册和文件列表状态
     */
    public final void handleBackAction() {
        // The shared selection is cleared on every back, both when returning to albums and when
        // leaving, so picks never outlive this screen.
        SelectionManager.getInstance().selectedMap.clear();
        // In category 1 with a file list showing, back returns to the album list instead of
        // finishing.
        if (fileType == 1 && rlv_file.getVisibility() == View.VISIBLE) {
            // 如果是文件列表状态，返回到相册状态
            rlv_file.setVisibility(View.GONE);
            rlv_album.setVisibility(View.VISIBLE);
            tv_select.setVisibility(View.GONE);

            // The map was just cleared, so this disables send and restores its plain label.
            updateSendState();
            // Resetting the flag means the next album opens with a "select all" label.
            selectedAllType1 = false;
            tv_select.setText(getResources().getString(R.string.select_all));
        } else {
            // 否则直接退出
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void initData() {
        // With no extras the defaults stay: category 1, not iOS, and a null selectSource.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectSource = extras.getString("KEY_SELECT_ENTER");
            fileType = extras.getInt("KEY_SKIP_TYPE", 1);
            isIosPlatform = extras.getBoolean("KEY_PLATFORM_IS_IOS", false);
        }
        fl_back.setVisibility(View.VISIBLE);
        iv_down.setVisibility(View.VISIBLE);
        // fileType - 1 turns the 1-based category into an array index; for example, fileType 3
        // reads element 2.
        int titleRes =
                isIosPlatform ?
                        FileData.iosTitleResIds[fileType - 1] : FileData.titleResIds[fileType - 1];
        tvTitle.setText(getResources().getString(titleRes));
        View inflate = LayoutInflater.from(this).inflate(R.layout.view_pop_file_type, null, false);
        // The popup wraps its content and is built only once. Being focusable and
        // outside-touchable with a background set, it dismisses on a tap outside, which runs
        // FileChooseDismissListener.
        if (typePopup == null) {
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            typePopup = new PopupWindow(inflate, width, height);
            Drawable popDrawable = getResources().getDrawable(R.drawable.shape_menu_bg);
            typePopup.setBackgroundDrawable(popDrawable);
            typePopup.setFocusable(true);
            typePopup.setOutsideTouchable(true);
        }
        typePopup.setOnDismissListener(new FileChooseDismissListener(this));

        RecyclerView rlvType = inflate.findViewById(R.id.rlv_type);
        rlvType.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The popup rows come from the same title array as the title, in array order.
        FileTypePopAdapter typeAdapter = new FileTypePopAdapter(
                this,
                Arrays.asList(isIosPlatform ? FileData.iosTitleResIds : FileData.titleResIds)
        );
        rlvType.setAdapter(typeAdapter);
        typeAdapter.listener = new FileTypeSelectListener(this);
        // Send starts disabled until something is selected.
        setSendEnabled(false);
        if (fileType == 1) {
            showAlbumView();
        } else {
            // Other categories get a vertical list, and the task's result is shown with this
            // layout manager. Values outside 2–7 start no task.
            rlv_file.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            if (fileType == 2) {
                new LoadFilesTask(2).executeOnExecutor(FileData.executor);
            } else if (fileType == 4) {
                new LoadFilesTask(4).executeOnExecutor(FileData.executor);
            } else if (fileType == 5) {
                new LoadFilesTask(5).executeOnExecutor(FileData.executor);
            } else if (fileType == 6) {
                new LoadFilesTask(6).executeOnExecutor(FileData.executor);
            } else if (fileType == 7) {
                new LoadFilesTask(7).executeOnExecutor(FileData.executor);
            } else if (fileType == 3) {
                new LoadFilesTask(3).executeOnExecutor(FileData.executor);
            }
        }
    }

    /**
     * 设置发送按钮的状态
     */
    public final void setSendEnabled(boolean enabled) {
        // Enabled and disabled states differ in clickability, background drawable and text color.
        if (enabled) {
            tvSend.setEnabled(true);
            tvSend.setBackgroundResource(R.drawable.shape_gradient);
            tvSend.setTextColor(getResources().getColor(R.color.color_white));
        } else {
            tvSend.setEnabled(false);
            tvSend.setBackgroundResource(R.drawable.shape_normal);
            tvSend.setTextColor(getResources().getColor(R.color.color_gray_n_click));
        }
    }

    /**
     * 获取全选按钮的文本
     */
    public final String getSelectAllText(boolean isAllSelected) {
        // When everything is selected the label offers deselect_all, because the next press
        // removes the files.
        return getResources().getString(isAllSelected ? R.string.deselect_all : R.string.select_all);
    }

    @OnClick({R.id.fl_back, R.id.ll_title, R.id.tv_send, R.id.tv_select})
    public void onClick(View view) {
        // Holds the toggled flag so the label can be set after the inner switch.
        boolean newSelectionState;
        switch (view.getId()) {
            case R.id.fl_back:
                handleBackAction();
                break;
            case R.id.ll_title:
                // A title tap toggles the popup. It is placed on tvTitle's window, centered
                // horizontally, 66dp down from the top, with dpToPx converting to pixels.
                if (typePopup != null) {
                    if (typePopup.isShowing()) {
                        typePopup.dismiss();
                    } else {
                        typePopup.showAtLocation(tvTitle, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                                AppUtils.dpToPx(this, 66.0F));
                        iv_down.setImageResource(2131165436);
                    }
                }
                break;
            case R.id.tv_select:
                // Each case returns early on an empty list, leaving the flag and label untouched.
                // For example, with selectedAllType2 false, a press adds all mp4Files, sets the
                // flag true and shows deselect_all; the next press removes them, sets it false and
                // shows select_all.
                switch (fileType) {
                    case 1:
                        if (allFiles.isEmpty()) {
                            return;
                        }
                        if (selectedAllType1) {
                            removeSelectedFiles(allFiles);
                        } else {
                            addSelectedFiles(allFiles);
                        }
                        newSelectionState = !selectedAllType1;
                        selectedAllType1 = newSelectionState;
                        break;
                    case 2:
                        if (FileData.mp4Files.isEmpty()) {
                            return;
                        }
                        if (selectedAllType2) {
                            removeSelectedFiles(FileData.mp4Files);
                        } else {
                            addSelectedFiles(FileData.mp4Files);
                        }
                        newSelectionState = !selectedAllType2;
                        selectedAllType2 = newSelectionState;
                        break;
                    case 3:
                        if (FileData.otherFiles.isEmpty()) {
                            return;
                        }
                        if (selectedAllType3) {
                            removeSelectedFiles(FileData.otherFiles);
                        } else {
                            addSelectedFiles(FileData.otherFiles);
                        }
                        newSelectionState = !selectedAllType3;
                        selectedAllType3 = newSelectionState;
                        break;
                    case 4:
                        if (FileData.mp3Files.isEmpty()) {
                            return;
                        }
                        if (selectedAllType4) {
                            removeSelectedFiles(FileData.mp3Files);
                        } else {
                            addSelectedFiles(FileData.mp3Files);
                        }
                        newSelectionState = !selectedAllType4;
                        selectedAllType4 = newSelectionState;
                        break;
                    case 5:
                        if (FileData.docFiles.isEmpty()) {
                            return;
                        }
                        if (selectedAllType5) {
                            removeSelectedFiles(FileData.docFiles);
                        } else {
                            addSelectedFiles(FileData.docFiles);
                        }
                        newSelectionState = !selectedAllType5;
                        selectedAllType5 = newSelectionState;
                        break;
                    case 6:
                        if (FileData.appFiles.isEmpty()) {
                            return;
                        }
                        if (selectedAllType6) {
                            removeSelectedFiles(FileData.appFiles);
                        } else {
                            addSelectedFiles(FileData.appFiles);
                        }
                        newSelectionState = !selectedAllType6;
                        selectedAllType6 = newSelectionState;
                        break;
                    case 7:
                        if (FileData.zipFiles.isEmpty()) {
                            return;
                        }
                        if (selectedAllType7) {
                            removeSelectedFiles(FileData.zipFiles);
                        } else {
                            addSelectedFiles(FileData.zipFiles);
                        }
                        newSelectionState = !selectedAllType7;
                        selectedAllType7 = newSelectionState;
                        break;
                    // An unknown category returns without changing the label.
                    default:
                        return;
                }
                tv_select.setText(getSelectAllText(newSelectionState));
                break;
            case R.id.tv_send:
                // Send needs at least one selected file; otherwise a toast is shown and the
                // activity stays open.
                if (SelectionManager.getInstance().selectedMap.isEmpty()) {
                    ToastUtil.show(this, getResources().getString(R.string.str_please_select_your_data_trans));
                } else {
                    // Only the LocalFragment entry posts the event; other sources just finish.
                    if (selectSource.equals("LocalFragment")) {
                        EventHelper.post(new FileSelectedEvent());
                    }
                    finish();
                }
                break;
        }
    }

    /**
     * 设置文件列表，根据文件类型显示相应的文件列表
     */
    public final void setupFileList(List<FileInfo> files, int spanCount) {
        // Makes the label match the current category's flag, then lays the list out as a grid with
        // spanCount columns.
        if (fileType == 1) tv_select.setText(getSelectAllText(selectedAllType1));
        else if (fileType == 2) tv_select.setText(getSelectAllText(selectedAllType2));
        else if (fileType == 4) tv_select.setText(getSelectAllText(selectedAllType4));
        else if (fileType == 5) tv_select.setText(getSelectAllText(selectedAllType5));
        else if (fileType == 6) tv_select.setText(getSelectAllText(selectedAllType6));
        else if (fileType == 7) tv_select.setText(getSelectAllText(selectedAllType7));
        else if (fileType == 3) tv_select.setText(getSelectAllText(selectedAllType3));

        rlv_file.setLayoutManager(new GridLayoutManager(this, spanCount));
        // The adapter must exist before showFileView, which installs it.
        fileAdapter = new FileInfoAdapter(this, files, fileType);

        showFileView(files);
    }

    /**
     * Fetches one of FileData's prebuilt lists on the executor and shows it on the main thread.
     * Its fileType field hides the activity's field of the same name.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadFilesTask extends AsyncTask {

        public int fileType;
        public List<FileInfo> files = null;

        public LoadFilesTask(int fileType) {
            this.fileType = fileType;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // No scan happens here; only a list reference is picked. Category 1 or an unknown
            // number leaves files null, so onPostExecute shows nothing.
            if (fileType == 2) {
                files = FileData.mp4Files;
            } else if (fileType == 4) {
                files = FileData.mp3Files;
            } else if (fileType == 5) {
                files = FileData.docFiles;
            } else if (fileType == 6) {
                files = FileData.appFiles;
            } else if (fileType == 7) {
                files = FileData.zipFiles;
            } else if (fileType == 3) {
                files = FileData.otherFiles;
            }
            return files;
        }

        @Override
        public void onPostExecute(Object o) {
            List<FileInfo> files = this.files;
            if (files != null) {
                // The adapter takes the activity's fileType rather than the task's; the two match
                // when initData starts the task.
                fileAdapter = new FileInfoAdapter(FileChooseActivity.this, files, FileChooseActivity.this.fileType);
                showFileView(this.files);
            }
        }
    }

    /**
     * 显示相册视图
     */
    public final void showAlbumView() {
        // The album view hides the file list and the select-all button.
        rlv_file.setVisibility(View.GONE);
        rlv_album.setVisibility(View.VISIBLE);
        tv_select.setVisibility(View.GONE);
        // A built-in "all pictures" entry is placed first, ahead of FileData.albumList. Its items
        // field points at FileData.jpgFiles itself.
        AlbumInfo allPicturesAlbum = new AlbumInfo();
        allPicturesAlbum.name = getResources().getString(R.string.pic_all);
        // The count is the size of jpgFiles at this moment.
        allPicturesAlbum.count = FileData.jpgFiles.size();
        allPicturesAlbum.files = FileData.jpgFiles;
        ArrayList<AlbumInfo> albumList = new ArrayList<>();
        albumList.add(allPicturesAlbum);
        albumList.addAll(FileData.albumList);
        // Row 0 is the all-pictures entry, followed by FileData.albumList in order. The listener
        // gets the same list with mode 1, while file lists use mode 0.
        AlbumAdapter albumAdapter = new AlbumAdapter(this, albumList);
        rlv_album.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rlv_album.setAdapter(albumAdapter);
        albumAdapter.listener = new FileSelectListener(this, albumList, 1);
    }

    /**
     * 显示文件视图
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void showFileView(List<FileInfo> files) {
        // Expects fileAdapter to be set already. It swaps visibility and gives the listener the
        // list that is shown.
        rlv_file.setVisibility(View.VISIBLE);
        rlv_album.setVisibility(View.GONE);
        tv_select.setVisibility(View.VISIBLE);
        rlv_file.setAdapter(fileAdapter);
        fileAdapter.listener = new FileSelectListener(this, files, 0);
    }

    /**
     * 移除已选文件
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void removeSelectedFiles(List<FileInfo> files) {
        // Only files currently selected are removed. Afterwards the send button is refreshed and
        // fileAdapter redraws, so fileAdapter must be non-null.
        for (FileInfo file : files) {
            if (SelectionManager.getInstance().isSelected(file)) {
                SelectionManager.getInstance().remove(file);
            }
        }
        updateSendState();
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * 添加已选文件
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void addSelectedFiles(List<FileInfo> files) {
        // Iterates a copy, selecting only files not already selected so none is added twice.
        // iterator.remove empties just the copy and leaves the caller's list as it was.
        List<FileInfo> filesCopy = new ArrayList<>(files);
        Iterator<FileInfo> iterator = filesCopy.iterator();
        while (iterator.hasNext()) {
            FileInfo file = iterator.next();
            if (!SelectionManager.getInstance().isSelected(file)) {
                SelectionManager.getInstance().select(file);
            }
            iterator.remove();
        }
        updateSendState();
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * 更新发送按钮的状态
     */
    public final void updateSendState() {
        // A null map counts as zero. For example, 3 selected enables send with
        // str_has_selected_detail formatted with 3, while 0 disables it and shows the plain label.
        int selectedCount = SelectionManager.getInstance().selectedMap != null ?
                SelectionManager.getInstance().selectedMap.size() : 0;
        if (selectedCount > 0) {
            setSendEnabled(true);
            tvSend.setText(getResources().getString(R.string.str_has_selected_detail, selectedCount));
        } else {
            setSendEnabled(false);
            tvSend.setText(getResources().getString(R.string.str_has_selected));
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same path as the on-screen back button.
        handleBackAction();
    }
}
