/*
 * Wraps android.util.Log so every message is logged under the single tag "Petition", with an
 * optional prefix. getLogger(Class) builds the prefix once from the simple class name, so a logger
 * for class Foo logs "Foo: started". getLogger() leaves the prefix null and passes messages
 * unchanged. Each of i, d, w and e forwards to the Log level of the same name, with or without a
 * throwable.
 */
package net.allelio.adroid.logging;

import android.util.Log;

public class Logger {

	private static final String APP_TAG = "Petition";
	private final String mLogPrefix;

	public static Logger getLogger(Class<?> cls) {
		return new Logger(cls.getSimpleName() + ": ");
	}

	public static Logger getLogger() {
		return new Logger();
	}

	private Logger() {
		mLogPrefix = null;
	}

	private Logger(String logPrefix) {
		mLogPrefix = logPrefix;
	}

	private String getMsg(String message) {
		return (mLogPrefix != null) ? (mLogPrefix + message) : message;
	}

	public void i(String message) {
		Log.i(APP_TAG, getMsg(message));
	}

	public void i(String message, Throwable e) {
		Log.i(APP_TAG, getMsg(message), e);
	}

	public void d(String message) {
		Log.d(APP_TAG, getMsg(message));
	}

	public void d(String message, Throwable e) {
		Log.d(APP_TAG, getMsg(message), e);
	}

	public void w(String message) {
		Log.w(APP_TAG, getMsg(message));
	}

	public void w(String message, Throwable e) {
		Log.w(APP_TAG, getMsg(message), e);
	}

	public void e(String message) {
		Log.e(APP_TAG, getMsg(message));
	}

	public void e(String message, Throwable e) {
		Log.e(APP_TAG, getMsg(message), e);
	}

}
