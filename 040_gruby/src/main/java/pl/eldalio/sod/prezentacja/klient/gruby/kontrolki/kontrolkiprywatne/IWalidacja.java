package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;

/**
 * Udostępnia mechanizmy walidacji kontrolek.
 */
public interface IWalidacja extends IWolacz
{
	/**
	 * Metoda waliduje kontrolkę.
	 * 
	 * @return
	 */
	public boolean waliduj();
	
	/**
	 * Wymagane pole zawiera wyrażenie boolowskie wyliczające, czy pole jest wymagane.
	 * 
	 * @return
	 */
	public String dajWymagane();

	/**
	 * Wymagane pole zawiera wyrażenie boolowskie wyliczające, czy pole jest wymagane.
	 * 
	 * @param warunek
	 */
	public void ustawWymagane(String warunek);
	
	/**
	 * Metoda odpowiedzialna za umieszczenie błędu w kontrolce.
	 * 
	 * @return komunikat błędu
	 */
	public String ustawBlad();
	
	/**
	 * Usuwa komunikat błędu, który wypełnia ustawBlad.
	 */
	public void usunBlad();
}
