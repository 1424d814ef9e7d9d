package pl.com.galmelix.crypto.library.gui;

class WindowLauncher implements Runnable {
	
	WindowLauncher() {
	}
	
	// methods
	@Override
	public void run() {
		// show the signature dialog
			SignatureDialog dlg = new SignatureDialog();
			dlg.setVisible(true);
	}
}
