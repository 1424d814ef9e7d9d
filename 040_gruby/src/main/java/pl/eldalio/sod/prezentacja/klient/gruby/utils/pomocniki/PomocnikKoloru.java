package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.awt.Color;

/**
 * Kolory zapisane w szablonach ekranow jako tekst szesnastkowy.
 */
public class PomocnikKoloru {

	/** Kolor z zapisu "RRGGBB" albo "#RRGGBB". */
	public static Color dajZHex(String hex) {
		String wartosc = hex.trim();
		if (wartosc.startsWith("#")) {
			wartosc = wartosc.substring(1);
		}
		// Only the low 24 bits are used, so the colour is always opaque; e.g. "#FF8000" gives
		// orange.
		return new Color(Integer.parseInt(wartosc, 16));
	}
}
