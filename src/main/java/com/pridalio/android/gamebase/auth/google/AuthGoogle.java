/*
 * Implements the Google sign-in provider on top of GoogleApiClient and hands the result back
 * through an AuthProvider.LoginCallback. initialize builds the client once, and login, logout and
 * withdraw all go through invokeSignInApiByState. That method records the requested operation, and
 * if the client is not connected it only starts a connection; onConnected then replays the
 * recorded operation. The sign-in screen and any connection resolution come back through
 * onActivityResult, which the host must forward. Callers must call initialize before any other
 * operation. Shared state is operatingState, the pending loginCallback and the Activity given to
 * login; each of the notify methods clears the last two.
 */
package com.pridalio.android.gamebase.auth.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ParameterValidator;
import com.pridalio.android.gamebase.base.Preconditions;
import com.pridalio.android.gamebase.base.annotation.Nullable;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderInfo;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Acts as its own connection and failure listener, so every GoogleApiClient event comes back into
 * this instance, where the recorded operatingState decides what happens next.
 */
public class AuthGoogle implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, AuthProvider {
    
    /**
     * The operation waiting for a connection or in progress; NONE means nothing is pending for
     * onConnected to replay.
     */
    private enum OperatingState {
        NONE, LOGIN, LOGOUT, WITHDRAW;
    }
    
    /**
     * Request codes that tell onActivityResult whether a result came from the sign-in screen or
     * from a connection resolution or error dialog.
     */
    private static final int REQUEST_CODE_START_SIGN_IN = 1000;
    private static final int REQUEST_CODE_RESOLUTION = 1001;
    
    /**
     * Set only by login and cleared by every notify method, so it is non-null only while a login
     * is pending.
     */
    private Activity activity;
    private GoogleApiClient apiClient;
    private AuthProviderCredential credential;
    private AuthGoogleProfile profile;
    private GamebaseException initError;
    private String providerName;
    /**
     * Written before connecting so that onConnected knows which operation to run, and reset to
     * NONE once that operation finishes or fails.
     */
    private OperatingState operatingState;
    /**
     * Reset to null after its first use in notifySuccess, notifyCanceled or notifyError, so each
     * login gets at most one outcome.
     */
    @Nullable
    private AuthProvider.LoginCallback loginCallback;
    
    @Override
    public void initialize(Context applicationContext, AuthProviderInfo authProviderInfo) {
        Logger.d("AuthGoogle", "initialize()");
        
        // Each failed check stores the error and returns at once, leaving the client unbuilt; the
        // stored error can be read through getInitError.
        initError = ParameterValidator.validate(applicationContext, "applicationContext");
        if (initError != null) {
            return;
        }
        
        initError = ParameterValidator.validate(authProviderInfo, "authProviderInfo");
        if (initError != null) {
            return;
        }
        
        int googlePlayServiceVersion = applicationContext.getResources().getInteger(R.integer.google_play_services_version);
        Logger.d("AuthGoogle", "Auth Google Adapter Version: " + AuthGoogleVersion.VERSION);
        Logger.d("AuthGoogle", "Google Play Service Version: " + googlePlayServiceVersion);
        
        providerName = authProviderInfo.getProviderName();
        String clientId = authProviderInfo.getClientId();
        
        initError = ParameterValidator.validate(clientId, "clientId");
        if (initError != null) {
            return;
        }
        
        Logger.i("AuthGoogle", "clientId: " + clientId);
        
        // The same clientId is used to request both an ID token and a server auth code; the server
        // auth code is the value that handleSignInResult later requires.
        GoogleSignInOptions gso = new GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(clientId)
            .requestServerAuthCode(clientId)
            .build()
            ;
        
        apiClient = new GoogleApiClient
            .Builder(applicationContext)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
            .build()
            ;
        
        // Starts with nothing pending, so an early onConnected callback does nothing.
        operatingState = OperatingState.NONE;
    }
    
    @Override
    public void login(Activity activity, AuthProviderInfo authProviderInfo, AuthProvider.LoginCallback callback) {
        Logger.d("AuthGoogle", "login()");
        
        this.activity = activity;
        this.loginCallback = callback;
        
        // If the client is disconnected, this only connects, and the sign-in screen opens later
        // from onConnected.
        invokeSignInApiByState(OperatingState.LOGIN);
    }
    
    @Override
    public void logout(Activity activity, AuthProvider.LogoutCallback callback) {
        Logger.d("AuthGoogle", "logout()");
        
        // The sign-out finishes asynchronously, but the cached credential and profile are cleared
        // and onSuccess is called right away, without waiting for its result.
        invokeSignInApiByState(OperatingState.LOGOUT);
        
        credential = null;
        profile = null;
        
        if (callback != null) {
            callback.onSuccess();
        }
    }
    
    @Override
    public void withdraw(Activity activity, AuthProvider.WithdrawCallback callback) {
        Logger.d("AuthGoogle", "withdraw()");
        
        // Behaves like logout, but revokes access instead of only signing out; the callback
        // likewise does not wait for the revoke result.
        invokeSignInApiByState(OperatingState.WITHDRAW);
        
        credential = null;
        profile = null;
        
        if (callback != null) {
            callback.onSuccess();
        }
    }
    
    @Override
    public boolean isSupported() {
        return true;
    }
    
    @Override
    public String getProviderName() {
        return providerName;
    }
    
    @Override
    public String getAuthorizationCode() {
        // Returns null until a login has succeeded, and again after logout or withdraw.
        return credential == null ? null : credential.getAuthorizationCode();
    }
    
    @Override
    public String getUserId() {
        return profile == null ? null : profile.getUserId();
    }
    
    @Override
    public AuthProviderProfile getProfile() {
        return profile;
    }
    
    @Override
    public GamebaseException getInitError() { return initError; }
    
    // ================================================================
    // region method for GoogleSignIn
    // ================================================================
    
    private void invokeSignInApiByState(OperatingState state) {
        Logger.d("AuthGoogle", "invokeSignInApiByState(" + state + ")");
        
        // Stored before the connection check; for example, a login while disconnected stores
        // LOGIN, calls connect(), and onConnected then calls back in with LOGIN, which reaches
        // signIn().
        operatingState = state;
        
        if (!isConnected()) {
            connect();
            return;
        }
        
        switch (state) {
        case LOGIN:
            signIn();
            break;
        case LOGOUT:
            signOut();
            break;
        case WITHDRAW:
            revokeAccess();
            break;
        // Covers NONE, so a connection that completes with nothing pending does nothing.
        default:
            break;
        }
    }
    
    private void connect() {
        Logger.d("AuthGoogle", "connect()");
        apiClient.connect();
    }
    
    private boolean isConnected() {
        return apiClient.isConnected();
    }
    
    private void signIn() {
        Logger.d("AuthGoogle", "signIn()");
        
        // Uses the Activity stored by login to start the sign-in screen; its result returns under
        // REQUEST_CODE_START_SIGN_IN.
        if (isConnected()) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
            activity.startActivityForResult(signInIntent, REQUEST_CODE_START_SIGN_IN);
        }
    }
    
    private void signOut() {
        Logger.d("AuthGoogle", "signOut()");
        
        if (isConnected()) {
            Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(
                new ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        onSignOutResult((Status) result);
                    }
                    
                    public void onSignOutResult(Status status) {
                        Logger.d("AuthGoogle", "signOut result(" + status.getStatusCode() + "): " + status.getStatusMessage());
                        // Only the callback resets the state; a sign-out attempted while
                        // disconnected keeps LOGOUT until onConnected runs it.
                        operatingState = OperatingState.NONE;
                    }
                }
            );
        }
    }
    
    private void revokeAccess() {
        Logger.d("AuthGoogle", "revokeAccess()");
        
        if (isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(apiClient).setResultCallback(
                new ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        onRevokeResult((Status) result);
                    }
                    
                    public void onRevokeResult(Status status) {
                        Logger.d("AuthGoogle", "revokeAccess result(" + status.getStatusCode() + "): " + status.getStatusMessage());
                        operatingState = OperatingState.NONE;
                    }
                }
            );
        }
    }
    
    /**
     * Sorts the result into cancel, success or error. Each case reports through exactly one notify
     * method, and all of them end by resetting operatingState.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Logger.d("AuthGoogle", "handleSignInResult: " + (result == null ? "null" : result.isSuccess()));
        
        // A null result is treated as a user cancel, not as an error.
        if (result == null) {
            notifyCanceled();
        }
        else if (result.isSuccess()) {
            Logger.v("AuthGoogle", "Signed in successfully.");
            
            GoogleSignInAccount account = result.getSignInAccount();
            Preconditions.checkNotNull(account, "acct");
            
            String gPersonName = account.getDisplayName();
            String gPersonGivenName = account.getGivenName();
            String gPersonFamilyName = account.getFamilyName();
            String gPersonEmail = account.getEmail();
            String gPersonId = account.getId();
            Uri gPersonPhoto = account.getPhotoUrl();
            String gIdToken = account.getIdToken();
            String gServerAuthCode = account.getServerAuthCode();
            
            Logger.i("AuthGoogle", "personName: " + gPersonName);
            Logger.i("AuthGoogle", "personGivenName: " + gPersonGivenName);
            Logger.i("AuthGoogle", "personFamilyName: " + gPersonFamilyName);
            Logger.i("AuthGoogle", "personEmail: " + gPersonEmail);
            Logger.i("AuthGoogle", "personId: " + gPersonId);
            Logger.i("AuthGoogle", "personPhoto: " + gPersonPhoto);
            // tokens are secrets, so only their presence is logged
            Logger.i("AuthGoogle", "idToken: " + (gIdToken == null ? "null" : "(hidden)"));
            Logger.i("AuthGoogle", "serverAuthCode: " + (gServerAuthCode == null ? "null" : "(hidden)"));
            
            // A successful sign-in without a server auth code still counts as a failure, with code
            // 3009, and nothing is cached.
            if (gServerAuthCode == null) {
                Logger.w("AuthGoogle", "Google serverAuthCode is null");
                notifyError(GamebaseError.newErrorWithAppendMessage(
                    AuthGoogle.class.getName(),
                    3009,
                    "Google serverAuthCode is null"
                ));
            }
            else {
                // The credential and profile are cached before the callback runs, so getUserId and
                // getProfile already return them inside onSuccess.
                credential = new AuthProviderCredential(providerName, gServerAuthCode);
                
                profile = new AuthGoogleProfile();
                profile.setName(gPersonName);
                profile.setGivenName(gPersonGivenName);
                profile.setFamilyName(gPersonFamilyName);
                profile.setEmail(gPersonEmail);
                profile.setUserId(gPersonId);
                // The photo URL is optional, so the profile's photo field stays unset when the
                // account has none.
                if (gPersonPhoto != null) {
                    profile.setPhotoUrl(gPersonPhoto.toString());
                }
                
                notifySuccess(credential, profile);
            }
        }
        else {
            Logger.v("AuthGoogle", "Signed out.");
            
            int resultStatusCode = result.getStatus().getStatusCode();
            String resultStatusMessage = result.getStatus().getStatusMessage();
            
            Logger.v("AuthGoogle", "resultStatusCode: " + resultStatusCode);
            Logger.v("AuthGoogle", "resultStatusMessage: " + resultStatusMessage);
            
            // Only the cancel status maps to onCancel; any other status code is wrapped as the
            // cause of an error with code 3009.
            if (resultStatusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                notifyCanceled();
            }
            else {
                notifyError(GamebaseError.newError(
                    AuthGoogle.class.getName(),
                    3009,
                    new GamebaseException(
                        AuthGoogle.class.getName(),
                        result.getStatus().getStatusCode(),
                        result.getStatus().getStatusMessage()
                    )
                ));
            }
        }
        
        operatingState = OperatingState.NONE;
    }
    
    // endregion
    
    // ================================================================
    // region override methods for AuthProvider
    // ================================================================
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("AuthGoogle", "onActivityResult(" + requestCode + ", " + resultCode + ", " + (data == null ? "null" : data.toString()) + ")");
        
        // Results are dropped once the login has been reported or if no login is pending, because
        // loginCallback is null then.
        if (loginCallback == null) {
            Logger.d("AuthGoogle", "login callback is null. do not proceed further sign-in process.");
            return;
        }
        
        // A resolved connection problem connects again, and the stored operation runs in
        // onConnected; a resolution the user backed out of cancels the login.
        if (requestCode == REQUEST_CODE_START_SIGN_IN) {
            GoogleSignInResult result =
                Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            
            handleSignInResult(result);
        }
        else if (requestCode == REQUEST_CODE_RESOLUTION) {
            // RESULT_OK from a resolution or error dialog leads to a reconnect, and onConnected
            // then retries the stored operation.
            if (resultCode == Activity.RESULT_OK) {
                connect();
            }
            else {
                operatingState = OperatingState.NONE;
                notifyCanceled();
            }
        }
    }
    
    // endregion
    
    // ================================================================
    // region override methods for GoogleApiClient.ConnectionCallbacks
    // ================================================================
    
    @Override
    public void onConnected(Bundle connectionHint) {
        Logger.d("AuthGoogle", "onConnected()");
        
        // Replays whatever operation was stored before connecting; a reconnect after a resolution
        // runs the same LOGIN again.
        invokeSignInApiByState(operatingState);
    }
    
    @Override
    public void onConnectionSuspended(int cause) {
        // Only logs; the stored state stays, so a later onConnected still replays it.
        Logger.d("AuthGoogle", "onConnectionSuspended()");
    }
    
    // endregion
    
    // ================================================================
    // region override methods for GoogleApiClient.OnConnectionFailedListener
    // ================================================================
    
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.d("AuthGoogle", "onConnectionFailed()");
        
        // Only a login stores an Activity to start the resolution from.
        if (result.hasResolution() && activity != null) {
            try {
                Logger.v("AuthGoogle", "Start resolution for result.");
                // The user's answer comes back to onActivityResult under REQUEST_CODE_RESOLUTION.
                result.startResolutionForResult(activity, REQUEST_CODE_RESOLUTION);
            }
            // There was an error with the resolution intent. Try again.
            catch (IntentSender.SendIntentException e) {
                Logger.v("AuthGoogle", "There was an error with the resolution intent. Try again.");
                apiClient.connect();
            }
        }
        else {
            // The error dialog is shown only for a login, since only a login has an Activity to
            // host it.
            if (operatingState == OperatingState.LOGIN) {
                Logger.v("AuthGoogle", "Show dialog using GoogleApiAvailability.getErrorDialog().");
                showErrorDialog(result.getErrorCode());
            }
            
            // Logout and withdraw have already reported success, so only a pending login receives
            // this failure.
            if (loginCallback != null) {
                notifyError(GamebaseError.newError(
                    AuthGoogle.class.getName(),
                    3009,
                    new GamebaseException(
                        AuthGoogle.class.getName(),
                        result.getErrorCode(),
                        result.getErrorMessage()
                    )
                ));
            }
            
            // Reset when no resolution follows; a resolution or the retried connect keeps the
            // operation for onConnected.
            operatingState = OperatingState.NONE;
        }
    }
    
    /**
     * The dialog uses REQUEST_CODE_RESOLUTION, so its outcome is handled by the resolution branch
     * in onActivityResult.
     */
    private void showErrorDialog(int errorCode) {
        if (activity != null) {
            GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, REQUEST_CODE_RESOLUTION).show();
        }
    }
    
    // endregion
    
    // ================================================================
    // region utility methods
    // ================================================================
    
    private void notifySuccess(AuthProviderCredential credential, AuthProviderProfile profile) {
        if (loginCallback != null) {
            loginCallback.onSuccess(credential, profile);
            loginCallback = null;
        }
        
        // The Activity is released even when no callback is pending, so no Activity reference
        // outlives a login.
        activity = null;
    }
    
    private void notifyCanceled() {
        if (loginCallback != null) {
            loginCallback.onCancel();
            loginCallback = null;
        }
        
        activity = null;
    }
    
    private void notifyError(GamebaseException error) {
        if (loginCallback != null) {
            loginCallback.onFail(error);
            loginCallback = null;
        }
        
        activity = null;
    }
    
    // endregion
    
}
