package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.table.DefaultTableModel;

/**
 * The attributes table's first model: its cells are read, not edited.
 */
class AttributesTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;

    final AttributesDialog owner;

    AttributesTableModel(AttributesDialog owner, Object[][] rows, Object[] columnNames) {
        super(rows, columnNames);
        this.owner = owner;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
