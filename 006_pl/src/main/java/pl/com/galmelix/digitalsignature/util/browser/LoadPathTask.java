package pl.com.galmelix.digitalsignature.util.browser;

/** Shows a document path in the panel's browser, on the event thread (in no part; written from {@link BrowserPanel}'s call, as 021's view tasks). */
class LoadPathTask implements Runnable {
	final BrowserPanel owner;
	private final String path;

	LoadPathTask(BrowserPanel owner, String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public void run() {
		BrowserPanel.getBrowser(owner).navigate(path);
		BrowserPanel.getBrowser(owner).setDefaultPopupMenuRegistered(false);
	}
}
