/*
 * Starts a Hashtable of parameters keyed by XPath-like paths with five default entries, then lets
 * the subclass add or override entries in inicjalizacja.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

import java.util.Hashtable;

public abstract class HtParametry extends Hashtable {

	public HtParametry() {
		put("/wniosek/pytanie/@kanal", "3");
		put("/wniosek/pytanie/parametry/dokument/@wersjaTypu", "1");
		put("/wniosek/pytanie/parametry/dokument/@czyZmienicStan", "N");
		put("/wniosek/pytanie/parametry/dokument/@czyOdrzucic", "N");
		put("/wniosek/pytanie/parametry/dokument/@idStanu", "0");
		inicjalizacja();
	}

	/**
	 * Runs inside the superclass constructor, before subclass field initialisers, so it must not
	 * rely on subclass fields.
	 */
	protected abstract void inicjalizacja();
}
