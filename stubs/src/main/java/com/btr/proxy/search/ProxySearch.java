package com.btr.proxy.search;

import java.net.ProxySelector;

/**
 * Stand-in for the old proxy-vole package {@code com.btr.proxy} (no registry serves it): hands
 * on to the served proxy-vole, {@code com.github.markusbernhardt.proxy}.
 */
public class ProxySearch {

	public enum Strategy {
		OS_DEFAULT, BROWSER, FIREFOX, IE, ENV_VAR, WIN, KDE, GNOME, JAVA
	}

	private final com.github.markusbernhardt.proxy.ProxySearch search =
			new com.github.markusbernhardt.proxy.ProxySearch();

	public void addStrategy(Strategy strategy) {
		search.addStrategy(com.github.markusbernhardt.proxy.ProxySearch.Strategy.valueOf(strategy.name()));
	}

	public ProxySelector getProxySelector() {
		return search.getProxySelector();
	}
}
