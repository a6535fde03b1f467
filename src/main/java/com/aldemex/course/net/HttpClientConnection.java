/*
 * Performs one HTTP request on the thread that runs it, once get or post has set the URL, method
 * and optional body, and setHttpProcessor the listener. run opens the connection, writes any body
 * in chunks, checks the status, reads the whole response into memory, and reports each stage to
 * the processor. A volatile flag set by cancel is checked between stages. Streams and the
 * connection are closed on every exit path.
 */
package com.aldemex.course.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import com.aldemex.course.net.HttpProcessor.HTTP_ERROR;
import com.aldemex.course.net.HttpProcessor.HTTP_PROCESS;

public class HttpClientConnection implements Runnable{
	
	/**
	 * Chunk size for the upload writes and for each response read.
	 */
	private static final int BUFFER_LENGTH = 1024;
	
	/**
	 * Method codes for the switch in run; any value other than POST or PUT, including the unset
	 * default of 0, sends GET.
	 */
	public static final byte METHOD_GET = 0x0001;
	public static final byte METHOD_POST = 0x0002;
	public static final byte METHOD_PUT =0x0003;
	
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT_DEFAULT = 50000;
	/**
	 * Caps timeout growth: each SocketTimeoutException adds 50000 only while timeout is below
	 * 150000, so successive timeouts give 50000, 100000, 150000, and then it stays at 150000.
	 */
	private static final byte MAX_BASE = 3;
	
	private String httpUrl;
	private byte[] requestData;
	private HttpProcessor progress;
	private byte method;
	/**
	 * volatile so that a cancel() call from another thread is seen by the checks in run.
	 */
	private volatile boolean isCancel;
	private int timeout = TIMEOUT_DEFAULT;
	
	@Override
	public void run() {
		HttpURLConnection httpConnection = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		ByteArrayOutputStream bout = null;
		
		if (progress != null) {
			progress.processNotify(this, HTTP_PROCESS.START);
		}
		
		// Cleared at the start, so only cancel calls made while run is in progress stop it.
		isCancel = false;
		try {
			System.out.println("HttpClientConnection line 51:   "+httpUrl);
			URL url = new URL(httpUrl);
			if (isCancelConnection()) {
				return;
			}
			
			if (progress != null) {
				progress.processNotify(this, HTTP_PROCESS.CONNECTING);
			}
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setConnectTimeout(timeout);
			httpConnection.setReadTimeout(timeout);
			// Output is enabled only when there is a body to write.
			httpConnection.setDoOutput(requestData != null);
			httpConnection.setDoInput(true);
			
			httpConnection.setRequestProperty("Charsert", "UTF-8");
			switch (method) {
			case HttpClientConnection.METHOD_POST:
				httpConnection.setRequestMethod("POST");
				break;
				
			case HttpClientConnection.METHOD_PUT: 
				httpConnection.setRequestMethod("PUT");
				break;
				
			case HttpClientConnection.METHOD_GET:
			default:
				httpConnection.setRequestMethod("GET");
				break;
			}									
			
			httpConnection.connect();
			if (isCancelConnection()) {
				return;
			}
			// upload the request body in chunks
			if (requestData != null) {
				if (progress != null) {
					progress.processNotify(this, HTTP_PROCESS.UPLOADING);
				}
				outputStream = httpConnection.getOutputStream();
				final int total = requestData.length;
				int count = 0;
				// With a total of 2500 bytes, this writes 1024, then 1024, then 452, checking for
				// cancellation before each chunk.
				while (count < total) {
					if (isCancelConnection()) {
						return;
					}
					
					int length = BUFFER_LENGTH;
					if (length > total - count) {
						length = total - count;
					}
					
					outputStream.write(requestData, count, length);
					count += length;
				}
				outputStream.flush();
			}
			// read the response
			if (isCancelConnection()) {
				return;
			}
			if (progress !=null) {
				progress.processNotify(this, HTTP_PROCESS.RESPONSE);
			}
			int httpCode = httpConnection.getResponseCode();
			// Any status other than 200, including other 2xx codes, goes to httpResponseError, and
			// no body is read.
			if (httpCode != HttpURLConnection.HTTP_OK) {
				if (progress != null)
					progress.httpResponseError(this, httpCode);
				return;
			}
			
			if (isCancelConnection()) {
				return;
			}
			if (progress != null) {
				progress.processNotify(this, HTTP_PROCESS.DOWNLOADING);
			}
			inputStream = httpConnection.getInputStream();
			int contentLength = httpConnection.getContentLength();
			if(contentLength <= 0){
				contentLength = inputStream.available();
			}
			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_LENGTH];
			int readNum = 0;
			// Reads until end of stream whatever the content length, so the whole body is held in
			// memory.
			while ((readNum = inputStream.read(buffer)) != -1) {
				
				bout.write(buffer, 0, readNum);
			}
			
			if (progress != null) {
				progress.processNotify(this, HTTP_PROCESS.COMPLETE);
			}
			// A successful download restores the default timeout. timeout persists on the
			// instance, so running again after a timeout uses the longer value.
			timeout = TIMEOUT_DEFAULT;
			if (isCancelConnection()) {
				return;
			}
			byte[] response = bout.toByteArray();
			if (progress != null) {
				progress.httpComplete(this, response);
			}
		}catch (MalformedURLException e) {
			e.printStackTrace();
			if (progress != null) {
				progress.processNotify(this, HTTP_PROCESS.ERROR);
				progress.httpError(this, HTTP_ERROR.MALFORMEDURL);
			}
		}catch (UnknownHostException e) {
			e.printStackTrace();
			if (progress != null) {
				progress.processNotify(this, HTTP_PROCESS.ERROR);
				progress.httpError(this, HTTP_ERROR.UNKNOWN_HOST);
			}
		}catch (SocketTimeoutException e) {
			e.printStackTrace();
			// lengthen the timeout for the next attempt, up to MAX_BASE times the default
			if(timeout < MAX_BASE * HttpClientConnection.TIMEOUT_DEFAULT){
				timeout = timeout + HttpClientConnection.TIMEOUT_DEFAULT;
			}
			if (progress != null) {
				progress.processNotify(this, HTTP_PROCESS.ERROR);
				progress.httpError(this, HTTP_ERROR.TIMEOUT);
			}
		}catch (IOException e) {
			e.printStackTrace();
			if (progress != null) {
				progress.processNotify(this, HTTP_PROCESS.ERROR);
				progress.httpError(this, HTTP_ERROR.IOEXCEPTION);
			}
		}finally{
			// Also runs after the early returns for cancellation and non-200 status.
			try {
				if (bout != null) {
					bout.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
			} catch (IOException e) {
			}
			
		}
			
	}
	
	/**
	 * Drains the stream to its end and closes it, so the caller cannot reuse the stream
	 * afterwards.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception{  
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();//一个Buffer缓冲  
        byte[] buffer = new byte[BUFFER_LENGTH];
        int len = 0;//长度  
        while((len = inStream.read(buffer)) != -1){//将内容放入Buffer缓冲区中  除非读取到末尾-1  
            outSteam.write(buffer, 0, len);  
        }  
        outSteam.close();//关闭缓冲区  
        inStream.close();//关闭流  
        return outSteam.toByteArray();//此缓冲区所有字节  
    } 
	/**
	 * Only records the request; nothing is sent until run is called, directly or on a thread.
	 */
	public void get(String url){
		httpUrl = url;
		method = METHOD_GET;
	}
	
	/**
	 * Passing null data sends a POST with output disabled and no body written.
	 */
	public void post(String url,byte[] data){
		httpUrl = url;
		requestData = data;
		method = METHOD_POST;
	}
	
	public void setHttpProcessor(HttpProcessor progress) {
		this.progress = progress;
	}
	
	/**
	 * Each call that finds the flag set reports CANCEL, and run returns right after it.
	 */
	private boolean isCancelConnection(){
		if (isCancel) {
			if (progress!=null) {
				progress.processNotify(this, HTTP_PROCESS.CANCEL);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * run stops at its next check. The response read loop has no check, so a download already
	 * under way finishes first.
	 */
	public void cancel(){
		isCancel =true;
	}
 	
	public boolean isCancel(){
		return isCancel;
	}
	
}
