/*
 * Exposes three UI requests from the game engine (a toast, a plain alert, and an alert that
 * reports its button press) by registering handlers under scheme strings in the constructor. Each
 * handler parses the engine's EngineMessage, reads fields from its jsonData object with org.json,
 * and calls Gamebase.Util on GamebaseEngine.activity. Only showAlertEvent answers the engine
 * through the listener, with error code 4 for bad input, 12001 for a failing call, or an empty
 * reply once a button is clicked. The toast and plain alert handlers only log failures.
 */
package com.pridalio.android.gamebase.plugin;

import android.content.DialogInterface;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import org.json.JSONObject;

public class GamebaseUtilPlugin {

    /**
     * Scheme strings the constructor binds to showToastWithType, showAlert and showAlertEvent.
     */
    private class GamebaseUtil {
        public static final String UTIL_API_SHOW_TOAST_WITH_TYPE = "gamebase://showToastWithType";
        public static final String UTIL_API_SHOW_ALERT = "gamebase://showAlert";
        public static final String UTIL_API_SHOW_ALERT_EVENT = "gamebase://showAlertEvent";
    }

    /**
     * These two values are both the accepted "duration" codes in the engine's JSON and the
     * duration argument passed to Gamebase.Util.showToast.
     */
    public static final int TOAST_LENGTH_SHORT = 0;
    public static final int TOAST_LENGTH_LONG = 1;

    private String domain = GamebasePluginUtil.makeDomain(GamebaseUtilPlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseUtilPlugin.class.getSimpleName());

    public GamebaseUtilPlugin() {
        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_TOAST_WITH_TYPE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String message, GamebaseListener gamebaseListener) {
                showToastWithType(message, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_ALERT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String message, GamebaseListener gamebaseListener) {
                showAlert(message, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseUtil.UTIL_API_SHOW_ALERT_EVENT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String message, GamebaseListener gamebaseListener) {
                showAlertEvent(message, gamebaseListener);
            }
        });
    }

    /**
     * 메시지를 입력받아 Alert 의 title 과 message 를 설정할 수 있다.
     *
     * @param message          Engine 에서 전달받은 메시지
     */
    private void showAlert(final String message, final GamebaseListener gamebaseListener) {
        // Never calls the listener, so the engine gets no reply on success or failure.
        EngineMessage inputMessage = new Gson().fromJson(message, new EngineMessage().getClass());
        String title = "";
        String alertMessage = "";
        try {
            // The JSONObject constructor throws when jsonData isn't a JSON object; optString gives
            // "" for a missing key, so an absent title shows as empty.
            JSONObject jsonObject = new JSONObject(inputMessage.jsonData);
            title = jsonObject.optString("title");
            alertMessage = jsonObject.optString("message");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // Returning here skips the alert after bad input has been logged.
            return;
        }
        try {
            Gamebase.Util.showAlert(GamebaseEngine.activity, title, alertMessage);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    /**
     * 메시지를 입력받아 Toast 표시 유지시간을 변경할 수 있다.
     *
     * @param message          Engine 에서 전달받은 메시지
     */
    private void showToastWithType(final String message, final GamebaseListener gamebaseListener) {
        EngineMessage inputMessage = new Gson().fromJson(message, new EngineMessage().getClass());
        String toastMessage = "";
        // optInt returns 0 when "duration" is missing or not numeric, so {"message":"Hi"} gives
        // duration 0 and a short toast.
        int duration = 0;

        try {
            JSONObject jsonObject = new JSONObject(inputMessage.jsonData);
            toastMessage = jsonObject.optString("message");
            duration = jsonObject.optInt("duration");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        // Only 0 and 1 produce a toast; for example {"duration":2} passes neither test and nothing
        // is shown.
        if(duration == TOAST_LENGTH_SHORT) {
            Gamebase.Util.showToast(GamebaseEngine.activity, toastMessage, TOAST_LENGTH_SHORT);
        } else if(duration == TOAST_LENGTH_LONG) {
            Gamebase.Util.showToast(GamebaseEngine.activity, toastMessage, TOAST_LENGTH_LONG);
        }
    }

    /**
     * 메시지를 입력받아 Alert 의 title 과 message 를 설정할 수 있고, 버튼 클릭시 이벤트를 리턴받을 수 있다.
     *
     * @param message          Engine 에서 전달받은 메시지
     */
    private void showAlertEvent(final String message, final GamebaseListener gamebaseListener) {
        // Unlike showAlert, this handler reports back: it uses code 4 for unreadable input and
        // code 12001 if showAlert throws.
        EngineMessage inputMessage = new Gson().fromJson(message, new EngineMessage().getClass());
        String title = "";
        String alertMessage = "";
        try {
            JSONObject jsonObject = new JSONObject(inputMessage.jsonData);
            title = jsonObject.optString("title");
            alertMessage = jsonObject.optString("message");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(inputMessage.scheme, inputMessage.handle, 4, domain, e));
            return;
        }

        try {
            // The reply is sent from the click listener, so it arrives only after the user presses
            // a button; which button is ignored and the reply carries no error or data.
            Gamebase.Util.showAlert(GamebaseEngine.activity, title, alertMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EngineMessage inputMessage = new Gson().fromJson(message, new EngineMessage().getClass());
                    gamebaseListener.onSendMessage(message, new NativeMessage(inputMessage.scheme, inputMessage.handle, null, null, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            gamebaseListener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(inputMessage.scheme, inputMessage.handle, 12001, domain, e));
        }
    }
}
