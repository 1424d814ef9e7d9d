/*
 * Toggles the selection of a key entry row when it is clicked. It reads the path label of the
 * clicked row, maps that path to an index in the owning KeyListDialog's entry list, then adds or
 * removes that index in the dialog's live selected list and switches the row background between
 * the default and selected colors.
 */
package pl.com.galmelix.crypto.library.gui.signing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galmelix.crypto.common.utils.ByteUtils;

class EntryClickListener extends MouseAdapter {

    final KeyListDialog dialog;

    EntryClickListener(KeyListDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Called when mouse was clicked
     * @param e click event
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        int[] flags = KeyListDialog.getFlags();
        JPanel sourcePanel;
        JLabel nameLabel;
        // The source is a row built by KeyListDialog.createEntryPanel, whose component at index 1
        // is the path label.
        sourcePanel = (JPanel)e.getSource();
        if((flags != null) && sourcePanel.getComponentCount() <= 1) {
            return;
        }
        // The row's background doubles as its selection state: the default color means unselected,
        // so the click selects it, and any other color means the click deselects it.
        if((flags != null) && sourcePanel.getBackground().equals(KeyListDialog.getDefaultBackground())) {
            nameLabel = (JLabel)sourcePanel.getComponents()[1];
            try {
                // The label path is turned into a normalized file URI so that its path can be
                // compared with the stored locations in indexOf; any exception during conversion
                // is swallowed and leaves the row unchanged.
                Integer index = KeyListDialog.indexOfUri(dialog, new URI(ByteUtils.normalize(
                        new File(nameLabel.getText()).toURI().toASCIIString())));
                if(index != null) {
                    KeyListDialog.getSelectedIndices(dialog).add(index);
                    sourcePanel.setBackground(KeyListDialog.getSelectedBackground());
                }
            }
            catch (Exception ex) {}
        }
        else {
            nameLabel = (JLabel)sourcePanel.getComponents()[1];
            try {
                Integer index = KeyListDialog.indexOfUri(dialog, new URI(ByteUtils.normalize(
                        new File(nameLabel.getText()).toURI().toASCIIString())));
                if(index != null) {
                    // Because index is an Integer object, this calls remove(Object), so it drops
                    // the matching value rather than the element at that position.
                    KeyListDialog.getSelectedIndices(dialog).remove(index);
                    sourcePanel.setBackground(KeyListDialog.getDefaultBackground());
                }
            }
            catch (Exception ex) {}
        }
    }
}
