/*
 * Starts the connection to Google billing by handing the listener to setup(), after Validate
 * checks that the call runs on the UI thread; call itself returns null.
 */
package com.pridalio.android.iap.google.task;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.google.GoogleBillingClient;
import com.pridalio.android.iap.google.GoogleUserSession;
import com.pridalio.android.util.Validate;

/**
 * IAP 서비스 연결을 위해 구글 빌링에 연결을 시작하는 일을 수행하는 클래스
 */
class SetupTask extends GoogleIapTask<Void> {
    private final IapService.SetupFinishedListener listener;

    @Override
    public Void call() throws IapException {
        Validate.runningOnUiThread();
        setup(listener);
        return null;
    }

    SetupTask(GoogleBillingClient client, GoogleUserSession userSession, IapService.SetupFinishedListener listener) {
        super(client, "SETUP", userSession);
        this.listener = listener;
    }
}
