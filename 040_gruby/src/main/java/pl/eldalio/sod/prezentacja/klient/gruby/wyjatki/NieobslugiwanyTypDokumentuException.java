/*
 * Checked exception whose constructors pass message and cause straight to Exception, so getMessage
 * and getCause return them; the no-argument form leaves both null.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.wyjatki;

public class NieobslugiwanyTypDokumentuException extends Exception {
    public NieobslugiwanyTypDokumentuException() {
    }

    public NieobslugiwanyTypDokumentuException(String message, Throwable cause) {
        super(message, cause);
    }

    public NieobslugiwanyTypDokumentuException(String message) {
        super(message);
    }

    public NieobslugiwanyTypDokumentuException(Throwable cause) {
        super(cause);
    }
}
