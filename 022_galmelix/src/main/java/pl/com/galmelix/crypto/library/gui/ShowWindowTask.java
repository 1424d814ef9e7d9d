/*
 * A Runnable that makes the PopupWindow given at construction visible when it runs.
 */
package pl.com.galmelix.crypto.library.gui;

class ShowWindowTask implements Runnable {
	
	final PopupOpener owner;
	private final PopupWindow window;

	ShowWindowTask(PopupOpener owner, PopupWindow window) {
		this.owner = owner;
		this.window = window;
	}

	@Override
	public void run() {
		window.setVisible(true);
	}
}
