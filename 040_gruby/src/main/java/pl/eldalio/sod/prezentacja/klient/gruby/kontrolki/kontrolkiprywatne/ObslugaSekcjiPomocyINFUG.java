package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Klasa obsługująca sekcję pomocy formularza INFUG
 * 
 * Blokuje kontrolki w zalezności od ich wartosci
 */
public class ObslugaSekcjiPomocyINFUG implements ChangeListener {

	private static final String NIE = "N";
	private static final String TAK = "T";
	
	private IWartoscPola pomocNieUzyskal = null;
	private IWartoscPola pomocUzyskal = null;
	private IWartoscPola pomocUzyskalKwota = null;
	private IWartoscPola pomocUzyskalR = null;
	private IWartoscPola pomocUzyskalRKwota = null;
	private IWartoscPola wybranaPomoc = null;
	private IWartoscPola pomocUzyskalKwotaEUR = null;
	private IWartoscPola pomocUzyskalRKwotaEUR = null;
	
	public IWartoscPola dajPomocUzyskalRKwotaEUR() {
		return pomocUzyskalRKwotaEUR;
	}

	public IWartoscPola dajPomocUzyskalKwotaEUR() {
		return pomocUzyskalKwotaEUR;
	}

	public IWartoscPola dajPomocUzyskalKwota() {
		return pomocUzyskalKwota;
	}

	public IWartoscPola dajPomocUzyskalRKwota() {
		return pomocUzyskalRKwota;
	}

	public void ustawPomocUzyskalRKwota(IWartoscPola iwp) {
		pomocUzyskalRKwota = iwp;
	}

	public void ustawPomocUzyskalKwota(IWartoscPola iwp) {
		pomocUzyskalKwota = iwp;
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
		// Same-field events are ignored so the current choice is not set to "N".
		if (selectedField == wybranaPomoc) {
			return;
		}
		if (wybranaPomoc != null) {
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
		// Each option enables its amount together with the matching EUR amount. The two unused
		// fields are locked and emptied.
		if (isChecked(pomocNieUzyskal)) {
			disableField(dajPomocUzyskalKwota());
			disableField(dajPomocUzyskalRKwota());
			disableField(dajPomocUzyskalKwotaEUR());
			disableField(dajPomocUzyskalRKwotaEUR());
		} else if (isChecked(pomocUzyskal)) {
			enableField(dajPomocUzyskalKwota());
			disableField(dajPomocUzyskalRKwota());
			enableField(dajPomocUzyskalKwotaEUR());
			disableField(dajPomocUzyskalRKwotaEUR());
		} else if (isChecked(pomocUzyskalR)) {
			disableField(dajPomocUzyskalKwota());
			enableField(dajPomocUzyskalRKwota());
			disableField(dajPomocUzyskalKwotaEUR());
			enableField(dajPomocUzyskalRKwotaEUR());
		} else {
			disableField(dajPomocUzyskalKwota());
			disableField(dajPomocUzyskalRKwota());
			disableField(dajPomocUzyskalKwotaEUR());
			disableField(dajPomocUzyskalRKwotaEUR());
		}
	}
	
	/**
	 * Wlacza pole field
	 * 
	 * @param field pole do wlaczenia
	 */
	private void enableField(IWartoscPola field) {
			// The amount and EUR fields may be absent on some layouts, so a null field is skipped
			// instead of throwing.
			if (field!=null){
				field.setEnabled(true);
			}
	}
	
	/**
	 * Czysci i wylacza pole field
	 * 
	 * 
	 * @param field pole do wyczyszczenia i wylaczenia
	 */
	private void disableField(IWartoscPola field) {
		// A null field is skipped. Otherwise the field is locked first and then its value is set
		// to an empty string.
		if (field!=null){
			field.setEnabled(false);
			field.ustawWartosc("");
		}
			
	}

	/**
	 * Sprawdza, czy pole ma wartosc TAK
	 * 
	 * @param field
	 * @return
	 */
	private boolean isChecked(IWartoscPola field) {
		// Unlike the amount fields, the option fields are dereferenced without a null check and
		// must be set.
		return TAK.equals(field.dajWartosc());
	}

	/**
	 * Ustawia pole pomocUzyskalKwotaEUR.
	 * 
	 * @param iwp
	 */
	public void ustawPomocUzyskalKwotaEUR(IWartoscPola iwp) {
		pomocUzyskalKwotaEUR=iwp;
		
	}

	/**
	 * Ustawia pole pomocUzyskalRKwotaEUR.
	 * 
	 * @param iwp
	 */
	public void ustawPomocUzyskalRKwotaEUR(IWartoscPola iwp) {
		pomocUzyskalRKwotaEUR = iwp;
		
	}
}
