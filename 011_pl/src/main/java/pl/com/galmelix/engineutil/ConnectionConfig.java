/*
 * Mutable holder for one connection's settings: name, type, value, host, port, path and token as
 * strings, plus a title, a description and active and enabled flags, each read and written through
 * a plain getter and setter with no checks.
 */
package pl.com.galmelix.engineutil;

public class ConnectionConfig {
	private String name;
	private String type;
	private String value;
	private String host;
	/**
	 * Port is held as a string, so no numeric range is checked and any text is stored as given.
	 */
	private String port;
	private String path;
	/**
	 * A new config starts enabled but inactive until setActive(true) is called.
	 */
	private boolean active = false;
	private boolean enabled = true;
	/**
	 * Title and description stay null until set, so readers must expect null.
	 */
	private String title = null;
	private String description = null;
	private String token;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean getActive() {
		return active;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}

	public String getToken() {
		return token;
	}

	/**
	 * The token is stored exactly as passed, including null.
	 */
	public void setToken(String token) {
		this.token = token;
	}
}
