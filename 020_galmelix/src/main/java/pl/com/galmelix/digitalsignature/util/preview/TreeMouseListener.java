package pl.com.galmelix.digitalsignature.util.preview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Passes a click on the archive tree to its viewer, which shows the entry's details. */
class TreeMouseListener extends MouseAdapter {

	private final ArchiveViewer viewer;

	TreeMouseListener(ArchiveViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		// Every click reaches the viewer, single or double, with its click count in the event.
		ArchiveViewer.handleMouseClick(viewer, event);
	}
}
