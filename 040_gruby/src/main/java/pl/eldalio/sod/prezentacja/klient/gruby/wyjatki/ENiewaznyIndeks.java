package pl.eldalio.sod.prezentacja.klient.gruby.wyjatki;

/**
 * Wyjątek, na wypadek niewłaściwego indeksu
 */
public class ENiewaznyIndeks extends Exception {
    
    /** Komunikat błędu */
    private String komunikat;
    
    /** Creates a new instance of ENiewaznyIndeks */
    public ENiewaznyIndeks() {
        // The text is kept in its own field, not passed to Exception, so getMessage() stays null.
        komunikat = "";
    }
    
    /** Creates a new instance of ENiewaznyIndeks */
    public ENiewaznyIndeks(String aKomunikat) {
        komunikat = aKomunikat;
    }
    
    /**
     * Returns "" from the no-argument constructor, and returns null if null was passed in.
     */
    public final String dajKomunikatBledu() {
        return komunikat;
    }
    
}
