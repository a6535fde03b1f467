/*
 * Wraps an HttpClientConnection so that its results reach the thread that built this object, with
 * an optional progress dialog shown during the request. run() delegates to the connection, so an
 * instance can be passed to a Thread; the connection then calls httpComplete, httpResponseError or
 * httpError, each of which posts a message to the handler. receiveData runs inside httpComplete on
 * the connection's thread, and updateView runs later on the handler's thread only if parsing
 * succeeded. Every handled message first dismisses the dialog, then shows an alert for errors.
 */
package com.aldemex.course.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.aldemex.course.R;
import com.aldemex.course.util.DialogBuilder;

import java.net.HttpURLConnection;

public abstract class HttpApplication implements HttpProcessor, Runnable {
	/**
	 * Message codes sent to the handler; the byte values compare directly with Message.what.
	 */
	private final static byte WHAT_RESPONSE = 1;
	private final static byte WHAT_ERROR = 2;

	private final static byte WHAT_COMPLETE = 3;

	private final static byte WHAT_PARSER_ERROR = 4;

	public Context context;
	private HttpClientConnection connection;

	private ProgressDialog progressDialog;

	/**
	 * This constructor does not register this object with the connection, unlike the others, and
	 * shows no dialog.
	 */
	public HttpApplication(Context ct, HttpClientConnection connection) {
		this.context = ct;
		this.connection = connection;
	}

	public HttpApplication(Context ct, HttpClientConnection connection,
			boolean showProgressDialog, int progressDialogMessageId) {
		this(ct, connection, showProgressDialog, ct
				.getString(progressDialogMessageId), true);
	}

	public HttpApplication(Context ct, HttpClientConnection connection,
			boolean showProgressDialog, String progressDialogMessage) {
		this(ct, connection, showProgressDialog, progressDialogMessage, true);
	}

	public HttpApplication(Context ct, final HttpClientConnection connection,
			boolean showProgressDialog, String progressDialogMessage,
			boolean canCancel) {
		this.context = ct;
		this.connection = connection;

		// Registering here makes the connection report its results back to this object.
		this.connection.setHttpProcessor(this);

		if (showProgressDialog) {
			this.progressDialog = new ProgressDialog(ct);
			this.progressDialog.setMessage(progressDialogMessage);
			this.progressDialog.setIndeterminate(true);
			this.progressDialog.setCancelable(canCancel);

			// Cancelling the dialog stops the connection, then forwards to any listener set
			// through the setter, which is read at cancel time so it may be set after
			// construction.
			this.progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							connection.cancel();
							if (progressDialogListener != null)
								progressDialogListener.onCancel(dialog);
						}
					});
			try {
				this.progressDialog.show();
			} catch (Exception e) {
			}
		}
	}

	public void run() {
		connection.run();
	}

	private DialogInterface.OnCancelListener progressDialogListener;

	public void setProgressDialogOnCancelListener(DialogInterface.OnCancelListener listener) {
		this.progressDialogListener = listener;
	}

	public void processNotify(HttpClientConnection connection,
			HTTP_PROCESS flag) {

	}

	public void dowanloadPercent(HttpClientConnection connection, int size) {

	}

	public void httpComplete(HttpClientConnection connection,
			byte[] receivedata) {
		try {
			// The body is decoded as UTF-8; if receiveData throws, the parser error message is
			// sent instead of the completion one.
			String string = new String(receivedata, "UTF-8");
			System.out.println("HttpApplication,line 79:  "+string);
			this.receiveData(string);
			Message msg = new Message();
			msg.what = WHAT_COMPLETE;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = WHAT_PARSER_ERROR;
			handler.sendMessage(msg);
		}
	}

	public void httpResponseError(HttpClientConnection connection,
			int responseCode) {
		// A 200 code sends nothing; any other code is passed in arg1 and shown appended to the
		// error text.
		if (responseCode != HttpURLConnection.HTTP_OK) {
			Message msg = new Message();
			msg.what = WHAT_RESPONSE;
			msg.arg1 = responseCode;
			handler.sendMessage(msg);
		}
	}

	public void httpError(HttpClientConnection connection, HTTP_ERROR error) {
		Message msg = new Message();
		msg.what = WHAT_ERROR;
		msg.obj = error;
		handler.sendMessage(msg);
	}

	/**
	 * 在httpComplete中调用
	 */
	public abstract void receiveData(String data) throws Exception;

	/**
	 * 在httpComplete中receiveData之后调用
	 */
	public abstract void updateView(Context ct);

	/**
	 * The handler is created during field initialization, so it binds to the constructing thread's
	 * Looper and that thread must have one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
			}
			if (msg.what == WHAT_COMPLETE) {
				updateView(context);
			} else if (msg.what == WHAT_RESPONSE) {
				int responseCode = msg.arg1;
				String message;
				message = context.getString(R.string.server_response_error)
						+ responseCode;
				DialogBuilder.alertDialog(context, null, message);
			} else if (msg.what == WHAT_ERROR) {
				HTTP_ERROR error = (HTTP_ERROR) msg.obj;
				// An unknown host only closes the dialog and shows no alert.
				if (error.equals(HTTP_ERROR.MALFORMEDURL)) {
					String message = context.getString(R.string.http_url_error);
					DialogBuilder.alertDialog(context, null, message);
				} else if (error.equals(HTTP_ERROR.UNKNOWN_HOST)) {
					String message = context.getString(R.string.server_not_found);
				} else if (error.equals(HTTP_ERROR.TIMEOUT)) {
					String message = context
							.getString(R.string.connect_timeout_error);
					DialogBuilder.alertDialog(context, null, message);
				} else if (error.equals(HTTP_ERROR.IOEXCEPTION)) {
					String message = context
							.getString(R.string.http_unknow_error);
					DialogBuilder.alertDialog(context, null, message);
				}
			} else if (msg.what == WHAT_PARSER_ERROR) {
				String message;
				message = context.getString(R.string.parser_error);
				DialogBuilder.alertDialog(context, null, message);
			}
		}
	};
}
