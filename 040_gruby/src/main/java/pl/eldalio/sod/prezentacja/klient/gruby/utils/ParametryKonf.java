package pl.eldalio.sod.prezentacja.klient.gruby.utils;

import java.io.IOException;

/**
 * Binds the shared parameter store to parametry.xml under the base directory, for both loading and
 * saving.
 */
public class ParametryKonf extends ParametryAbs {

    private static String plik = "parametry";
	
	public ParametryKonf() throws IOException {
		
		super(plik);
		
	}

	public void zapiszParametry() {
		super.zapiszParametry(plik);
	}

    public String dajNazwePliku() {
		return plik;
    }
    
}
