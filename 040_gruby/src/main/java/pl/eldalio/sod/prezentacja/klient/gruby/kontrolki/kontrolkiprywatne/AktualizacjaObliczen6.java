/*
 * On any action, enables six amount fields and puts "0,00" into each one still empty, so each can
 * be edited and holds a number. Document events are accepted but ignored, and no calculation is
 * triggered here. Fields arrive through the ustaw setters and are kept for later actions.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AktualizacjaObliczen6 implements DocumentListener, ActionListener {
	/**
	 * References to the managed fields; each is null until its setter is called.
	 */
	private IWartoscPola podwKoszty = null;
	private IWartoscPola kosztyPlacy = null;
	private IWartoscPola pomniejszenia = null;
	private IWartoscPola kwotaUstalona = null;
	private IWartoscPola limitKosztow = null;
	private IWartoscPola skladki = null;

	/**
	 * All document callbacks are empty, so text edits cause no work in this class.
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {

	}

	@Override
	public void removeUpdate(DocumentEvent e) {

	}

	@Override
	public void changedUpdate(DocumentEvent e) {

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Returns early while podwKoszty, kosztyPlacy or skladki is unset; otherwise all six
		// fields are processed the same way, whatever the event's source or command.
		if (podwKoszty == null || kosztyPlacy == null || skladki == null) {
			return;
		} 
			podwKoszty.setEnabled(true);
			// Example: an empty field becomes "0,00"; a field holding "7,00" keeps that value and
			// is only enabled.
			if ("".equals(podwKoszty.dajWartosc())) {
				podwKoszty.ustawWartosc("0,00");
			}
			kosztyPlacy.setEnabled(true);
			if ("".equals(kosztyPlacy.dajWartosc())) {
				kosztyPlacy.ustawWartosc("0,00");
			}
			pomniejszenia.setEnabled(true);
			if ("".equals(pomniejszenia.dajWartosc())) {
				pomniejszenia.ustawWartosc("0,00");
			}
			kwotaUstalona.setEnabled(true);
			if ("".equals(kwotaUstalona.dajWartosc())) {
				kwotaUstalona.ustawWartosc("0,00");
			}
			limitKosztow.setEnabled(true);
			if ("".equals(limitKosztow.dajWartosc())) {
				limitKosztow.ustawWartosc("0,00");
			}
			skladki.setEnabled(true);
			if ("".equals(skladki.dajWartosc())) {
				skladki.ustawWartosc("0,00");
			}
		}

	public void ustawPodwKoszty(IWartoscPola iwp) {
		podwKoszty = iwp;
	}
	public void ustawPomniejszenia(IWartoscPola iwp) {
		pomniejszenia = iwp;
	}
	public void ustawKwotaUstalona(IWartoscPola iwp) {
		kwotaUstalona = iwp;
	}
	public void ustawLimitKosztow(IWartoscPola iwp) {
		limitKosztow = iwp;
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
		// Answers true in every case, independent of the fields.
		return true;
	}

}
