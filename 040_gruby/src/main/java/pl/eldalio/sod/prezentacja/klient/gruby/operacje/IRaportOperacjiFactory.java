package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import javax.swing.JDialog;

/**
 * Fabryka dla raportów operacji
 *
 */
public interface IRaportOperacjiFactory {
	
	/**
	 * Tworzy nową instancję raportu operacji
	 * @param oknoGlowne
	 * @param nazwaOperacji
	 * @return nowa instancja obiektu implementującego IRaportOperacji
	 */
	public IRaportOperacji newInstance(JDialog oknoGlowne, String nazwaOperacji);

}
