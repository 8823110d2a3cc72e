/*
 * Thread that, when started, sends an HTTP GET to the fixed URL from getDefaultUrl and prints the
 * input text and the response body. Setters store input, file path and report type before start;
 * only input is read, and only for printing.
 */
package com.torrerio.android.commons;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpConnection;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class CaseUpThread extends Thread {
	private String Url = "";
	private HttpConnection httpc = null;
	private OutputStream requstStream = null;
	private InputStream backStream = null;
	private int reportType = 0;
	private String FilePath = "";
	private String input = "";

	@Override
	public void run() {
		Url = getDefaultUrl();
		System.out.println("input"+input);
		String result = HttpRequst(Url, input);
		System.out.println("result"+result);

	}

	/**
	 * Returns the body for status 200 and an empty string for any other status or for a protocol
	 * or I/O error, which is printed. The input argument is not sent with the request.
	 */
	public String HttpRequst(String url, String input) {
		String result = "";
		HttpGet httpGet = new HttpGet(url);
		HttpResponse response;
		try {
			response = new DefaultHttpClient().execute(httpGet);

			// Only an exact 200 counts; other success codes such as 204 also give an empty result.
			if (response.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	public byte[] readFile(String path) {
		return null;

	}

	public String getDefaultUrl() {
		return "http://www.google.com.hk/";
	}

	public void setInput(String input) {
		this.input = input;
	}

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		FilePath = filePath;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}
}
