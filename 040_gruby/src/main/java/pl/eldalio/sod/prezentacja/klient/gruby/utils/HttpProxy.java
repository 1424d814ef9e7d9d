/*
 * Chooses the java.net.Proxy used for outgoing HTTP and HTTPS connections, from static state
 * shared by all callers. reload reads DaneGlobalne.parametryKonf and picks one mode: no proxy;
 * automatic detection, which probes system and browser settings through ProxySearch for the three
 * configured server addresses and caches the results by short URL; or manual host and port
 * settings. getProxy then answers per URL from that state. reload also replaces the JVM-wide
 * Authenticator, so ustawAutentykacje must be called after it.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.utils;

import com.btr.proxy.search.ProxySearch;
import com.btr.proxy.util.PlatformUtil;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * obsługa proxy
 */
public class HttpProxy {

	/**
	 * Keyed by the getShortURL form and null until detection runs, so getProxy's default branch
	 * needs reload with automatic detection, or reloadDefultProxy, first.
	 */
	static Map<String, Proxy> defaultProxies;
	static Proxy manualProxyHttp;
	static Proxy manualProxyHttps;
	static boolean useProxy = true;
	
	public void reloadDefultProxy(){
		defaultProxies = detectProxiesForUrl();
	}
	
	/**
	 * pobiera proxy dla podanego URL
	 * @param url adres URL
	 * @return proxy dla adresu
	 */
	public static Proxy getProxy(URL url) {		
		Proxy proxy=Proxy.NO_PROXY;

		// Other protocols always get NO_PROXY; for HTTP and HTTPS a disabled proxy wins, then a
		// manual proxy for the matching scheme, then the detected one.
		if (url.getProtocol().equalsIgnoreCase("http") || url.getProtocol().equalsIgnoreCase("https")) {
			if (!useProxy) {
				proxy = Proxy.NO_PROXY;
			} else if (manualProxyHttp != null && (url.getProtocol().equalsIgnoreCase("http"))) {
				proxy = manualProxyHttp;
			} else if (manualProxyHttps != null && (url.getProtocol().equalsIgnoreCase("https"))) {
				proxy = manualProxyHttps;
			} else {
				proxy = defaultProxies.get(getShortURL(url));
				proxy = proxy != null ? proxy : Proxy.NO_PROXY;
			} 
		}
		DaneGlobalne.dajLogBld().loguj("proxy " + proxy.toString());

		return proxy;
	}

	/**
	 * wykrywa konfigurację proxy
	 * @return mapa adresów na wykryte proxy
	 */
	private static Map<String, Proxy> detectProxiesForUrl() {
		String adresURL;
		Map<String, Proxy> detectedProxies = new HashMap<String, Proxy>();
		try {
			// Each address is tried on its own: a malformed one is logged and skipped, and
			// addresses sharing a short URL keep the last detected proxy.
			adresURL = getShortURL(new URL(DaneGlobalne.parametryKonf.dajParametr("adresURL")));
			detectedProxies.put(adresURL, detectProxy(adresURL));
		} catch (MalformedURLException e) {
	        DaneGlobalne.dajLogBld().dodajBlad(null, 1, e, true);
		}

		try {
			adresURL = getShortURL(new URL(DaneGlobalne.parametryKonf.dajParametr("adresUpdate")));
			detectedProxies.put(adresURL, detectProxy(adresURL));
		}catch (MalformedURLException e) {
	        DaneGlobalne.dajLogBld().dodajBlad(null, 1, e, true);
		}
		
		try {
			adresURL = getShortURL(new URL(DaneGlobalne.parametryKonf.dajParametr("serwer")));
			detectedProxies.put(adresURL, detectProxy(adresURL));
		}catch (MalformedURLException e) {
	        DaneGlobalne.dajLogBld().dodajBlad(null, 1, e, true);
		}
		
		return detectedProxies;
	}

	/**
	 * zwraca adres URL w postaci protokół://serwer:port zamiast protokół://nazwa:hasło@serwer:port/...
	 * @param url wejściowy adres URL
	 * @return adres URL w postaci protokół://serwer:port
	 */
	private static String getShortURL(URL url){
		return  url.getProtocol() + "://" + url.getHost() + (url.getPort() == -1 ? ""  : ":" + url.getPort());
	}
	
	
	/**
	 * wykrywa obiekt typu Proxy na podstawie obiektu typu ProxySelector
	 * @param uri
	 * @return
	 */
	private static Proxy detectProxy(String uri) {
		ProxySearch proxySearch = new ProxySearch();

		if (PlatformUtil.getCurrentPlattform() == PlatformUtil.Platform.WIN) {
			proxySearch.addStrategy(ProxySearch.Strategy.IE);
			proxySearch.addStrategy(ProxySearch.Strategy.FIREFOX);
			proxySearch.addStrategy(ProxySearch.Strategy.JAVA);
		} else if (PlatformUtil.getCurrentPlattform() == PlatformUtil.Platform.LINUX) {
			proxySearch.addStrategy(ProxySearch.Strategy.GNOME);
			proxySearch.addStrategy(ProxySearch.Strategy.KDE);
			proxySearch.addStrategy(ProxySearch.Strategy.FIREFOX);
		} else {
			proxySearch.addStrategy(ProxySearch.Strategy.OS_DEFAULT);
		}
		ProxySelector myProxySelector = proxySearch.getProxySelector();
		if (myProxySelector == null) {
			return Proxy.NO_PROXY;
		}
		// Installs the found selector as the JVM-wide default, so it affects other connections
		// too, not just the returned proxy.
		ProxySelector.setDefault(myProxySelector);
		try {
			List<Proxy> proxies = myProxySelector.select(new URI(uri));
			if (proxies.size() != 0) {

				// Only the first proxy offered for the address is kept; an empty list or a bad URI
				// yields NO_PROXY.
				return proxies.get(0);
			}
		} catch (URISyntaxException e) {
			DaneGlobalne.dajLogBld().dodajBlad("URISyntaxException - detectProxy", 0, e);
		}

		return Proxy.NO_PROXY;
	}
	
	
	
	/**
	 * ustawia do jakiego proxy należy się podłączać na podstawie parametrów konfiguracji
	 *	(bezProxy, wykrywajAutomatycznie, reczne)
	 */
	public static void reload() {
		try {
			
			// Runs first so that credentials from an earlier ustawAutentykacje no longer answer
			// proxy challenges.
			resetujAutentykacje();
			ParametryKonf parametryKonf = DaneGlobalne.parametryKonf; 

			// Flags count only when exactly "T"; bezProxy overrides the other modes, leaving
			// manual and detected proxies in place but unused.
			boolean bezProxy = "T".equals(parametryKonf.dajParametr("bezProxy"));
			if (bezProxy) {
				useProxy = false;
				return;
			} 
			useProxy = true;

			boolean wykrywanieAutomatyczne = "T".equals(parametryKonf.dajParametr("wykrywajAutomatycznie"));
			if (wykrywanieAutomatyczne) {
				// Manual proxies must be cleared here because getProxy prefers them over detected
				// ones.
				manualProxyHttp = null;
				manualProxyHttps = null;
				defaultProxies = detectProxiesForUrl();
				return;
			} 
			boolean ustawRecznie = "T".equals(parametryKonf.dajParametr("reczne"));
			if (ustawRecznie) {			    
			    String host = parametryKonf.dajParametr("serwerProxy");
			    String port = parametryKonf.dajParametr("portProxy");
			    // The host is not resolved here; a null or non-numeric port makes parseInt throw
			    // NumberFormatException, which reaches the caller with useProxy already true.
			    SocketAddress address = InetSocketAddress.createUnresolved(host, Integer.parseInt(port));
			    manualProxyHttp  = new Proxy(Proxy.Type.HTTP, address);
			    boolean tSER = "T".equals(parametryKonf.dajParametr("tenSamSerwerProxy"));
				if(tSER){
					manualProxyHttps = manualProxyHttp;
					return;
				}
				host = parametryKonf.dajParametr("serwerProxySSL");
			    port = parametryKonf.dajParametr("portProxySSL");
			    address = InetSocketAddress.createUnresolved(host, Integer.parseInt(port));
			    manualProxyHttps  = new Proxy(Proxy.Type.HTTP, address);
				return;
			} 
			// No mode flag set means direct connections.
			useProxy = false;
			return;
			
		} catch (NumberFormatException e) {
			throw e;
		}
	}
	
	/**
	 * Puts the configuration back to no-proxy mode and clears the manual proxies in memory;
	 * defaultProxies stays as it was.
	 */
	private void reset(){
		useProxy = false;
		manualProxyHttp = null;
		manualProxyHttps = null;
		DaneGlobalne.parametryKonf.ustawParametr("reczne", "N");
		DaneGlobalne.parametryKonf.ustawParametr("bezProxy", "T");
		DaneGlobalne.parametryKonf.ustawParametr("serwerProxy", "");
		DaneGlobalne.parametryKonf.ustawParametr("wykrywajAutomatycznie", "N");
		DaneGlobalne.parametryKonf.ustawParametr("tenSamSerwerProxy", "T");
		DaneGlobalne.parametryKonf.ustawParametr("portProxy", "");
		DaneGlobalne.parametryKonf.ustawParametr("serwerProxySSL", "");
		DaneGlobalne.parametryKonf.ustawParametr("serwerProxySSL", "");

	}
	

	public static void ustawAutentykacje(final String user, final String password){
		Authenticator.setDefault(new Authenticator() {
		    @Override
		    protected PasswordAuthentication getPasswordAuthentication() {
		    	// Only proxy challenges get these credentials; server challenges fall back to the
		    	// base class, which supplies none. password must be non-null when a proxy asks.
		    	if (getRequestorType() == RequestorType.PROXY) {
				      return new PasswordAuthentication(user, password.toCharArray());
				}
		        return super.getPasswordAuthentication();
		    }
		});

	}
	private static void resetujAutentykacje(){
		Authenticator.setDefault(new Authenticator() {
		    @Override
		    protected PasswordAuthentication getPasswordAuthentication() {
		        // The base behaviour returns null, so no request receives credentials.
		        return super.getPasswordAuthentication();
		    }
		});

	}

}
