/*
 * Supplies credentials to Java's networking layer for proxy requests only; every other request
 * gets null, meaning no credentials. The scheme of the requesting URL picks a ProxyProtocol, or
 * HTTP when there is no URL. The username and password come from the owning ProxyManager's
 * settings for that protocol.
 */
package pl.com.galmelix.net;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;

import pl.com.galmelix.util.net.ProxyManager;
import pl.com.galmelix.util.net.ProxyProperties;
import pl.com.galmelix.util.net.ProxyProtocol;

class ProxyAuthenticator extends Authenticator {
    final ProxyManager owner;

    public ProxyAuthenticator(ProxyManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        if (getRequestorType() != RequestorType.PROXY) return null;
        ProxyProtocol proxyProtocol = null;
        URL requestingURL = getRequestingURL();
        if (requestingURL != null) {
            // Enum.valueOf throws IllegalArgumentException when the upper-cased scheme, e.g.
            // "HTTPS", matches no ProxyProtocol constant.
            proxyProtocol = ProxyProtocol.valueOf(requestingURL.getProtocol().toUpperCase());
        }
        if (proxyProtocol == null) proxyProtocol = ProxyProtocol.HTTP;
        ProxyProperties cr = owner.getSettings(proxyProtocol);
        if (cr != null) {
            // A null stored password becomes an empty char array, since PasswordAuthentication
            // needs a char array.
            return new PasswordAuthentication(cr.getUsername(), cr.getPassword() == null ? new char[0] : cr.getPassword().toCharArray());
        } else {
            // With no settings for the protocol, a blank username and empty password are returned,
            // not null.
            return new PasswordAuthentication("", "".toCharArray());
        }
    }
}
