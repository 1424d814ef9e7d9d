package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

/**
 * Pole skroconej nazwy pracodawcy; dlugoscPola to najwieksza dlugosc skroconej nazwy, do ktorej
 * przycina sie tez nazwe zlozona z imienia i nazwiska.
 */
public class CLNazwaSkroconaPracodawcy extends CLPoleTekstowe {

	/**
	 * Public and mutable; a change affects only fields constructed afterwards, because the
	 * constructor reads it.
	 */
	public static int dlugoscPola = 31;

	public CLNazwaSkroconaPracodawcy() {
		super();
		ustawDlugoscPola(dlugoscPola);
	}
}
