package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentWNU.WniosekWNU;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;

/**
 * Kontrolka walidująca typ dokumentu WNU
 */
public class CLIdTypuWNU extends CLUkryty implements IWalidacja {

	/**
	 * Metoda ustawiająca błąd
	 */
	public String ustawBlad() {
		return "Nieprawidłowy typ dokumentu WNU";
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
		int[] typy = WniosekWNU.dajZnaneTypy();
		// Only an id listed by WniosekWNU.dajZnaneTypy() passes; parseInt throws on empty or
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
