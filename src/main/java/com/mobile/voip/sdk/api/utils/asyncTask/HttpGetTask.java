/*
 * Base AsyncTask that performs a GET on the first URL passed to execute. It returns the body as a
 * UTF-8 string, or null on a network error or any status other than 200, and subclasses read it in
 * onPostExecute. Each run creates its own DefaultHttpClient with 20-second connect and read
 * timeouts and shuts that client down before returning.
 */
package com.mobile.voip.sdk.api.utils.asyncTask;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpGetTask extends AsyncTask<String, Object, String> {
	private static final String TAG = "HttpGetTask";
	protected HttpUriRequest mHttpRequest;
	protected HttpClient mHttpClient;

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		mHttpClient = new DefaultHttpClient();
		mHttpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
		mHttpClient.getParams()
				.setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);

		// Only the first argument is used; extra URLs are ignored.
		HttpGet httpGet = new HttpGet(params[0]);
		HttpResponse httpResponse = null;
		try {
			httpResponse = mHttpClient.execute(httpGet);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Null here means execute threw, so result stays null.
		if (httpResponse != null) {
			final int responseCode = httpResponse.getStatusLine()
					.getStatusCode();
			if (responseCode == 200) {
				try {
					result = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("doInBackground------" + responseCode);
			}
		} else {
			System.out
					.println("doInBackground---------------------->streamerrors");
		}
		// Runs after the body has been read into a string, so shutting down loses nothing.
		mHttpClient.getConnectionManager().shutdown();
		return result;
	}

}
