package pl.com.galmelix.crypto.library.gui.panels;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.library.gui.modes.ModePanel;
import pl.com.galmelix.crypto.library.gui.operation.OperationType;
import pl.com.galmelix.crypto.library.gui.request.OptionsPanel;

class ModePanelsTest {

    // each task window lists the steps of its operation on mode buttons, numbered with texts from the panel's hidden table
    @Test
    void modePanelsOfEachPartStopAtTheirHiddenStringTables() {
        // Same-named panels from different packages are each checked; the qualified names reach
        // the classes the short names do not.
        assertStopsAt(ModePanel.class.getName(), () -> new ModePanel(OperationType.SIGN, true, true, true));
        assertStopsAt(pl.com.galmelix.crypto.library.gui.panels.ModePanel.class.getName(),
                () -> new pl.com.galmelix.crypto.library.gui.panels.ModePanel(OperationType.VERIFY, true, true, true));
        assertStopsAt(OperationPanel.class.getName(), () -> new OperationPanel(OperationType.ENCRYPT, true, true, true));
        assertStopsAt(pl.com.galmelix.crypto.library.gui.operation.OperationPanel.class.getName(),
                () -> new pl.com.galmelix.crypto.library.gui.operation.OperationPanel(OperationType.DECRYPT, true, true, true));
        // Each panel gets a different operation type, but the class loads before the constructor
        // can use it.
        assertStopsAt(OptionsPanel.class.getName(), () -> new OptionsPanel(OperationType.SIGN, true, true, true));
    }
}
