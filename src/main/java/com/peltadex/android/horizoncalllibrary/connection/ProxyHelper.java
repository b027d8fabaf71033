/*
 * Points a WebView's HTTP traffic at a given host and port by reaching into framework internals
 * through reflection, and setProxy picks the route by SDK level. Up to SDK 18 it walks from the
 * WebView to the WebKit Java bridge and calls that bridge's updateProxy. On later levels it sets
 * the JVM http and https proxy properties. It then calls onReceive directly on every registered
 * receiver whose class name contains ProxyChangeListener, handing each a built PROXY_CHANGE
 * intent. Both routes return false when a reflective step fails, leaving whatever earlier steps
 * already changed.
 */
package com.peltadex.android.horizoncalllibrary.connection;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.webkit.WebView;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Sets an HTTP proxy on a WebView through reflection.
 */
public class ProxyHelper {
	private static final Intent proxyIntent = null;
	private static String TAG = ProxyHelper.class.getName();

	private static Object getFieldValue(Field f, Object target)
			throws IllegalAccessException {
		// The field's previous accessibility flag is put back after the read.
		boolean oldAccessible = f.isAccessible();
		f.setAccessible(true);
		Object value = f.get(target);
		f.setAccessible(oldAccessible);
		return value;
	}

	/**
	 * fromWebView yields the WebViewClassic, whose mWebViewCore holds mBrowserFrame, from which
	 * sJavaBridge is read. A ProxyProperties built from host, port and a null exclusion list is
	 * then passed to the bridge's updateProxy. Any exception along this chain is logged and gives
	 * false.
	 */
	private static boolean setProxyLegacy(WebView webView, String host,
			int port) {
		// API 18 and below
		Session.logError(TAG, "Setting proxy with 4.1 - 4.3 API.");
		try {
			Class<?> wvcClass = Class.forName("android.webkit.WebViewClassic");
			Class<?> wvClass = Class.forName("android.webkit.WebView");
			Class<?> wvcClient = Class.forName("android.webkit.WebViewCore");
			Class<?> brframeClass = Class.forName("android.webkit.BrowserFrame");
			Class<?> netProxyClass = Class.forName("android.net.ProxyProperties");
			Class<?> jwcJavaBridgeClass = Class.forName("android.webkit.JWebCoreJavaBridge");

			Method fromWebViewMethod = wvcClass.getDeclaredMethod("fromWebView", wvClass);
			Object webViewClassic = fromWebViewMethod.invoke(null, webView);

			Field webViewCoreField = wvcClass.getDeclaredField("mWebViewCore");
			Object objWebViewCore = getFieldValue(webViewCoreField, webViewClassic);

			Field browserFrameField = wvcClient.getDeclaredField("mBrowserFrame");
			Object objBrowserFrame = getFieldValue(browserFrameField, objWebViewCore);

			// Field.get ignores its target for a static field, so the frame object only fills the
			// argument.
			Field sJavaBridgeField = brframeClass.getDeclaredField("sJavaBridge");
			Object objJavaBridge = getFieldValue(sJavaBridgeField, objBrowserFrame);

			// Initialize constructor for android.net.ProxyProperties
			Constructor<?> netProxyConst = netProxyClass.getConstructor(String.class, int.class, String.class);

			// Create instances of android.net.ProxyProperties
			Object instanceNetProxy = netProxyConst.newInstance(host, port, null);

			// Get update proxy method.
			Method updateProxyInstanceMethod = jwcJavaBridgeClass.getDeclaredMethod(
					"updateProxy", netProxyClass);

			// Update proxy
			updateProxyInstanceMethod.invoke(objJavaBridge, instanceNetProxy);
		} catch (Exception ex) {
			Session.logError(TAG, "Setting proxy with >= 4.1 API failed with error: " + ex.getMessage());
			return false;
		}
		Session.logError(TAG, "Setting proxy with 4.1 - 4.3 API successful!");
		return true;
	}

	private static boolean setProxyModern(WebView webView, String host,
			int port, String loadedApkClass) {
		// API 19 and above
		Session.logError(TAG, "Setting proxy with >= 4.4 API.");

		Context appContext = webView.getContext().getApplicationContext();
		// Set before the try, so these properties stay set even when the reflective part fails and
		// false is returned.
		System.setProperty("http.proxyHost", host);
		System.setProperty("http.proxyPort", port + "");
		System.setProperty("https.proxyHost", host);
		System.setProperty("https.proxyPort", port + "");
		try {
			// loadedApkClass names the class searched for a public mLoadedApk field, whose value
			// is read from the application context.
			Class applictionCls = Class.forName(loadedApkClass);
			Field loadedApkField = applictionCls.getField("mLoadedApk");
			loadedApkField.setAccessible(true);
			Object loadedApk = loadedApkField.get(appContext);
			Class loadedApkCls = Class.forName("android.app.LoadedApk");
			Field receiversField = loadedApkCls
					.getDeclaredField("mReceivers");
			receiversField.setAccessible(true);
			Map receivers = (Map) receiversField.get(loadedApk);
			// The values of mReceivers are maps whose keys are receivers. Matching receivers are
			// invoked on this thread, not through a broadcast.
			for (Object receiverMap : receivers.values()) {
				for (Object rec : ((Map) receiverMap).keySet()) {
					Class clazz = rec.getClass();
					if (clazz.getName().contains("ProxyChangeListener")) {
						Method onReceiveMethod = clazz.getDeclaredMethod(
								"onReceive", Context.class, Intent.class);
						Intent intent = new Intent("android.intent.action.PROXY_CHANGE");

						final String CLASS_NAME = "android.net.ProxyInfo";
						final String CLASS_NAME_FOR_L_VERSION = "android.net.ProxyProperties";

						// ProxyProperties is used up to KITKAT and ProxyInfo on later levels. Both
						// take host, port and a null exclusion list, and the object is cast to
						// Parcelable to go into the intent's "proxy" extra.
						Class cls = Class
								.forName(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? CLASS_NAME_FOR_L_VERSION
										: CLASS_NAME);
						Constructor constructor = cls
								.getConstructor(new Class[] { String.class,
										Integer.TYPE, String.class });
						constructor.setAccessible(true);
						Object proxyProperties = constructor.newInstance(host,
								port, null);
						intent.putExtra("proxy", (Parcelable) proxyProperties);
						onReceiveMethod.invoke(rec, appContext, intent);
					}
				}
			}
			// Returns true even if no matching listener was found, because success only means no
			// reflective step threw.
			Session.logError(TAG, "Setting proxy with >= 4.4 API successful!");
			return true;
		} catch (ClassNotFoundException e) {
			// Each listed exception is logged with its stack trace and ends in false; other
			// unchecked exceptions, such as a failed cast, reach the caller.
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String trace = errors.toString();
			Session.logError(TAG, e.getMessage());
			Session.logError(TAG, trace);
		} catch (NoSuchFieldException e) {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String trace = errors.toString();
			Session.logError(TAG, e.getMessage());
			Session.logError(TAG, trace);
		} catch (IllegalAccessException e) {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String trace = errors.toString();
			Session.logError(TAG, e.getMessage());
			Session.logError(TAG, trace);
		} catch (IllegalArgumentException e) {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String trace = errors.toString();
			Session.logError(TAG, e.getMessage());
			Session.logError(TAG, trace);
		} catch (NoSuchMethodException e) {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String trace = errors.toString();
			Session.logError(TAG, e.getMessage());
			Session.logError(TAG, trace);
		} catch (InvocationTargetException e) {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String trace = errors.toString();
			Session.logError(TAG, e.getMessage());
			Session.logError(TAG, trace);
		} catch (InstantiationException e) {
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			String trace = errors.toString();
			Session.logError(TAG, e.getMessage());
			Session.logError(TAG, trace);
		}

		return false;
	}

	public static boolean setProxy(WebView webView, String host, int port, String loadedApkClass, Context appContext) {
		Session.logError(TAG, "version " + Build.VERSION.SDK_INT);
		// SDK 18 and below take the bridge route and newer levels take the receiver route; the
		// result is that route's success flag.
		if (Build.VERSION.SDK_INT <= 18) //Build.VERSION_CODES.JELLY_BEAN_MR2
			return setProxyLegacy(webView, host, port);
		else
			return setProxyModern(webView, host, port, loadedApkClass);
	}

}
