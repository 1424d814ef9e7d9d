/*
 * Declares a source that returns a DaneWniosku, plus a void validation step.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.DaneWniosku;

public interface IPozyskiwaczDanych {
	DaneWniosku pobierzDane();

	void walidacja();
}
