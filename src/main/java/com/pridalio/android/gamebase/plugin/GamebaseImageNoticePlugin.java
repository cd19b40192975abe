/*
 * Registers engine handlers that show or close image notices through Gamebase.ImageNotice on
 * GamebaseEngine.activity. showImageNotices turns jsonData into a background color and timeout for
 * ImageNoticeConfiguration, and reads a schemeEvent number from the message's extraData. It passes
 * two callbacks. The first, which carries only an exception, replies under the request's own
 * scheme and handle and puts schemeEvent as text in the last slot. The second, which carries
 * string data, replies under a fixed scheme with schemeEvent as the handle. closeImageNotices only
 * asks Gamebase to close notices and sends no reply.
 */
package com.pridalio.android.gamebase.plugin;

import android.graphics.Color;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

public class GamebaseImageNoticePlugin {
    private String domain;
    private String prefix;

    /**
     * Gson target for jsonData. The four channels go straight into Color.argb, which takes values
     * from 0 to 255, so colorA 128 with R, G and B at 0 gives half-transparent black, and missing
     * fields give 0, which is fully transparent.
     */
    public class Configuration {
        public int colorA;
        public int colorR;
        public int colorG;
        public int colorB;
        public long timeout;
    }

    /**
     * Gson target for the message's extraData. schemeEvent is the number the engine supplies to
     * identify its scheme-event replies.
     */
    public class ExtraData {
        public int schemeEvent;
    }

    public GamebaseImageNoticePlugin() {
        domain = GamebasePluginUtil.makeDomain(GamebaseImageNoticePlugin.class.getSimpleName());
        prefix = GamebasePluginUtil.makePrefix(GamebaseImageNoticePlugin.class.getSimpleName());

        /**
         * showImageNotices API 등록
         */
        DelegateManager.getInstance().addAsyncDelegate(GamebaseImageNoticeAPI.IMAGE_NOTICE_API_SHOW_IMAGE_NOTICES, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonMessage, GamebaseListener gamebaseListener) {
                showImageNotices(jsonMessage, gamebaseListener);
            }
        });

        /**
         * closeImageNotices API 등록
         */
        DelegateManager.getInstance().addAsyncDelegate(GamebaseImageNoticeAPI.IMAGE_NOTICE_API_CLOSE_IMAGE_NOTICES, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonMessage, GamebaseListener gamebaseListener) {
                closeImageNotices(jsonMessage, gamebaseListener);
            }
        });
    }

    /**
     * The returned "" is ignored, because the registered listener calls this method without using
     * its result.
     */
    private String showImageNotices(final String jsonMessage, final GamebaseListener gamebaseListener) {
        /**
         * EngineMessage 준비
         */
        final EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());
        // None of these Gson parses sits in a try, so a malformed message propagates out of the
        // handler without any reply being sent.
        Configuration config = new Gson().fromJson(engineMessage.jsonData, Configuration.class);
        ExtraData extraData = new Gson().fromJson(engineMessage.extraData, ExtraData.class);

        ImageNoticeConfiguration configuration = ImageNoticeConfiguration.newBuilder()
                .setBackgroundColor(Color.argb(config.colorA, config.colorR, config.colorG, config.colorB))
                .setTimeout(config.timeout)
                .build();

        Gamebase.ImageNotice.showImageNotices(GamebaseEngine.activity, configuration, new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException e) {
                // Reply to the original request, tagged with its scheme and handle, with the
                // schemeEvent number converted to a string in the final argument.
                gamebaseListener.onSendMessage(jsonMessage,
                        new NativeMessage(engineMessage.scheme, engineMessage.handle, e, null, String.valueOf(extraData.schemeEvent)));
            }
        }, new GamebaseDataCallback<String>() {
            @Override
            public void onCallback(String data, GamebaseException e) {
                // Scheme-event replies use IMAGE_NOTICE_API_SCHEME_EVENT as the scheme and
                // schemeEvent as the handle, so the engine routes them by the number it supplied
                // and not by the request handle.
                gamebaseListener.onSendMessage(jsonMessage,
                        new NativeMessage(GamebaseImageNoticeAPI.IMAGE_NOTICE_API_SCHEME_EVENT, extraData.schemeEvent, e, data, null));
            }
        });

        return "";
    }

    /**
     * Closes the notices on GamebaseEngine.activity. No reply goes through the listener, and the
     * returned "" is ignored by the caller.
     */
    private String closeImageNotices(final String jsonMessage, final GamebaseListener gamebaseListener) {
        final EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());
        Gamebase.ImageNotice.closeImageNotices(GamebaseEngine.activity);
        return "";
    }

    /**
     * The first two strings are used to register handlers, while the third is used only as the
     * scheme of outgoing scheme-event replies.
     */
    private class GamebaseImageNoticeAPI {
        /**
         * Display Image Notice
         */
        public static final String IMAGE_NOTICE_API_SHOW_IMAGE_NOTICES = "gamebase://showImageNotices";
        /**
         * Close Image Notice
         */
        public static final String IMAGE_NOTICE_API_CLOSE_IMAGE_NOTICES = "gamebase://closeImageNotices";
        /**
         * Scheme event reported from Image Notice.
         */
        public static final String IMAGE_NOTICE_API_SCHEME_EVENT = "gamebase://schemeEventImageNotices";
    }
}
