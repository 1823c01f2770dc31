/*
 * Drives the account screens into their failure paths and checks the message each one shows, using
 * AccountRun's helpers to tap, type, submit and read toasts. Most tests first make the account
 * through post and then open screens from the app's start. Some replace the server with
 * startServer to change its mailbox or session length, or set server.outage to make it fail. The
 * checks read the shown error text, the latest toast and the stored user, which must stay absent
 * or unchanged when a request is refused.
 */
package pelrivo.filetransfer.shareapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Random;

import app.base.DialogActivity;
import pelrivo.filetransfer.shareapp.R;

/** The error paths that the account screens check: the server's error codes, an ended session, no network. */
public class AccountErrorsTest extends AccountRun {
    /**
     * A second address with no account unless a test registers it, so it serves as an unknown user
     * and, once registered, as a taken address.
     */
    static final String OTHER = "bob@mail.example";

    @Test
    public void logInChecksFieldsAndCredentials() throws Exception {
        account();
        AccountLoginActivity login = openLogin();
        // Each submit, with one more field filled, shows the next check in order: empty email,
        // malformed email, then empty password.
        submit(login, R.id.tv_login);
        assertEquals(string(R.string.error_email_null), text(login, R.id.tv_error_email));
        type(login, R.id.et_email, "ann@mail");
        submit(login, R.id.tv_login);
        assertEquals(string(R.string.error_email_format), text(login, R.id.tv_error_email));
        type(login, R.id.et_email, EMAIL);
        submit(login, R.id.tv_login);
        assertEquals(string(R.string.error_password_null), text(login, R.id.tv_error_pwd));
        // A wrong password for a known address and the right password for an unknown address both
        // end in the same login error toast.
        type(login, R.id.et_pwd, "wrong");
        submit(login, R.id.tv_login);
        assertEquals(string(R.string.error_login), toast());
        type(login, R.id.et_email, OTHER);
        type(login, R.id.et_pwd, PASSWORD);
        submit(login, R.id.tv_login);
        assertEquals(string(R.string.error_login), toast());
        assertNull(stored());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerChecksConfirmAndTakenEmail() throws Exception {
        account();
        AccountRegisterActivity register = open(openLogin(), R.id.tv_register, AccountRegisterActivity.class);
        type(register, R.id.et_email, EMAIL);
        type(register, R.id.et_pwd, PASSWORD);
        // The mismatch is reported first; only with a matching confirm does the taken address come
        // back, because account() already made it.
        type(register, R.id.et_confirm, "other");
        submit(register, R.id.tv_register);
        assertEquals(string(R.string.error_password_n_equal), text(register, R.id.tv_error_confirm));
        type(register, R.id.et_confirm, PASSWORD);
        submit(register, R.id.tv_register);
        assertEquals(string(R.string.error_account_already_register), text(register, R.id.tv_error_email));
        assertNull(stored());
    }

    @Test
    public void resetChecksAccountCodeAndMail() throws Exception {
        account();
        AccountResetActivity reset = open(openLogin(), R.id.tv_forget, AccountResetActivity.class);
        // OTHER is never registered in this test, so asking for a code for it is refused as an
        // unknown account.
        type(reset, R.id.et_email, OTHER);
        submit(reset, R.id.tv_send);
        assertEquals(string(R.string.error_account_n_exist), text(reset, R.id.tv_error_email));

        type(reset, R.id.et_code, "000000");
        type(reset, R.id.et_pwd_new, "newsecret");
        submit(reset, R.id.tv_reset);
        assertEquals(string(R.string.error_email_format), text(reset, R.id.tv_error_email));
        // No code was ever sent to the account's own address in this run, so the typed code is
        // refused with a toast rather than in a field.
        type(reset, R.id.et_email, EMAIL);
        submit(reset, R.id.tv_reset);
        assertEquals(string(R.string.error_verify_fail), toast());

        // a mailbox that cannot be written
        File notAFolder = new File("target/mail-file");
        // A plain file sits where the mailbox folder should be, so the new server cannot write the
        // code it mails.
        notAFolder.createNewFile();
        startServer(notAFolder, 3600);
        // The account is registered again on the server that just replaced the old one.
        account();
        // Lets the send countdown run out (60 seconds, as resetForgottenPasswordWithMailedCode
        // shows) so the send button works again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        submit(reset, R.id.tv_send);
        assertEquals(string(R.string.error_send_fail), text(reset, R.id.tv_error_email));
    }

    @Test
    public void verifyChecksAddressAndCode() throws Exception {
        // OTHER is registered from another phone, so it counts as taken when the logged-in user
        // tries to verify it.
        post("act", "register", "email", OTHER, "password", PASSWORD);
        AccountVerifyActivity verify = open(loggedIn(), R.id.rl_email, AccountVerifyActivity.class);
        type(verify, R.id.et_email, OTHER);
        submit(verify, R.id.tv_send);
        assertEquals(string(R.string.error_account_already_register), text(verify, R.id.tv_error_email));
        // Lets a minute pass on the main looper, the length of the send countdown, before the next
        // send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        type(verify, R.id.et_email, EMAIL);
        submit(verify, R.id.tv_send);
        // The x prefix makes the mailed code wrong on purpose, so email_valid must stay 0.
        type(verify, R.id.et_code, "x" + mailed(EMAIL));
        submit(verify, R.id.tv_verify);
        assertEquals(string(R.string.error_verify_fail), toast());
        assertEquals(0, stored().getEmail_valid());
        // With the session ended first, even the right code gets the log-in-again toast and the
        // login screen.
        logInElsewhere();
        type(verify, R.id.et_code, mailed(EMAIL));
        submit(verify, R.id.tv_verify);
        assertEquals(string(R.string.error_login_agein), toast());
        next(AccountLoginActivity.class);
    }

    @Test
    public void nickAndPasswordChecks() throws Exception {
        AccountInfoActivity info = loggedIn();
        // This long nickname is refused with the too-long message under the field.
        AccountNickActivity nick = changeNick(info, "A nickname that is far too long for it");
        assertEquals(string(R.string.error_name_too_lang), text(nick, R.id.tv_error_nick));

        // A wrong old password is refused, and unlike a successful change it leaves the user
        // logged in, so the stored email is still there.
        AccountPwdUpdateActivity pwd = changePassword(info, "wrong", "newsecret");
        assertEquals(string(R.string.error_pwd_old), text(pwd, R.id.tv_error_old));
        assertEquals(EMAIL, stored().getEmail());
    }

    @Test
    public void deleteChecksPasswordAndSession() throws Exception {
        AccountDelActivity delete = open(loggedIn(), R.id.rl_delete_account, AccountDelActivity.class);
        type(delete, R.id.et_pwd, "wrong");
        submit(delete, R.id.tv_del);
        // A wrong password shows one hint, while the right password on an ended session shows the
        // deletion failure; both keep the stored user.
        assertEquals(string(R.string.input_hint_3), text(delete, R.id.tv_input_hint));
        logInElsewhere();
        type(delete, R.id.et_pwd, PASSWORD);
        submit(delete, R.id.tv_del);
        assertEquals(string(R.string.del_failure), text(delete, R.id.tv_input_hint));
        assertEquals(EMAIL, stored().getEmail());
    }

    @Test
    public void avatarTooLargeIsRefused() throws Exception {
        AccountInfoActivity info = loggedIn();
        // 200 by 200 pixels of random colours barely compress, so the uploaded picture stays
        // large; seed 1 makes it the same on every run.
        Bitmap noise = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                noise.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
            }
        }
        pick(info, noise);
        submit(info, R.id.fl_rotate_ok);
        assertEquals(string(R.string.error_pic_too_large), toast());
        assertTrue(TextUtils.isEmpty(stored().getAvatar_data()));
    }

    /** A log in on another phone ends this phone's session: each screen that posts sends the user to log in again. */
    @Test
    public void sessionEndedElsewhereForcesLogInAgain() throws Exception {
        AccountInfoActivity info = loggedIn();
        // Each of the four blocks ends the session, posts from one screen and expects the
        // log-in-again toast. It then logs in again from the login screen that the toast came
        // with.
        logInElsewhere();
        changeNick(info, "Annie");
        assertEquals(string(R.string.error_login_agein), toast());

        info = openProfile(logIn(next(AccountLoginActivity.class), EMAIL, PASSWORD));
        logInElsewhere();
        changePassword(info, PASSWORD, "newsecret");
        assertEquals(string(R.string.error_login_agein), toast());

        info = openProfile(logIn(next(AccountLoginActivity.class), EMAIL, PASSWORD));
        logInElsewhere();
        AccountVerifyActivity verify = open(info, R.id.rl_email, AccountVerifyActivity.class);
        type(verify, R.id.et_email, EMAIL);
        submit(verify, R.id.tv_send);
        assertEquals(string(R.string.error_login_agein), toast());

        info = openProfile(logIn(next(AccountLoginActivity.class), EMAIL, PASSWORD));
        logInElsewhere();
        // A small blank picture, so the refusal comes from the ended session and not from the
        // picture's size.
        pick(info, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        submit(info, R.id.fl_rotate_ok);
        assertEquals(string(R.string.error_login_agein), toast());
        next(AccountLoginActivity.class);
        // The forced log out leaves a stored user whose id is -1, the same as after logging out on
        // the dialog.
        assertEquals(-1L, stored().getUser_id());
    }

    /** A session that expires while the app runs: the screen's own expiry check sends the user to log in again. */
    @Test
    public void expiredSessionForcesLogInAgain() throws Exception {
        // A server whose sessions last 2 seconds; sleeping 3000 ms after logging in lets the
        // session run out.
        startServer(MAIL, 2);
        AccountNickActivity nick = open(loggedIn(), R.id.rl_nick, AccountNickActivity.class);
        Thread.sleep(3000);
        type(nick, R.id.et_nick, "Annie");
        // tap, not submit: only the main looper is idled, and the toast is expected from that
        // alone.
        tap(nick, R.id.tv_update);
        assertEquals(string(R.string.error_login_agein), toast());
        next(AccountLoginActivity.class);
        // The account itself is untouched: a fresh log in still answers with its name.
        assertEquals("ann", post("act", "login", "email", EMAIL, "password", PASSWORD).get("name"));
    }

    /** A server in trouble answers an error status or an empty reply: each screen's loading dialog closes. */
    @Test
    public void serverInTroubleClosesLoading() throws Exception {
        account();
        AccountLoginActivity login = openLogin();
        AccountResetActivity reset = open(login, R.id.tv_forget, AccountResetActivity.class);
        type(reset, R.id.et_email, EMAIL);
        type(reset, R.id.et_code, "000000");
        type(reset, R.id.et_pwd_new, "newsecret");
        // outage makes the server fail. Both 503 and 200 are used, and 0 lets it answer normally
        // again for the log in.
        server.outage = 503;
        submit(reset, R.id.tv_reset);
        assertFailed(reset);

        server.outage = 0;
        AccountInfoActivity info = openProfile(logIn(login, EMAIL, PASSWORD));
        server.outage = 200;
        pick(info, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        submit(info, R.id.fl_rotate_ok);
        assertFailed(info);

        // outage is still 200 here, so the first nickname send fails too, then fails again under
        // 503; the password screen gets the same two values in the other order.
        AccountNickActivity nick = changeNick(info, "Annie");
        assertFailed(nick);
        server.outage = 503;
        submit(nick, R.id.tv_update);
        assertFailed(nick);

        AccountPwdUpdateActivity pwd = changePassword(info, PASSWORD, "newsecret");
        assertFailed(pwd);
        server.outage = 200;
        submit(pwd, R.id.tv_update);
        assertFailed(pwd);

        AccountVerifyActivity verify = open(info, R.id.rl_email, AccountVerifyActivity.class);
        type(verify, R.id.et_code, "000000");
        server.outage = 503;
        submit(verify, R.id.tv_verify);
        assertFailed(verify);
    }

    /** The screen shows the failed request, and its loading dialog is closed. */
    static void assertFailed(DialogActivity screen) {
        assertEquals(string(R.string.error_request_failure), toast());
        assertFalse(screen.loadingDialog.isShowing());
    }

    @Test
    public void noNetworkAndNoServer() throws Exception {
        account();
        AccountLoginActivity login = openLogin();
        // With the server stopped, the request itself fails; with no active network, the app shows
        // its own network message instead.
        server.stop();
        type(login, R.id.et_email, EMAIL);
        type(login, R.id.et_pwd, PASSWORD);
        submit(login, R.id.tv_login);
        assertEquals(string(R.string.error_request_failure), toast());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit(login, R.id.tv_login);
        assertEquals(string(R.string.error_network), toast());
        // Starts a server again so this run ends, like the others, with a running server for
        // stopServer.
        startServer(MAIL, 3600);
    }
}
