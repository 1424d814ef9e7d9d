package pl.com.galmelix.digitalsignature.util.browser;

/** Shows the HTML made from the document in the panel's browser, on the event thread (in no part; written from {@link BrowserPanel}'s call, as 021's view tasks). */
class LoadDataTask implements Runnable {
	final BrowserPanel owner;
	private final String html;

	LoadDataTask(BrowserPanel owner, String html) {
		this.owner = owner;
		this.html = html;
	}

	@Override
	public void run() {
		BrowserPanel.getBrowser(owner).setHTMLContent(html);
		BrowserPanel.getBrowser(owner).setDefaultPopupMenuRegistered(false);
	}
}
