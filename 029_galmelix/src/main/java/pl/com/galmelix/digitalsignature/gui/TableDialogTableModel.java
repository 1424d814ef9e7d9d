/*
 * Table model for an AttributesDialog that keeps its rows and headers in DefaultTableModel and
 * reports String as the class of its two columns.
 */
package pl.com.galmelix.digitalsignature.gui;

import pl.com.galmelix.digitalsignature.dialogs.AttributesDialog;

import javax.swing.table.DefaultTableModel;

class TableDialogTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;
     final AttributesDialog dialog;

    TableDialogTableModel(AttributesDialog owner, Object data[][], Object columnNames[]) {
        super(data, columnNames);
        dialog = owner;
    }

    @Override
    public Class getColumnClass(int column) {
        return columnClasses[column];
    }
    /**
     * The field initializer sets this right after the superclass constructor runs; only indices 0
     * and 1 exist.
     */
    Class columnClasses[] = {
        String.class, String.class
    };
}
