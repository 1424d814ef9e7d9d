package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

/**
 * Walidacja kontrolki pola wyboru.
 */
public interface IWalidacjaCheckBoxa
{
	/**
	 * Wymusza walidację checkboxa i ustawia ewentualny komunikat błędu.
	 */
	public void walidujCheckBoxa();
	
}
