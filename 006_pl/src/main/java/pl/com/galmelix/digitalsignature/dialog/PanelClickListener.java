/*
 * Toggles the highlight of a clicked panel entry in a CertificateListDialog. The panel's second
 * child must be a JLabel holding a file path. That path is turned into a URL and looked up with
 * CertificateListDialog.findIndex. When KeySelectionDialog.getInitMarker() is non-zero, the click
 * also adds or removes that index in the owner's selected set, chosen by whether the panel still
 * has the default background.
 */
package pl.com.galmelix.digitalsignature.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.JLabel;
import javax.swing.JPanel;

class PanelClickListener extends MouseAdapter {

	final CertificateListDialog owner;
	
	PanelClickListener(CertificateListDialog owner){
		super();
		this.owner = owner;
	}
	
	@Override
	public void mouseClicked(MouseEvent e){
		// The event source is cast to JPanel, so this listener must only be registered on panels.
		final JPanel source = (JPanel) e.getSource();
		int marker = KeySelectionDialog.getInitMarker();
		int componentCount = source.getComponentCount();
		if (marker != 0) {
			// In marker mode, a panel with one child or none has no label at index 1, so it is
			// ignored.
			if (componentCount <= 1)
				return;
			// an entry with the default background is not selected yet
			componentCount = source.getBackground().equals(CertificateListDialog.getDefaultBackground()) ? 1 : 0;
		}
		// In marker mode a count of 1 here means select: the index is added, the panel gets the
		// selected background, and the method returns.
		if (componentCount != 0) {
			Integer selection;
			try {
				selection = CertificateListDialog.findIndex(owner,
						new File(((JLabel) source.getComponents()[1]).getText()).toURL());
				if (marker != 0) {
					// A path the owner cannot find leaves both the selected set and the colour
					// unchanged.
					if (selection == null)
						return;
					CertificateListDialog.getSelectedIndexes(owner).add(selection);
				}
				source.setBackground(CertificateListDialog.getSelectedBackground());
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
			if (marker != 0)
				return;
		}
		Integer selection;
		try {
			selection = CertificateListDialog.findIndex(owner,
					new File(((JLabel) source.getComponents()[1]).getText()).toURL());
			if (marker != 0) {
				if (selection == null)
					return;
				CertificateListDialog.getSelectedIndexes(owner).remove(selection);
			}
			// On deselect, the index is removed (in marker mode) and the background is reset, so
			// the next click selects the entry again.
			source.setBackground(CertificateListDialog.getDefaultBackground());
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
	}
	
}
