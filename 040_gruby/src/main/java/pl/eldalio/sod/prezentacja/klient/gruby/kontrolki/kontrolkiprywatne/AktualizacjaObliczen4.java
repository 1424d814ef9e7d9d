/*
 * Keeps three amount fields and PomocnikAlgorytmow4's calculation in step with input. Text edits
 * rerun oblicz. Actions first switch the fields by cost-settlement choice when the source is a
 * CLSposobRozliczaniaKosztow, then also rerun oblicz. The ustaw setters must supply all three
 * fields before any action has effect.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.CLSposobRozliczaniaKosztow;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy.PomocnikAlgorytmow4;

public class AktualizacjaObliczen4 implements DocumentListener,
		ActionListener {

	/**
	 * Each stays null until its setter runs; one null makes actionPerformed return without
	 * switching fields or recalculating.
	 */
	private IWartoscPola podwKoszty = null;
	private IWartoscPola kosztyPlacy = null;
	private IWartoscPola skladki = null;

	@Override
	public void insertUpdate(DocumentEvent e) {
		PomocnikAlgorytmow4.oblicz();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		PomocnikAlgorytmow4.oblicz();

	}

	@Override
	public void changedUpdate(DocumentEvent e) {

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (podwKoszty == null || kosztyPlacy == null || skladki == null) {
			return;
		}
		if (e.getSource() instanceof CLSposobRozliczaniaKosztow) {
			// Example: command "N" disables all three fields and empties them; a later other
			// command re-enables them, showing 0,00 in each.
			if ("N".equals(e.getActionCommand())) {
				podwKoszty.setEnabled(false);
				podwKoszty.ustawWartosc("");
				kosztyPlacy.setEnabled(false);
				kosztyPlacy.ustawWartosc("");
				skladki.setEnabled(false);
				skladki.ustawWartosc("");
			} else {
				podwKoszty.setEnabled(true);
				// Only empty fields get the default, so an amount typed earlier survives
				// re-enabling.
				if ("".equals(podwKoszty.dajWartosc())) {
					podwKoszty.ustawWartosc("0,00");
				}
				kosztyPlacy.setEnabled(true);
				if ("".equals(kosztyPlacy.dajWartosc())) {
					kosztyPlacy.ustawWartosc("0,00");
				}
				skladki.setEnabled(true);
				if ("".equals(skladki.dajWartosc())) {
					skladki.ustawWartosc("0,00");
				}
			}
		}
		// Also runs for actions from other sources, which skip the enable or clear branch above.
		PomocnikAlgorytmow4.oblicz();

	}

	public void ustawPodwKoszty(IWartoscPola iwp) {
		podwKoszty = iwp;
	}
	public void ustawKosztyPlacy(IWartoscPola iwp) {
		kosztyPlacy = iwp;
	}
	public void ustawSkladki(IWartoscPola iwp) {
		skladki = iwp;
	}
	/**
	 * Czy wyświetlić komunikat w pozycji 50
	 * @return boolean
	 */
	public boolean czyKomunikatPoz50() {
		// The answer is taken entirely from PomocnikAlgorytmow4.
		return PomocnikAlgorytmow4.czyKomunikatPoz50();
	}

}
