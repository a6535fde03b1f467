/*
 * Shows a one-button alert with an optional title. The OK button has no listener, so pressing it
 * just dismisses the dialog.
 */
package com.aldemex.course.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 简单提示框
 */
public class DialogBuilder {

	public static void alertDialog(Context ctx, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.create().show();
	}
}
