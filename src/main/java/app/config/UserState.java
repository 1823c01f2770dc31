package app.config;

/**
 * Login state of this process: the stored user's profile is refreshed from the server once per process, and again
 * after each log in (AccountLoginActivity).
 */
public class UserState {

    public static boolean isRefreshLoginUser = true;
}
