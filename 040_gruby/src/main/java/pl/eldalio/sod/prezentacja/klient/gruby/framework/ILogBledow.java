/*
 * Declares the error-logging contract: a shared log4j logger, level and logging-mode constants,
 * three dodajBlad overloads and a plain loguj.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

import java.awt.Dialog;

import org.apache.log4j.Logger;

public interface ILogBledow {
	static final Logger log = Logger.getLogger(ILogBledow.class.getName());
	static final int BLAD = 1;
	static final int OSTRZEZENIE = 2;
	static final int INFORMACJA = 2;
	static final int BRAK_LOGOWANIA = 0;
	static final int LOGOWANIE_NA_KONSLOLE = 1;
	static final int LOGOWANIE_DO_PLIKU = 2;

	/**
	 * In LogBledow, passing true for czyBezOkna stops the error window from opening.
	 */
	void dodajBlad(String tresc, int poziomLogowania, Exception wyjatek, boolean czyBezOkna);

	void dodajBlad(String tresc, int poziomLogowania, Exception wyjatek);

	void dodajBlad(Dialog komunikator, String tresc, int poziomLogowania, Exception wyjatek);

	void loguj(String tresc);
}
