package pl.com.galmelix.digitalsignature.util.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Passes a click on the archive tree to its panel, which shows the entry's details. */
class TreeMouseListener extends MouseAdapter {

	private final ArchiveTreePanel panel;

	TreeMouseListener(ArchiveTreePanel panel) {
		this.panel = panel;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		// Every click is passed on, single or double; the panel reads the click count and position
		// from the event.
		ArchiveTreePanel.dispatchTreeClick(panel, event);
	}
}
