/*
 * Table model for a CertificateDialog that keeps its rows and headers in DefaultTableModel and
 * reports String as the class of both columns.
 */
package pl.com.galmelix.digitalsignature.gui;

import pl.com.galmelix.digitalsignature.dialogs.CertificateDialog;

import javax.swing.table.DefaultTableModel;

public class CertificateDialogTableModel extends DefaultTableModel {

    private static final long serialVersionUID = -2884321437697027863L;
    Class columnClasses[];
     final CertificateDialog dialog;

    public CertificateDialogTableModel(CertificateDialog owner, Object data[][], Object columnNames[]) {
        super(data, columnNames);
        columnClasses = (new Class[]{
            java.lang.String.class, java.lang.String.class
        });
        dialog = owner;
    }

    @Override
    public Class getColumnClass(int column) {
        // Only columns 0 and 1 are defined here, so any other index throws
        // ArrayIndexOutOfBoundsException.
        return columnClasses[column];
    }
}
