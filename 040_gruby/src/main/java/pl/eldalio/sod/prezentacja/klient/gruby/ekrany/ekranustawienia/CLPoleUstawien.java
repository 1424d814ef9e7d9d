/*
 * Contract for settings controls: a parameter key, plus reading and setting its value as a string.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.ekrany.ekranustawienia;

public interface CLPoleUstawien {

	public String dajParametr();

	public String dajWartosc();

	public void ustawWartosc(String wartosc);
	
}
