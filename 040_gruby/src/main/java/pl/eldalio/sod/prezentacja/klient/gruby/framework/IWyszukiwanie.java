/*
 * Declares a boolean file lookup driven by a DaneIndeksowe record.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

public interface IWyszukiwanie {
	boolean znajdzPlik(DaneIndeksowe daneIndeksowe);
}
