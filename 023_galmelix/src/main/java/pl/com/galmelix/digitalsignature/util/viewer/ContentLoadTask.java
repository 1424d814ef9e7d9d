package pl.com.galmelix.digitalsignature.util.viewer;

/** Shows the HTML made from the document in the viewer's browser, on the event thread. */
class ContentLoadTask implements Runnable {

	final BrowserViewPanel owner;
	private final String html;

	ContentLoadTask(BrowserViewPanel owner, String html) {
		this.owner = owner;
		this.html = html;
	}

	@Override
	public void run() {
		BrowserViewPanel.getBrowser(owner).setHTMLContent(html);
		// Runs after the content is set, so the popup menu stays off for each document shown.
		BrowserViewPanel.getBrowser(owner).setDefaultPopupMenuRegistered(false);
	}
}
