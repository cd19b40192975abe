/*
 * Serves web requests from the game engine: it opens the system browser, shows an in-app WebView,
 * and closes it, with handlers registered under scheme strings in the constructor. showWebView
 * maps the engine's JSON into GamebaseWebViewConfiguration through the nested field classes below,
 * then calls Gamebase.WebView with two callbacks. One answers the original request when the
 * WebView closes. The other forwards each matched scheme under the separate schemeEvent scheme and
 * handle. The browser and close handlers send no reply.
 */
package com.pridalio.android.gamebase.plugin;

import android.graphics.Color;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.util.List;

/**
 * WebView 관련 API가 호출되었을 때 WebView의 요청을 처리함.
 */
public class GamebaseWebviewPlugin {
	/**
	 * SCHEME_EVENT is not registered as a handler; showWebView uses it as the outgoing scheme for
	 * scheme notifications.
	 */
	private class GamebaseWebview {

		/**
		 * WebView API: 콘솔 URL을 Webview로 호출
		 */
		public static final String WEBVIEW_API_SHOW_WEBVIEW = "gamebase://showWebView";

		/**
		 * WebView API: 시스템 Web Browser 실행
		 */
		public static final String WEBVIEW_API_OPEN_WEBBROWSER = "gamebase://openWebBrowser";

		/**
		 * WebView API: WebView에서 Scheme 수신시 Engine으로 이벤트 전달
		 */
		public static final String WEBVIEW_API_SCHEME_EVENT = "gamebase://schemeEvent";

		/**
		 * WebView API: WebView 닫기
		 */
		public static final String WEBVIEW_API_CLOSE_WEBVIEW = "gamebase://closeWebView";

	}

	/**
	 * domain is used in error replies and prefix in logged warnings.
	 */
	private String domain = GamebasePluginUtil.makeDomain(GamebaseWebviewPlugin.class.getSimpleName());
	private String prefix = GamebasePluginUtil.makePrefix(GamebaseWebviewPlugin.class.getSimpleName());

	/**
	 * Gson fills this from jsonData by field name: a url plus an optional nested configuration
	 * object.
	 */
	public class WebviewConfiguration {
		public String url;
		public Configuration configuration;
	}

	/**
	 * The four color channels are packed by Color.argb into one int; for example A=255, R=0,
	 * G=128, B=255 gives 0xFF0080FF.
	 */
	public class Configuration {
		public String title;
		public int orientation;
		public int colorA;
		public int colorR;
		public int colorG;
		public int colorB;
		public int barHeight;
		public boolean isBackButtonVisible;
		public String backButtonImageResource;
		public String closeButtonImageResource;
		public String url;
	}

	/**
	 * Read from extraData: schemeList is handed to showWebView, and schemeEvent is the handle that
	 * scheme notifications are sent under.
	 */
	public class ExtraData {
		public int schemeEvent;
		public List<String> schemeList;
	}

	/**
	 * Constructor for GamebaseWebviewPlugin. 각종 WebView 관련 API가 호출되었을 때 이를 처리하는 Delegate를 추가함.
	 */
	public GamebaseWebviewPlugin() {
		// Three schemes get handlers; schemeEvent traffic goes only from native code to the
		// engine.
		DelegateManager.getInstance().addAsyncDelegate(GamebaseWebview.WEBVIEW_API_OPEN_WEBBROWSER, new DelegateManager.AsyncListener() {
			public void onAsyncDelegate(String message, GamebaseListener listener) {
				openWebBrowser(message, listener);
			}
		});

		DelegateManager.getInstance().addAsyncDelegate(GamebaseWebview.WEBVIEW_API_SHOW_WEBVIEW, new DelegateManager.AsyncListener() {
			public void onAsyncDelegate(String message, GamebaseListener listener) {
				showWebView(message, listener);
			}
		});

		DelegateManager.getInstance().addAsyncDelegate(GamebaseWebview.WEBVIEW_API_CLOSE_WEBVIEW, new DelegateManager.AsyncListener() {
			public void onAsyncDelegate(String message, GamebaseListener listener) {
				closeWebview(message, listener);
			}
		});
	}

	/**
	 * 시스템 브라우저를 띄움
	 *
	 * @param message Engine 에서 전달받은 메시지
	 */
	private void openWebBrowser(final String message, final GamebaseListener gamebaseListener) {
		// jsonData is used directly as the address to open, not parsed as JSON, and no reply is
		// sent.
		EngineMessage inputMessage = new Gson().fromJson(message, new EngineMessage().getClass());

		Gamebase.WebView.openWebBrowser(GamebaseEngine.activity, inputMessage.jsonData);
	}

	/**
	 * 콘솔 URL을 WebView를 통해서 호출
	 *
	 * @param message          Engine 에서 전달받은 메시지
	 * @param gamebaseListener Engine 에 메시지로 결과를 전달하기 위한 Listener
	 */
	private void showWebView(final String message, final GamebaseListener gamebaseListener) {
		EngineMessage inputMessage = new Gson().fromJson(message, new EngineMessage().getClass());
		GamebaseWebViewConfiguration configuration = null;
		String url = null;

		try {
			// A null or empty jsonData leaves both url and configuration null, and they are passed
			// to showWebView that way.
			if (inputMessage.jsonData != null && !inputMessage.jsonData.equals("")) {
				WebviewConfiguration webviewConfiguration = new Gson().fromJson(inputMessage.jsonData, WebviewConfiguration.class);

				// A builder configuration is made only when the nested object is present;
				// otherwise null is passed and the WebView gets no custom settings.
				if (webviewConfiguration != null && webviewConfiguration.configuration != null) {
					configuration = new GamebaseWebViewConfiguration.Builder()
							.setTitleText(webviewConfiguration.configuration.title)
							.setScreenOrientation(webviewConfiguration.configuration.orientation)
							.setNavigationBarColor(Color.argb(webviewConfiguration.configuration.colorA, webviewConfiguration.configuration.colorR, webviewConfiguration.configuration.colorG, webviewConfiguration.configuration.colorB))
							.setNavigationBarHeight(webviewConfiguration.configuration.barHeight)
							.setBackButtonVisible(webviewConfiguration.configuration.isBackButtonVisible)
							.setBackButtonImageResource(GamebaseEngine.activity, webviewConfiguration.configuration.backButtonImageResource)
							.setCloseButtonImageResource(GamebaseEngine.activity, webviewConfiguration.configuration.closeButtonImageResource)
							.build();
				}
				url = webviewConfiguration.url;
			}

			// Parsed outside the jsonData check because both callbacks below read its fields.
			final ExtraData extraData = new Gson().fromJson(inputMessage.extraData, ExtraData.class);


			Gamebase.WebView.showWebView(GamebaseEngine.activity, url, configuration, new GamebaseCallback() {
				@Override
				public void onCallback(GamebaseException e) {
					EngineMessage inputMessage = new Gson().fromJson(message, new EngineMessage().getClass());
					// The close reply uses the request's own scheme and handle, and puts
					// schemeEvent as text in the last field.
					gamebaseListener.onSendMessage(message, new NativeMessage(inputMessage.scheme, inputMessage.handle, e, null, String.valueOf(extraData.schemeEvent)));
				}
			}, extraData.schemeList, new GamebaseDataCallback<String>() {
				@Override
				public void onCallback(String scheme, GamebaseException e) {
					EngineMessage inputMessage = new Gson().fromJson(message, new EngineMessage().getClass());
					// Scheme notifications go out under WEBVIEW_API_SCHEME_EVENT with schemeEvent
					// as the handle, and the matched scheme as the data.
					gamebaseListener.onSendMessage(message, new NativeMessage(GamebaseWebview.WEBVIEW_API_SCHEME_EVENT, extraData.schemeEvent, e, scheme, null));
				}
			});
		} catch (Exception e) {
			Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
			// Any exception in this try, whether from parsing or from showWebView, is answered
			// with code 12001; there is no separate code 4 path here.
			gamebaseListener.onSendMessage(message, GamebasePluginUtil.makeErrorMessage(inputMessage.scheme, inputMessage.handle, 12001, domain, e));
		}
	}

	/**
	 * 띄어진 WebView 를 닫음.
	 * WebView 가 꺼질때는 결과를 리턴하지 않음.
	 */
	private void closeWebview(final String message, final GamebaseListener gamebaseListener) {
		// Neither message nor listener is used, since closing needs no input.
		Gamebase.WebView.closeWebView(GamebaseEngine.activity);
	}

}
