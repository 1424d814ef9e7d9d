package pl.com.galmelix.digitalsignature.util.view;

/** Shows a file's name in the viewer's browser, on the event thread. */
class LoadFileTask implements Runnable {

	final BrowserViewer owner;
	private final String url;

	LoadFileTask(BrowserViewer owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		// Each load is followed by turning off the browser's default popup menu; keep the two
		// calls paired.
		BrowserViewer.getBrowser(owner).navigate(url);
		BrowserViewer.getBrowser(owner).setDefaultPopupMenuRegistered(false);
	}
}
