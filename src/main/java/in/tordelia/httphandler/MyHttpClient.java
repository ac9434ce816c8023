package in.tordelia.httphandler;

import in.tordelia.common.Constants;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One HTTP client for the whole app, with the connect and socket timeouts from Constants. Its
 * pooled connection manager lets the request threads use it at the same time.
 */
public class MyHttpClient {

	private static MyHttpClient instance;
	private DefaultHttpClient client;

	public static synchronized MyHttpClient getInstance() {
		if (instance == null) instance = new MyHttpClient();
		return instance;
	}

	public synchronized DefaultHttpClient getClient() throws KeyStoreException, NoSuchAlgorithmException,
			CertificateException, IOException, KeyManagementException, UnrecoverableKeyException {
		if (client == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, Constants.CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, Constants.CONNECT_TIMEOUT_SOCKET);
			client = new DefaultHttpClient(new PoolingClientConnectionManager(), params);
		}
		return client;
	}
}
