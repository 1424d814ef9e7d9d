package pl.com.galmelix.szafir.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.pdfbox.io.IOUtils;

import pl.com.galmelix.util.ParameterValidator;

public class HttpClientHelper {

	private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

	private HttpClientHelper() {
		super();
	}
	
	public static CloseableHttpClient getHttpClient(String address) throws Exception {
		CloseableHttpClient httpClient = null;
		
		if(address.startsWith("https://")) {
			SSLContext sslContext = SSLContext.getInstance("SSL");
			// Null key and trust managers make init use the JVM defaults; only the random source
			// is supplied.
			sslContext.init(null, null,
					new SecureRandom());

			HostnameVerifier allowAllHosts = new DefaultHostnameVerifier();
			SSLConnectionSocketFactory factory = new SSLConnectionSocketFactory(sslContext, allowAllHosts);
			httpClient = HttpClients.custom().setSSLSocketFactory(factory).build();
		}
		else {
			httpClient = HttpClients.createDefault();
		}
		return httpClient;
	}

	public static CloseableHttpClient getDefaultHttpClient(String address) throws Exception {
		CloseableHttpClient httpClient = null;
		
		if(address.startsWith("https://")) {
			SSLContext sslContext = null;
			try {
				// TLS is requested first, and SSL is used only when no provider offers TLS.
				sslContext = SSLContext.getInstance("TLS");
			}
			catch (NoSuchAlgorithmException ex) {
				sslContext = SSLContext.getInstance("SSL");
			}
			
			// With all arguments null, the default key managers, trust managers and random source
			// are used.
			sslContext.init(null, null, null);

			HostnameVerifier allowAllHosts = new DefaultHostnameVerifier();
			SSLConnectionSocketFactory factory = new SSLConnectionSocketFactory(sslContext, allowAllHosts);
			httpClient = HttpClients.custom().setSSLSocketFactory(factory).build();
		}
		else {
			httpClient = HttpClients.createDefault();
		}
		return httpClient;
	}

	
	public static String readStream(InputStream is, Charset charset) throws IOException {
		ParameterValidator.assertNotNull("is", is);
		
		StringBuilder result = new StringBuilder();
		
		// With a null charset the reader falls back to the platform default encoding.
		BufferedReader reader = (charset != null) ? new BufferedReader(new InputStreamReader(is, charset)) 
				: new BufferedReader(new InputStreamReader(is));
		
		String line = null;
		
		// readLine strips CR, LF and CRLF endings and each line is re-terminated with a single LF,
		// so text without a final newline gains one and an empty stream yields an empty string.
		// The stream itself is not closed here.
		while((line = reader.readLine()) != null) {
			result.append(line);
			result.append("\n");
		}
		
		return result.toString();
	}
	
	public static String getResponseContent(CloseableHttpResponse response, Charset charset) 
			throws UnsupportedOperationException, IOException {
		HttpEntity responseEntity = response.getEntity();
		// A response without an entity yields null rather than an empty string; otherwise the
		// content stream is closed after reading.
		if(responseEntity != null) {
			try(InputStream is = responseEntity.getContent()) {				
				return readStream(is, charset);
			}
		}
		else {
			return null;
		}
	}

	public static long saveResponseContent(CloseableHttpResponse response, File file) 
			throws UnsupportedOperationException, IOException {
		HttpEntity responseEntity = response.getEntity();
		// Without an entity nothing is written and the file is never opened; otherwise the file is
		// created or overwritten and the number of bytes copied is returned.
		if(responseEntity != null) {
			try(InputStream in = responseEntity.getContent();
					FileOutputStream out = new FileOutputStream(file)) {				
				return IOUtils.copy(in, out);
			}
		}
		else {
			return 0L;
		}
	}

	public static String getText(String address, Charset responseCharset) throws Exception {
		ParameterValidator.assertNotEmpty("address", address);
				
		// Both the client and the response are closed by try-with-resources, even when reading
		// throws.
		try(CloseableHttpClient httpClient = getDefaultHttpClient(address)) {
						
			HttpGet request = new HttpGet(address);
		    try(CloseableHttpResponse response = httpClient.execute(request)) {
				
			    return getResponseContent(response, responseCharset);
		    }
		}		 		
	}

	public static long save(String address, File file) throws Exception {
		ParameterValidator.assertNotEmpty("address", address);
				
		try(CloseableHttpClient httpClient = getDefaultHttpClient(address)) {
						
			HttpGet request = new HttpGet(address);
		    try(CloseableHttpResponse response = httpClient.execute(request)) {
				
			    return saveResponseContent(response, file);
		    }
		}		 		
	}

	private class HttpsTrustManager implements X509TrustManager {
	
		/* (non-Javadoc)
		 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
		 */
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}

		/* (non-Javadoc)
		 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
		 */
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}

		/* (non-Javadoc)
		 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
		 */
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}

}
