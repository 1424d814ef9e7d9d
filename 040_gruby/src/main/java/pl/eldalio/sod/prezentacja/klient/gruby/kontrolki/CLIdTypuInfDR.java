package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;

/**
 * Kontrolka walidująca typ dokumentu INF DR
 */
public class CLIdTypuInfDR extends CLUkryty implements IWalidacja {

	/**
	 * Metoda ustawiająca błąd
	 */
	public String ustawBlad() {
		return "Nieprawidłowy typ dokumentu INFDR";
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
		int[] typy = WniosekINFDR.dajZnaneTypy();
		// Only an id that appears in WniosekINFDR.dajZnaneTypy() passes; parseInt throws
		// NumberFormatException on an empty or non-numeric value, so the field must already hold
		// digits.
		int idTypu = Integer.parseInt(dajWartosc());

		for (int i = 0; i < typy.length; i++) {
			if (idTypu == typy[i]) {
				return true;
			}
		}
		return false;
	}
}
