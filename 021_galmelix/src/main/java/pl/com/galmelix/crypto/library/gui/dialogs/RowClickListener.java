/*
 * Handles clicks on a row panel of FileListDialog. A click on a row with the normal background
 * finds the entry index from the row's path label, records it as selected and turns the row grey.
 * A click on a grey row removes that index and restores the normal background. With a non-null
 * shared state the selection list is left untouched.
 */
package pl.com.galmelix.crypto.library.gui.dialogs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;

import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galmelix.crypto.common.utils.ByteUtils;

/**
 * Toggles the selection of a library row when it is clicked.
 */
class RowClickListener extends MouseAdapter {

    final FileListDialog owner;

    RowClickListener(FileListDialog owner1) {
        this.owner = owner1;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        int[] state = FileListDialog.getState();
        JPanel panel = (JPanel) e.getSource();
        // Rows built by createRow hold two labels. When state is null, a panel with one component
        // or none is ignored.
        int select = panel.getComponentCount();
        if (state == null) {
            if (select <= 1) {
                return;
            }
            // a row that still has the default background is not selected yet
            select = panel.getBackground().equals(FileListDialog.getTextColor()) ? 1 : 0;
        }
        if (select != 0) {
            JLabel linkLabel = (JLabel) panel.getComponents()[1];

            try {
                // The label text is rebuilt into a URI through File.toURI and ByteUtils.normalize,
                // so that findIndex can compare its path with each entry's location path. Any
                // exception is swallowed and the row stays as it was.
                URI uri = new URI(ByteUtils.normalize((new File(linkLabel.getText())).toURI()
                        .toASCIIString()));
                Integer index = FileListDialog.indexOfUri(this.owner, uri);

                // An unknown path leaves the row unhighlighted, so the colour never shows a
                // selection that selectedIndexes lacks.
                if (state != null || index != null) {
                    if (state == null) {
                        FileListDialog.getSelectedIndexes(this.owner)
                                .add(index);
                    }
                    panel.setBackground(FileListDialog
                            .getLightGrayColor());
                }
            } catch (Exception ignored) {
            }
            if (state == null) {
                return;
            }
        }
        JLabel linkLabel1 = (JLabel) panel.getComponents()[1];

        try {
            URI uri = new URI(ByteUtils.normalize((new File(linkLabel1
                    .getText())).toURI().toASCIIString()));
            Integer index = FileListDialog.indexOfUri(this.owner,
                    uri);

            if (state == null) {
                if (index == null) {
                    return;
                }
                // Passing an Integer calls remove(Object), which removes that value rather than
                // the element at that position. For example, with selection [2, 0], deselecting
                // entry 0 leaves [2].
                FileListDialog.getSelectedIndexes(this.owner)
                        .remove(index);
            }
            panel.setBackground(FileListDialog.getTextColor());
        } catch (Exception ignored) {
        }
    }
}
