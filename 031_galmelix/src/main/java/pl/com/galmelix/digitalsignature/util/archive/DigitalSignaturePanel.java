/*
 * An abstract Swing panel that keeps an enabled flag, fixed at construction, and declares text,
 * byte, file, reset and refresh operations for subclasses to provide. A class-wide initialized
 * flag is set to true when the class loads and can be read by other classes.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.io.File;

import javax.swing.JPanel;

public abstract class DigitalSignaturePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the constructor and read through isPanelEnabled; it is separate from JPanel's
	 * own enabled state.
	 */
	private boolean enabled = false;
	/**
	 * Shared by every instance and by callers such as the list renderer; setInitialized can change
	 * it after class loading.
	 */
	private static boolean initialized;

	static {
		if (!isInitialized())
			setInitialized(true);
	}

	public DigitalSignaturePanel(final boolean enabled) {
		this.enabled = enabled;
	}

	public abstract void loadText(final String text) throws Exception;

	public abstract void loadBytes(final byte[] bytes, final String hint)
			throws Exception;

	public abstract void loadFile(final File file) throws Exception;

	public abstract void reset();

	public abstract void refresh();

	public boolean isPanelEnabled() {
		return enabled;
	}

	public static void setInitialized(final boolean initialized) {
		DigitalSignaturePanel.initialized = initialized;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean isUninitialized() {
		if (!isInitialized())
			return true;
		return false;
	}
}
