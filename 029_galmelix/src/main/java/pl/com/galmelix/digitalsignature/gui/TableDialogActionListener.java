package pl.com.galmelix.digitalsignature.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TableDialogActionListener implements ActionListener {

     final TableDialog dialog;

    TableDialogActionListener(TableDialog aOuter) {
        dialog = aOuter;
    }

    @Override
    public void actionPerformed(ActionEvent aE) {
        TableDialog.handleAction(dialog, aE);
    }
}
