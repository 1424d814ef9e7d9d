/*
 * Holds separate proxy settings for HTTP and HTTPS, each a SingleProxy set through its own setter.
 */
package pl.com.galmelix.transport;

public class Proxy {
	/**
	 * Both fields start null until set and are package-private, so same-package code may also
	 * access them directly.
	 */
	SingleProxy httpProxy;
	SingleProxy httpsProxy;
	
	public SingleProxy getHttpProxy() {
		return httpProxy;
	}
	public void setHttpProxy(SingleProxy httpProxy) {
		this.httpProxy = httpProxy;
	}
	public SingleProxy getHttpsProxy() {
		return httpsProxy;
	}
	public void setHttpsProxy(SingleProxy httpsProxy) {
		this.httpsProxy = httpsProxy;
	}
}
