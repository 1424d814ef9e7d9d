package pl.com.galmelix.digitalsignature.util.view;

/** Shows the HTML made from the document in the viewer's browser, on the event thread. */
class LoadHtmlTask implements Runnable {

	final BrowserViewer owner;
	private final String html;

	LoadHtmlTask(BrowserViewer owner, String html) {
		this.owner = owner;
		this.html = html;
	}

	@Override
	public void run() {
		// The HTML is set directly, with no navigation, and then the default popup menu is turned
		// off.
		BrowserViewer.getBrowser(owner).setHTMLContent(html);
		BrowserViewer.getBrowser(owner).setDefaultPopupMenuRegistered(false);
	}
}
