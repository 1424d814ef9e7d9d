package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Klasa obsługująca sekcję pomocy formularza INFUA
 * 
 * Blokuje kontrolki w zalezności od ich wartosci
 */
public class ObslugaSekcjiPomocyINFUA implements ChangeListener {

	private static final String NIE = "N";
	private static final String TAK = "T";
	
	private IWartoscPola pomocNieUzyskal = null;
	private IWartoscPola pomocUzyskalX = null;
	private IWartoscPola pomocUzyskalXKwota = null;
	private IWartoscPola pomocUzyskal = null;
	private IWartoscPola pomocUzyskalKwota = null;
	private IWartoscPola pomocUzyskalR = null;
	private IWartoscPola pomocUzyskalRKwota = null;
		
	/**
	 * This is the currently chosen aid option. Null means none has been chosen since the listener
	 * was created.
	 */
	private IWartoscPola wybranaPomoc = null;
	
	public IWartoscPola dajPomocUzyskalXKwota() {
		return pomocUzyskalXKwota;
	}

	public IWartoscPola dajPomocUzyskalKwota() {
		return pomocUzyskalKwota;
	}

	public IWartoscPola dajPomocUzyskalRKwota() {
		return pomocUzyskalRKwota;
	}

	public void ustawPomocUzyskalXKwota(IWartoscPola iwp) {
		pomocUzyskalXKwota = iwp;
	}

	public void ustawPomocUzyskalKwota(IWartoscPola iwp) {
		pomocUzyskalKwota = iwp;
	}
	
	public void ustawPomocUzyskalRKwota(IWartoscPola iwp) {
		pomocUzyskalRKwota = iwp;
	}

	/**
	 * Ustawia pole pomocNieUzyskal.
	 * 
	 * @param iwp kontrolka
	 */
	public void ustawPomocNieUzyskal(IWartoscPola iwp) {
		pomocNieUzyskal = iwp;
	}

	/**
	 * Ustawia pole pomocUzyskalX.
	 * 
	 * @param iwp kontrolka
	 */
	public void ustawPomocUzyskalX(IWartoscPola iwp) {
		pomocUzyskalX = iwp;
	}

	/**
	 * Ustawia pole pomocUzyskal.
	 * 
	 * @param iwp kontrolka
	 */
	public void ustawPomocUzyskal(IWartoscPola iwp) {
		pomocUzyskal = iwp;
	}
	
	/**
	 * Ustawia pole pomocUzyskalR.
	 * 
	 * @param iwp kontrolka
	 */
	public void ustawPomocUzyskalR(IWartoscPola iwp) {
		pomocUzyskalR = iwp;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() instanceof IWartoscPola) {
			IWartoscPola iwp = (IWartoscPola) e.getSource();

			// radioMimic has to run first so the previous choice is set to "N" before the
			// availability check reads the flags. Otherwise two options could read as "T" and the
			// first matching branch would win.
			radioMimic(iwp);
			ustawDostepnoscPol();

		}
	}

	/**
	 * Pozwala zaznaczyc tylko jedno pole naraz; odznacza poprzednio wybrane.
	 * 
	 * @param selectedField wybrane pole
	 */
	private void radioMimic(IWartoscPola selectedField) {
		// A repeated event from the already chosen field must not uncheck itself.
		if (selectedField == wybranaPomoc) {
			return;
		}
		if (wybranaPomoc != null) {
			// unCheck on the previous field may fire stateChanged again re-entrantly, before
			// wybranaPomoc is updated.
			unCheck(wybranaPomoc);
		}
		wybranaPomoc = selectedField;
	}

	/**
	 * Zaznacza pole NIE
	 * 
	 * @param field
	 */
	private void unCheck(IWartoscPola field) {
		field.ustawWartosc(NIE);
	}
	
	private void ustawDostepnoscPol(){
		// The first option found as "T" decides which single amount field is editable. "Not
		// received", or no option at all, locks all three amounts.
		if (isChecked(pomocNieUzyskal)) {
			disableField(dajPomocUzyskalXKwota());
			disableField(dajPomocUzyskalKwota());
			disableField(dajPomocUzyskalRKwota());
		} else if (isChecked(pomocUzyskalX)) {
			enableField(dajPomocUzyskalXKwota());
			disableField(dajPomocUzyskalKwota());
			disableField(dajPomocUzyskalRKwota());
		} else if (isChecked(pomocUzyskal)) {
			disableField(dajPomocUzyskalXKwota());
			enableField(dajPomocUzyskalKwota());
			disableField(dajPomocUzyskalRKwota());
		} else if (isChecked(pomocUzyskalR)) {
			disableField(dajPomocUzyskalXKwota());
			disableField(dajPomocUzyskalKwota());
			enableField(dajPomocUzyskalRKwota());
		}else {
			disableField(dajPomocUzyskalXKwota());
			disableField(dajPomocUzyskalKwota());
			disableField(dajPomocUzyskalRKwota());
		}
	}
	
	/**
	 * Wlacza pole field
	 * 
	 * @param field pole do wlaczenia
	 */
	private void enableField(IWartoscPola field) {
			field.setEnabled(true);
	}
	
	/**
	 * Czysci i wylacza pole field
	 * 
	 * @param field pole do wyczyszczenia i wylaczenia
	 */
	private void disableField(IWartoscPola field) {
			// Disabling also sets the value to an empty string, so an amount from a previously
			// chosen option never stays behind. In this class the field must not be null.
			field.setEnabled(false);
			field.ustawWartosc("");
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
}
