/*
 * Runs one HTTP GET at a time on the caller's thread, with a fresh DefaultHttpClient for each
 * call. fetchEntity is synchronized but abort is not, so another thread can abort the request that
 * fetchEntity is blocked on. Once abort has run, the aborted flag stays set and every later fetch
 * throws before sending anything.
 */
package com.minobex.util;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class HttpFetcher
{
	private HttpGet currentRequest;
	private HttpClient httpClient;
	
	private boolean aborted = false;

	/**
	 * fetch data from specific url. processing with the same thread.
	 * 
	 * @param baseUrl
	 *            url to fetch
	 * @param pairs
	 *            parameters to HTTP GET request
	 * @return the response entity
	 */
	synchronized public final HttpEntity fetchEntity(String baseUrl, NameValuePair... pairs) throws Exception
	{
		try {

			BasicHttpParams httpParameters = new BasicHttpParams();
			// The connection timeout is 5 s and the socket read timeout is 10 s.
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpConnectionParams.setTcpNoDelay(httpParameters, true);
			this.httpClient = new DefaultHttpClient(httpParameters);

			ArrayList<String> paramsList = new ArrayList<String>();

			for (NameValuePair param : pairs) {

				// Only values are URL-encoded; names go in as given. Example: the pair q="a b"
				// gives baseUrl?q=a+b, and no pairs leave baseUrl unchanged.
				String postPair = String.format("%s=%s", param.getName(), URLEncoder.encode(param.getValue(), "UTF-8"));
				paramsList.add(postPair);
			}

			String urlString = new StringBuilder().append(baseUrl).append(paramsList.size() > 0 ? '?' + TextUtils.join("&", paramsList) : "").toString();
			AppLog.logInfoFormat("getResponseEntity.URL : %s", urlString);
			
			// abort check
			if (this.aborted)
				throw new Exception("aborted");

			// An abort that ran before this point is caught by the check above; after this line,
			// an abort reaches the live request through currentRequest.
			this.currentRequest = new HttpGet(urlString);

			// fetch bytes.
			HttpResponse response = httpClient.execute(this.currentRequest);
			return response.getEntity();
		}
		catch (Exception e) {

			throw e;
		}
	}

	/**
	 * terminate the currently pending request.
	 */
	public void abort()
	{
		try {

			if (this.currentRequest == null) {
				return;
			}

			// A request that is already aborted is not aborted again. The finally block marks the
			// fetcher aborted even when no request was pending.
			if (!this.currentRequest.isAborted()) {
				this.currentRequest.abort();
			}
		}
		finally {
			this.aborted = true;
			this.currentRequest = null;
			this.httpClient = null;
		}
	}

	public final InputStream fetchStream(String baseUrl, NameValuePair... pairs) throws Exception
	{
		HttpEntity entity = fetchEntity(baseUrl, pairs);
		return entity.getContent();
	}
}
