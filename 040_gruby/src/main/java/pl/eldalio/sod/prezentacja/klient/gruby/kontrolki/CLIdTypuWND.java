package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWND.WniosekWND;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;

/**
 * Kontrolka walidująca typ dokumentu WND
 */
public class CLIdTypuWND extends CLUkryty implements IWalidacja {

	/**
	 * Metoda ustawiająca błąd
	 */
	public String ustawBlad() {
		return "Nieprawidłowy typ dokumentu WND";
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
		int[] typy = WniosekWND.dajZnaneTypy();
		// Only an id listed by WniosekWND.dajZnaneTypy() passes; parseInt throws on empty or
		// non-numeric text.
		int idTypu = Integer.parseInt(dajWartosc());

		for (int i = 0; i < typy.length; i++) {
			if (idTypu == typy[i]) {
				return true;
			}
		}
		return false;

	}
}
