/*
 * Abstract base for panels that open, save, reset and refresh files, and the holder of the static
 * guard array that the renderers and filter in this package read on each call.
 */
package pl.com.galmelix.digitalsignature.util.preview;

import java.io.File;

import javax.swing.JPanel;

public abstract class FilePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private boolean flag = false;

	// shared array checked by the rendering code of the panels
	private static int[] guard;
  
	static {
		// Class initialization creates a four-element guard, so getGuard returns non-null unless
		// setGuard(null) is called later.
		if(getGuard()==null) {
			setGuard(new int[4]);
		}
	}

	public FilePanel(boolean showPropertyView) {
		this.flag = showPropertyView;
	}
  
	public abstract void openPath(String path) throws Exception;
	public abstract void saveBytes(byte[] b, String path) throws Exception;
	public abstract void openFile(File f) throws Exception;
	public abstract void reset();
	public abstract void refresh();
  
	public boolean getFlag() {
		return flag;
	}
	
	public static void setGuard(int[] guard) {
		FilePanel.guard = guard;
	}
	
	public static int[] getGuard() {
		return guard;
	}
	
}
