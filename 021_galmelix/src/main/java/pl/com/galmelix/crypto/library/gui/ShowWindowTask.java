/*
 * Runnable that makes the PanelController passed to its constructor visible; run reads only that
 * field, not the frame.
 */
package pl.com.galmelix.crypto.library.gui;

class ShowWindowTask implements Runnable {
	final PanelController window;
	final SignatureDialog frame;
	
	ShowWindowTask(SignatureDialog frame, PanelController window) {
		this.frame = frame;
		this.window = window;
	}

	@Override
	public void run() {
		window.setVisible(true);
	}
}
