/*
 * Fetches a URL with an HTTP GET and returns the response body as a string, reusing one client per
 * instance.
 */
package sedi.geocoderplus.http;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRetriever {
	DefaultHttpClient httpclient = null;

	public HttpRetriever() {
		httpclient = new DefaultHttpClient();
	}

	public String retrieve(String url) throws HttpException, IOException {
		HttpGet get = new HttpGet(url);

		// Gives the body for 2xx responses and throws for status 300 or above.
		BasicResponseHandler handler = new BasicResponseHandler();

		String res = httpclient.execute(get, handler);

		return res;
	}

	
}
