package pl.eldalio.sod.prezentacja.klient.gruby.framework;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.WersjaDokumentu;

/**
 * Interface dla plików EKS, które mogą zmieniaæ wersjê.
 * 
 */

public interface WniosekWersjonowany {
	
	/**
	 * Documents that can change their version expose it through this setter and getter pair.
	 */
	void ustawWersjeDokumentu(WersjaDokumentu wersja);
	WersjaDokumentu dajWersjeDokumentu();
	
	
}
