package com.btr.proxy.util;

/**
 * Stand-in for the old proxy-vole package {@code com.btr.proxy} (no registry serves it): hands
 * on to the served proxy-vole, {@code com.github.markusbernhardt.proxy}.
 */
public class PlatformUtil {

	public enum Platform {
		WIN, LINUX, MAC_OS, SOLARIS, OTHER
	}

	public static Platform getCurrentPlattform() {
		return Platform.valueOf(com.github.markusbernhardt.proxy.util.PlatformUtil.getCurrentPlattform().name());
	}
}
