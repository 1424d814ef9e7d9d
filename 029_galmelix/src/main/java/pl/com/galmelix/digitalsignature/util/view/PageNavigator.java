package pl.com.galmelix.digitalsignature.util.view;

/** Shows a file's name in the viewer's browser, on the event thread. */
class PageNavigator implements Runnable {

	final WebViewPanel owner;
	private final String url;

	PageNavigator(WebViewPanel owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		WebViewPanel.getBrowser(owner).navigate(url);
		// Repeated after each navigation, so the default popup menu stays unregistered for the new
		// page.
		WebViewPanel.getBrowser(owner).setDefaultPopupMenuRegistered(false);
	}
}
