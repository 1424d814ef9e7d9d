package pl.com.galmelix.crypto.library.schema;

/**
 * What {@link SchemaParser} reads from an environment document that passed its schema check: the
 * text of its two value elements. Written from the parser's calls (no part holds it).
 */
public class EnvironmentInfo {
	/**
	 * Both values start null, and each getter returns null until its setter has been called.
	 */
	private String primaryValue = null;
	private String secondaryValue = null;

	public String getPrimaryValue() {
		return primaryValue;
	}

	public void setPrimaryValue(String primaryValue) {
		this.primaryValue = primaryValue;
	}

	public String getSecondaryValue() {
		return secondaryValue;
	}

	public void setSecondaryValue(String secondaryValue) {
		this.secondaryValue = secondaryValue;
	}
}
