package pl.eldalio.sod.prezentacja.klient.gruby.utils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Static helpers for HTTP connections and for opening pages in the system browser; failures are
 * logged, not thrown, except in getHttpConnection.
 */
public class Komunikacja {

	/**
	 * Zwraca polaczenie HTTP, pamieta o uzyciu serwera
	 * proxy jesli jego uzycie zostalo skonfigurowane w aplikacji
	 * 
	 * @param url
	 * @return polaczenie HTTP
	 * @throws IOException
	 */
	public static HttpURLConnection getHttpConnection(URL url)
			throws IOException {
		HttpURLConnection conn = null;
		DaneGlobalne.dajLogBld().loguj("getHttpConnection " + url.toString());
		// The proxy is chosen per URL; NO_PROXY is compared by identity, so only that exact
		// constant takes the direct path.
		Proxy proxy = HttpProxy.getProxy(url);
		if (Proxy.NO_PROXY == proxy) {
			conn = (HttpURLConnection) url.openConnection();
		} else {
			conn = (HttpURLConnection) url.openConnection(proxy);
		}
		return conn;
	}

	/**
	 * Uruchamia przegladarke systemowa z podanym adresem URL
	 * Dodaje podane argumenty do zapytania
	 * 
	 * @param host
	 * @param args
	 */
	public static void openOnline(String host, String args) {
		DaneGlobalne.dajLogBld().loguj(
				host + "/LogujPracodawce.html?tryb=1&" + args);
		try {
			// The query always starts with tryb=1; args is appended after an ampersand as given,
			// so it must already be URL-encoded.
			URL u = new URL(host + "/LogujPracodawce.html?tryb=1&" + args);
			openWebpage(u);
		} catch (MalformedURLException e) {
			DaneGlobalne.dajLogBld().dodajBlad("MalformedURLException - openOnline",
					0, e);
		}
	}

	/**
	 * Uruchamia przegladarke systemowa z podanym adresem URI
	 * 
	 * @param uri
	 */
	public static void openWebpage(URI uri) {
		// On headless systems or without BROWSE support the call silently does nothing.
		Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop()
				: null;
		if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
			try {
				desktop.browse(uri);
			} catch (Exception e) {
				DaneGlobalne.dajLogBld().dodajBlad(
						"nie mog\u0119 uruchomi\u0107 przegl\u0105darki - openWebpage",
						0, e);
			}
		}
	}

	/**
	 * Uruchamia przegladarke systemowa z podanym adresem URL
	 * 
	 * @param url
	 */
	public static void openWebpage(URL url) {
		try {
			openWebpage(url.toURI());
		} catch (URISyntaxException e) {
			DaneGlobalne.dajLogBld().dodajBlad(
					"nie mog\u0119 uruchomi\u0107 przegl\u0105darki - openWebpage",
					0, e);
		}
	}

	/**
	 * Przekierowuje uzytkownika na wskazany adres URL.
	 * 
	 * @param host
	 */
	public static void redirect(String host) {
		try {
			URL u = new URL(host);
			openWebpage(u);
		} catch (MalformedURLException e) {
			DaneGlobalne.dajLogBld().dodajBlad("b\u0142\u0105d redirect - openWebpage",
					0, e);
		}
	}

}
