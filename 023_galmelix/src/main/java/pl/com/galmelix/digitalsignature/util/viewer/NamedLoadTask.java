package pl.com.galmelix.digitalsignature.util.viewer;

/** Shows a file's name in the viewer's browser, on the event thread. */
class NamedLoadTask implements Runnable {

	final BrowserViewPanel owner;
	private final String url;

	NamedLoadTask(BrowserViewPanel owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		BrowserViewPanel.getBrowser(owner).navigate(url);
		// Runs after navigating, so the popup menu stays off for each file shown.
		BrowserViewPanel.getBrowser(owner).setDefaultPopupMenuRegistered(false);
	}
}
