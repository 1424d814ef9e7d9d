/*
 * Mutable holder for one token's status, label, enabled flag, description, error and source,
 * exposed through plain getters and setters. Status reads TokenState.NOTSET and enabled reads
 * false until set. The string fields stay null until their setters are called.
 */
package pl.com.galmelix.engineutil;

public class TokenInfo {
	public TokenState getStatus() {
		return status;
	}

	public void setStatus(TokenState status) {
		this.status = status;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	private TokenState status = TokenState.NOTSET;
	private String label;
	private boolean enabled = false;
	private String description;
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	private String error;
	private String source;
}
