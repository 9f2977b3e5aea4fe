/*
 * Writes an exception to the Android log as an error, under the tag ErrorLogger, with its stack
 * trace.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
	public static void log(Exception ex) {
		Log.e("ErrorLogger", ex.toString(), ex);
	}
}
