package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;

/**
 * Ten interfejs udostępnia metody nadające kontrolce nazwę i zwracające jej nazwę.
 */
public interface INazwaPola extends IWolacz
{
	/**
	 * Zwraca nazwę kontrolki.
	 * 
	 * @return
	 */
	public String dajNazwaPola();
	
	/**
	 * Ustawia nazwę kontrolki.
	 * 
	 * @param nazwa
	 */
	public void ustawNazwaPola(String nazwa);
}
