/*
 * Builds the absolute path of the error folder under the app's private files directory.
 */
package com.solrano.sqlt.util;

import android.content.Context;

import java.io.File;

public class SystemUtil {
	/** 异常报告保存目录 */
	public static String errorMessageSavePath(Context context) {
		return new File(context.getFilesDir(), "error").getAbsolutePath();
	}
}
