package pl.eldalio.sod.prezentacja.klient.gruby.wyjatki;

/**
 * Wyjątek, na wypadek proszenia o autentykację.
 */
public class EProxyWymagaAutentykacji extends Exception {

    /** url proxy do autentykacji */
    private String proxyUrl;

    /** Creates a new instance of EProxyWymagaAutentykacji */
    public EProxyWymagaAutentykacji(String proxyUrl) {
        // Only the proxy URL is kept; getMessage() returns null.
        this.proxyUrl = proxyUrl;
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

}
