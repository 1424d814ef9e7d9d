/*
 * Exception that keeps its text in its own field, read through dajKomunikatBledu rather than
 * getMessage; the no-argument constructor stores an empty string, never null.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.wyjatki;

/**
 * Wyjątek dotyczący wysłanego dokumentu.
 */
public class EWyslanyDokument extends Exception {

    /**
     * komunikat wyjątku
     */
    private String komunikat;

    public EWyslanyDokument() {
        komunikat = "";
    }

    public EWyslanyDokument(String aKomunikat) {
        komunikat = aKomunikat;
    }

    public String dajKomunikatBledu() {
        return komunikat;
    }
}
