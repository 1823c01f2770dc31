/*
 * Shared setup and steps for the account tests. Each test gets a fresh ApiServer on the port of
 * ApiClientFactory.baseUrl, so the app's own requests reach it, and a fresh app state. The steps
 * build on one another: openLogin starts the app, logIn types and submits, next picks up the
 * screen the app started, and settle waits for the HTTP client to go quiet. post talks to the
 * server directly, as another phone would, and mailed reads the code the server wrote to the MAIL
 * folder.
 */
package pelrivo.filetransfer.shareapp.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mobie.lib_tool.bean.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import api.ApiClientFactory;
import apiserver.ApiServer;
import app.config.UserState;
import app.util.AppUtils;
import butterknife.internal.DebouncingOnClickListener;
import config.PermissionArrays;
import app.util2.SerializedPrefs;
import okhttp3.Dispatcher;
import pelrivo.filetransfer.shareapp.AppHost;
import pelrivo.filetransfer.shareapp.R;

/**
 * Account runs: the API server stand-in on 127.0.0.1 (the port of api.url), the app started by AppHost, and a user
 * who taps and types.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AccountRun {
    static final String EMAIL = "ann@mail.example";
    static final String PASSWORD = "secret1";
    /**
     * The folder the server writes mailed codes into, one file per address, named after it with
     * .txt added.
     */
    static final File MAIL = new File("target/mail");

    ApiServer server;

    @Before
    public void startServer() throws Exception {
        // ButterKnife's click guard is a static flag that its handler re-enables on the looper of the test that
        // clicked last; a new test has a new looper
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        // each test is a new phone: the app's process starts afresh, without the last test's stored user
        SerializedPrefs.cache = null;
        UserState.isRefreshLoginUser = true;
        startServer(MAIL, 3600);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void startServer(File mail, int sessionSeconds) throws Exception {
        // The old server is stopped first because the new one takes the same port; a server
        // started mid-test is the one stopServer later stops.
        if (server != null) {
            server.stop();
        }
        server = new ApiServer(URI.create(ApiClientFactory.baseUrl).getPort(), mail, sessionSeconds).start();
    }

    /** The server's answer to a form that another phone posts, e.g. post("act", "login", "email", EMAIL, ...). */
    Map<String, Object> post(String... fields) {
        // fields are name, value pairs; an odd count throws on the missing value, and a repeated
        // name keeps the later value.
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        // The form goes straight to server.answer, not through the app's HTTP client, and its JSON
        // reply becomes a map.
        return AppUtils.jsonToMap(server.answer(form));
    }

    /** An account on the server, made on another phone; returns the server's answer (the user and its token). */
    Map<String, Object> account() {
        return post("act", "register", "email", EMAIL, "password", PASSWORD);
    }

    /** The account, logged in on this phone from the app's start; returns its profile screen. */
    AccountInfoActivity loggedIn() throws Exception {
        // account() must come before logIn, or the log in is refused.
        account();
        return openProfile(logIn(EMAIL, PASSWORD));
    }

    /** The account logs in on another phone, which ends this phone's session. */
    void logInElsewhere() {
        post("act", "login", "email", EMAIL, "password", PASSWORD);
    }

    /** From the profile, the nickname screen with the name sent. */
    static AccountNickActivity changeNick(AccountInfoActivity info, String name) throws Exception {
        AccountNickActivity nick = open(info, R.id.rl_nick, AccountNickActivity.class);
        type(nick, R.id.et_nick, name);
        submit(nick, R.id.tv_update);
        return nick;
    }

    /** From the profile, the password screen with the form sent. */
    static AccountPwdUpdateActivity changePassword(AccountInfoActivity info, String old, String now) throws Exception {
        AccountPwdUpdateActivity pwd = open(info, R.id.rl_pwd, AccountPwdUpdateActivity.class);
        type(pwd, R.id.et_pwd_old, old);
        type(pwd, R.id.et_pwd_new, now);
        type(pwd, R.id.et_pwd_confirm, now);
        submit(pwd, R.id.tv_update);
        return pwd;
    }

    /** Starts the app and logs in from the drawer's header; returns the main screen that the log in opens. */
    static MainActivity logIn(String email, String password) throws Exception {
        return logIn(openLogin(), email, password);
    }

    static MainActivity logIn(AccountLoginActivity login, String email, String password) throws Exception {
        type(login, R.id.et_email, email);
        type(login, R.id.et_pwd, password);
        submit(login, R.id.tv_login);
        // The log in opens the main screen, which next builds from the started intent.
        MainActivity main = next(MainActivity.class);
        settle(); // the main screen's refresh
        return main;
    }

    static AccountLoginActivity openLogin() throws Exception {
        // While logged out, the drawer header's picture opens the login screen.
        tap(AppHost.start(), R.id.iv_header);
        return next(AccountLoginActivity.class);
    }

    static AccountInfoActivity openProfile(MainActivity main) {
        tap(main, R.id.iv_header);
        return next(AccountInfoActivity.class);
    }

    /** The screen that the app started last of this type, as the system brings it up. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent;
        // Started intents are taken off the queue in order. Any that are not for the wanted class,
        // including ones with no component, are dropped, and an empty queue fails the test with
        // the class's name.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(type.getSimpleName() + " was not started", intent);
        } while (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()));
        // setup takes the new screen through create, start and resume, so its views are ready to
        // read and tap.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The user comes back to a screen that another one covered. */
    static void back(Activity screen) {
        // Pausing and resuming runs whatever the screen redoes on resume, and idling lets the work
        // it posts finish.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        shadowOf(getMainLooper()).idle();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs the work the click posted on the main looper; replies from the network need
        // settle as well.
        shadowOf(getMainLooper()).idle();
    }

    /** Taps a button that posts to the server and waits for the answer. */
    static void submit(Activity screen, int id) throws InterruptedException {
        tap(screen, id);
        settle();
    }

    /** Taps a row and returns the screen that it opens. */
    static <T extends Activity> T open(Activity screen, int row, Class<T> type) {
        tap(screen, row);
        return next(type);
    }

    /** Taps the profile picture and picks this picture in the gallery; the crop panel opens. */
    static void pick(AccountInfoActivity info, Bitmap picture) throws Exception {
        // Granting the ANDROID_14 permission set first keeps the picture tap from asking for
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionArrays.ANDROID_14);
        tap(info, R.id.rl_header);
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The picture is saved as a PNG in the cache folder, and its file URI is returned as the
        // gallery's result, which opens the crop panel.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(file.toPath(), png.toByteArray());
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until the app's requests are answered and their replies shown. */
    static void settle() throws InterruptedException {
        // Checks up to 500 times, 20 ms apart, about 10 seconds in all. Idling first lets replies
        // already posted run, and a last idle after the client has no running calls shows the
        // final reply.
        Dispatcher calls = ApiClientFactory.getClient().dispatcher();
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            if (calls.runningCallsCount() == 0) {
                shadowOf(getMainLooper()).idle();
                return;
            }
            Thread.sleep(20);
        }
        fail("no answer");
    }

    static boolean red(int pixel) {
        // The bounds are loose, above 200 for the colour and below 50 for the other, so JPEG
        // colour shifts still count.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 50;
    }

    static boolean blue(int pixel) {
        return Color.blue(pixel) > 200 && Color.red(pixel) < 50;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static UserInfo stored() {
        // Returns null when no user has been stored, as the failed log in test expects.
        return SerializedPrefs.readSerializable(RuntimeEnvironment.getApplication(), "KEY_LOGIN_USER");
    }

    /** The code that the server mailed to this address. */
    static String mailed(String email) throws Exception {
        // Reads the whole file the server wrote for this address; its text is the code typed on
        // screen.
        return Files.readString(new File(MAIL, email + ".txt").toPath());
    }
}
