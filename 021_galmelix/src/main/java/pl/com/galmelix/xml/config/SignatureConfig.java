package pl.com.galmelix.xml.config;

/**
 * The signing settings a task window runs with: whether the signature must be made with a
 * qualified certificate.
 */
public class SignatureConfig {

	/**
	 * Fixed at construction, so a window's setting cannot change while it runs.
	 */
	private final boolean qualified;

	public SignatureConfig(boolean qualified) {
		this.qualified = qualified;
	}

	public boolean isQualified() {
		return qualified;
	}
}
