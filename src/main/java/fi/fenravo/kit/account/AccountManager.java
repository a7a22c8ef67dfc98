package fi.fenravo.kit.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * A singleton class that manages login and the user profile associated with the login.
 *
 * The user will be redirected to the login page in a browser that, when successful, forwards to
 * sa-&lt;client_id&gt;:// where client_id is read from account.properties. An access token will be
 * included in the URI.
 * The hosting Activity is responsible for receiving the URI and pass it to AccountManager using
 * {@link #handleOpenURI(android.net.Uri, android.content.Context) handleOpenURI} method.
 * This will handle the login and also call the {@link fi.fenravo.kit.account.AccountManager.LoginListener LoginListener}
 * attached to this login session.
 */
public class AccountManager {

    /**
     * One preferences file holds both the access token and the pending login state; renaming it
     * drops any stored login.
     */
    public static final String SHARED_PREF_NAME = "AccountManagerSharedPreferences";
    /**
     * Public key; isLoggedIn and getAccessToken read this entry.
     */
    public static final String SHARED_PREF_KEY_ACCESS_TOKEN = SHARED_PREF_NAME + "_Key_AccessToken";
    /**
     * Holds the random state from login until handleOpenURI accepts a redirect carrying the same
     * value.
     */
    private static final String SHARED_PREF_KEY_LOGIN_STATE = SHARED_PREF_NAME + "_Key_LoginState";
    // Volatile keyword ensures multiple threads handle 'instance' correctly when it is being initialized
    private static volatile AccountManager instance = null;
    private static String LOG_TAG = "AccountManager";
    private LoginListener loginListener;

    public interface LoginListener {
        public void onSuccess(UserProfile userProfile);
        public void onFailure(Throwable error);
    }

    public interface UserProfileListener {
        public void onSuccess(UserProfile userProfile);
        public void onFailure(Throwable error);
    }

    /**
     * Double-checked locking: the volatile field plus the class lock mean concurrent first calls
     * still create exactly one instance.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * @return true if loggedin, false otherwise
     */
    public boolean isLoggedIn(Context context) {
        // Only checks that a token is stored; the token is not checked against the backend here.
        return getAccessToken(context) != null;
    }

    /**
     * Opens the login page in default web browser, with a new state that the redirect must bring
     * back to {@link #handleOpenURI(android.net.Uri, android.content.Context) handleOpenURI}.
     */
    public void login(Activity activity, LoginListener listener) {
        // The listener lives on the singleton, so a later login call replaces it, and
        // handleOpenURI reports to the last one set.
        loginListener = listener;

        Properties accountProperty = readProperties("account.properties", activity);
        if (accountProperty != null) {
            String clientId = accountProperty.getProperty("client_id", null);
            if (clientId != null) {
                // Each login overwrites any earlier pending state, so only a redirect from the
                // latest login is accepted.
                String state = UUID.randomUUID().toString();
                // commit writes synchronously, so the state is stored before the browser can
                // redirect back.
                activity.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).edit().putString(SHARED_PREF_KEY_LOGIN_STATE, state).commit();
                // The redirect scheme sa-<client_id> must be the one the host Activity receives;
                // response_type=token makes the token arrive in the URI.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://account.staging.example/oauth/authorize/?client_id=" + clientId + "&redirect_uri=sa-" + clientId + "://&response_type=token&state=" + state));
                activity.startActivity(browserIntent);
            } else {
                // Reported at once and no browser is opened; the same holds when the file is
                // missing.
                loginListener.onFailure(new Throwable("client_id not found in 'account.properties'"));
            }
        } else {
            loginListener.onFailure(new Throwable("'account.properties' not found."));
        }
    }

    public void logout(Context context) {
        saveAccessToken(null, context);
    }

    /**
     * This method will access the account backend and fetch a user profile for
     * the currently logged in user.
     *
     * @param listener is called when the request has been successful or failed
     */
    public void getUserProfile(Context context, final UserProfileListener listener) {
        String accessToken = getAccessToken(context);
        // A missing or empty token fails without sending a request.
        if (accessToken != null && !"".equals(accessToken)) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("Authorization", "Bearer " + accessToken);
            // An optional api_url in account.properties points at another account API.
            String apiUrl = "https://account.staging.example/api/v1/me/";
            Properties accountProperty = readProperties("account.properties", context);
            if (accountProperty != null) {
                // api_url from account.properties, when present, replaces the default endpoint.
                apiUrl = accountProperty.getProperty("api_url", apiUrl);
            }
            client.get(apiUrl, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // The profile fields are read from the object under the "sa" key of the
                    // response.
                    JsonElement userProfileJSON = new JsonParser().parse(responseString).getAsJsonObject().get("sa").getAsJsonObject();
                    UserProfile userProfile = new Gson().fromJson(userProfileJSON, UserProfile.class);
                    listener.onSuccess(userProfile);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    listener.onFailure(throwable);
                }
            });
        } else {
            listener.onFailure(new Throwable("Access token not found. Login before calling AccountManager.getUserProfile()"));
        }
    }

    /**
     * The hosting app should call this with a URI it receives in onNewIntent() callback in its Activity.
     * This will extract the access token from URI and fetches the UserProfile that will be returned
     * to LoginListener that was passed to AccountManager#login earlier. A URI without the state of
     * that login is refused, so that no other app or page can log the user in with its own token.
     */
    public void handleOpenURI(Uri URI, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        String loginState = prefs.getString(SHARED_PREF_KEY_LOGIN_STATE, null);
        Matcher state = Pattern.compile("[#?&]state=([^&]*)").matcher(URI.toString());
        // Refused when no login is pending, the URI has no state, or the values differ; the stored
        // state is kept then.
        if (loginState == null || !state.find() || !loginState.equals(state.group(1))) {
            if (loginListener != null) {
                loginListener.onFailure(new Throwable("Login state missing from the URI or not matching"));
            }
            return;
        }
        // The state is removed before the token is used, so the same URI cannot complete a second
        // login.
        prefs.edit().remove(SHARED_PREF_KEY_LOGIN_STATE).commit();
        String accessToken = accessTokenFromURI(URI);
        if (accessToken != null && !"".equals(accessToken)) {
            // Stored first because getUserProfile reads the token from preferences, not from this
            // method.
            saveAccessToken(accessToken, context);
            getUserProfile(context, new UserProfileListener() {
                @Override
                public void onSuccess(UserProfile userProfile) {
                    if (loginListener != null) {
                        loginListener.onSuccess(userProfile);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    if (loginListener != null) {
                        loginListener.onFailure(error);
                    }
                }
            });
        } else {
            if (loginListener != null) {
                loginListener.onFailure(new Throwable("Access token missing from API response"));
            }
        }
    }

    public String getAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(SHARED_PREF_KEY_ACCESS_TOKEN, null);
    }

    /**
     * Returns null when the asset cannot be opened or read; callers treat null as a missing file.
     */
    private static Properties readProperties(String filename, Context context) {
        Properties properties = null;
        Resources resources = context.getResources();
        AssetManager assets = resources.getAssets();

        try (InputStream inputStream = assets.open(filename)) {
            properties = new Properties();
            properties.load(inputStream);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to open " + filename + " property file");
            e.printStackTrace();
            properties = null;
        }
        return properties;
    }

    private String accessTokenFromURI(Uri URI) {
        String encodedResponseString = URI.toString();
        if (encodedResponseString != null && !"".equals(encodedResponseString)) {
            String[] splits = encodedResponseString.split("access_token=");
            if (splits.length >= 2) {
                if (splits[1] != null && !"".equals(splits[1])) {
                    splits = splits[1].split("&");
                    if (splits.length >= 1) {
                        return splits[0];
                    }
                }
            }
        }
        return null;
    }

    private void saveAccessToken(String accessToken, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        // A null token removes the entry, which is how logout clears the login.
        prefEditor.putString(SHARED_PREF_KEY_ACCESS_TOKEN, accessToken);
        prefEditor.commit();
    }

}
