package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;

import org.json.JSONObject;

public class GamebaseAnalyticsPlugin {

    /**
     * Key of extra data
     */
    private final static String USER_LEVEL = "userLevel";
    /**
     * Keys read from the jsonData object of the engine message.
     */
    private final static String CHANNEL_ID = "channelId";
    private final static String CHARACTER_ID = "characterId";
    private final static String CLASS_ID = "characterClassId";
    private final static String LEVEL_UP_TIME = "levelUpTime";

    /**
     * Scheme strings that DelegateManager uses to route engine calls to the two handlers
     * registered in the constructor.
     */
    private class GamebaseAnalytics {
        /**
         * Requests GameUserData setting.
         */
        public static final String ANALYTICS_API_SET_GAME_USER_DATA = "gamebase://setGameUserData";
        /**
         * Traces a level up.
         */
        public static final String ANALYTICS_API_TRACE_LEVEL_UP = "gamebase://traceLevelUp";
    }

    /**
     * Both are derived from the class's simple name through GamebasePluginUtil, and prefix is put
     * in front of the warning log messages.
     */
    private String domain;
    private String prefix;

    public GamebaseAnalyticsPlugin() {
        domain = GamebasePluginUtil.makeDomain(GamebaseAnalyticsPlugin.class.getSimpleName());
        prefix = GamebasePluginUtil.makePrefix(GamebaseAnalyticsPlugin.class.getSimpleName());

        // Each anonymous listener forwards the raw message and the listener unchanged to the
        // matching private method.
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAnalytics.ANALYTICS_API_SET_GAME_USER_DATA, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonMessage, final GamebaseListener gamebaseListener) {
                setGameUserData(jsonMessage, gamebaseListener);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAnalytics.ANALYTICS_API_TRACE_LEVEL_UP, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final String jsonMessage, final GamebaseListener gamebaseListener) {
                traceLevelUp(jsonMessage, gamebaseListener);
            }
        });
    }

    private void setGameUserData(final String jsonMessage, final GamebaseListener gamebaseListener) {
        /**
         * EngineMessage 준비
         */
        EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());

        /**
         * extraData 설정
         */
        int userLevel = 0;
        String channelId = null;
        String characterId = null;
        String classId = null;
        // The opt getters fall back when a key is absent, to 0 for ints and "" for strings, so
        // jsonData {"userLevel":5} yields level 5 and three empty ids. new JSONObject throws when
        // jsonData is not JSON object text, and the catch then ends the call.
        try {
            JSONObject extraData = new JSONObject(engineMessage.jsonData);
            userLevel = extraData.optInt(USER_LEVEL);
            channelId = extraData.optString(CHANNEL_ID);
            characterId = extraData.optString(CHARACTER_ID);
            classId = extraData.optString(CLASS_ID);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            return;
        }

        /**
         * Analytics setGameUserData() 호출
         */
        GameUserData gameUserData = new GameUserData(userLevel);
        gameUserData.channelId = channelId;
        gameUserData.characterId = characterId;
        gameUserData.classId = classId;

        // Fields are assigned after construction because GameUserData here takes only the level in
        // its constructor.
        Gamebase.Analytics.setGameUserData(gameUserData);
    }

    private void traceLevelUp(final String jsonMessage, final GamebaseListener gamebaseListener) {
        /**
         * EngineMessage 준비
         */
        EngineMessage engineMessage = new Gson().fromJson(jsonMessage, new EngineMessage().getClass());

        /**
         * extraData 설정
         */
        int userLevel = 0;
        long levelUpTime = 0;
        // Missing keys give 0 through optInt and optLong, so jsonData {"userLevel":7} traces level
        // 7 with a levelUpTime of 0.
        try {
            JSONObject extraData = new JSONObject(engineMessage.jsonData);
            userLevel = extraData.optInt(USER_LEVEL);
            levelUpTime = extraData.optLong(LEVEL_UP_TIME);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            return;
        }

        /**
         * Analytics traceLevelUp() 호출
         */
        Gamebase.Analytics.traceLevelUp(new LevelUpData(userLevel, levelUpTime));
    }
}
