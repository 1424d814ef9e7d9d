/*
 * Checked exception mirroring the standard Exception constructors; the message and cause it is
 * built with are what getMessage and getCause later return.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.wyjatki;

public class PodpisywanieWnioskowException extends Exception {
    public PodpisywanieWnioskowException() {
    }

    public PodpisywanieWnioskowException(String message, Throwable cause) {
        super(message, cause);
    }

    public PodpisywanieWnioskowException(String message) {
        super(message);
    }

    public PodpisywanieWnioskowException(Throwable cause) {
        super(cause);
    }
}
