package pl.com.galmelix.util.net;

/**
 * The protocols ProxyManager keeps settings for; the lower-case name prefixes the JVM's proxy
 * properties (http.proxyHost, https.proxyHost...).
 */
public enum ProxyProtocol {
    /**
     * The lower-case constant name becomes the proxy property prefix, so renaming a constant
     * changes which properties apply.
     */
    HTTP, HTTPS
}
