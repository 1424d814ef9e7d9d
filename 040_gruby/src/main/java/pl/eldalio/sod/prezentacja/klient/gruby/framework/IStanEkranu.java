/*
 * Declares screen-state operations: restore, boolean validation and a page id string.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

public interface IStanEkranu {
	void odtworzEkran();

	boolean walidacja();

	String idStrony();
}
