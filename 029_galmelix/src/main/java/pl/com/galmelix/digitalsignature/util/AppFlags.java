/*
 * Process-wide settings kept in static fields with paired setters and getters: verbose, trusted
 * and online start as false and the proxy URI as null until set.
 */
package pl.com.galmelix.digitalsignature.util;

import java.net.URI;

public class AppFlags {

	private static boolean verbose = false;
	private static boolean trusted = false;
	private static boolean online = false;
	/**
	 * Stays null until setProxyUri is called with a value, and null can be set again later.
	 */
	private static URI proxyUri = null;	
	
	public static boolean isVerbose() {
		return verbose;
	}

	public static void setVerbose(boolean verbose) {
		AppFlags.verbose = verbose;
	}

	public static void setTrusted(boolean trusted) {
		AppFlags.trusted = trusted;
	}

	public static boolean isTrusted() {
		return trusted;
	}

	public static void setOnline(boolean online) {
		AppFlags.online = online;
	}

	public static boolean isOnline() {
		return online;
	}

	public static void setProxyUri(URI proxyUri) {
		AppFlags.proxyUri = proxyUri;
	}

	public static URI getProxyUri() {
		return proxyUri;
	}
	
}
