package pl.com.galmelix.net;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;

class ProxyAuthenticator extends Authenticator {
    final ProxyConfig owner;

    public ProxyAuthenticator(ProxyConfig owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        ProxyProtocol proxyProtocol = null;
        URL requestingURL = getRequestingURL();
        if (requestingURL != null) {
            proxyProtocol = ProxyProtocol.valueOf(requestingURL.getProtocol().toUpperCase());
        }
        if (proxyProtocol == null) proxyProtocol = ProxyProtocol.HTTP;
        ProxyCredential cr = ProxyConfig.getCredentials(owner).get(proxyProtocol);
        if (cr != null) {
            return new PasswordAuthentication(cr.getUserName(), cr.getPassword().toCharArray());
        } else {
            return new PasswordAuthentication("", "".toCharArray());
        }
    }
}
