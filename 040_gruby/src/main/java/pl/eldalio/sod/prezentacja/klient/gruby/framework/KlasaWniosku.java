/*
 * Wraps one Class reference given at construction and exposes three string constants whose values
 * equal their own names.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

public class KlasaWniosku {
	private Class klasa = null;
	public static final String prefix = "prefix";
	public static final String LICZBA_CZLONOW = "LICZBA_CZLONOW";
	public static final String LICZBA_CZLONOW_IMPORT = "LICZBA_CZLONOW_IMPORT";

	public KlasaWniosku(Class klasa) {
		this.klasa = klasa;
	}

	public Class dajKlase() {
		return this.klasa;
	}
}
