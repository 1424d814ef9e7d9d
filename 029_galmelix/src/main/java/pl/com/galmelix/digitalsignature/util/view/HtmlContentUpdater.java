package pl.com.galmelix.digitalsignature.util.view;

/** Shows the HTML made from the document in the viewer's browser, on the event thread. */
class HtmlContentUpdater implements Runnable {

	final WebViewPanel owner;
	private final String html;

	HtmlContentUpdater(WebViewPanel owner, String html) {
		this.owner = owner;
		this.html = html;
	}

	@Override
	public void run() {
		// The browser is fetched through the panel's static accessor at each use.
		WebViewPanel.getBrowser(owner).setHTMLContent(html);
		// Repeated after every content change, so the default popup menu stays unregistered for
		// the new content.
		WebViewPanel.getBrowser(owner).setDefaultPopupMenuRegistered(false);
	}
}
