package pl.eldalio.sod.prezentacja.klient.gruby.utils;

import java.io.IOException;

/**
 * Binds the shared parameter store to danePracodawcy.xml under the base directory, so employer
 * data is loaded and saved there.
 */
public class ParametryPrac extends ParametryAbs {
	
    private static String plik = "danePracodawcy";
    
    public ParametryPrac() throws IOException {
        super(plik);
    }
    
    public void zapiszParametry() {
        super.zapiszParametry(plik);
    }

    public String dajNazwePliku() {
        return plik;
    }
}
