/*
 * Covers the Google login path and what depends on it. That includes tokens and listeners, a
 * cancelled sign-in, logout and withdraw, and a Google API connection that needs resolution. It
 * also covers transfer account renewal with its internal report, and short-term ticket issue. Each
 * test starts from an initialized SDK through GamebaseTestHost, and setUp logs out any user that
 * is still logged in. Calls taking a bare GamebaseCallback go through answerOf, and requests the
 * SDK sent are read back from the PlatformServer with server().next.
 */
package com.pridalio.android.gamebase.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.dormedor.starwarsstarfighter.TigerActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseTestHost;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.listener.AuthTokenListener;
import com.pridalio.android.gamebase.auth.ticket.ShortTermTicketKt;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.stub.PlatformServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kotlin.Pair;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

@RunWith(RobolectricTestRunner.class)
public class GamebaseAuthTest {

    private TigerActivity activity;
    private final List<GamebaseException> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = GamebaseTestHost.startInitialized();
        // A user still logged in would break the no-user assertions, so it is logged out before
        // the test runs.
        if (Gamebase.getUserID() != null) {
            answerOf(callback -> Gamebase.logout(activity, callback));
        }
    }

    /**
     * Runs the call with a callback that collects its argument and returns the first one, where
     * null means success. If no answer comes within waitFor's 10 s, get(0) throws.
     */
    private static GamebaseException answerOf(Consumer<GamebaseCallback> call) throws InterruptedException {
        List<GamebaseException> answer = new ArrayList<>();
        call.accept(answer::add);
        GamebaseTestHost.waitFor(() -> !answer.isEmpty());
        return answer.get(0);
    }

    @Test
    public void loginWithGoogleAnswersTheServersUserAndEveryListenerHearsIt() throws Exception {
        List<String> heard = new ArrayList<>();
        // Registered before login so the listener hears it. Each entry joins the provider name and
        // user id for comparison with the returned token.
        GamebaseCore.getInstance().register((AuthTokenListener) (authToken, providerName, thirdProviderName) ->
                heard.add(providerName + " " + authToken.getUserId()));

        AuthToken token = GamebaseTestHost.login(activity);

        assertEquals(token.getUserId(), Gamebase.getUserID());
        assertEquals(token.getAccessToken(), Gamebase.getAccessToken());
        assertEquals("google", Gamebase.getLastLoggedInProvider());
        assertEquals("google " + token.getUserId(), heard.get(0));
    }

    @Test
    public void aCancelledSignInAnswersTheCancelErrorAndLeavesNoUser() throws Exception {
        // Makes the next SignInHubActivity answer with the cancelled status, which the login
        // callback must report as AUTH_USER_CANCELED.
        SignInHubActivity.answerNextSignIn(GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
        List<AuthToken> tokens = new ArrayList<>();
        Gamebase.login(activity, "google", (token, exception) -> {
            tokens.add(token);
            errors.add(exception);
        });
        GamebaseTestHost.playSignIn(activity);
        GamebaseTestHost.waitFor(() -> !errors.isEmpty());

        assertNull(tokens.get(0));
        assertEquals(GamebaseError.AUTH_USER_CANCELED, errors.get(0).getCode());
        assertNull(Gamebase.getUserID());
    }

    @Test
    public void afterLogoutAndWithdrawNoUserIsLeftAndTheWithdrawnAccountComesBackAsANewUser() throws Exception {
        String userId = GamebaseTestHost.login(activity).getUserId();
        assertNull(answerOf(callback -> Gamebase.logout(activity, callback)));
        assertNull(Gamebase.getUserID());

        // After logout, the same Google account logs in again to the same user id. After withdraw,
        // it comes back with a different id.
        assertEquals(userId, GamebaseTestHost.login(activity).getUserId());
        assertNull(answerOf(callback -> Gamebase.withdraw(activity, callback)));
        assertNull(Gamebase.getUserID());

        assertNotEquals(userId, GamebaseTestHost.login(activity).getUserId());
    }

    @Test
    public void aConnectionThatNeedsAResolutionSignsInOnceResolvedOrWhenTheResolutionCannotStart() throws Exception {
        // Play services' sign-in required (4), resolved by the user on its screen.
        ConnectionResult signInRequired = new ConnectionResult(4, PendingIntent.getActivity(activity, 0,
                new Intent("com.google.android.gms.RESOLVE"), PendingIntent.FLAG_IMMUTABLE));
        GoogleApiClient.failNextConnect(signInRequired);
        List<AuthToken> tokens = new ArrayList<>();
        Gamebase.login(activity, "google", (token, exception) -> tokens.add(token));
        // The SDK starts the resolution through an intent sender, and the test waits for that
        // request. Answering RESULT_OK with the same request code lets the sign-in screen follow.
        GamebaseTestHost.waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        assertEquals("com.google.android.gms.RESOLVE", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, null);
        GamebaseTestHost.playSignIn(activity);
        GamebaseTestHost.waitFor(() -> !tokens.isEmpty());
        assertNotNull(tokens.get(0));

        assertNull(answerOf(callback -> Gamebase.logout(activity, callback)));
        // Second round: the connection fails the same way but starting the intent sender throws.
        // Login still reaches sign-in and gives back the same user.
        GoogleApiClient.failNextConnect(signInRequired);
        shadowOf(activity).setThrowIntentSenderException(true);
        assertEquals(tokens.get(0).getUserId(), GamebaseTestHost.login(activity).getUserId());
    }

    /**
     * Used only to reach the server's recorded requests and log entries.
     */
    private static PlatformServer server() throws Exception {
        return PlatformServer.start(RuntimeEnvironment.getApplication());
    }

    private void renew(String accountId, String password, List<TransferAccountInfo> answers) throws Exception {
        Gamebase.renewTransferAccount(TransferAccountRenewConfiguration.newManualRenewConfiguration(accountId, password),
                (info, exception) -> {
                    answers.add(info);
                    errors.add(exception);
                });
        // Waits until the callback has run. answers and errors grow together, so equal sizes with
        // errors non-empty mean an answer arrived.
        GamebaseTestHost.waitFor(() -> answers.size() == errors.size() && !errors.isEmpty());
    }

    @Test
    public void renewingTheTransferAccountAnswersTheAccountAndTheReportKeepsNoPassword() throws Exception {
        String userId = GamebaseTestHost.login(activity).getUserId();
        List<TransferAccountInfo> answers = new ArrayList<>();
        renew("pilot-" + userId, "x-wing-42", answers);

        assertNull(errors.get(0));
        assertEquals("pilot-" + userId, answers.get(0).getAccountId());
        // The renew request as received carries the password under payload.account; the report for
        // the failing renew below must not contain it.
        JSONObject sent = server().next("/gamebase/gateway/renewTransferAccount", 1000);
        assertEquals("x-wing-42", sent.getJSONObject("payload").getJSONObject("account").getString("password"));

        // Drains log entries queued so far, so the loop below sees only reports caused by the
        // failing renew.
        while (server().next("/logger/v1/log", 0) != null) {
            // entries of earlier calls
        }
        errors.clear();
        answers.clear();
        // An empty account id is refused with INVALID_PARAMETER. Entries of other log projects are
        // skipped until the swsf-internal-report one arrives. If none comes within 5 s, report is
        // null and the loop condition throws.
        renew("", "x-wing-42", answers);
        assertEquals(GamebaseError.INVALID_PARAMETER, errors.get(0).getCode());
        JSONObject report;
        do {
            report = server().next("/logger/v1/log", 5000);
        } while (!"swsf-internal-report".equals(report.optString("projectName")));
        assertEquals("GB_AUTH_RENEW_TRANSFER_FAILED", report.getString("body"));
        String fields = report.getJSONObject("userFields").toString();
        // The renew configuration shows up in the report's userFields, yet the password string
        // never does.
        assertTrue(fields.contains("GBTransferAccountRenewConfiguration"));
        assertFalse(fields.contains("x-wing-42"));
    }

    @Test
    public void aShortTermTicketIsIssuedForTheLoggedInUserAndWithoutAConnectionItIs8999() throws Exception {
        String userId = GamebaseTestHost.login(activity).getUserId();
        List<Object> answers = new ArrayList<>();
        // A hand-built Continuation lets Java call the suspend function; resumeWith receives the
        // result when the call suspends.
        Continuation<Object> continuation = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                answers.add(result);
            }
        };
        // With the live web socket the call finishes through the continuation, which fills
        // answers. With a null socket it returns its Pair directly, so that result is read from
        // the return value.
        ShortTermTicketKt.suspendIssueShortTermTicket(GamebaseCore.getInstance().getWebSocket(), userId,
                "openContact", 10, continuation);
        GamebaseTestHost.waitFor(() -> !answers.isEmpty());
        Pair<?, ?> issued = (Pair<?, ?>) answers.get(0);
        Pair<?, ?> offline = (Pair<?, ?>) ShortTermTicketKt.suspendIssueShortTermTicket(null, userId,
                "openContact", 10, continuation);

        assertNull(issued.getSecond());
        // The issued ticket is a 36-character string with no error. The gateway request's
        // parameters carry the user id and purpose passed in.
        assertEquals(36, ((String) issued.getFirst()).length());
        JSONObject sent = server().next("/gamebase/gateway/issueShortTermTicket", 1000).getJSONObject("parameters");
        assertEquals(userId + " openContact", sent.getString("userId") + " " + sent.getString("purpose"));
        // Without a web socket the Pair holds no ticket and a GamebaseException with code 8999.
        assertNull(offline.getFirst());
        assertEquals(8999, ((GamebaseException) offline.getSecond()).getCode());
    }
}
