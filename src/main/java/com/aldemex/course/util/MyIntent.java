/*
 * Builds ACTION_VIEW intents that open a local file path with a fixed MIME type for PDF,
 * PowerPoint, Excel or Word. The system resolves which app handles it.
 */
package com.aldemex.course.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 用其他应用打开本地课件的 Intent
 */
public class MyIntent {

	public static Intent getPdfFileIntent(String path) {
		return getFileIntent(path, "application/pdf");
	}

	public static Intent getPptFileIntent(String path) {
		return getFileIntent(path, "application/vnd.ms-powerpoint");
	}

	public static Intent getExcelFileIntent(String path) {
		return getFileIntent(path, "application/vnd.ms-excel");
	}

	public static Intent getWordFileIntent(String path) {
		return getFileIntent(path, "application/msword");
	}

	private static Intent getFileIntent(String path, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets a context that is not an activity start the intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The path is wrapped as a file uri as given, without checking that the file exists.
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, type);
		return intent;
	}
}
