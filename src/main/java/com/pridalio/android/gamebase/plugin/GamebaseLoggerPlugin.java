package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LogEntry;
import com.pridalio.android.gamebase.toastlogger.data.LogFilter;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public class GamebaseLoggerPlugin {
    private String domain = GamebasePluginUtil.makeDomain(GamebaseLoggerPlugin.class.getSimpleName());
    /**
     * Built from the class's simple name; every warning this class logs is passed through
     * makeMessage with this prefix.
     */
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseLoggerPlugin.class.getSimpleName());

    /**
     * Scheme strings for the engine bridge. The first eight are request keys that the constructor
     * registers. The four listener keys are never registered; they only label the events that
     * setLoggerListener sends back.
     */
    private class GamebaseAPI {
        public static final String LOGGER_API_INITIALIZE = "gamebase://loggerInitialize";
        public static final String LOGGER_API_DEBUG = "gamebase://loggerDebug";
        public static final String LOGGER_API_INFO = "gamebase://loggerInfo";
        public static final String LOGGER_API_WARN = "gamebase://loggerWarn";
        public static final String LOGGER_API_ERROR = "gamebase://loggerError";
        public static final String LOGGER_API_FATAL = "gamebase://loggerFatal";
        public static final String LOGGER_API_SET_USER_FIELD = "gamebase://loggerSetUserField";

        public static final String LOGGER_API_SET_LISTENER = "gamebase://loggerSetListener";
        public static final String LOGGER_API_LISTENER_ON_SUCCESS = "gamebase://loggerListenerOnSuccess";
        public static final String LOGGER_API_LISTENER_ON_FILTER = "gamebase://loggerListenerOnFilter";
        public static final String LOGGER_API_LISTENER_ON_SAVE = "gamebase://loggerListenerOnSave";
        public static final String LOGGER_API_LISTENER_ON_ERROR = "gamebase://loggerListenerOnError";
    }

    /**
     * Until an instance is built, none of these keys has a delegate in DelegateManager. Each
     * delegate passes its JSON string and listener straight on to the private method of the same
     * name.
     */
    public GamebaseLoggerPlugin() {

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_INITIALIZE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonMessage, GamebaseListener gamebaseListener) {
                initialize(jsonMessage, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_DEBUG, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonMessage, GamebaseListener gamebaseListener) {
                debug(jsonMessage, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonMessage, GamebaseListener gamebaseListener) {
                info(jsonMessage, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_WARN, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonMessage, GamebaseListener gamebaseListener) {
                warn(jsonMessage, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_ERROR, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonMessage, GamebaseListener gamebaseListener) {
                error(jsonMessage, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_FATAL, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonMessage, GamebaseListener gamebaseListener) {
                fatal(jsonMessage, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_SET_USER_FIELD, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonMessage, GamebaseListener gamebaseListener) {
                setUserField(jsonMessage, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.LOGGER_API_SET_LISTENER, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonMessage, GamebaseListener gamebaseListener) {
                setLoggerListener(jsonMessage, gamebaseListener);
            }
        });
    }

    /**
     * Nothing is ever sent back through gamebaseListener here, so the engine gets no reply on
     * either success or failure.
     */
    private void initialize(final String jsonMessage, GamebaseListener gamebaseListener){

        // The envelope is parsed in two passes: Gson fills EngineMessage, whose jsonData is itself
        // a JSON string that is decoded again below.
        EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());

        LoggerConfiguration loggerConfiguration = null;

        try {
            // With no jsonData, loggerConfiguration stays null and initialize below is still
            // called with null. Malformed jsonData instead returns early, so the logger is not
            // initialized at all.
            if (engineMessage.jsonData != null) {
                // LoggerConfiguration is not generic, so this TypeToken resolves to the same type
                // as LoggerConfiguration.class.
                Type type = new TypeToken<LoggerConfiguration>() {}.getType();
                loggerConfiguration = new Gson().fromJson(engineMessage.jsonData, type);
            }

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        try {
            // Relies on the static GamebaseEngine.activity having been set by the engine side
            // before this request arrives. Any exception thrown by initialize is caught and only
            // logged.
            Gamebase.Logger.initialize(GamebaseEngine.activity, loggerConfiguration);

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    /**
     * Expects jsonData shaped like {"message":"hi","userFields":{"lv":3}}; the listener argument
     * is not used.
     */
    private void debug(final String jsonMessage, GamebaseListener gamebaseListener){
        EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());

        String message;
        Map<String, Object> userFields;

        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);

            // optString returns "" when "message" is absent, so a log call still goes out with an
            // empty message.
            message = jsonObject.optString("message");
            // optJSONObject returns null when "userFields" is missing or is not an object; the
            // null check below covers a null map from toMap.
            userFields = JsonUtil.toMap(jsonObject.optJSONObject("userFields"));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        // Picks the overload by map content. {"lv":3} has size 1 and goes to debug(message,
        // userFields). A missing or empty {} object falls back to debug(message).
        if (userFields != null && userFields.size() > 0)
            Gamebase.Logger.debug(message, userFields);
        else
            Gamebase.Logger.debug(message);
    }

    /**
     * Same parse-then-pick-overload flow as debug, routed to Logger.info.
     */
    private void info(final String jsonMessage, GamebaseListener gamebaseListener){
        EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());

        String message;
        Map<String, Object> userFields;

        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);

            message = jsonObject.optString("message");
            userFields = JsonUtil.toMap(jsonObject.optJSONObject("userFields"));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        if (userFields != null && userFields.size() > 0)
            Gamebase.Logger.info(message, userFields);
        else
            Gamebase.Logger.info(message);
    }

    /**
     * Same parse-then-pick-overload flow as debug, routed to Logger.warn.
     */
    private void warn(final String jsonMessage, GamebaseListener gamebaseListener){
        EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());

        String message;
        Map<String, Object> userFields;

        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);

            message = jsonObject.optString("message");
            userFields = JsonUtil.toMap(jsonObject.optJSONObject("userFields"));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        if (userFields != null && userFields.size() > 0)
            Gamebase.Logger.warn(message, userFields);
        else
            Gamebase.Logger.warn(message);
    }

    /**
     * Same parse-then-pick-overload flow as debug, routed to Logger.error.
     */
    private void error(final String jsonMessage, GamebaseListener gamebaseListener){
        EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());

        String message;
        Map<String, Object> userFields;

        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);

            message = jsonObject.optString("message");
            userFields = JsonUtil.toMap(jsonObject.optJSONObject("userFields"));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        if (userFields != null && userFields.size() > 0)
            Gamebase.Logger.error(message, userFields);
        else
            Gamebase.Logger.error(message);
    }

    /**
     * Same parse-then-pick-overload flow as debug, routed to Logger.fatal.
     */
    private void fatal(final String jsonMessage, GamebaseListener gamebaseListener){
        EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());

        String message;
        Map<String, Object> userFields;

        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);

            message = jsonObject.optString("message");
            userFields = JsonUtil.toMap(jsonObject.optJSONObject("userFields"));
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        if (userFields != null && userFields.size() > 0)
            Gamebase.Logger.fatal(message, userFields);
        else
            Gamebase.Logger.fatal(message);
    }

    /**
     * Expects jsonData like {"key":"server","value":"kr"}; no reply is sent.
     */
    private void setUserField(final String jsonMessage, GamebaseListener gamebaseListener){
        EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());

        String key;
        String value;
        try {
            JSONObject jsonObject = new JSONObject(engineMessage.jsonData);

            // optString turns non-string JSON values into their text form, so {"value":5} becomes
            // "5". Missing fields become "", and setUserField is still called with them.
            key = jsonObject.optString("key");
            value = jsonObject.optString("value");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        Gamebase.Logger.setUserField(key, value);
    }

    /**
     * The jsonMessage and gamebaseListener of this registering call are captured, and every later
     * logger event is routed back through them.
     */
    private void setLoggerListener(final String jsonMessage, final GamebaseListener gamebaseListener){
        // The anonymous listener closes over the final jsonMessage and gamebaseListener, which is
        // why both parameters are declared final.
        Gamebase.Logger.setLoggerListener(new LoggerListener() {
            @Override
            public void onSuccess(LogEntry logEntry) {
                // Each event re-parses the same captured jsonMessage only to read its handle. That
                // handle is what lets the engine side match events to its registering call.
                EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());

                // The original jsonMessage is echoed as the first argument. The entry travels as
                // logEntry.toString(), and the last slot stays null except for filter and error
                // events.
                gamebaseListener.onSendMessage(jsonMessage,
                        new NativeMessage(GamebaseAPI.LOGGER_API_LISTENER_ON_SUCCESS, engineMessage.handle, null, logEntry.toString(), null));
            }

            @Override
            public void onFilter(LogEntry logEntry, LogFilter logFilter) {
                // The filter event carries logFilter.toString() in the last slot.
                EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());

                gamebaseListener.onSendMessage(jsonMessage,
                        new NativeMessage(GamebaseAPI.LOGGER_API_LISTENER_ON_FILTER, engineMessage.handle, null, logEntry.toString(), logFilter.toString()));
            }

            @Override
            public void onSave(LogEntry logEntry) {
                // Same payload shape as onSuccess; only the event key differs.
                EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());

                gamebaseListener.onSendMessage(jsonMessage,
                        new NativeMessage(GamebaseAPI.LOGGER_API_LISTENER_ON_SAVE, engineMessage.handle, null, logEntry.toString(), null));
            }

            @Override
            public void onError(LogEntry logEntry, GamebaseException e) {
                // The error event is the only one that fills the exception slot, and it also
                // repeats e.getMessage() in the last slot as text.
                EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());

                gamebaseListener.onSendMessage(jsonMessage,
                        new NativeMessage(GamebaseAPI.LOGGER_API_LISTENER_ON_ERROR, engineMessage.handle, e, logEntry.toString(), e.getMessage()));
            }
        });
    }

}
