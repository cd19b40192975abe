/*
 * Shared helpers that boot the SDK and drive initialize and Google login for other tests.
 * startInitialized builds on startActivated, which starts the local PlatformServer and sets up
 * GamebaseInitProvider before building TigerActivity. login starts Gamebase.login, then playSignIn
 * runs the SignInHubActivity the SDK launched and feeds its result back. Every wait goes through
 * waitFor, which idles the main looper so callbacks posted there can run.
 */
package com.pridalio.android.gamebase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dormedor.starwarsstarfighter.TigerActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.stub.PlatformServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The host's part for tests that need the SDK started or a user logged in: starts the server
 * stand-in and the SDK, launches the game's activity, initializes as the game does, and logs in
 * with Google, playing the sign-in screen and handing its result back as Android does.
 */
public final class GamebaseTestHost {

    private GamebaseTestHost() {
    }

    /** The game's activity, with the SDK initialized for the registered app. */
    public static TigerActivity startInitialized() throws Exception {
        return startInitialized("swsf-gamebase");
    }

    /** The game's activity, with the SDK initialized for the app of the stand-in's launching.json. */
    public static TigerActivity startInitialized(String appId) throws Exception {
        TigerActivity activity = startActivated();
        initialize(activity, appId);
        return activity;
    }

    /** The game's activity, with the server stand-in and the SDK started but not initialized. */
    public static TigerActivity startActivated() throws Exception {
        PlatformServer.start(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        return Robolectric.buildActivity(TigerActivity.class).setup().get();
    }

    /** Gamebase.initialize for the app id, as the game does; waits for the answer. */
    public static void initialize(Activity activity, String appId) throws InterruptedException {
        // A one-element array lets the lambda set a flag that this method reads, since locals
        // captured by a lambda must be effectively final.
        boolean[] done = {false};
        Gamebase.initialize(activity, GamebaseConfiguration.newBuilder(appId, "1.0.0", "GG").build(),
                (launchingInfo, exception) -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** Gamebase.login with Google; the answer's token, or the error thrown. */
    public static AuthToken login(Activity activity) throws Exception {
        // Slot 0 receives the token and slot 1 the exception, and the wait ends when either is
        // set. A non-null exception is rethrown; if the wait runs out with both still null, null
        // is returned.
        Object[] answer = {null, null};
        Gamebase.login(activity, "google", (token, exception) -> {
            answer[0] = token;
            answer[1] = exception;
        });
        playSignIn(activity);
        waitFor(() -> answer[0] != null || answer[1] != null);
        if (answer[1] != null) {
            throw (GamebaseException) answer[1];
        }
        return (AuthToken) answer[0];
    }

    /** Runs the sign-in screen that the activity started and hands its result back to the activity. */
    public static void playSignIn(Activity activity) throws InterruptedException {
        // Waits until the activity has started something for result, then takes that intent and
        // builds SignInHubActivity with it. The screen's result code and data are passed back to
        // the activity as if it had finished.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        SignInHubActivity screen = Robolectric.buildActivity(SignInHubActivity.class, signIn).setup().get();
        shadowOf(activity).receiveResult(signIn, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Runs the main thread until the condition holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms give the 10 s limit, and the condition is checked before each idle.
        // A condition still false at the end is not reported here, so callers must check their own
        // results.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
