package com.pridalio.android;

import android.content.Context;

import com.pridalio.android.util.SecurePreferences;
import com.pridalio.android.util.Validate;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * {@link ScheduledJobs} helps the SDK to run background and daily scheduled jobs.
 */
public class ScheduledJobs {

    private static final String PREFERENCES_NAME = "com.pridalio.ScheduledJob.Preferences";

    private ScheduledExecutorService executor;
    private SecurePreferences preferences;

    private ScheduledJobs() {}

    public static ScheduledJobs getInstance() {
        return ScheduledJobsHolder.INSTANCE;
    }

    private synchronized ScheduledExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        Validate.notNull(executor, "Background executor cannot be null.");
        return executor;
    }

    private synchronized SecurePreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = new SecurePreferences(context, PREFERENCES_NAME);
        }
        return preferences;
    }

    void scheduleRepeating(Runnable runnable, int offset, int interval, TimeUnit unit) {
        getExecutor().scheduleWithFixedDelay(runnable, offset, interval, unit);
    }

    void execute(Runnable command) {
        getExecutor().execute(command);
    }

    void runDaily(final Context context, final String key, final Runnable task) {
        // Checked on the single executor thread, after any earlier run has saved its time.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (!isDue(context, key)) {
                    return;
                }
                task.run();
                saveLastRunTime(context, key, System.currentTimeMillis());
            }
        });
    }

    boolean isDue(final Context context, final String key) {
        final long lastRunTime = loadLastRunTime(context, key);
        return startOfDay(lastRunTime) != startOfDay(System.currentTimeMillis());
    }

    private static long startOfDay(long timestamp) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private void saveLastRunTime(Context context, String key, long timestamp) {
        getPreferences(context).putLong(key, timestamp);
    }

    private long loadLastRunTime(Context context, String key) {
        return getPreferences(context).getLong(key, 0L);
    }

    private static class ScheduledJobsHolder {

        private static final ScheduledJobs INSTANCE = new ScheduledJobs();

    }

}
