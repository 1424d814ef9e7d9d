package pl.com.galmelix.viewer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Hands the contents tree's clicks to the help window.
 */
class TreeClickListener extends MouseAdapter {

	private final HelpBrowser browser;

	TreeClickListener(HelpBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		HelpBrowser.dispatchTreeClick(browser, e);
	}
}
