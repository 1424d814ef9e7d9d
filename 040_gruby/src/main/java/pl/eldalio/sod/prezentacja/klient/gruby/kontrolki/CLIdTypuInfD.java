/*
 * Holds an INF-D document type identifier. waliduj parses the value as an int and searches
 * WniosekINFD's known types. The control is never required, and ustawBlad only returns a message.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFD.WniosekINFD;
import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.IWalidacja;

/**
 * Klasa implementująca kontrolkę odpowiadającą za przechowywanie i walidację identyfikatora typu dokumentu INF-D
 */
public class CLIdTypuInfD extends CLUkryty implements IWalidacja {

	public String ustawBlad() {
		return "Nieprawidłowy typ dokumentu INF-D";
	}

	public void usunBlad() {
	}

	public String dajWymagane() {
		return "N";
	}

	public void ustawWymagane(String wymagane) {
	}

	public boolean waliduj() {
		final int[] typy = WniosekINFD.dajZnaneTypy();
		// A value that is not an integer makes parseInt throw NumberFormatException instead of
		// returning false.
		final int idTypu = Integer.parseInt(dajWartosc());
		for(int i = 0; i < typy.length; i++){
			if(idTypu == typy[i]){
				return true;
			}
		}
		return false;
	}
}
