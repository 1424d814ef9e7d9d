package pl.eldalio.sod.prezentacja.klient.gruby.wyjatki;

public class EFormatWniosku extends Exception {
    
    //typ nieznany
    public static final int TYP_NIEZNANY = 0;
    
    //brak xpath
    public static final int TYP_BRAK_XPATH = 1;
    
    //brak ograniczenia długości
    public static final int TYP_BRAK_DLUGOSC = 2;
    
    //bledne ograniczenie długości
    public static final int TYP_BLEDNA_DLUGOSC = 3;
    
    //brak reprezentacji
    public static final int TYP_BRAK_REPREZENTACJI = 4;
    
    
    private int typWyjatku = TYP_NIEZNANY;
    private String nazwaKlasy = null;
    
    /**
     * Metoda dostępowa do typu wyjątku
     * @return typ wyjątku (przedefiniowane stałe)
     */
    public final int dajTypWyjatku() {
        // Returns one of the TYP_ constants, but the constructor does not check it, so any int can
        // come back.
        return typWyjatku;
    }
    
    /**
     * Nazwa klasy, która wzbudziła wyjątek
     * @return nazwa klasy, która wywołała wyjątek
     */
    public final String dajNazwaKlasy() {
        // This can be null, because the constructor stores whatever it is given.
        return nazwaKlasy;
    }
    
    /** Creates a new instance of EFormatWniosku */
    public EFormatWniosku( int aTypWyjatku, String aNazwaKlasy ) {
        // No message or cause is passed to Exception, so getMessage() returns null; callers read
        // the type and class name instead.
        typWyjatku = aTypWyjatku;
        nazwaKlasy = aNazwaKlasy;
        
    }
    
}
