package pl.com.galmelix.digitalsignature.util.archive;

import java.io.File;

import javax.swing.JPanel;

/**
 * Główna klasa widoku, z której dziedziczyć będą klasy widoków (viewerów).
 * Klasa dziedziczy {@link JPanel} i dodatkowo posiada informację na temat
 * aktywności.
 */
public abstract class BaseSignaturePanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	private boolean active;
	
	
	public BaseSignaturePanel(boolean active) {
		super();
		this.active = active;
	}

	public abstract void loadText(String content) throws Exception;
	public abstract void loadBytes(byte[] bytes, String contentType) throws Exception;
	public abstract void loadFile(File file) throws Exception;
	public abstract void clear();
	public abstract void refresh();
	
	public boolean isActive() {
		return this.active;
	}

	public static void setState(int n) {
		state = n;
	}

	public static int getState() {
		return state;
	}

	// wartość sterująca warunkami w klasach pakietu
	private static int state;

	static {
		if (BaseSignaturePanel.getState() == 0) {
			BaseSignaturePanel.setState(47);
		}
	}
	
	public static int getMask() {
		return getState() == 0 ? 8 : 0;
	}
}
