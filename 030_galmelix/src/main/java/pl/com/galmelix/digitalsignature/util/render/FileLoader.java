package pl.com.galmelix.digitalsignature.util.render;

/** Shows a file's name in the viewer's browser, on the event thread. */
class FileLoader implements Runnable {

	final BrowserViewer owner;
	private final String url;

	FileLoader(BrowserViewer owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		// The browser is fetched through the viewer's static accessor at each use.
		BrowserViewer.getBrowser(owner).navigate(url);
		// Repeated after each navigation, so the default popup menu stays unregistered for the new
		// file.
		BrowserViewer.getBrowser(owner).setDefaultPopupMenuRegistered(false);
	}
}
