/*
 * Recalculates through PomocnikAlgorytmow.oblicz after every text insertion into or removal from a
 * document this listener is registered on.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow;

public class AktualizacjaObliczen implements DocumentListener {

	@Override
	public void insertUpdate(DocumentEvent e) {
		PomocnikAlgorytmow.oblicz();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		PomocnikAlgorytmow.oblicz();

	}

	/**
	 * Attribute-only changes leave the text unchanged, so no recalculation runs here.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {

	}

}
