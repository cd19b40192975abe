package com.pridalio.android;

import android.content.Context;

import com.pridalio.android.indicator.IndicatorCollector;
import com.pridalio.android.indicator.IndicatorSender;
import com.pridalio.android.launching.LaunchInfo;
import com.pridalio.android.launching.LaunchInfoProvider;

import java.net.MalformedURLException;
import java.util.Collections;
import java.util.List;

/**
 * {@link ToastCoreProcessor} manages launch info request and indicator collection.
 */
class ToastCoreProcessor {

    private final Context context;
    private final LaunchInfoProvider launchInfoProvider;
    private final IndicatorCollector indicatorCollector;

    private List<String> optionalPolicies;
    private boolean active;

    ToastCoreProcessor(Context context, LaunchInfoProvider launchInfoProvider,
                       IndicatorCollector indicatorCollector) {

        this.context = context;
        this.launchInfoProvider = launchInfoProvider;
        this.indicatorCollector = indicatorCollector;
        this.active = false;
    }

    synchronized void activate() {
        ToastLog.d("ToastCoreProcessor", "Processor has been activated.");
        active = true;
        requestLaunchInfo(new LaunchInfoCallback() {
            @Override
            public void onLaunchInfo(LaunchInfo launchInfo) {
                if (launchInfo == null) {
                    // No launch information is available.
                    return;
                }
                final List<String> policies;
                if (launchInfo.isPoliciesEnabled()) {
                    if (optionalPolicies == null) {
                        // The optional policies have not been set yet.
                        return;
                    }
                    policies = optionalPolicies;
                } else {
                    // Only the app detail is transferred.
                    policies = Collections.singletonList("appDetail");
                }
                sendIndicator(launchInfo, policies);
            }
        });
    }

    synchronized void setOptionalPolicies(List<String> policies) {
        ToastLog.d("ToastCoreProcessor", "Optional policies is set.");
        optionalPolicies = policies;
        if (optionalPolicies == null) {
            optionalPolicies = Collections.emptyList();
        }
        if (!active) {
            // No activity has been created yet.
            ToastLog.d("ToastCoreProcessor", "Processor is not yet active.");
            return;
        }
        requestLaunchInfo(new LaunchInfoCallback() {
            @Override
            public void onLaunchInfo(LaunchInfo launchInfo) {
                if (launchInfo != null && launchInfo.isPoliciesEnabled()) {
                    sendIndicator(launchInfo, optionalPolicies);
                }
            }
        });
    }

    private void requestLaunchInfo(final LaunchInfoCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                LaunchInfo launchInfo = null;
                if (isAppDetailsDue()) {
                    ToastLog.d("ToastCoreProcessor", "Request launch information.");
                    launchInfo = launchInfoProvider.getLaunchInfo();
                }
                callback.onLaunchInfo(launchInfo);
            }
        });
    }

    private void sendIndicator(final LaunchInfo launchInfo, final List<String> policies) {
        runAppDetailsDaily(new Runnable() {
            @Override
            public void run() {
                try {
                    ToastLog.d("ToastCoreProcessor", "Transfer the collection indicator.");
                    indicatorCollector.collect(launchInfo, policies);
                    IndicatorSender.send(context, "nbi");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean isAppDetailsDue() {
        return ScheduledJobs.getInstance().isDue(context, "appDetails");
    }

    private void runAppDetailsDaily(Runnable runnable) {
        ScheduledJobs.getInstance().runDaily(context, "appDetails", runnable);
    }

    private void runInBackground(Runnable runnable) {
        ScheduledJobs.getInstance().execute(runnable);
    }

    private interface LaunchInfoCallback {

        void onLaunchInfo(LaunchInfo launchInfo);

    }

}
