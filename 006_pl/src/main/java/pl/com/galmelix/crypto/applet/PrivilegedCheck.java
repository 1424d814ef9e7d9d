package pl.com.galmelix.crypto.applet;

import java.security.AccessController;

/**
 * Pomocnicza klasa wykonująca zadanie z uprawnieniami privileged i przekazująca wynik do apletu.
 */
class PrivilegedCheck implements Runnable {
	final CryptoAction action;
	final String name;
	final CryptoApplet2 applet;

	/**
	 * Konstruktor.
	 *
	 * @param action zadanie do uruchomienia.
	 * @param name   nazwa przekazywana przy zgłaszaniu błędu.
	 */
	PrivilegedCheck(CryptoApplet2 applet, CryptoAction action, String name) {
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
			if (CryptoApplet2.isLogEnabled(applet) || !CryptoApplet2.callJsFor(applet, result)) {
				CryptoApplet2.setPendingResult(applet, result);
			}
		} catch (Exception e) {
			if (CryptoApplet2.isLogEnabled(applet)) {
				return;
			}
			CryptoApplet2.logJsErrorFor(applet, name, e);
		}
	}
}
