package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.PdFormat;
import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikKonfiguracji;

/**
 * Klasa obsługująca ekran WNU
 * 
 * Blokuje pola ekranu w zależności od edytowanych wartości.
 */
public class ObslugaEkranuWNU implements ChangeListener,
		ActionListener {

	/**
	 * The field values use "T" for yes and "N" for no.
	 */
	private static final String NIE = "N";
	private static final String TAK = "T";

	private IWartoscPola liczbaInfuPGA = null;
	private IWartoscPola liczbaInfuZ = null;
	private IWartoscPola jestInfuP = null;
	private IWartoscPola jestInfuG = null;
	private IWartoscPola jestInfuA = null;
	
	/**
	 * This is the INFU field last accepted by radioMimic. A null value means nothing has been
	 * chosen yet.
	 */
	private IWartoscPola wybraneInfu = null;
	
	private IWartoscPola kwartal = null;
	private IWartoscPola okresSprawozdawczy = null;
	
	public IWartoscPola dajLiczbaInfuPGA() {
		return liczbaInfuPGA;
	}

	public IWartoscPola dajLiczbaInfuZ() {
		return liczbaInfuZ;
	}

	public void ustawLiczbaInfuPGA(IWartoscPola iwp) {
		liczbaInfuPGA = iwp;
	}

	public void ustawLiczbaInfuZ(IWartoscPola iwp) {
		liczbaInfuZ = iwp;
	}

	/**
	 * Ustawia pole jestInfuP.
	 * 
	 * @param iwp kontrolka
	 */
	public void ustawJestInfupP(IWartoscPola iwp) {
		jestInfuP = iwp;
	}

	/**
	 * Ustawia pole jestInfuG.
	 * 
	 * @param iwp kontrolka
	 */
	public void ustawJestInfupG(IWartoscPola iwp) {
		jestInfuG = iwp;
	}

	/**
	 * Ustawia pole jestInfuA.
	 * 
	 * @param iwp kontrolka
	 */
	public void ustawJestInfupA(IWartoscPola iwp) {
		jestInfuA = iwp;
	}
	
	public void ustawKwartal(IWartoscPola iwp) {
		kwartal = iwp;
	}
	
	public void ustawOkresSprawozdawczy(IWartoscPola iwp) {
		okresSprawozdawczy = iwp;
	}

	/**
	 * Only IWartoscPola sources are handled here. Other change events are ignored.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() instanceof IWartoscPola) {
			IWartoscPola iwp = (IWartoscPola) e.getSource();

			if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUZ"
					.equals(iwp.dajXpath())) {
				// When the INFUZ count field is present, it is locked and derived from the flag:
				// "T" gives "1", anything else gives "0".
				if (dajLiczbaInfuZ() != null) {
					liczbaInfuZ.setEnabled(false);
					liczbaInfuZ.ustawWartosc("T".equals(iwp.dajWartosc()) ? "1"
							: "0");
				}
			} else if ("/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUP".equals(iwp
					.dajXpath())
					|| "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUG".equals(iwp
							.dajXpath())
					|| "/wniosek/pytanie/parametry/dokument/tresc/daneInformacji/@jestINFUA".equals(iwp
							.dajXpath())) {
				// Any of the P/G/A flags changing re-enables the shared count field, even when the
				// flag was unticked. This class's stateChanged never disables it.
				liczbaInfuPGA.setEnabled(true);
			}

		}
	}

	/**
	 * Pozwala zaznaczyc tylko jedno pole naraz; odznacza poprzednio wybrane.
	 * 
	 * @param selectedField wybrane pole
	 */
	protected void radioMimic(IWartoscPola selectedField) {
		// An unticked source does not change wybraneInfu. It only resets the PGA count to "0" if
		// that field is currently disabled.
		if (!isChecked(selectedField)) {
			clearField(liczbaInfuPGA);
			return;
		}
		// Selecting the same field again is a no-op, so the field does not uncheck itself.
		if (selectedField == wybraneInfu) {
			return;
		}
		if (wybraneInfu != null) {
			unCheck(wybraneInfu);
		}
		wybraneInfu = selectedField;
	}
	
	protected void ustawDostepnoscInfuPGA() {
		// The PGA count stays editable while at least one of the P, G or A flags is "T".
		boolean state = isChecked(jestInfuP) || isChecked(jestInfuG) || isChecked(jestInfuA);
		liczbaInfuPGA.setEnabled(state);
	}

	/**
	 * Czysci pole field o ile jest wylaczone
	 * 
	 * @param field pole do wyczyszczenia
	 */
	private void clearField(IWartoscPola field) {
		if (!field.isEnabled()) {
			field.ustawWartosc("0");
		}
	}

	/**
	 * Sprawdza, czy pole ma wartosc TAK
	 * 
	 * @param field
	 * @return
	 */
	private boolean isChecked(IWartoscPola field) {
		return TAK.equals(field.dajWartosc());
	}
	/**
	 * Zaznacza pole NIE
	 * 
	 * @param field
	 */
	private void unCheck(IWartoscPola field) {
		field.ustawWartosc(NIE);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// gdy zmieniony kwartał lub rok
		// aktualizacja daty
 
		if (PomocnikKonfiguracji.czyRodzajBeneficjentaRolnik()) {
			// jeśli rolnik to brać miesiąc pierwszy z wybranego kwartału
			String miesiac = PdFormat.dajPierwszyMiesiacZKwartalu(kwartal.dajWartosc());
			// This expects a value made of exactly two "-"-separated parts and keeps the second
			// one. For example, month "01" with "03-2020" gives "01-2020". Any other shape leaves
			// the period unchanged.
			String [] split = okresSprawozdawczy.dajWartosc().split("-");
			if (split!=null &&  split.length==2){
				String okres = miesiac+"-"+split[1];
				okresSprawozdawczy.ustawWartosc(okres);
			}
		}else{
			//jesli wybrano date zakres, to na format combo
			String nowyKwartal = PdFormat.dajKwartalZOkresuSprawozdawczego(okresSprawozdawczy.dajWartosc());
			kwartal.ustawWartosc(nowyKwartal);
		}
		
	}	
}
