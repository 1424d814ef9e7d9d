/*
 * Declares one method that takes a content-type string.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

public interface IJsWrapper {
	void wydrukujPdf(String contentType);
}
