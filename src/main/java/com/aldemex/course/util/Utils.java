/*
 * Reads the installed app's versionName from PackageManager using its own package name.
 */
package com.aldemex.course.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class Utils {

	/**
	 * 当前版本名，取不到时返回 null
	 */
	public static String getCurVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (Exception e) {
			// Any exception, not only a missing package, ends in null.
			return null;
		}
	}
}
