package pl.com.galmelix.digitalsignature.util.view;

import java.io.File;

import javax.swing.JPanel;

public abstract class ContentPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private boolean enabled = false;

	public static int counter = 0;

	/**
	 * @param flag
	 *            enabled
	 */
	public ContentPanel(boolean flag) {
		super();

		enabled = flag;
	}

	/**
	 * @param path
	 */
	public abstract void open(String path) throws Exception;

	/**
	 * @param content
	 *            content
	 * @param path
	 *            path
	 * @throws Exception
	 *             e
	 */
	public abstract void setContent(byte[] content, String path) throws Exception;

	/**
	 * @param file
	 */
	public abstract void load(File file) throws Exception;

	public abstract void clear();

	public abstract void reset();

	/**
	 * @return enabled
	 */
	public boolean getEnabled() {
		return enabled;
	}
}
