package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import java.util.Comparator;

/**
 * Obiekt przechowujący id oraz napis komunikatu dla pola.
 */
public class Komunikat
{
	/**
	 * Identyfikator komunikatu dla kontrolki.
	 */
	private int id;

	/**
	 * Napis komunikatu.
	 */
	private String napis;

	/**
	 * Konstruktor.
	 */
	public Komunikat()
	{
	}

	/**
	 * Konstruktor.
	 */
	public Komunikat(int id, String napis)
	{
		this.id = id;
		this.napis = napis;
	}

	/**
	 * Zwraca identyfikator komunikatu dla kontrolki.
	 * 
	 * @return
	 */
	public int dajId()
	{
		return id;
	}

	/**
	 * Ustawia id komunikatu.
	 * 
	 * @param id
	 */
	public void ustawId(int id)
	{
		this.id = id;
	}

	/**
	 * Zwraca napis komunikatu.
	 * 
	 * @return
	 */
	public String dajNapis()
	{
		return napis;
	}
	
	/**
	* Dołącza napis do istniejącego komunikatu.
	* @param napisDoDolaczenia
	*/
	public void dolaczNapis(String napisDoDolaczenia)
	{
		// The first appended text becomes the message, so no "null" prefix appears.
		if(napis == null)
		{
			napis = napisDoDolaczenia;
		}
		else
		{
			napis = napis + napisDoDolaczenia; 
		}
	}


	/**
	 * Komparator komunikatów wg pola id (rosnąco).
	 */
	public static class KomunikatComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			Komunikat kom1 = (Komunikat) o1;
			Komunikat kom2 = (Komunikat) o2;
			// Ascending by id; compare only Komunikat objects here or the cast throws
			// ClassCastException.
			return new Integer(kom1.dajId()).compareTo(new Integer(kom2.dajId()));
		}
	}
}
