/*
 * Shows the logged-in user's profile and lets them replace the avatar, with links to the other
 * account screens. onResume reads the stored UserInfo and closes the screen when no email is
 * saved. Tapping rl_header checks media permissions and opens the gallery; onActivityResult then
 * decodes a downsampled bitmap into avatarBitmap and opens the rl_rotate editor, where the rotate
 * and mirror buttons replace avatarBitmap and refit view_crop. Confirming the edit crops to
 * 200x200, encodes it as Base64 JPEG and posts it with OkHttp, handing the reply to
 * AvatarUploadCallback. uiHandler carries dialog, toast and avatar updates onto the thread that
 * built the activity, using message codes 1 to 4.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mobie.lib_tool.bean.UserInfo;
import com.mobie.lib_tool.widget.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.widget.CropView;

import api.ApiClientFactory;

import app.base.BaseTransferActivity;

import app.callback.AccountInfoPermissionCallback;
import app.callback.AvatarUploadCallback;

import common.BitmapUtils;
import app.util2.PermissionHelper;
import app.util2.SerializedPrefs;
import app.util2.ToastUtil;

import config.DeviceInfo;
import config.PermissionArrays;

import app.dialog.CustomDialog;

import network.NetworkChecker;

import app.util.AppUtils;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class AccountInfoActivity extends BaseTransferActivity {
    @BindView(R.id.tv_title)
    public TextView tvTitle; // title标题
    @BindView(R.id.fl_back)
    public FrameLayout fl_back;
    @BindView(R.id.iv_header)
    public CircleImageView iv_header;
    @BindView(R.id.tv_verify)
    public TextView tv_verify;
    @BindView(R.id.tv_nick)
    public TextView tv_nick;

    @BindView(R.id.rl_rotate)
    public RelativeLayout rl_rotate;
    @BindView(R.id.view_crop)
    public CropView view_crop;
    //退出登录确认对话框
    public CustomDialog logoutDialog;
    public Bitmap avatarBitmap;

    public NetworkChecker networkChecker;
    public OkHttpClient httpClient;

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_info;
    }

    @Override
    public void initViews() {
        //初始化头部控件
        tvTitle.setText(getResources().getString(R.string.profile));
        fl_back.setVisibility(View.VISIBLE);

        //create quit btn dialog
        logoutDialog = new CustomDialog(this);
        // Only the icon, message and cancel text are set here; the action callback is attached
        // each time rl_quit is tapped.
        logoutDialog.content.iconRes = R.drawable.dialog_log_out;
        logoutDialog.content.message = getResources().getString(R.string.hint_quit_msg);
        logoutDialog.content.cancelText = getResources().getString(R.string.str_cancel);

        // 初始化辅助对象和 HTTP 客户端
        networkChecker = new NetworkChecker(this);
        httpClient = ApiClientFactory.getClient();
    }

    /**
     * Codes: 1 shows loadingDialog, 2 dismisses it, 3 toasts msg.obj as text, 4 puts avatarBitmap
     * into the header. loadingDialog may be null, so codes 1 and 2 check it before use; other
     * codes are ignored.
     */
    public final Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    //显示加载对话框
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
                break;
                case 2: {
                    //关闭加载对话框
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                break;
                case 3: {
                    // String.valueOf turns a null obj into the text "null" instead of throwing.
                    ToastUtil.show(AccountInfoActivity.this, String.valueOf(msg.obj));
                }
                break;
                case 4: {
                    //更新用户头像
                    iv_header.setImageBitmap(avatarBitmap);
                }
                break;
            }
        }
    };

    /**
     * Hands avatarBitmap to view_crop as a square image whose side comes from the aspect ratio and
     * the screen size; it runs after every change to avatarBitmap so the crop view shows the
     * current image.
     */
    public final void fitCropView() {
        Bitmap bitmap = avatarBitmap;

        // load bitmap into CropView frame
        Drawable imageDrawable = new BitmapDrawable(bitmap);
        // image size, taken from the shorter side shown on screen
        float imageSize;
        float imageRatio = (float) imageDrawable.getIntrinsicWidth() / (float) imageDrawable.getIntrinsicHeight();
        // Landscape example: a 1200x800 bitmap gives a ratio of 1.5, so on a 1080px-wide screen
        // the side is 1080 / 1.5 = 720. Portrait example: 800x1200 gives 0.667, so on a
        // 2340px-high screen where 150dp is 450px the side is (2340 - 450) * 0.667 = 1260.
        if (imageRatio > 1) {
            imageSize = getResources().getDisplayMetrics().widthPixels / imageRatio;
        } else if (imageRatio < 1) {
            imageSize = (getResources().getDisplayMetrics().heightPixels - AppUtils.dpToPx(this, 150)) * imageRatio;
        } else {
            imageSize = getResources().getDisplayMetrics().widthPixels;
        }
        // The visible height is the screen height minus 150dp, the same figure used for portrait
        // images above.
        view_crop.setShowHeight(getResources().getDisplayMetrics().heightPixels - AppUtils.dpToPx(this, 150));
        view_crop.imageDrawable = imageDrawable;
        view_crop.imageWidth = imageSize;
        view_crop.imageHeight = imageSize;
        // The changed flag is set after the drawable and size fields, and invalidate then asks for
        // a redraw.
        view_crop.isImageChanged = true;
        view_crop.invalidate();
    }

    //从相册返回选中的图片
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current avatar and editor untouched.
        if (resultCode == RESULT_OK) {
            String imagePath = null;
            switch (requestCode) {
                // 259 is the request code that openImagePicker passes to startActivityForResult.
                case 259: {
                    //select photo from album or gallery
                    Uri uri = data.getData();
                    if (uri != null) {
                        String scheme = uri.getScheme();
                        // A missing scheme is treated as a bare file path.
                        if (scheme == null || "file".equals(scheme)) {
                            imagePath = uri.getPath();
                        } else if ("content".equals(scheme)) {
                            // For content URIs the file path is read from the MediaStore DATA
                            // column. With no row or no such column, imagePath stays null and
                            // nothing further happens.
                            String[] filePathColumn = {MediaStore.Images.ImageColumns.DATA};
                            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    if (columnIndex > -1) {
                                        imagePath = cursor.getString(columnIndex);
                                    }
                                }
                                cursor.close();
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(imagePath)) {
                        File file = new File(imagePath);
                        if (file.exists()) {
                            // compression bitmap
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // This first decode fills only outWidth and outHeight, with no pixels
                            // allocated, so a sample size can be chosen before the real decode.
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(imagePath, opts);
                            // disp size
                            int disp_width = getResources().getDisplayMetrics().widthPixels / 2;
                            int disp_height = getResources().getDisplayMetrics().heightPixels / 2;
                            int bmpHeight = opts.outHeight;
                            int bmpWidth = opts.outWidth;
                            int ratio = 1;
                            // Example: a 4000x3000 photo on a 1080x2340 screen has limits of
                            // 540x1170, so widthRatio = round(7.41) = 7 and heightRatio =
                            // round(2.56) = 3. The ratio is 7, which decodes to about 571x428.
                            // Images inside both limits keep a ratio of 1.
                            if (bmpWidth > disp_width || bmpHeight > disp_height) {
                                int widthRatio = Math.round((float) bmpWidth / disp_width);
                                int heightRatio = Math.round((float) bmpHeight / disp_height);
                                ratio = Math.max(widthRatio, heightRatio);
                            }

                            opts.inSampleSize = ratio;
                            opts.inPurgeable = true;
                            opts.inInputShareable = true;
                            opts.inJustDecodeBounds = false;
                            // The second pass decodes the pixels. If it returns null, avatarBitmap
                            // becomes null and the editor stays hidden.
                            avatarBitmap = BitmapFactory.decodeFile(imagePath, opts);
                            if (avatarBitmap != null) {
                                rl_rotate.setVisibility(View.VISIBLE);
                                fitCropView();
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    //恢复到当前Activity，检测用户是否登陆
    @Override
    public void onResume() {
        super.onResume();
        // KEY_LOGIN_USER holds the session. A missing object or an empty email means no one is
        // logged in, so the screen closes; the placeholder UserInfo written on logout ends up
        // here.
        UserInfo userInfo = (UserInfo) SerializedPrefs.readSerializable(this, "KEY_LOGIN_USER");
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getEmail())) {
            tv_nick.setText(userInfo.getName());
            if (TextUtils.isEmpty(userInfo.getAvatar_data())) {
                iv_header.setImageResource(2131165439);
            } else {
                // The stored avatar is Base64 image bytes, the same form that the upload step
                // produces with Base64.DEFAULT.
                iv_header.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(userInfo.getAvatar_data(), Base64.DEFAULT), 0, Base64.decode(userInfo.getAvatar_data(), Base64.DEFAULT).length));
            }
            // email_valid 1 shows the address. Any other value shows the verify prompt, which the
            // rl_email branch compares against.
            tv_verify.setText(userInfo.getEmail_valid() == 1 ? userInfo.getEmail() : getResources().getString(R.string.str_verify));
        } else {
            finish();
        }
    }

    @OnClick({R.id.fl_back, R.id.rl_email, R.id.rl_pwd, R.id.rl_nick, R.id.rl_header,
            R.id.rl_quit, R.id.rl_delete_account, R.id.ll_left, R.id.ll_right,
            R.id.ll_mirror_h, R.id.ll_mirror_v, R.id.fl_rotate_ok, R.id.fl_rotate_back})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.fl_back: {
                handleBack();
            }
            break;
            case R.id.rl_email: {
                // Whether the email still needs verifying is decided by comparing the shown text
                // with the prompt string.
                if (tv_verify.getText().equals(getResources().getString(R.string.str_verify))) {
                    navigateTo(AccountVerifyActivity.class);
                } else {
                    showMessage(getResources().getString(R.string.str_verifyed));
                }
            }
            break;
            case R.id.rl_pwd: {
                navigateTo(AccountPwdUpdateActivity.class);
            }
            break;
            case R.id.rl_header: {
                //upload new header
                //pick an image from User Phone Photo Album or Gallery
                if (Build.VERSION.SDK_INT >= 23) {
                    boolean hasPermission;
                    String[] permissions;

                    boolean android_11 = Build.VERSION.SDK_INT >= 30;
                    if (Build.VERSION.SDK_INT >= 34) {
                        permissions = PermissionArrays.ANDROID_14;// permissions for android 14
                    } else if (Build.VERSION.SDK_INT == 33) {
                        permissions = PermissionArrays.ANDROID_13;// permissions for android 13
                    } else {
                        permissions = PermissionArrays.DEFAULT; // permissions for android 12 and below
                    }
                    hasPermission = PermissionHelper.hasPermissions(this, permissions);
                    if (!hasPermission) {
                        // When permissions are missing, the picker is not opened here;
                        // AccountInfoPermissionCallback receives the outcome along with the
                        // android_11 flag.
                        PermissionHelper.requestPermissions(this, permissions, new AccountInfoPermissionCallback(this,android_11));
                        return;
                    }
                    openImagePicker();
                } else {
                    openImagePicker();
                }
            }
            break;
            case R.id.rl_nick: {
                navigateTo(AccountNickActivity.class);
            }
            break;
            case R.id.ll_left: {
                // Each rotate or mirror replaces avatarBitmap with the result from BitmapUtils and
                // refits the crop view. The degrees and the 0/1 mirror argument are passed through
                // as they are.
                avatarBitmap = BitmapUtils.rotate(avatarBitmap, -90);
                fitCropView();
            }
            break;
            case R.id.ll_right: {
                avatarBitmap = BitmapUtils.rotate(avatarBitmap, 90);
                fitCropView();
            }
            break;
            case R.id.ll_mirror_h: {
                avatarBitmap = BitmapUtils.mirror(avatarBitmap, 0);
                fitCropView();
            }
            break;
            case R.id.ll_mirror_v: {
                avatarBitmap = BitmapUtils.mirror(avatarBitmap, 1);
                fitCropView();
            }
            break;
            case R.id.fl_rotate_back: {
                //image crop was canceled
                rl_rotate.setVisibility(View.GONE);
            }
            break;
            case R.id.fl_rotate_ok: {
                //image crop was successful
                rl_rotate.setVisibility(View.GONE);
                // The crop result is scaled to a fixed 200x200 before it is encoded.
                avatarBitmap = Bitmap.createScaledBitmap(view_crop.getCropImage(), 200, 200, true);

                //判断用户是否登陆
                UserInfo userInfo = (UserInfo) SerializedPrefs.readSerializable(this, "KEY_LOGIN_USER");
                if (userInfo == null || TextUtils.isEmpty(userInfo.getEmail())) {
                    logoutAndRelogin();
                    return;
                }

                //show loading dialog
                uiHandler.sendEmptyMessage(1);

                String avatar_data = null;
                //bitmap to byte to string with base64
                if (avatarBitmap != null) {
                    ByteArrayOutputStream stream = null;
                    try {
                        stream = new ByteArrayOutputStream();
                        // The image is encoded as JPEG at quality 100, then as Base64 DEFAULT,
                        // which adds line breaks; onResume decodes it with the same flag.
                        avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream); // 100 表示压缩质量，100 为最高质量
                        stream.flush();
                        stream.close();
                        byte[] imageBytes = stream.toByteArray();
                        avatar_data = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (stream != null) {
                            try {
                                stream.flush();
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                //检查登录是否过期
                Long state = ToastUtil.compareDate(userInfo.getExpire(), ToastUtil.getCurrentDate());
                // A compareDate result of 1 goes on to upload; any other value goes through
                // logoutAndRelogin.
                if (state == 1L) {
                    //user login is still valid
                    if (httpClient == null) return;

                    //构建 POST 请求参数
                    MultipartBody.Builder formBuilder = new MultipartBody.Builder();
                    // Form fields: action name, device uuid, user id, token, avatar fixed at -1,
                    // and the Base64 image, which is null if encoding failed.
                    formBuilder.setType(MultipartBody.FORM);
                    formBuilder.addFormDataPart("act", "avatar_update");
                    formBuilder.addFormDataPart("uuid", DeviceInfo.uuid);
                    formBuilder.addFormDataPart("user_id", String.valueOf(userInfo.getUser_id()));
                    formBuilder.addFormDataPart("token", userInfo.getToken());
                    formBuilder.addFormDataPart("avatar", String.valueOf(-1));
                    formBuilder.addFormDataPart("avatar_data", avatar_data);
                    MultipartBody formBody = formBuilder.build();

                    //构建头像更新请求
                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.addHeader("User-Agent", "FileShare/1.0");
                    requestBuilder.url(ApiClientFactory.baseUrl);
                    requestBuilder.method("POST", formBody);
                    Request request = requestBuilder.build();

                    //发送POST请求
                    Call call = httpClient.newCall(request);
                    // enqueue sends the request asynchronously. AvatarUploadCallback receives the
                    // user and the encoded data so it can handle the response away from the main
                    // thread.
                    call.enqueue(new AvatarUploadCallback(this,userInfo,avatar_data));
                } else {
                    //expired or not login
                    logoutAndRelogin();
                }
            }
            break;
            case R.id.rl_delete_account: {
                navigateTo(AccountDelActivity.class);
            }
            break;
            case R.id.rl_quit: {
                //退出登录
                if (logoutDialog != null && !logoutDialog.isShowing()) {
                    // The callback is replaced on every tap. Only onNegative acts: it writes the
                    // placeholder UserInfo, which onResume reads as logged out, and then finishes.
                    logoutDialog.actionCallback = new CustomDialog.ActionCallback() {
                        @Override
                        public void onPositive() {
                        }

                        @Override
                        public void onNegative() {
                            SerializedPrefs.writeSerializable(AccountInfoActivity.this, "KEY_LOGIN_USER", new UserInfo(-1L, null, null, null, 0));
                            finish();
                        }
                    };

                    logoutDialog.show();
                }
            }
            break;
        }
    }

    /**
     * While the editor overlay is visible, back only hides it and keeps avatarBitmap. Otherwise
     * the bitmap is recycled and nulled before the screen finishes.
     */
    public final void handleBack() {
        if (rl_rotate.getVisibility() == View.VISIBLE) {
            rl_rotate.setVisibility(View.GONE);
        } else {
            //free the bitmap when user leaved activity
            if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
                avatarBitmap.recycle();
                avatarBitmap = null;
            }

            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Clears the session with the same placeholder UserInfo used on logout, shows the relogin
     * toast, opens the login screen and finishes this one.
     */
    public final void logoutAndRelogin() {
        //create the default user and go login page
        SerializedPrefs.writeSerializable(AccountInfoActivity.this, "KEY_LOGIN_USER", new UserInfo(-1L, null, null, null, 0));
        showMessage(getResources().getString(R.string.error_login_agein));
        navigateTo(AccountLoginActivity.class);

        finish();
    }

    //show a toast through the UI handler
    public final void showMessage(String content) {
        Message msg = new Message();
        msg.what = 3;
        msg.obj = content;
        uiHandler.sendMessage(msg);
    }

    //android 跳转界面
    public final void navigateTo(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * Asks for an image from the external media store; the result comes back in onActivityResult
     * under code 259.
     */
    public final void openImagePicker() {
        // Create intent to Open Image applications like Gallery, Google Photos
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Set your required file type
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 259);
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not stay attached to a window
        // that is going away.
        if (logoutDialog != null) {
            if (logoutDialog.isShowing()) {
                logoutDialog.dismiss();
            }
            logoutDialog = null;
        }
        super.onDestroy();
    }
}
