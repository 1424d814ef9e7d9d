package pl.com.galmelix.digitalsignature.gui;

import javax.swing.table.DefaultTableModel;

class TableDialogTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;
     final TableDialog dialog;

    TableDialogTableModel(TableDialog owner, Object data[][], Object columnNames[]) {
        super(data, columnNames);
        dialog = owner;
    }

    @Override
    public Class getColumnClass(int column) {
        return columnClasses[column];
    }
    Class columnClasses[] = {
        String.class, String.class
    };
}
