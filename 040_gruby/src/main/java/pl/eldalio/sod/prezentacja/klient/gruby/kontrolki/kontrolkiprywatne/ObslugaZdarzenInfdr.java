/*
 * Listens to a document and to a toggle on the INFDR form. Every text insertion or removal
 * triggers PomocnikObliczenInfdr.oblicz. Selection changes pass the control table to
 * WniosekINFDR.blokowanieSekcjiD.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.eldalio.sod.prezentacja.klient.gruby.ekrany.dokumentINFDR.WniosekINFDR;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikObliczenInfdr;

public class ObslugaZdarzenInfdr implements DocumentListener, ItemListener {
	
	private Hashtable kontrolki = null;

	public ObslugaZdarzenInfdr() {

	}

	public ObslugaZdarzenInfdr(Hashtable kontrolki) {
		this.kontrolki = kontrolki;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// czyWszystkie always returns true here, so each insert or removal recalculates.
		// Attribute-only changes through changedUpdate are ignored.
		if (czyWszystkie())
			PomocnikObliczenInfdr.oblicz();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		if (czyWszystkie())
			PomocnikObliczenInfdr.oblicz();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {

	}

	/**
	 * Blokuje lub odblokowuje sekcję D w zależności od zaznaczenia
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		// SELECTED passes true and DESELECTED passes false, together with the table given at
		// construction. The no-argument constructor leaves that table null.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			WniosekINFDR.blokowanieSekcjiD(kontrolki, true);
		} else if (e.getStateChange() == ItemEvent.DESELECTED) {
			WniosekINFDR.blokowanieSekcjiD(kontrolki, false);
		}
	}

	public boolean czyWszystkie() {
		return true;
	}

}
