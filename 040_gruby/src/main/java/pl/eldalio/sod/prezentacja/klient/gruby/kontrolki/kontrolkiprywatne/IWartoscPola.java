package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;

/**
 * Ten interfejs udostępnia podstawowe metody, dzięki którym możliwe jest pobranie oraz ustawienie
 * wartości pola.
 */
public interface IWartoscPola extends IWolacz
{
	/**
	 * Daje obecną wartość pola.
	 * 
	 * @return
	 */
	public String dajWartosc();
	
	/**
	 * Ustawia wartość pola.
	 * 
	 * @param wartosc
	 */
	public void ustawWartosc(String wartosc);
	
	/**
	 * Daje XPath pola.
	 * 
	 * @return xpath
	 */
	public String dajXpath();
	
	/**
	 * Ustawia wyrażenie XPath.
	 * 
	 * @param xpath
	 */
	public void ustawXPATH(String xpath);
	
	/**
	 * Czy pole uaktywnione.
	 * 
	 * @return
	 */
	public boolean isEnabled();
	
	/**
	 * Uaktywnia lub dezaktywuje pole.
	 * 
	 * @param status Jeśli false, to wygaszone, jeśli true, to normalne.
	 */
	public void setEnabled(boolean status);
	
	/**
	 * Daje warunek tekstowy w języku XPath Extensions. Np. "count(/wniosek//daneGrupyWierszTypowa) > 0".
	 * 
	 * @return
	 */
	public String dajWymagane();

	/**
	 * Ustawia warunek tekstowy w języku XPath Extensions. Np. "count(/wniosek//daneGrupyWierszTypowa) > 0".
	 * 
	 * @param wymagane
	 */
	public void ustawWymagane(String wymagane);
}
