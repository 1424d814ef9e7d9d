/*
 * Reruns PomocnikAlgorytmow3.oblicz after each text insertion or removal, but only when
 * czyWszystkie allows it.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow3;

public class AktualizacjaObliczen3 implements DocumentListener {

	@Override
	public void insertUpdate(DocumentEvent e) {
		if (czyWszystkie()) {
			PomocnikAlgorytmow3.oblicz();
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		if (czyWszystkie()) {
			PomocnikAlgorytmow3.oblicz();
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e) {

	}

	/**
	 * Answers true in every case, so both text handlers always recalculate; overriding it can hold
	 * the calculation back.
	 */
	public boolean czyWszystkie() {
		return true;
	}

}
