package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

/**
 * Interfejs obiektów udostępniających funkcjonalność raportu z operacji. 
 */
public interface IRaportOperacji {
	
	/**
	 * Ustawia tekst raportu z operacji
	 * @param tekst
	 */
	public void ustawTekst(String tekst);
	
	/**
	 * Pokazuje okno raportu z działań
	 *
	 */
	public void pokaz();

}
