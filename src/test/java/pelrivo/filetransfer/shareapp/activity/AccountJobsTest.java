/*
 * Runs each account job once from the app's start, as a user would, and checks three places. These
 * are what the screens show, what the app stored for the logged-in user, and what the server
 * answers when asked from another phone through post. Setup that is not under test, such as a
 * verified email or an uploaded avatar, is posted to the server before the app starts. Mailed
 * codes are read back from the mailbox folder with mailed.
 */
package pelrivo.filetransfer.shareapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import app.util2.SerializedPrefs;
import com.mobie.lib_tool.bean.UserInfo;
import pelrivo.filetransfer.shareapp.AppHost;
import pelrivo.filetransfer.shareapp.R;

/** The account jobs, one run each, from the app's start against the API server stand-in. */
public class AccountJobsTest extends AccountRun {

    @Test
    public void logInWithEmailAndPassword() throws Exception {
        account();
        // The main screen's drawer header shows the address and the name that the server returned
        // for the account.
        MainActivity main = logIn(EMAIL, PASSWORD);
        assertEquals(EMAIL, stored().getEmail());
        assertEquals(EMAIL, main.tvEmail.getText().toString());
        assertEquals("ann", main.tvName.getText().toString());
    }

    @Test
    public void registerOpensTheMainScreen() throws Exception {
        // No account() call here: the register screen makes the account itself.
        AccountLoginActivity login = openLogin();
        AccountRegisterActivity register = open(login, R.id.tv_register, AccountRegisterActivity.class);
        type(register, R.id.et_email, EMAIL);
        type(register, R.id.et_pwd, PASSWORD);
        type(register, R.id.et_confirm, PASSWORD);
        submit(register, R.id.tv_register);
        assertEquals(string(R.string.success_register), toast());
        assertEquals(EMAIL, next(MainActivity.class).tvEmail.getText().toString());
        assertTrue(register.isFinishing());
        // The server now accepts a log in with the registered password.
        assertEquals(EMAIL, post("act", "login", "email", EMAIL, "password", PASSWORD).get("email"));
    }

    @Test
    public void privacyPolicyOpensInTheWebScreen() throws Exception {
        tap(openLogin(), R.id.tv_register);
        tap(next(AccountRegisterActivity.class), R.id.tv_policy);
        WebActivity web = next(WebActivity.class);
        // The policy link opens WebActivity with the policy page loaded and the link's text as its
        // title extra.
        assertEquals("https://www.appvendor.example/privacy-policy/", shadowOf(web.webView).getLastLoadedUrl());
        assertEquals(string(R.string.policy_click_hint), web.getIntent().getStringExtra("title"));
    }

    @Test
    public void resetForgottenPasswordWithMailedCode() throws Exception {
        account();
        tap(openLogin(), R.id.tv_forget);
        AccountResetActivity reset = next(AccountResetActivity.class);
        type(reset, R.id.et_email, EMAIL);
        submit(reset, R.id.tv_send);
        assertEquals(string(R.string.success_email), toast());
        // The send button turns into a countdown right after the send; after 60 seconds on the
        // main looper it shows its label again.
        assertEquals("59 S", text(reset, R.id.tv_send));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(string(R.string.str_send), text(reset, R.id.tv_send));

        type(reset, R.id.et_code, mailed(EMAIL));
        type(reset, R.id.et_pwd_new, "newsecret");
        submit(reset, R.id.tv_reset);
        assertEquals(string(R.string.success_reset), toast());
        assertTrue(reset.isFinishing());
        // The server accepts the new password afterwards.
        assertEquals(EMAIL, post("act", "login", "email", EMAIL, "password", "newsecret").get("email"));
    }

    @Test
    public void profileShowsNameAvatarAndVerifiedEmail() throws Exception {
        String token = (String) account().get("token");
        // The email is verified, the name changed and a red picture uploaded from another phone,
        // so the app must fetch all three when it logs in.
        post("act", "email_validate_step1", "user_id", "1001", "token", token, "email", EMAIL);
        post("act", "email_validate_step2", "user_id", "1001", "token", token, "token_validate", mailed(EMAIL));
        post("act", "profile_update", "user_id", "1001", "token", token, "name", "Ann B");
        post("act", "avatar_update", "user_id", "1001", "token", token, "avatar_data", jpeg(Color.RED));

        AccountInfoActivity info = openProfile(logIn(EMAIL, PASSWORD));
        assertEquals("Ann B", text(info, R.id.tv_nick));
        assertEquals(EMAIL, text(info, R.id.tv_verify));
        // The centre pixel (100, 100) of the 200 by 200 red picture must be red on the profile
        // screen.
        assertTrue(red(((BitmapDrawable) info.iv_header.getDrawable()).getBitmap().getPixel(100, 100)));
    }

    @Test
    public void avatarIsRotatedMirroredAndUploaded() throws Exception {
        account();
        MainActivity main = logIn(EMAIL, PASSWORD);
        AccountInfoActivity info = openProfile(main);
        // the gallery gives a picture with a red left half and a blue right half
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Canvas canvas = new Canvas(picture);
        // clipRect limits drawColor to x from 150 to 300, the right half.
        canvas.clipRect(150, 0, 300, 200);
        canvas.drawColor(Color.BLUE);
        pick(info, picture);
        assertEquals(View.VISIBLE, info.rl_rotate.getVisibility());
        // ll_left turns the picture a quarter to the left and ll_mirror_v flips it top to bottom
        // before the upload.
        tap(info, R.id.ll_left);
        tap(info, R.id.ll_mirror_v);
        submit(info, R.id.fl_rotate_ok);

        // turned left, red is at the bottom; flipped upside down, at the top
        byte[] sent = Base64.decode((String) post("act", "avatar", "user_id", "1001", "token", stored().getToken()).get("avatar_data"), Base64.DEFAULT);
        Bitmap avatar = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // Turned a quarter, the 300 by 200 picture is 200 wide, and y 20 and y 180 lie on either
        // side of its middle.
        assertEquals(200, avatar.getWidth());
        assertTrue(red(avatar.getPixel(100, 20)) && blue(avatar.getPixel(100, 180)));
        // The app stored exactly the bytes it sent, Base64 encoded with the same flags.
        assertEquals(stored().getAvatar_data(), Base64.encodeToString(sent, Base64.DEFAULT));
        assertTrue(info.iv_header.getDrawable() instanceof BitmapDrawable);
        // Coming back to the main screen shows the new picture in its header too.
        back(main);
        assertTrue(main.iv_header.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void changeNickname() throws Exception {
        AccountInfoActivity info = loggedIn();
        AccountNickActivity nick = changeNick(info, "Annie");
        assertEquals(string(R.string.success_nick), toast());
        assertTrue(nick.isFinishing());
        // The profile shows the new name once it resumes, and the server has it as well.
        back(info);
        assertEquals("Annie", text(info, R.id.tv_nick));
        assertEquals("Annie", post("act", "profile", "user_id", "1001", "token", stored().getToken()).get("name"));
    }

    @Test
    public void changePasswordLogsOut() throws Exception {
        changePassword(loggedIn(), PASSWORD, "newsecret");
        assertEquals(string(R.string.success_update), toast());
        next(AccountLoginActivity.class);
        // The old password no longer logs in, the server answering error 20206, while the new one
        // does.
        assertEquals(20206, post("act", "login", "email", EMAIL, "password", PASSWORD).get("error"));
        assertEquals(EMAIL, post("act", "login", "email", EMAIL, "password", "newsecret").get("email"));
    }

    @Test
    public void verifyEmailWithMailedCode() throws Exception {
        AccountInfoActivity info = loggedIn();
        AccountVerifyActivity verify = open(info, R.id.rl_email, AccountVerifyActivity.class);
        type(verify, R.id.et_email, EMAIL);
        submit(verify, R.id.tv_send);
        assertEquals(string(R.string.success_email), toast());
        type(verify, R.id.et_code, mailed(EMAIL));
        submit(verify, R.id.tv_verify);
        assertEquals(string(R.string.success_verify), toast());
        // email_valid turns 1 in the stored user, and the profile shows the verified address once
        // resumed.
        assertEquals(1, stored().getEmail_valid());
        back(info);
        assertEquals(EMAIL, text(info, R.id.tv_verify));
    }

    @Test
    public void logOutOnTheDialog() throws Exception {
        account();
        MainActivity main = logIn(EMAIL, PASSWORD);
        AccountInfoActivity info = openProfile(main);
        tap(info, R.id.rl_quit);
        // Confirms on the latest dialog, the one that the quit row opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        assertTrue(info.isFinishing());
        assertEquals(-1L, stored().getUser_id());
        back(main);
        // Logged out, the header shows the log in prompt instead of a name.
        assertEquals(string(R.string.tv_login), main.tvName.getText().toString());
    }

    @Test
    public void deleteAccountWithPassword() throws Exception {
        AccountInfoActivity info = loggedIn();
        AccountDelActivity delete = open(info, R.id.rl_delete_account, AccountDelActivity.class);
        type(delete, R.id.et_pwd, PASSWORD);
        submit(delete, R.id.tv_del);
        // The deletion shows its success panel, clears the stored user to id -1, and the server
        // refuses the old log in.
        assertEquals(View.VISIBLE, delete.findViewById(R.id.ll_del_success).getVisibility());
        assertEquals(-1L, stored().getUser_id());
        assertEquals(20206, post("act", "login", "email", EMAIL, "password", PASSWORD).get("error"));
    }

    /**
     * The main screen refreshes the profile and picture after each log in; a session that the server no longer
     * knows sends the user to log in again.
     */
    @Test
    public void mainScreenRefreshesAfterEachLogIn() throws Exception {
        String token = (String) account().get("token");
        post("act", "avatar_update", "user_id", "1001", "token", token, "avatar_data", jpeg(Color.RED));
        // logged in on an earlier run; since then the account logged in on another phone
        String earlier = new Gson().toJson(post("act", "login", "email", EMAIL, "password", PASSWORD));
        // The server's answer is stored under the same key the app reads, so the app starts as
        // logged in; the log in after it leaves that stored token out of date.
        SerializedPrefs.writeSerializable(RuntimeEnvironment.getApplication(), "KEY_LOGIN_USER", new Gson().fromJson(earlier, UserInfo.class));
        post("act", "login", "email", EMAIL, "password", PASSWORD);

        // the main screen's refresh finds the session gone; AppHost follows the log in screen if it came in time
        Activity shown = AppHost.start();
        settle();
        assertEquals(string(R.string.error_login_agein), toast());
        AccountLoginActivity login = shown instanceof AccountLoginActivity ? (AccountLoginActivity) shown : next(AccountLoginActivity.class);
        MainActivity main = logIn(login, EMAIL, PASSWORD);
        settle();
        // After the fresh log in, the main screen fetched the picture: its header is red, and the
        // stored avatar equals the uploaded one.
        assertTrue(red(((BitmapDrawable) main.iv_header.getDrawable()).getBitmap().getPixel(10, 10)));
        assertEquals(jpeg(Color.RED), stored().getAvatar_data());
    }

    /**
     * Encodes a 200 by 200 single-colour picture as JPEG at quality 100 and returns it as Base64
     * with default flags; the same colour gives the same string, which lets tests compare it with
     * stored data.
     */
    static String jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
