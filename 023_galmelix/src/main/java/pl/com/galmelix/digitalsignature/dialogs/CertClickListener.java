/*
 * Toggles a certificate row of a CertificateSelectionPanel when it is clicked. The row's second
 * child is a JLabel whose text is a file path. That path is turned into a URL, and
 * findCertificateIndex maps it to an index, which is added to or removed from the owner's selected
 * set. The row background switches between the selected and default colours, and that colour is
 * how the next click tells whether the row is selected.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.JLabel;
import javax.swing.JPanel;

class CertClickListener extends MouseAdapter {

	final CertificateSelectionPanel owner;

	CertClickListener(CertificateSelectionPanel certificateSelectionPanel) {
		owner = certificateSelectionPanel;
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		DialogState[] shared = CertificateSelectionDialog.getSharedState();
		Component c = null;
		Integer index;

		JPanel panel = (JPanel) e.getSource();
		boolean unselected;
		if(shared != null) {
			// Rows with fewer than two children are skipped, since child index 1 is read below.
			if (panel.getComponentCount() <= 1) {
				return;
			}
			unselected = panel.getBackground().equals(CertificateSelectionPanel.getDefaultBackground());
		}else {
			unselected = panel.getComponentCount() != 0;
		}

		if (unselected) {
			// Select the clicked certificate
			JLabel lab = (JLabel) panel.getComponents()[1];

			try {

				// A MalformedURLException from toURL, or a null index, leaves both the selection
				// set and the background unchanged.
				index = CertificateSelectionPanel.findCertificateIndex(this.owner, new File(lab.getText()).toURL());
				if(shared != null) {
					if (index != null) {

						CertificateSelectionPanel.getSelectedCertificates(this.owner).add(index);
					} else {
						return;
					}
				}

				panel.setBackground(CertificateSelectionPanel.getSelectedBackground());

			} catch (MalformedURLException mue) {
				mue.printStackTrace();
			}

			// Returning here keeps a click that just selected the row from falling into the
			// deselect block below.
			if (shared != null) {
				return;
			}
		}

		// Deselect the clicked certificate
		c = panel.getComponents()[1];
		JLabel lab = (JLabel) c;

		try {

			index = CertificateSelectionPanel.findCertificateIndex(this.owner, new File(lab.getText()).toURL());

			if(shared != null) {
				if (index != null) {

					CertificateSelectionPanel.getSelectedCertificates(this.owner).remove(index);
				} else {
					return;
				}
			}

			panel.setBackground(CertificateSelectionPanel.getDefaultBackground());

		} catch (MalformedURLException mue) {
			mue.printStackTrace();
		}
		
		
	}
}
