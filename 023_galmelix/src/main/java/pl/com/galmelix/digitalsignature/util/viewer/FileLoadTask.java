package pl.com.galmelix.digitalsignature.util.viewer;

/** Shows a document path or URL in the viewer's browser, on the event thread. */
class FileLoadTask implements Runnable {

	final BrowserViewPanel owner;
	private final String url;

	FileLoadTask(BrowserViewPanel owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		BrowserViewPanel.getBrowser(owner).navigate(url);
		// Runs after navigating, so the popup menu stays off for each page shown.
		BrowserViewPanel.getBrowser(owner).setDefaultPopupMenuRegistered(false);
	}
}
