package pl.com.galmelix.digitalsignature.util.browser;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Passes a click on the file tree to its panel, which shows the entry's details (in no part; written from {@link Note}'s call). */
class TreeMouseListener extends MouseAdapter {
	final Note owner;

	TreeMouseListener(Note owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Note.handleMouse(owner, e);
	}
}
