package pl.com.galmelix.digitalsignature.gui;

import javax.swing.table.DefaultTableModel;

class CertificateDialogTableModel extends DefaultTableModel {

    private static final long serialVersionUID = -2884321437697027863L;
    Class columnClasses[];
     final CertificateDialog dialog;

    CertificateDialogTableModel(CertificateDialog owner, Object data[][], Object columnNames[]) {
        super(data, columnNames);
        columnClasses = (new Class[]{
            java.lang.String.class, java.lang.String.class
        });
        dialog = owner;
    }

    @Override
    public Class getColumnClass(int column) {
        return columnClasses[column];
    }
}
