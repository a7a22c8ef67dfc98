/*
 * Robolectric tests of AccountManager's browser login against the HTTP server from
 * StandIn.server(). login() opens an authorize URL carrying a state value. handleOpenURI() takes
 * the redirect's fragment, checks its state against the pending login, keeps the token and fetches
 * the profile from the account API. Told records each listener callback in arrival order, either a
 * profile or an error message. Its await() idles the main looper until a result exists and then
 * removes it, so one Told can be awaited several times.
 */
package fi.fenravo.kit.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Assets;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /** What a listener was told: a profile or an error's message. */
    static class Told implements AccountManager.LoginListener, AccountManager.UserProfileListener {
        /**
         * Both listener interfaces feed one list, so results from login and profile calls come
         * back in arrival order.
         */
        final List<Object> results = new ArrayList<Object>();

        @Override
        public void onSuccess(UserProfile userProfile) {
            results.add(userProfile);
        }

        @Override
        public void onFailure(Throwable error) {
            results.add(error.getMessage());
        }

        Object await() throws InterruptedException {
            assertTrue(StandIn.await(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                return !results.isEmpty();
            }));
            return results.remove(0);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Only started here; requests are read later through StandIn.server().
        StandIn.server();
    }

    /** Login opens the authorize page; its redirect's token logs in and gives the user's profile. */
    @Test
    public void loginWithTheRedirectsTokenGivesTheProfile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager accounts = AccountManager.getInstance();
        Told login = new Told();
        accounts.login(activity, login);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The state value is not known in advance, so it is read from the opened URL and used to
        // build the expected one.
        String state = browser.getData().getQueryParameter("state");
        assertEquals("https://account.staging.example/oauth/authorize/?client_id=norvotia"
                + "&redirect_uri=sa-norvotia://&response_type=token&state=" + state, browser.getDataString());
        // Opening the page alone does not log in.
        assertFalse(accounts.isLoggedIn(activity));

        // The token arrives in the URI fragment, as the OAuth implicit grant (response_type=token)
        // delivers it, with the state copied from the login.
        accounts.handleOpenURI(Uri.parse("sa-norvotia://#access_token=t0k3n&state=" + state + "&token_type=Bearer"), activity);
        assertTrue(accounts.isLoggedIn(activity));
        UserProfile profile = (UserProfile) login.await();
        // Every profile field contains the token, which ties the profile to this login's token.
        assertEquals("user-t0k3n", profile.identifier);
        assertEquals("User t0k3n", profile.name);
        assertEquals("t0k3n@account.example", profile.email);
        assertEquals("GET /account/api/v1/me/", StandIn.server().getRequests()
                .get(StandIn.server().getRequests().size() - 1));

        Told again = new Told();
        // A later profile request, with no new login, still finds the kept token.
        accounts.getUserProfile(activity, again);
        assertEquals("user-t0k3n", ((UserProfile) again.await()).identifier);
        accounts.logout(activity);
        assertFalse(accounts.isLoggedIn(activity));
        assertNull(accounts.getAccessToken(activity));
    }

    /**
     * Without a token there is no profile, a redirect without one fails the login, and so does one
     * without the login's own state, whose token is not kept.
     */
    @Test
    public void withoutTokenProfileAndLoginFail() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccountManager accounts = AccountManager.getInstance();
        Told profile = new Told();
        // Before any login there is no token, so getUserProfile fails with this message.
        accounts.getUserProfile(activity, profile);
        assertEquals("Access token not found. Login before calling AccountManager.getUserProfile()",
                profile.await());

        Told login = new Told();
        accounts.login(activity, login);
        String state = shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("state");
        // A forged state and then a missing state each fail the pending login, and neither token
        // is kept.
        accounts.handleOpenURI(Uri.parse("sa-norvotia://#access_token=other&state=forged"), activity);
        assertEquals("Login state missing from the URI or not matching", login.await());
        accounts.handleOpenURI(Uri.parse("sa-norvotia://#access_token=other"), activity);
        assertEquals("Login state missing from the URI or not matching", login.await());
        assertFalse(accounts.isLoggedIn(activity));
        // Right state but no access_token fails with a different message and still leaves the user
        // logged out.
        accounts.handleOpenURI(Uri.parse("sa-norvotia://#error=access_denied&state=" + state), activity);
        assertEquals("Access token missing from API response", login.await());
        assertFalse(accounts.isLoggedIn(activity));
    }

    /** Login fails without account.properties or without its client_id, and opens nothing. */
    @Test
    public void loginFailsWithoutItsSettings() throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // The first case has no files at all; the second has account.properties with only api_url,
        // no client_id.
        String[][] settings = {{}, {"account.properties", "api_url=http://127.0.0.1:8642/account/api/v1/me/\n"}};
        String[] messages = {"'account.properties' not found.", "client_id not found in 'account.properties'"};
        for (int i = 0; i < settings.length; i++) {
            Resources resources = Assets.with(app, settings[i]);
            // An Activity whose resources are the prepared ones, so login reads this case's
            // settings.
            Activity activity = new Activity() {
                @Override
                public Resources getResources() {
                    return resources;
                }
            };
            Told login = new Told();
            AccountManager.getInstance().login(activity, login);
            // Each case reaches the listener with its own message.
            assertEquals(messages[i], login.await());
        }
    }
}
