/*
 * Connection and authentication settings for a remote source: URL, host, port, path, realm,
 * username, password, token, key id, a secure flag and a Cell certificate. Each field has a plain
 * getter and setter that store values unchanged. secure starts false and every other field starts
 * null. No field is derived from another, so url and host, port and path can disagree if set
 * separately.
 */
package pl.com.galmelix.trustlist;

import pl.com.galmelix.xml.signing2.Cell;

public class Source {
	private String url;
	private String username;
	private String password;
	private String host;
	private String port;
	private boolean secure = false;
	private String path;
    private String realm;
    /**
     * Held as a Cell, the same type that TrustListHelper decodes from base64 text.
     */
    private Cell certificate;
	private String token;
	private String keyId;

    public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public boolean isSecure() {
		return secure;
	}
	public void setSecure(boolean secure) {
		this.secure = secure;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public String getKeyId() {
        return keyId;
    }
    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }
    public String getRealm() {
        return realm;
    }
    public void setRealm(String realm) {
        this.realm = realm;
    }

    public Cell getCertificate() {
        return certificate;
    }

    public void setCertificate(Cell certificate) {
        this.certificate = certificate;
    }
}
