/*
 * Robolectric tests for MainActivity's account features: sign-in through LoginActivity, the
 * background sync against a local TestServer, the effect of paid, unpaid, logout, empty and
 * incomplete replies on the default preferences, the drawer and the "ads" broadcasts, and the
 * purchase, expiry and logout dialogs. A test that needs replies calls serve before launching, so
 * the first sync reaches the server, and stopServer closes it afterwards. The helpers read state
 * back from UserStore, the default SharedPreferences and the application shadow's recorded
 * broadcasts.
 */
package com.lorlatia.zt.abjad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.icu.text.SimpleDateFormat;
import android.icu.util.ULocale;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.lorlatia.zt.login.LoginActivity;
import com.lorlatia.zt.login.User;
import com.lorlatia.zt.login.UserStore;

import java.util.Date;
import java.util.Locale;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /**
     * A reply with ads "1" and an empty expiry, which these tests treat as the not-paid state.
     */
    static final String UNPAID = reply("1", "");
    TestServer server;

    /**
     * The JSON body is wrapped with TestServer.base64, so the app must decode it before parsing.
     * Price and currency are fixed, which lets the purchase dialog test look for "49000 تومان".
     */
    static String reply(String ads, String expiry) {
        return TestServer.base64("{\"status\":\"ok\",\"ads\":\"" + ads + "\",\"noadsexpire\":\"" + expiry
                + "\",\"price\":\"49000\",\"currency\":\"تومان\"}");
    }

    /**
     * The arithmetic is long because days is multiplied by 86400000L: 3 days adds 259,200,000 ms
     * without int overflow. The pattern and Locale.US give the form the paid test parses back.
     */
    static String expiryIn(int days) {
        return new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm:ss a", Locale.US)
                .format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /**
     * sync maps each request body to its reply. The third argument is a fixed body with an empty
     * categories array.
     */
    void serve(Function<String, String> sync) throws Exception {
        server = new TestServer(RuntimeEnvironment.getApplication().getString(R.string.ad_domain), sync, "{\"categories\":[]}");
    }

    @After
    public void stopServer() {
        // server is null when the test never called serve.
        if (server != null) server.close();
    }

    static UserStore users() throws Exception {
        return new UserStore(RuntimeEnvironment.getApplication());
    }

    static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A stored user, then the app started; waits for the first sync's reply when a server answers. */
    void launchSignedIn() throws Exception {
        users().saveUser(new User("u7", "سارا", "sara@example.com", "0912"));
        launch();
        // The wait ends on either outcome: a "status" key once a reply has been handled, or
        // appData.user becoming null after a logout reply. Without a server nothing can answer, so
        // the test doesn't wait.
        if (server != null) waitUntil("the sync", 5000, () -> settings().contains("status") || activity.appData.user == null);
    }

    /**
     * Counts the recorded broadcasts with action "ads" whose "ads" extra matches. The tests
     * compare this count to exact numbers, so any extra broadcast would fail them.
     */
    long adsBroadcasts(String ads) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> i.getAction().equals("ads") && ads.equals(i.getStringExtra("ads"))).count();
    }

    /**
     * The app's network check sees a connected Wi-Fi network when online and no active network
     * when offline.
     */
    void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    String dialogMessage(String tag) {
        return text(dialog(tag), android.R.id.message);
    }

    @Test
    public void signInShowsTheUserInTheDrawerAndSyncs() throws Exception {
        serve(body -> UNPAID);
        launch();
        activity.onMenuItem(0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ((EditText) login.findViewById(android.R.id.text1)).setText("سارا");
        login.findViewById(android.R.id.button1).performClick();
        // The first click has a name but no email, so a toast asks for the email and the login
        // screen stays open.
        assertEquals("ایمیل را وارد کنید", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(android.R.id.text2)).setText("sara@example.com");
        login.findViewById(android.R.id.button1).performClick();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // Handing RESULT_OK back makes the activity pick up the stored user, show the logged-in
        // panel and start a sync.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.leftPanelLoggedin).getVisibility());
        assertEquals("سارا", text(R.id.leftPanelName));
        assertEquals("sara@example.com", text(R.id.leftPanelEmail));
        assertEquals("فال ابجد", menuTitle(0));
        waitUntil("the sync", 5000, () -> "49000".equals(settings().getString("price", "")));
        // The user id is read back from UserStore rather than assumed, since LoginActivity created
        // it.
        assertTrue(server.syncBodies.get(0).startsWith("ud=" + users().getUser().getId() + "&token=abjad&id="));
        // Exactly one unpaid broadcast, coming from the single sync.
        assertEquals(1, adsBroadcasts("1"));
    }

    @Test
    public void paidSyncShowsThePremiumMenuTheExpiryLineAndTheExpiryDialog() throws Exception {
        // Three days is inside the seven-day window the next test checks, so the expiry dialog is
        // expected.
        String expiry = expiryIn(3);
        serve(body -> reply("0", expiry));
        launchSignedIn();
        assertEquals("0", settings().getString("ads", ""));
        // With ads "0", drawer item 5 becomes the extend entry.
        assertEquals("تمدید زمان حذف آگهی", menuTitle(5));
        // The expected line is the same expiry, parsed from the US pattern and reformatted as a
        // Persian-calendar yyyy/MM/dd date.
        String persianDate = new SimpleDateFormat("yyyy/MM/dd", new ULocale("fa_IR@calendar=persian"))
                .format(new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm:ss a", Locale.US).parse(expiry));
        assertEquals(activity.getString(R.string.extend_until, persianDate), text(R.id.leftPanelNotValid));
        assertEquals(1, adsBroadcasts("0"));
        // The dialog is looked for only after 1.1 s of looper time. Its message begins with the
        // days left in Persian digits, ۳ here.
        pump(1100);
        assertTrue(dialogMessage("expireDialog").startsWith("۳ "));
    }

    @Test
    public void expiryBeyondSevenDaysOpensNoDialog() throws Exception {
        // Nine days is past the window: the expiry line shows, but even after 1.5 s there is no
        // dialog.
        serve(body -> reply("0", expiryIn(9)));
        launchSignedIn();
        pump(1500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.leftPanelNotValid).getVisibility());
        assertNull(dialog("expireDialog"));
    }

    @Test
    public void logOutAfterConfirmationResetsEverything() throws Exception {
        serve(body -> UNPAID);
        launchSignedIn();
        activity.onMenuItem(8);
        // Closing the consent dialog must leave the user stored; only the second, confirmed
        // attempt logs out.
        tap(dialog("consentDialog"), R.id.closeDialogBtn);
        assertNotNull(users().getUser());

        activity.onMenuItem(8);
        tap(dialog("consentDialog"), R.id.setDialogBtn);
        // One broadcast comes from the sync and one from the logout.
        assertEquals("the sync's and the logout's", 2, adsBroadcasts("1"));
        assertNull(users().getUser());
        assertEquals("", activity.appData.userId);
        assertEquals("1", settings().getString("ads", ""));
        // The null default tells apart a price reset to "" from a removed key.
        assertEquals("", settings().getString("price", null));
        assertEquals(View.GONE, activity.findViewById(R.id.leftPanelLoggedin).getVisibility());
        assertEquals("ورود به سیستم", menuTitle(0));
    }

    @Test
    public void logoutStatusIsReportedThenLogsOut() throws Exception {
        // A sync gets a "logout" status, and the logout request itself gets a plain "ok". The
        // second request must be act=logout with the stored id u7 and the token.
        serve(body -> body.startsWith("act=logout") ? "ok" : TestServer.base64("{\"status\":\"logout\"}"));
        launchSignedIn();
        pump(1100);
        waitUntil("the local logout", 5000, () -> activity.appData.user == null);
        assertTrue(server.syncBodies.get(1).startsWith("act=logout&ud=u7&token=abjad"));
        assertNull(users().getUser());
    }

    @Test
    public void removeAdsOpensThePurchaseDialogWhichAnswersUnpaid() throws Exception {
        // Item 6 opens a purchase dialog quoting the synced price and currency. Confirming it with
        // an unpaid reply toasts a failure and leaves ads at "1".
        serve(body -> UNPAID);
        launchSignedIn();
        activity.onMenuItem(6);
        assertTrue(dialogMessage("preRegisterDialog").contains("49000 تومان"));
        tap(dialog("preRegisterDialog"), android.R.id.button1);
        assertEquals("پرداخت انجام نشد", ShadowToast.getTextOfLatestToast());
        assertEquals("1", settings().getString("ads", ""));
    }

    @Test
    public void emptyOrIncompleteRepliesKeepTheSettings() throws Exception {
        // No server runs at first, so the syncs get an empty reply. The values set before launch
        // must survive it, and the failed sync returns from the calculator to the main screen.
        settings().edit().putString("ads", "0").putString("price", "7").apply();
        launchSignedIn();
        activity.showCalculator();
        activity.syncAccount();
        waitUntil("the empty reply to show the main screen", 5000,
                () -> activity.findViewById(R.id.fragmentContainer).getVisibility() == View.GONE);
        assertEquals("7", settings().getString("price", ""));

        // This reply lacks noadsexpire and price, so the server records the sync while ads stays
        // "0".
        serve(body -> TestServer.base64("{\"status\":\"ok\",\"ads\":\"1\"}"));
        activity.syncAccount();
        waitUntil("the sync", 5000, () -> server.syncBodies.size() == 1);
        pump(500);
        assertEquals("0", settings().getString("ads", ""));
    }

    @Test
    public void reconnectingAndReturningToTheForegroundResync() throws Exception {
        // After launch, the first CONNECTED broadcast adds no request and the second adds one. A
        // full pause, stop, start and resume adds another.
        serve(body -> UNPAID);
        launchSignedIn();
        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(connected);
        pump(500);
        assertEquals("the first connected event is swallowed", 1, server.syncBodies.size());
        activity.sendBroadcast(connected);
        waitUntil("a resync", 5000, () -> server.syncBodies.size() == 2);
        controller.pause().stop().start().resume();
        waitUntil("a resync", 5000, () -> server.syncBodies.size() == 3);
    }

    @Test
    public void removeAdsAndExtendCheckNetworkUserEmailAndPrice() throws Exception {
        // Items 6 and 7 check, in order, the network, a signed-in user, a synced price and then
        // the email state.
        launch();
        activity.onMenuItem(6);
        assertNotNull("an online guest is asked to sign in", dialog("loginRegisterDialog"));
        dialog("loginRegisterDialog").dismiss();
        setOnline(false);
        activity.onMenuItem(6);
        assertEquals(activity.getString(R.string.no_net_register), dialogMessage("noNetDialog"));
        setOnline(true);
        // The retry button checks the network again. Since the device is now online, a guest is
        // sent on to the sign-in prompt.
        tap(dialog("noNetDialog"), android.R.id.button1);
        assertNotNull("the retry asks a guest to sign in", dialog("loginRegisterDialog"));
        setOnline(false);
        activity.onMenuItem(7);
        assertEquals(activity.getString(R.string.no_net_extend), dialogMessage("noNetDialog"));
        setOnline(true);

        users().saveUser(new User("u7", "سارا", "sara@example.com", "0912"));
        // refreshAccount(false) picks up the newly saved user without any server. With no price
        // synced, item 6 only toasts the error string.
        activity.refreshAccount(false);
        activity.onMenuItem(6);
        assertEquals("no price synced", activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // With EMAIL_VALID set to "4", item 6 opens the consent dialog titled with the
        // validate-email text instead of the purchase.
        settings().edit().putString("EMAIL_VALID", "4").apply();
        activity.onMenuItem(6);
        assertEquals(activity.getString(R.string.validate_email), text(dialog("consentDialog"), R.id.consentTitle));
    }
}
