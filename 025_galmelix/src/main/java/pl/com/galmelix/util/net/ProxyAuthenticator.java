package pl.com.galmelix.util.net;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Proxy authenticator. Returns {@link PasswordAuthentication} object
 * for a proxy entity, and none for any other. Returns
 * <code>new PasswordAuthentication("", "".toCharArray());</code>
 * object when no settings are present for the protocol.
 * 
 * @see Authenticator
 */
class ProxyAuthenticator extends Authenticator {

	/**
	 * Link to the owner object.
	 */
	final ProxyManager owner;

	/**
	 * Constructor. Creates instance associated to a given object.
	 * 
	 * @param owner
	 *            associated object
	 */
	public ProxyAuthenticator(ProxyManager owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Provides <code>PasswordAuthentication</code> object filled with
	 * the proxy user and password stored in the owner's settings for
	 * the protocol of the requesting URL (HTTP when there is no URL),
	 * or <code>new PasswordAuthentication("", "".toCharArray())</code>
	 * object when no settings are present for that protocol.
	 * 
	 * @return instance of the <code>PasswordAuthentication</code> with
	 *         filled username and password
	 * @see Authenticator#getPasswordAuthentication()
	 */
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		if (getRequestorType() != RequestorType.PROXY) {
			return null;
		}
		ProxyProtocol pt = null;
		if (getRequestingURL() != null) {
			pt = ProxyProtocol.valueOf(getRequestingURL().getProtocol().toUpperCase());
		}
		if (pt == null) {
			pt = ProxyProtocol.HTTP;
		}
		ProxyProperties ps = (ProxyProperties) ProxyManager.getSettingsMap(owner).get(pt);
		if (ps != null) {
			String password = ps.getPassword();
			return new PasswordAuthentication(ps.getUsername(),
					password == null ? new char[0] : password.toCharArray());
		}
		return new PasswordAuthentication("", "".toCharArray());
	}
}
