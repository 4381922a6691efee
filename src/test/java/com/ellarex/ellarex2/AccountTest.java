/*
 * Drives the account screens from end to end under Robolectric. Each test builds Splash, Account
 * or MainActivity, types into their fields and clicks, then checks two things: the next activity
 * started and the user that MyApplication persists. The helpers build on one another: loginScreen
 * goes through launch, which runs Splash past its delay, and createScreen goes through
 * loginScreen. Stored state is checked with restart, and answers from the API server are awaited
 * with waitFor, which idles the main looper until a condition holds.
 */
package com.ellarex.ellarex2;

import static com.ellarex.ellarex2.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ellarex.ellarex2.activity.Account;
import com.ellarex.ellarex2.activity.MainActivity;
import com.ellarex.ellarex2.activity.Splash;
import com.ellarex.ellarex2.model.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.api.ApiServer;

/**
 * What a user does with an account, each from its start in the app, against the API stand-in on
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public final AppTestSupport support = new AppTestSupport();
    private ApiServer api;
    private Application app;

    @Before
    public void setUp() {
        api = support.api;
        app = support.app;
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns from the shadow application's
        // queue. Each call therefore consumes one started activity, and it returns null once none
        // is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** A new process: the application state is read again from storage. */
    private void restart() {
        // Rerunning onCreate on the same Application is what these tests treat as a new process.
        // Anything not persisted before this call is expected not to survive it.
        app.onCreate();
    }

    /** Signs in through the stand-in and stores the user as the login screen does. */
    private String signedIn(String email, String password, String first, String last) {
        // addAccount returns the server's token for the new account. The user stored here then
        // matches what the server holds, so later requests made with it are accepted.
        String token = api.addAccount(email, password, first, last);
        User user = MyApplication.getApplicationState().getUser();
        user.token = token;
        user.email = email;
        user.firstName = first;
        user.lastName = last;
        // Without persisting, the fields set above exist only in memory, and neither restart nor
        // the Splash check would see them.
        MyApplication.persistApplicationState();
        return token;
    }

    /** Launches Splash, lets its delay pass and returns the intent that it started. */
    private Intent launch() {
        // setup runs create, start and resume. The main looper is paused, so 2000 ms of looper
        // time must pass for Splash's delayed step to run; by then Splash must have finished
        // itself.
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(splash.isFinishing());
        return nextStarted();
    }

    private Activity loginScreen() {
        Intent intent = launch();
        // No user token is stored at this point, so Splash must route to Account. Its intent is
        // passed on so that Account gets whatever extras Splash set.
        assertEquals(Account.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Account.class, intent).setup().get();
    }

    /** MainActivity with its Settings tab open. */
    private Activity settings(Intent intent) {
        // startMain also turns Wi-Fi on and binds an MQTTService. click idles the looper after the
        // press, so the Settings views exist on return.
        Activity main = support.startMain(intent);
        click(main, R.id.btn_settings);
        return main;
    }

    @Test
    public void launchOpensLoginWithoutUserElseMainAndRefreshesTheUser() {
        assertEquals(Account.class.getName(), launch().getComponent().getClassName());

        // Launching with no token first leads to login; storing a user makes the next launch go to
        // MainActivity.
        signedIn("ann@example.com", "secret1", "Ann", "Lee");
        // The stored copy is older than the server's.
        MyApplication.getApplicationState().getUser().firstName = "stale";
        MyApplication.persistApplicationState();

        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        waitFor(() -> "Ann".equals(MyApplication.getApplicationState().getUser().firstName));
        restart();
        assertEquals("Ann", MyApplication.getApplicationState().getUser().firstName);
    }

    @Test
    public void logInStoresUserAndOpensMain() {
        // The returned token is kept so the stored user can be matched to this account after the
        // restart.
        String token = api.addAccount("ann@example.com", "secret1", "Ann", "Lee");
        Activity login = loginScreen();

        type(login, R.id.loginEmail, "ann@example.com");
        type(login, R.id.loginPassword, "secret1");
        click(login, R.id.loginSignIn);
        // Sign-in needs the server's answer, so the test idles until the login activity finishes
        // instead of asserting right after the click.
        waitFor(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        restart();
        User stored = MyApplication.getApplicationState().getUser();
        assertEquals(token, stored.token);
        assertEquals("Ann", stored.firstName);
        // With a token stored, a fresh launch skips login.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void logInRejectsWrongPasswordMalformedEmailAndEmptyPassword() {
        api.addAccount("ann@example.com", "secret1", "Ann", "Lee");
        Activity login = loginScreen();

        // These errors are read straight after the click, which idles the looper only once. The
        // malformed e-mail and the empty password must therefore be rejected without waiting for
        // the server.
        type(login, R.id.loginEmail, "ann@example");
        type(login, R.id.loginPassword, "secret1");
        click(login, R.id.loginSignIn);
        assertEquals("Please enter a valid email address.", text(login, R.id.loginError));

        type(login, R.id.loginEmail, "ann@example.com");
        type(login, R.id.loginPassword, "");
        click(login, R.id.loginSignIn);
        assertEquals("Please enter a password.", text(login, R.id.loginError));

        type(login, R.id.loginPassword, "wrong");
        click(login, R.id.loginSignIn);
        // The wrong password does need the server, so the test waits for the error text. It
        // carries the HTTP status 401, and the stored token stays null.
        waitFor(() -> !text(login, R.id.loginError).isEmpty());
        assertEquals("Oops, we have a 401:Unauthorized", text(login, R.id.loginError));
        assertFalse(login.isFinishing());
        assertNull(MyApplication.getApplicationState().getUser().token);
    }

    /** Lets the answer to a request sent just now come in; the main looper has not run since. */
    private static void answerComes() throws InterruptedException {
        // Half a second of real time lets the background request finish. idle then runs whatever
        // callback it posted to the main looper, after the screen that sent it is gone.
        Thread.sleep(500);
        idle();
    }

    @Test
    public void leavingLoginOrSignUpBeforeTheAnswerOpensNothing() throws Exception {
        api.addAccount("ann@example.com", "secret1", "Ann", "Lee");
        // The controller is kept so the activity can be taken through pause, stop and destroy by
        // hand.
        ActivityController<Account> login = Robolectric.buildActivity(Account.class, launch()).setup();
        Activity account = login.get();
        type(account, R.id.loginEmail, "ann@example.com");
        type(account, R.id.loginPassword, "wrong");
        click(account, R.id.loginSignIn);
        // The first, wrong attempt is answered in full, so the second request starts from an idle
        // screen.
        waitFor(() -> !text(account, R.id.loginError).isEmpty());
        // a second try, left before its answer comes
        type(account, R.id.loginPassword, "secret1");
        // performClick is used instead of click so the looper does not run before the activity is
        // destroyed.
        account.findViewById(R.id.loginSignIn).performClick();
        login.pause().stop().destroy();
        answerComes();
        // A null here means the late answer started no activity.
        assertNull(nextStarted());

        Activity create = createScreen();
        type(create, R.id.createAcctEmail, "bo@example.com");
        type(create, R.id.createAcctFirstName, "Bo");
        type(create, R.id.createAcctLastName, "Ng");
        type(create, R.id.createAcctPassword, "pw12345");
        type(create, R.id.createAcctPasswordConfirm, "pw12345");
        // The join request goes out, and the back press leaves the create form before its answer
        // arrives; again nothing may be started.
        create.findViewById(R.id.createAcctJoin).performClick();
        create.onBackPressed(); // back to the login screen
        answerComes();
        assertNull(nextStarted());
    }

    private Activity createScreen() {
        // The create form is a second view of the same Account activity. registerNewAcct switches
        // to it, so its fields are looked up on that activity.
        Activity account = loginScreen();
        click(account, R.id.registerNewAcct);
        return account;
    }

    /**
     * Every field is overwritten on each call, so the settings from one check do not carry into
     * the next, and the join click always follows.
     */
    private void fillCreate(Activity a, String email, String first, String last, String pw, String confirm) {
        type(a, R.id.createAcctEmail, email);
        type(a, R.id.createAcctFirstName, first);
        type(a, R.id.createAcctLastName, last);
        type(a, R.id.createAcctPassword, pw);
        type(a, R.id.createAcctPasswordConfirm, confirm);
        click(a, R.id.createAcctJoin);
    }

    @Test
    public void createAccountStoresNewUserAndOpensMain() {
        Activity create = createScreen();
        fillCreate(create, "bo@example.com", "Bo", "Ng", "pw12345", "pw12345");
        waitFor(() -> create.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A toast confirms the creation alongside the switch to MainActivity.
        assertEquals("Account successfully created.", ShadowToast.getTextOfLatestToast());

        restart();
        User stored = MyApplication.getApplicationState().getUser();
        assertTrue(stored.token != null && !stored.token.isEmpty());
        assertEquals("Bo", stored.firstName);
        // accountJson is the server's record for that e-mail. Finding the stored token in it ties
        // the local user to the account the server created.
        assertTrue(api.accountJson("bo@example.com").contains(stored.token));
    }

    @Test
    public void createAccountShowsMismatchMissingNamesAndTakenEmail() {
        api.addAccount("taken@example.com", "pw", "T", "K");
        Activity create = createScreen();

        // The confirmation differs from the password by one character. These three checks are read
        // right after the click, like the login-form checks.
        fillCreate(create, "bo@example.com", "Bo", "Ng", "pw12345", "pw1234");
        assertEquals("Passwords do not match", text(create, R.id.createAcctError));
        fillCreate(create, "bo@example.com", "", "Ng", "pw12345", "pw12345");
        assertEquals("Please enter a first name", text(create, R.id.createAcctError));
        fillCreate(create, "bo@example.com", "Bo", "", "pw12345", "pw12345");
        assertEquals("Please enter a last name", text(create, R.id.createAcctError));

        // A taken e-mail is refused by the server with status 422. The form then stays open and no
        // token is stored.
        fillCreate(create, "taken@example.com", "Bo", "Ng", "pw12345", "pw12345");
        waitFor(() -> !text(create, R.id.createAcctError).isEmpty());
        assertTrue(text(create, R.id.createAcctError).startsWith("Oops, we have a 422:"));
        assertFalse(create.isFinishing());
        assertNull(MyApplication.getApplicationState().getUser().token);
    }

    /** Types the e-mail, opens Forgot password, checks the dialog names it and presses OK. */
    private void resetPassword(Activity login, String email) {
        type(login, R.id.loginEmail, email);
        click(login, R.id.forgotPassword);
        // getLatestDialog returns the last dialog shown, so this relies on Forgot password opening
        // one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(email));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void resetPasswordAsksServerAndTellsTheOutcome() {
        api.addAccount("ann@example.com", "secret1", "Ann", "Lee");
        Activity login = loginScreen();

        resetPassword(login, "ann@example.com");
        // The expected text comes from the app's resources. resets lists the e-mails the server
        // received reset requests for, and exactly one is expected here.
        String sent = app.getString(R.string.reset_pwd_confirm);
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[ann@example.com]", api.resets().toString());

        resetPassword(login, "nobody@example.com");
        // The second answer is detected by waiting for the toast to change from the success text.
        // Its message ends with the server's 404.
        waitFor(() -> !sent.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Error processing your request, code: 404", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editAccountSavesToServerAndSettingsShowsNewName() {
        signedIn("ann@example.com", "secret1", "Ann", "Lee");
        Activity main = settings(launch());
        click(main, R.id.btnEditPersonalInfo);
        Intent edit = nextStarted();
        // The edit screen is Account again, told apart by the TYPE extra.
        assertEquals("EDIT_ACCOUNT", edit.getStringExtra("TYPE"));

        // Built with that intent, Account fills the edit fields from the stored user.
        Activity account = Robolectric.buildActivity(Account.class, edit).setup().get();
        assertEquals("Ann", text(account, R.id.editAcctFirstName));
        assertEquals("Lee", text(account, R.id.editAcctLastName));
        assertEquals("ann@example.com", text(account, R.id.editAcctEmail));
        type(account, R.id.editAcctFirstName, "Anna");
        type(account, R.id.editAcctEmail, "anna@example.com");
        click(account, R.id.editAcctSave);
        waitFor(() -> account.isFinishing());
        // The server now files the record under the new e-mail, with the new first name.
        assertTrue(api.accountJson("anna@example.com").contains("\"firstName\":\"Anna\""));

        restart();
        // After the restart, the next queued intent is the one started when the edit screen
        // finished. Settings opened from it must show the stored, edited user.
        Activity again = settings(nextStarted());
        assertEquals("Anna Lee", text(again, R.id.signedInName));
        assertEquals("anna@example.com", text(again, R.id.signedInEmail));
    }

    @Test
    public void signOutClearsStoredUserAndNextLaunchGoesToLogin() {
        signedIn("ann@example.com", "secret1", "Ann", "Lee");
        Activity main = settings(launch());
        click(main, R.id.btnSignOut);
        Intent next = nextStarted();
        assertEquals(Account.class.getName(), next.getComponent().getClassName());
        // Sign-out starts Account with no extras at all, which gives the plain login screen rather
        // than edit mode.
        assertNull(next.getExtras());

        restart();
        assertNull(MyApplication.getApplicationState().getUser().token);
        assertEquals(Account.class.getName(), launch().getComponent().getClassName());
    }

    /**
     * Each link must start an ACTION_VIEW intent whose data string is exactly the expected
     * address.
     */
    private void assertOpens(Activity activity, int id, String address) {
        click(activity, id);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(address, intent.getDataString());
    }

    @Test
    public void privacyTermsAboutAndHelpOpenTheirAddresses() {
        Activity account = loginScreen();
        assertOpens(account, R.id.privacyPolicy, "http://www.vendor-site.example/app-privacy-policy");
        click(account, R.id.registerNewAcct);
        // On the create form the same privacyPolicy id leads to a different address than on the
        // login form.
        assertOpens(account, R.id.privacyPolicy, "http://www.vendor-site.example/privacy-statement");
        assertOpens(account, R.id.tos, "http://www.vendor-site.example/terms-of-use");

        signedIn("ann@example.com", "secret1", "Ann", "Lee");
        // MainActivity is started directly, skipping Splash, because only the Settings buttons are
        // under test here.
        Activity main = settings(new Intent(app, MainActivity.class));
        assertOpens(main, R.id.btnAbout, "http://www.vendor.example/About-Us/");
        assertOpens(main, R.id.btnHelp, "http://www.vendor.example/faq/wireless-products");
    }
}
