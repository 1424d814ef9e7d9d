package pl.com.galmelix.crypto.applet;

import java.security.AccessController;

/**
 * Pomocnicza klasa wykonująca zadanie z uprawnieniami privileged i przekazująca wynik do apletu.
 */
class PrivilegedCheck implements Runnable {
	final AppletTask action;
	final String name;
	final CryptoApplet applet;

	/**
	 * Konstruktor.
	 *
	 * @param action zadanie do uruchomienia.
	 * @param name   nazwa przekazywana przy zgłaszaniu błędu.
	 */
	PrivilegedCheck(CryptoApplet applet, AppletTask action, String name) {
		this.applet = applet;
		this.action = action;
		this.name = name;
	}

	/**
	 * Wykonuje blok <code>action</code> z uprawnieniami privileged.
	 */
	@Override
	public void run() {
		try {
			String result = (String) AccessController.doPrivileged(action);
			if (CryptoApplet.isReady(applet) || !CryptoApplet.showStatus(applet, result)) {
				CryptoApplet.finish(applet, result);
			}
		} catch (Exception e) {
			if (CryptoApplet.isReady(applet)) {
				return;
			}
			CryptoApplet.reportError(applet, name, e);
		}
	}
}
