package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki.PomocnikWalidacji;

/**
 * Kontrolka wyboru daty dla filtrów: puste pole jest poprawne.
 */

public class CLWyborDatyFiltr extends CLWyborDaty
{
	/**
	 *
	 * @return wynik walidacji
	 */
	public boolean waliduj()
	{
		// jeżeli nie ma daty, to nie ma co walidować
		if ("".equals(dajPoleDaty().dajWartosc()))
			return true;
		else
			return PomocnikWalidacji.walidujDate(dajPoleDaty().getText(),dajRegexp());
	}
}
