package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

/**
 * Metody umożliwiające modyfikowanie i pobieranie informacji o długości pola (wielkości czcionek).
 */
public interface IDlugoscPola
{
	/**
	 * Ustawia krótszą długość kontrolki wyrażoną w czcionkach.
	 * Wartość -1 ustawia długość standardową określoną przez klasę.
	 * 
	 * @param wielkosc
	 */
	public void ustawDlugoscPola(int wielkosc);
	
	/**
	 * Daje krótszą długość kontrolki wyrażoną w czcionkach.
	 * Wartość -1 oznacza długość standardową określoną przez klasę.
	 * 
	 * @return
	 */
	public int dajDlugoscPola();
}
