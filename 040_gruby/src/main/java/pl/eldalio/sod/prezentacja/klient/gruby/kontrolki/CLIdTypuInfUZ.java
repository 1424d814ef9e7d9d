package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.zalaczniki.zalacznikINFUZ.WniosekINFUZ;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;

/**
 * Kontrolka walidująca typ dokumentu INF U Z
 */
public class CLIdTypuInfUZ extends CLUkryty implements IWalidacja {

	/**
	 * Metoda ustawiająca błąd
	 */
	public String ustawBlad() {
		return "Nieprawidłowy typ dokumentu WN-U cz. II";
	}

	/**
	 * Metoda usuwająca błąd
	 */
	public void usunBlad() {
		// to do
	}

	/**
	 * Metoda zwracająca info czy pole wymagane
	 */
	public String dajWymagane() {
		return "N";
	}

	/**
	 * Metoda ustawiająca wymagność
	 */
	public void ustawWymagane(String wymagane) {
		// to do
	}

	/**
	 * Metoda walidująca
	 */
	public boolean waliduj() {
		int[] typy = WniosekINFUZ.dajZnaneTypy();
		// The value must be a decimal integer: parseInt throws on empty or non-numeric text, so a
		// blank field fails with an exception rather than returning false.
		int idTypu = Integer.parseInt(dajWartosc());

		for (int i = 0; i < typy.length; i++) {
			if (idTypu == typy[i]) {
				return true;
			}
		}
		return false;

	}
}
