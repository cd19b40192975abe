package com.pridalio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Helper to register for and send broadcasts of Intents to Broadcast receivers within the local
 * process.
 */
public class LocalBroadcastManager {

    private static final boolean DEBUG = false;
    private static final String TAG = "LocalBroadcastManager";

    private final Context context;
    private final Handler handler;

    private final Map<BroadcastReceiver, ArrayList<IntentFilter>> receiverFilters = new HashMap<>();
    private final Map<String, ArrayList<ReceiverEntry>> actionReceivers = new HashMap<>();
    private final ArrayList<PendingBroadcast> pendingBroadcasts = new ArrayList<>();

    private static final int MSG_EXECUTE_PENDING = 1;

    private static LocalBroadcastManager instance;
    private static final Object INSTANCE_LOCK = new Object();

    /**
     * Creates a broadcast manager for some context.
     *
     * <p>In most cases it makes more sense to use {@link #getInstance}.
     */
    private LocalBroadcastManager(Context context) {
        this.context = context;
        this.handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_EXECUTE_PENDING:
                        executePendingBroadcasts();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
    }

    /**
     * Return the singleton instance of this class, bound to the application context of the given
     * {@link android.content.Context}.
     *
     * @param context The {@link android.content.Context} whose application context is used.
     * @return The singleton instance of this class.
     */
    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new LocalBroadcastManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Registers a broadcast receiver for a set of actions to be intercepted.
     * The receiver will be called with any broadcast Intent that matches these actions.
     *
     * @param receiver The BroadcastReceiver to handle the broadcast.
     * @param filter Selects the Intent broadcasts to be received.
     */
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receiverFilters) {
            ReceiverEntry entry = new ReceiverEntry(filter, receiver);
            ArrayList<IntentFilter> filters = receiverFilters.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                receiverFilters.put(receiver, filters);
            }
            filters.add(filter);
            for (int i=0; i<filter.countActions(); i++) {
                String action = filter.getAction(i);
                ArrayList<ReceiverEntry> entries = actionReceivers.get(action);
                if (entries == null) {
                    entries = new ArrayList<>(1);
                    actionReceivers.put(action, entries);
                }
                entries.add(entry);
            }
        }
    }

    /**
     * Unregister a previously registered BroadcastReceiver. All filters that have been
     * registered for this receiver will be removed.
     *
     * @param receiver The BroadcastReceiver to unregister.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receiverFilters) {
            final ArrayList<IntentFilter> filters = receiverFilters.remove(receiver);
            if (filters == null) {
                return;
            }
            for (int i=0; i<filters.size(); i++) {
                IntentFilter filter = filters.get(i);
                for (int j=0; j<filter.countActions(); j++) {
                    String action = filter.getAction(j);
                    ArrayList<ReceiverEntry> entries = actionReceivers.get(action);
                    if (entries != null) {
                        for (int k=0; k<entries.size(); k++) {
                            if (entries.get(k).receiver == receiver) {
                                entries.get(k).dead = true;
                                entries.remove(k);
                                k--;
                            }
                        }
                        if (entries.size() <= 0) {
                            actionReceivers.remove(action);
                        }
                    }
                }
            }
        }
    }

    /**
     * Broadcast the given intent to all interested BroadcastReceivers. This call is asynchronous.
     *
     * <p>If you want to ensure all receivers have been executed before this method returns,
     * call {@link #sendBroadcastSync(Intent)}.
     *
     * @param intent The Intent to broadcast; all receivers matching this Intent will be
     *               executed.
     * @return Whether the intent was delivered to any receivers.
     */
    public boolean sendBroadcast(Intent intent) {
        synchronized (receiverFilters) {
            final String action = intent.getAction();
            final String resolvedType = intent.resolveTypeIfNeeded(context.getContentResolver());
            final Uri data = intent.getData();
            final String scheme = intent.getScheme();
            final Set<String> categories = intent.getCategories();
            final int flags = intent.getFlags();
            final boolean debug = ((flags & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0);
            if (debug) {
                log("Resolving type " + resolvedType + " scheme " + scheme
                        + " of intent " + intent);
            }

            ArrayList<ReceiverEntry> entries = actionReceivers.get(action);
            if (entries != null) {
                if (debug) {
                    log("Action list: " + entries);
                }
                ArrayList<ReceiverEntry> receivers = null;
                for (int i=0; i<entries.size(); i++) {
                    ReceiverEntry entry = entries.get(i);
                    if (debug) {
                        log("Matching against filter " + entry.filter);
                    }
                    if (entry.scheduled) {
                        if (debug) {
                            log("  Filter's target already added");
                        }
                        continue;
                    }
                    int match = entry.filter.match(action, resolvedType, scheme, data,
                            categories, TAG);
                    if (match >= 0) {
                        if (debug) {
                            log("  Filter matched!  match=0x" +
                                    Integer.toHexString(match));
                        }
                        if (receivers == null) {
                            receivers = new ArrayList<>();
                        }
                        receivers.add(entry);
                        entry.scheduled = true;
                    } else {
                        if (debug) {
                            String reason;
                            switch (match) {
                                case IntentFilter.NO_MATCH_ACTION: reason = "action"; break;
                                case IntentFilter.NO_MATCH_CATEGORY: reason = "category"; break;
                                case IntentFilter.NO_MATCH_DATA: reason = "data"; break;
                                case IntentFilter.NO_MATCH_TYPE: reason = "type"; break;
                                default: reason = "unknown reason"; break;
                            }
                            log("  Filter did not match: " + reason);
                        }
                    }
                }

                if (receivers != null) {
                    for (int i=0; i<receivers.size(); i++) {
                        receivers.get(i).scheduled = false;
                    }
                    pendingBroadcasts.add(new PendingBroadcast(intent, receivers));
                    if (!handler.hasMessages(MSG_EXECUTE_PENDING)) {
                        handler.sendEmptyMessage(MSG_EXECUTE_PENDING);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Like {@link #sendBroadcast(Intent)}, but if there are any receivers for
     * the Intent this function will block and immediately dispatch them before
     * returning.
     * @param intent The Intent to broadcast; all receivers matching this Intent will be
     * executed immediately.
     */
    public void sendBroadcastSync(Intent intent) {
        if (sendBroadcast(intent)) {
            executePendingBroadcasts();
        }
    }

    private void executePendingBroadcasts() {
        while (true) {
            final PendingBroadcast[] pendings;
            synchronized (receiverFilters) {
                final int size = pendingBroadcasts.size();
                if (size <= 0) {
                    break;
                }
                pendings = new PendingBroadcast[size];
                pendingBroadcasts.toArray(pendings);
                pendingBroadcasts.clear();
            }
            for (PendingBroadcast pending : pendings) {
                for (int j=0; j<pending.receivers.size(); j++) {
                    ReceiverEntry receiverEntry = pending.receivers.get(j);
                    if (!receiverEntry.dead) {
                        receiverEntry.receiver.onReceive(context, pending.intent);
                    }
                }
            }
        }
    }

    private static void log(String msg) {
        ToastLog.v(TAG, msg);
    }

    private static class PendingBroadcast {
        final Intent intent;
        final ArrayList<ReceiverEntry> receivers;
        PendingBroadcast(Intent intent, ArrayList<ReceiverEntry> receivers) {
            this.intent = intent;
            this.receivers = receivers;
        }
    }

    private static class ReceiverEntry {
        final IntentFilter filter;
        final BroadcastReceiver receiver;
        boolean scheduled;
        boolean dead;
        ReceiverEntry(IntentFilter filter, BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }
    }
}
