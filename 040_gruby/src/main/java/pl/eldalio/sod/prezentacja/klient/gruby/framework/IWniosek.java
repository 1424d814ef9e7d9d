/*
 * Declares the operations of a Wniosek backed by a DOM Document: naming its file and template,
 * save and after-send or after-save hooks, locking fields in scrollable areas, DOM access, a
 * prefix and a string configuration map.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

import java.util.Map;

import org.w3c.dom.Document;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.CLObszarPrzewijalny;

public interface IWniosek {
	String podajNazwePliku(Document dokument);

	String podajNazweSzablonu();

	void poWyslaniu(Document dokument);

	void zapiszWniosek(boolean flaga);

	void zachowajWniosek();

	void poZachowaniu();

	void zablokujPola(CLObszarPrzewijalny[] obszary);

	Document dajWniosekDOM();

	void ustawDOM(Document dokument);

	String dajPrefix();

	Map<String, String> dajMapeDanychKonfiguracyjnych();
}
