package pl.com.galmelix.digitalsignature.util.view;

/** Shows a document path or URL in the viewer's browser, on the event thread. */
class PathLoadTask implements Runnable {

	final WebViewPanel owner;
	private final String url;

	PathLoadTask(WebViewPanel owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		WebViewPanel.getBrowser(owner).navigate(url);
		// Repeated after each navigation, so the default popup menu stays unregistered for the
		// loaded path.
		WebViewPanel.getBrowser(owner).setDefaultPopupMenuRegistered(false);
	}
}
