package com.mobile.voip.sdk.api.utils.asyncTask;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Posts the added name/value pairs as a UTF-8 form and returns the body only on HTTP 200. A
 * network failure, any other status or a read error all yield null, which subclasses treat as
 * failure.
 */
public class HttpPostTask extends AsyncTask<String, Object, String> {
	protected HttpUriRequest mHttpRequest;
	protected HttpClient mHttpClient;
	protected ArrayList<BasicNameValuePair> mNameValueArray = new ArrayList<BasicNameValuePair>();

	public void addNameValuePair(String name, String value) {
		mNameValueArray.add(new BasicNameValuePair(name, value));
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		mHttpClient = new DefaultHttpClient();
		mHttpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
		mHttpClient.getParams()
				.setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);

		HttpPost httpPost = new HttpPost(params[0]);
		mHttpRequest = httpPost;
		HttpResponse httpResponse = null;
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(mNameValueArray, "UTF-8"));
			httpResponse = mHttpClient.execute(httpPost);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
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
		}
		return result;
	}

	/**
	 * Releases the connection of this task; safe to call when nothing was sent.
	 */
	public void closeHttpConnection() {
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
	}
}
