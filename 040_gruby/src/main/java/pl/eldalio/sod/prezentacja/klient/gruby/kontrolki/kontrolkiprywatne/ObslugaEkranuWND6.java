/*
 * Keeps mutually exclusive pairs of checkboxes on the WND6 screen consistent, and ties the
 * same-address checkbox to the proxy checkbox. The screen-building code hands the controls over
 * through the ustaw* setters. actionPerformed reads them back when an action event arrives. For an
 * IWartoscPola source, the source's XPath picks the pair it belongs to. If both boxes of that pair
 * then read "T", the other box is deselected. Any other JCheckBox source runs the proxy/address
 * rule instead.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class ObslugaEkranuWND6 implements ActionListener,
		DocumentListener {

	/**
	 * The fields are dereferenced in actionPerformed with no null checks, so the matching setters
	 * must be called before events arrive. The casts to JCheckBox also require the stored controls
	 * to be checkboxes.
	 */
	private IWartoscPola czyPapierowo = null;
	private IWartoscPola czyElektronicznie = null;
	private IWartoscPola infoOOtrzymanejPomocy = null;
	private IWartoscPola infoONieotrzymanejPomocy = null;	
	private IWartoscPola adresTakiSam = null;
	private IWartoscPola czyPelnomocnik = null;
	private IWartoscPola statusPracodawcyZAZ = null;
	private IWartoscPola statusPracodawcyZPC = null;
	private IWartoscPola statusPracodawcyIP = null;


	public IWartoscPola dajStatusPracodawcyZAZ() {
		return statusPracodawcyZAZ;
	}

	public IWartoscPola dajStatusPracodawcyZPC() {
		return statusPracodawcyZPC;
	}

	public IWartoscPola dajStatusPracodawcyIP() {
		return statusPracodawcyIP;
	}
	
	public void ustawStatusPracodawcyZAZ(IWartoscPola iwp) {		
		statusPracodawcyZAZ = iwp;
	}

	public void ustawStatusPracodawcyZPC(IWartoscPola iwp) {
		statusPracodawcyZPC = iwp;
	}

	public void ustawStatusPracodawcyIP(IWartoscPola iwp) {
		statusPracodawcyIP = iwp;
	}

	public IWartoscPola dajAdresTakiSam() {
		return adresTakiSam;
	}

	public IWartoscPola dajCzyPelnomocnik() {
		return czyPelnomocnik;
	}

	public IWartoscPola dajCzyPapierowo() {
		return czyPapierowo;
	}

	public void ustawCzyPapierowo(IWartoscPola iwp) {
		czyPapierowo = iwp;
	}

	public IWartoscPola dajCzyElektornicznie() {
		return czyElektronicznie;
	}

	public void ustawCzyElektronicznie(IWartoscPola iwp) {
		czyElektronicznie = iwp;
	}	

	public IWartoscPola dajInfoOOtrzymanejPomocy() {
		return infoOOtrzymanejPomocy;
	}

	public void ustawInfoOOtrzymanejPomocy(IWartoscPola iwp) {
		infoOOtrzymanejPomocy = iwp;
	}

	public IWartoscPola dajInfoONieotrzymanejPomocy() {
		return infoONieotrzymanejPomocy;
	}

	public void ustawInfoONieotrzymanejPomocy(IWartoscPola iwp) {
		infoONieotrzymanejPomocy = iwp;
	}		

	public void ustawAdresTakiSam(IWartoscPola iwp) {
		adresTakiSam = iwp;	
	}

	public void ustawCzyPelnomocnik(IWartoscPola iwp) {
		czyPelnomocnik = iwp;	
	}

	/**
	 * The DocumentListener methods do nothing, so only action events change other controls.
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		//nic nie zrobimy
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		//nic nie zrobimy
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		// nic nie zrobimy
		
	}

	@Override
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof IWartoscPola) {
			IWartoscPola iwp = (IWartoscPola) e.getSource();
			if ("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyPapierowo".equals(iwp.dajXpath())) {
				// Example: the user ticks paper while electronic already reads "T". Both now read
				// "T", so electronic is deselected and only paper stays ticked.
				if ("T".equals(czyElektronicznie.dajWartosc())) {
					if ("T".equals(czyPapierowo.dajWartosc())) {
						JCheckBox elektronicznie = (JCheckBox)czyElektronicznie;
						elektronicznie.setSelected(false);
					}
				}

			} else {
				// The mirror case: ticking electronic while paper reads "T" deselects paper.
				if ("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@czyElektronicznie".equals(iwp.dajXpath())) {
					if ("T".equals(czyPapierowo.dajWartosc())) {
						if ("T".equals(czyElektronicznie.dajWartosc())) {
							JCheckBox papierowo = (JCheckBox) czyPapierowo;
							papierowo.setSelected(false);
						}
					}
				} else {
					// The two help-information declarations follow the same rule, so ticking one
					// clears the other.
					if ("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoOOtrzymanejPomocy".equals(iwp.dajXpath())) {
						if ("T".equals(infoONieotrzymanejPomocy.dajWartosc())) {
							if ("T".equals(infoOOtrzymanejPomocy.dajWartosc())) {
								JCheckBox infoONieotrzPomocy = (JCheckBox) infoONieotrzymanejPomocy;
								infoONieotrzPomocy.setSelected(false);
							}
						}

					} else {
						if ("/wniosek/pytanie/parametry/dokument/tresc/oswiadczenie/@zalaczaInfoONieotrzymanejPomocy".equals(iwp.dajXpath())) {
							if ("T".equals(infoOOtrzymanejPomocy.dajWartosc())) {
								if ("T".equals(infoONieotrzymanejPomocy.dajWartosc())) {
									JCheckBox infoOOtrzPomocy = (JCheckBox) infoOOtrzymanejPomocy;
									infoOOtrzPomocy.setSelected(false);
								}
							}
						} else {								
							if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZAZ".equals(iwp.dajXpath())) {

							} else {		
								if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyZPC".equals(iwp.dajXpath())) {

								} else {	
									if ("/wniosek/pytanie/parametry/dokument/tresc/kartaPracodawcy/dodInfPracodawcy/@statusPracodawcyIP".equals(iwp.dajXpath())) {

									}
								}
							}
						}
					}
				}
			}
		}
		else {
			// This branch runs for any JCheckBox that is not an IWartoscPola, whichever box it is.
			if (e.getSource() instanceof JCheckBox) {
				JCheckBox checkBox = (JCheckBox) e.getSource();
				JCheckBox czyAdres = (JCheckBox)adresTakiSam;

				// When czyPelnomocnik reads "T", a ticked same-address box is cleared with
				// doClick. Its own listeners therefore run as they would for a user click, and the
				// box is then disabled so it cannot be re-ticked.
				if ("T".equals(czyPelnomocnik.dajWartosc())) {					
					if ("T".equals(dajAdresTakiSam().dajWartosc())) {
						czyAdres.doClick();		//anulowanie wczesniej wybranego
					}
					czyAdres.setEnabled(false);
				} else {
					// Otherwise the box is re-enabled, and the global parameter adresJak set to
					// "T" means it should be ticked. It is clicked only when not already "T",
					// because doClick toggles the box and would clear it.
					czyAdres.setEnabled(true);
					if  ("T".equals(DaneGlobalne.parametryPrac.dajParametr("adresJak"))) {
						if  (!"T".equals(dajAdresTakiSam().dajWartosc())) {
							czyAdres.doClick();								
						}
					}

				}
			}
		}
	}     
}
