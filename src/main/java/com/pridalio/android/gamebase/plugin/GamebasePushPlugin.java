/*
 * Wires five push requests from the game engine to the Gamebase push API, all bound to scheme
 * strings when the plugin is constructed. Each async handler parses the engine's JSON into an
 * EngineMessage and calls Gamebase.Push with GamebaseEngine.activity. It answers through the
 * listener with a NativeMessage that echoes the request's scheme and handle. Input that fails to
 * parse is answered with error code 4, and an exception thrown by the Gamebase call itself with
 * 12001. The notification-options lookup is synchronous and returns its JSON string directly
 * instead of using the listener.
 */
package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.lang.reflect.Type;

public class GamebasePushPlugin {

	/**
	 * Scheme strings under which the constructor registers each handler with DelegateManager.
	 */
	private class GamebasePush {

		/**
		 * 푸시 API: 푸시 정보를 등록
		 */
		public static final String PUSH_API_REGISTER_PUSH = "gamebase://registerPush";

		/**
		 * 푸시 API: 현재 단말에 등록되어 있는 푸시 정보를 조회
		 */
		public static final String PUSH_API_QUERY_PUSH = "gamebase://queryPush";

		/**
		 * 푸시 API: 푸시 정보를 알림 옵션과 함께 등록
		 */
		public static final String PUSH_API_REGISTER_PUSH_WITH_OPTION = "gamebase://registerPushWithOption";

		/**
		 * 푸시 API: 현재 단말에 등록되어 있는 토큰 정보를 조회
		 */
		public static final String PUSH_API_QUERY_TOKEN_INFO = "gamebase://queryTokenInfo";

		/**
		 * 푸시 API: 푸시 메시지 수신 옵션을 조회
		 */
		public static final String PUSH_API_GET_NOTIFICATION_OPTIONS = "gamebase://getNotificationOptions";

	}

	/**
	 * domain goes into error replies built by makeErrorMessage, and prefix is put in front of each
	 * logged warning.
	 */
	private String domain = GamebasePluginUtil.makeDomain(GamebasePushPlugin.class.getSimpleName());
	private String prefix = GamebasePluginUtil.makePrefix(GamebasePushPlugin.class.getSimpleName());

	/**
	 * Handlers can be reached only once an instance has been constructed, because registration
	 * happens here and nowhere else.
	 */
	public GamebasePushPlugin() {
		DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_REGISTER_PUSH, new DelegateManager.AsyncListener() {
			public void onAsyncDelegate(String message, GamebaseListener listener) {
				registerPush(message, listener);
			}
		});

		DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_QUERY_PUSH, new DelegateManager.AsyncListener() {
			public void onAsyncDelegate(String message, GamebaseListener listener) {
				queryPush(message, listener);
			}
		});

		DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_REGISTER_PUSH_WITH_OPTION, new DelegateManager.AsyncListener() {
			public void onAsyncDelegate(String message, GamebaseListener listener) {
				registerPushWithOption(message, listener);
			}
		});

		DelegateManager.getInstance().addAsyncDelegate(GamebasePush.PUSH_API_QUERY_TOKEN_INFO, new DelegateManager.AsyncListener() {
			public void onAsyncDelegate(String message, GamebaseListener listener) {
				queryTokenInfo(message, listener);
			}
		});

		// The only synchronous registration: its result goes back as the delegate's return value,
		// and the listener is never called.
		DelegateManager.getInstance().addSyncDelegate(GamebasePush.PUSH_API_GET_NOTIFICATION_OPTIONS, new DelegateManager.SyncListener() {
			public String onSyncDelegate(String message, GamebaseListener listener) {
				return getNotificationOptions(message, listener);
			}
		});
	}

	/**
	 * 푸시 정보를 등록
	 */
	private void registerPush(final String message, final GamebaseListener gamebaseListener) {

		// Parsed before both try blocks so the scheme and handle are on hand for either error
		// reply.
		EngineMessage inputMessage = new Gson().fromJson(message, new EngineMessage().getClass());

		// Stays null when the engine sends no jsonData, and null is then passed on to registerPush
		// as it is.
		PushConfiguration pushConfiguration = null;

		try {
			if (inputMessage.jsonData != null) {
				// The anonymous TypeToken subclass captures the target type for Gson.
				Type type = new TypeToken<PushConfiguration>() {
				}.getType();
				pushConfiguration = new Gson().fromJson(inputMessage.jsonData, type);
			}
		} catch (Exception e) {
			Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
			// Parse failures are answered with code 4, and the return skips registration entirely.
			gamebaseListener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(inputMessage.scheme, inputMessage.handle, 4, domain, e));
			return;
		}

		try {
			Gamebase.Push.registerPush(GamebaseEngine.activity, pushConfiguration, new GamebaseCallback() {
				@Override
				public void onCallback(GamebaseException e) {
					// Re-parses the captured raw message to recover the scheme and handle, then
					// replies with the callback's exception and no data.
					EngineMessage inputMessage = new Gson().fromJson(message, new EngineMessage().getClass());
					gamebaseListener.onSendMessage(message, new NativeMessage(inputMessage.scheme, inputMessage.handle, e, null, null));
				}
			});
		} catch (Exception e) {
			Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
			// Exceptions thrown synchronously by registerPush are answered with code 12001 instead
			// of 4.
			gamebaseListener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(inputMessage.scheme, inputMessage.handle, 12001, domain, e));
		}
	}

	/**
	 * 현재 단말에 등록되어 있는 푸시 정보를 조회
	 */
	private void queryPush(final String message, final GamebaseListener gamebaseListener) {
		try {
			// No input parsing is done up front; the message is parsed only when a reply is built,
			// either in the callback or in the catch.
			Gamebase.Push.queryPush(GamebaseEngine.activity, new GamebaseDataCallback<PushConfiguration>() {
				@Override
				public void onCallback(PushConfiguration pushConfiguration, GamebaseException e) {
					// An empty string rather than null is sent as the data when no configuration
					// comes back, for example alongside an error.
					String result = "";
					if (pushConfiguration != null) {
						result = pushConfiguration.toJsonString();
					}
					EngineMessage inputMessage = new Gson().fromJson(message, new EngineMessage().getClass());
					gamebaseListener.onSendMessage(message, new NativeMessage(inputMessage.scheme, inputMessage.handle, e, result, null));
				}
			});
		} catch (Exception e) {
			Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
			EngineMessage inputMessage = new Gson().fromJson(message, new EngineMessage().getClass());
			gamebaseListener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(inputMessage.scheme, inputMessage.handle, 12001, domain, e));
		}
	}

	/**
	 * Like registerPush, but also reads notification options from extraData; either value may stay
	 * null when its field is absent.
	 */
	private void registerPushWithOption(final String message, final GamebaseListener gamebaseListener) {

		EngineMessage inputMessage = new Gson().fromJson(message, new EngineMessage().getClass());

		PushConfiguration pushConfiguration = null;
		GamebaseNotificationOptions option = null;

		try {
			if(inputMessage.jsonData != null) {
				Type type = new TypeToken<PushConfiguration>() {
				}.getType();
				pushConfiguration = new Gson().fromJson(inputMessage.jsonData, type);
			}

			// A parse failure in either jsonData or extraData yields the same code 4 reply, and
			// nothing is registered.
			if(inputMessage.extraData != null) {
				Type type = new TypeToken<GamebaseNotificationOptions>() {
				}.getType();
				option = new Gson().fromJson(inputMessage.extraData, type);
			}
		} catch (Exception e) {
			Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
			gamebaseListener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(inputMessage.scheme, inputMessage.handle, 4, domain, e));
			return;
		}

		try {
			// Four-argument overload that also takes the options; the reply still carries only the
			// callback's exception.
			Gamebase.Push.registerPush(GamebaseEngine.activity, pushConfiguration, option, new GamebaseCallback() {
				@Override
				public void onCallback(GamebaseException e) {
					EngineMessage inputMessage = new Gson().fromJson(message, new EngineMessage().getClass());
					gamebaseListener.onSendMessage(message, new NativeMessage(inputMessage.scheme, inputMessage.handle, e, null, null));
				}
			});
		} catch (Exception e) {
			Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
			gamebaseListener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(inputMessage.scheme, inputMessage.handle, 12001, domain, e));
		}

	}

	private void queryTokenInfo(final String message, final GamebaseListener gamebaseListener) {

		try {
			// Same reply pattern as queryPush: the token info becomes its JSON text, or an empty
			// string when none is returned.
			Gamebase.Push.queryTokenInfo(GamebaseEngine.activity, new GamebaseDataCallback<GamebasePushTokenInfo>() {
				@Override
				public void onCallback(GamebasePushTokenInfo gamebasePushTokenInfo, GamebaseException e) {
					String result = "";
					if(gamebasePushTokenInfo != null) {
						result = gamebasePushTokenInfo.toJsonString();
					}
					EngineMessage inputMessage = new Gson().fromJson(message, new EngineMessage().getClass());
					gamebaseListener.onSendMessage(message, new NativeMessage(inputMessage.scheme, inputMessage.handle, e, result, null));
				}
			});
		} catch (Exception e) {
			Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
			EngineMessage inputMessage = new Gson().fromJson(message, new EngineMessage().getClass());
			gamebaseListener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(inputMessage.scheme, inputMessage.handle, 12001, domain, e));
		}
	}

	/**
	 * Takes no input from message or listener, and returns an empty string when Gamebase reports
	 * no options.
	 */
	private String getNotificationOptions(final String message, final GamebaseListener gamebaseListener) {

		GamebaseNotificationOptions notificationOptions = Gamebase.Push.getNotificationOptions(GamebaseEngine.activity);
		return notificationOptions != null ? notificationOptions.toJsonString() : "";
	}
}
