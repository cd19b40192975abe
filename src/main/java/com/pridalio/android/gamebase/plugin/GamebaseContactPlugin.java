/*
 * Registers four async handlers with DelegateManager that open the contact screen or request its
 * URL, each with and without a configuration. Every handler answers through the listener's
 * onSendMessage, passing the original jsonMessage and a NativeMessage that carries the request's
 * scheme and handle so the engine can match the reply to its call. The configuration variants
 * first parse jsonData into the inner Configuration and answer with error code 4 if that throws.
 * They then build a ContactConfiguration from it. In all four handlers, an exception while
 * starting the Gamebase call is answered with code 12001, and results or SDK errors arrive through
 * the Gamebase callback.
 */
package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.util.Map;

public class GamebaseContactPlugin {

    /**
     * Scheme strings that DelegateManager uses to route engine calls to the four handlers.
     */
    private class GamebaseContact {
        /**
         * Opens the contact screen.
         */
        public static final String CONTACT_API_OPEN_CONTACT = "gamebase://openContact";
        /**
         * Opens the contact screen with ContactConfiguration.
         */
        public static final String CONTACT_API_OPEN_CONTACT_WITH_CONFIGURATION = "gamebase://openContactWithConfiguration";
        /**
         * Request URL that will be used by open Contact.
         */
        public static final String CONTACT_API_REQUEST_CONTACT_URL = "gamebase://requestContactURL";
        /**
         * Request URL that will be used by openContact with ContactConfiguration.
         */
        public static final String CONTACT_API_REQUEST_CONTACT_URL_WITH_CONFIGURATION = "gamebase://requestContactURLWithConfiguration";
    }

    /**
     * Target shape Gson fills from jsonData. A field absent from the JSON stays null and is handed
     * to the ContactConfiguration builder as null.
     */
    public class Configuration {
        public String userName;
        public Map<String, String> extraData;
        public String additionalURL;
    }

    /**
     * prefix is put in front of warning logs, and domain is passed into every error reply built by
     * makeErrorMessage.
     */
    private String domain;
    private String prefix;

    /**
     * Registration happens in the constructor. Each anonymous listener forwards both arguments
     * unchanged to the private method of the same name.
     */
    public GamebaseContactPlugin() {
        domain = GamebasePluginUtil.makeDomain(GamebaseContactPlugin.class.getSimpleName());
        prefix = GamebasePluginUtil.makePrefix(GamebaseContactPlugin.class.getSimpleName());

        /**
         * openContact API 등록
         */
        DelegateManager.getInstance().addAsyncDelegate(GamebaseContact.CONTACT_API_OPEN_CONTACT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonMessage, final GamebaseListener gamebaseListener) {
                openContact(jsonMessage, gamebaseListener);
            }
        });

        /**
         * openContactWithConfiguration API 등록
         */
        DelegateManager.getInstance().addAsyncDelegate(GamebaseContact.CONTACT_API_OPEN_CONTACT_WITH_CONFIGURATION, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonMessage, final GamebaseListener gamebaseListener) {
                openContactWithConfiguration(jsonMessage, gamebaseListener);
            }
        });

        /**
         * requestContactURL API 등록
         */
        DelegateManager.getInstance().addAsyncDelegate(GamebaseContact.CONTACT_API_REQUEST_CONTACT_URL, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonMessage, GamebaseListener gamebaseListener) {
                requestContactURL(jsonMessage, gamebaseListener);
            }
        });

        /**
         * requestContactURLWithConfiguration API 등록
         */
        DelegateManager.getInstance().addAsyncDelegate(GamebaseContact.CONTACT_API_REQUEST_CONTACT_URL_WITH_CONFIGURATION, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(String jsonMessage, GamebaseListener gamebaseListener) {
                requestContactURLWithConfiguration(jsonMessage, gamebaseListener);
            }
        });
    }

    /**
     * Open contact
     * Show contact web view
     *
     * @param jsonMessage      contact json message
     * @param gamebaseListener used to notify the result of call
     */
    private void openContact(final String jsonMessage, final GamebaseListener gamebaseListener) {
        // The contact screen is opened on GamebaseEngine.activity. jsonMessage is parsed only
        // inside the callback, just to recover the scheme and handle for the reply, and no data is
        // attached.
        try {
            Gamebase.Contact.openContact(GamebaseEngine.activity, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException e) {
                    EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());
                    gamebaseListener.onSendMessage(jsonMessage, new NativeMessage(engineMessage.scheme, engineMessage.handle, e, null, null));
                }
            });
        } catch (Exception e) {
            // The try parsed nothing outside the callback, so the catch parses jsonMessage itself
            // before replying with code 12001 and the exception.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());
            gamebaseListener.onSendMessage(jsonMessage, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Open contact with ContactConfiguration
     * Show contact web view
     *
     * @param jsonMessage      contact json message
     * @param gamebaseListener used to notify the result of call
     */
    private void openContactWithConfiguration(final String jsonMessage, final GamebaseListener gamebaseListener) {
        // This parse sits outside both try blocks, so its scheme and handle are available to both
        // error replies. A Gson failure here propagates to the caller instead of being answered.
        EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());
        Configuration contactConfig = null;

        try {
            // An exception from this parse is answered with code 4. If jsonData is null, Gson
            // returns null without throwing, so contactConfig stays null and reading userName
            // below throws inside the second try, which answers with 12001 instead.
            contactConfig = new Gson().fromJson(engineMessage.jsonData, new Configuration().getClass());
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            gamebaseListener.onSendMessage(jsonMessage, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 4, domain, e));
            return;
        }

        try {
            ContactConfiguration contactConfiguration = ContactConfiguration.newBuilder()
                    .setUserName(contactConfig.userName)
                    .setExtraData(contactConfig.extraData)
                    .setAdditionalURL(contactConfig.additionalURL)
                    .build();

            // Same reply path as openContact. The callback re-parses jsonMessage for scheme and
            // handle and passes the SDK's exception through unchanged.
            Gamebase.Contact.openContact(GamebaseEngine.activity, contactConfiguration, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException e) {
                    EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());
                    gamebaseListener.onSendMessage(jsonMessage, new NativeMessage(engineMessage.scheme, engineMessage.handle, e, null, null));
                }
            });

        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            gamebaseListener.onSendMessage(jsonMessage, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Request contact URL that will be used by openContact
     *
     * @param jsonMessage      contact json message
     * @param gamebaseListener used to notify the result of call
     */
    private void requestContactURL(final String jsonMessage, final GamebaseListener gamebaseListener) {
        try {
            // The data callback supplies the URL string, which goes into the NativeMessage data
            // slot beside any exception.
            Gamebase.Contact.requestContactURL(new GamebaseDataCallback<String>() {
                @Override
                public void onCallback(String data, GamebaseException e) {
                    EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());
                    gamebaseListener.onSendMessage(jsonMessage, new NativeMessage(engineMessage.scheme, engineMessage.handle, e, data, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());
            gamebaseListener.onSendMessage(jsonMessage, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

    /**
     * Request contact URL with config that will be used by openContact
     *
     * @param jsonMessage      contact json message
     * @param gamebaseListener used to notify the result of call
     */
    private void requestContactURLWithConfiguration(final String jsonMessage, final GamebaseListener gamebaseListener) {
        // Mirrors openContactWithConfiguration, including the parse outside the try and the codes
        // 4 and 12001, but ends in requestContactURL so the reply carries the URL data.
        EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());
        Configuration contactConfig = null;

        try {
            contactConfig = new Gson().fromJson(engineMessage.jsonData, new Configuration().getClass());
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            gamebaseListener.onSendMessage(jsonMessage, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 4, domain, e));
            return;
        }

        try {
            ContactConfiguration contactConfiguration = ContactConfiguration.newBuilder()
                    .setUserName(contactConfig.userName)
                    .setExtraData(contactConfig.extraData)
                    .setAdditionalURL(contactConfig.additionalURL)
                    .build();

            // The callback's string data, the URL, is forwarded in the NativeMessage data slot
            // under the request's scheme and handle.
            Gamebase.Contact.requestContactURL(contactConfiguration, new GamebaseDataCallback<String>() {
                @Override
                public void onCallback(String data, GamebaseException e) {
                    EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());
                    gamebaseListener.onSendMessage(jsonMessage, new NativeMessage(engineMessage.scheme, engineMessage.handle, e, data, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            gamebaseListener.onSendMessage(jsonMessage, GamebasePluginUtil.makeErrorMessage(engineMessage.scheme, engineMessage.handle, 12001, domain, e));
        }
    }

}
