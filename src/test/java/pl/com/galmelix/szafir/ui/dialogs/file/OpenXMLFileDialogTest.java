package pl.com.galmelix.szafir.ui.dialogs.file;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.digitalsignature.HiddenTables;
import pl.com.galmelix.swing.dialog.BaseDialog;

class OpenXMLFileDialogTest {

    // choosing an XML file's element: the dialog is a base dialog of the Swing layer, which stops
    // at that class's hidden table
    @Test
    void openingTheXmlFileDialogStopsAtTheBaseDialogsTable() {
        HiddenTables.assertStopsAt(BaseDialog.class.getName(),
                () -> FileDialogFactory.getOpenXMLFileDialog("test.openXML", null));
    }
}
