package pl.com.galmelix.proxy;

/**
 * The protocols ProxyConfig keeps settings for; the lower-case name prefixes the JVM's proxy
 * properties (http.proxyHost, https.proxyHost...).
 */
public enum ProxyProtocol {
    HTTP, HTTPS
}
