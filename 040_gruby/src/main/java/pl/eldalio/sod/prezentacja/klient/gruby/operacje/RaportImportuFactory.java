/*
 * Supplies RaportImportu dialogs with the caller's parent and title wherever an
 * IRaportOperacjiFactory is expected.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.operacje;

import javax.swing.JDialog;

public class RaportImportuFactory implements IRaportOperacjiFactory
{	
	public IRaportOperacji newInstance(JDialog parent, String tytul)
	{
		return new RaportImportu(parent, tytul);		
	}	
}
