/*
 * Implements ILogBledow by writing to the shared log4j logger: loguj logs at debug level, and
 * every dodajBlad overload goes through the Dialog variant, which logs at error level with the
 * exception attached. Only the four-argument overload may also open a modal EkranBledu on the
 * applet frame.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

import java.awt.Dialog;

import pl.eldalio.sod.prezentacja.klient.gruby.utils.DaneGlobalne;

public class LogBledow implements ILogBledow {
	/**
	 * Pass BEZ_OKNA as czyBezOkna to log without showing the window.
	 */
	public static final boolean BEZ_OKNA = true;

	@Override
	public void loguj(String s) {
		log.debug(s);
	}

	@Override
	public void dodajBlad(Dialog komunikator, String tresc, int poziomLogowania, Exception e) {
		log.error(tresc, e);
	}

	@Override
	public void dodajBlad(String tresc, int poziomLogowania, Exception e) {
		dodajBlad(null, tresc, poziomLogowania, e);
	}

	@Override
	public void dodajBlad(String tresc, int poziomLogowania, Exception e, boolean czyBezOkna) {
		dodajBlad(null, tresc, poziomLogowania, e);
		// The window opens only for a non-null exception with czyBezOkna false, and because
		// EkranBledu is modal this call blocks until the window is closed.
		if (e != null && !czyBezOkna) {
			new EkranBledu(DaneGlobalne.ramkaAppleta, e);
		}
	}
}
