/*
 * Declares a single callback that receives a DOM Document.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

import org.w3c.dom.Document;

public interface IDaneGotowe {
	void daneGotowe(Document dokument);
}
