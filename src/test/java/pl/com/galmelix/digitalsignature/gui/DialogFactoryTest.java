package pl.com.galmelix.digitalsignature.gui;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.awt.event.ActionEvent;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.digitalsignature.dialogs.BaseDialog;

class DialogFactoryTest {

    // 029's dialog factory (its message dialog is 026's ConfirmDialog): it reads its titles from a hidden table first
    @Test
    void factoryStopsAtItsHiddenStringTable() {
        // The factory's own table fails first, before ConfirmDialog is touched.
        assertStopsAt(DialogFactory.class.getName(),
                () -> DialogFactory.createMessageDialog(null, "Title", "Sign?", "Yes", "No"));
    }

    // 020's progress-dialog factory (its info dialog is 021's ProgressDialog, as 026's factory names it): its keys are hidden
    @Test
    void progressFactoryStopsAtItsHiddenStringTable() {
        // The name is fully qualified because this package has its own DialogFactory.
        assertStopsAt(pl.com.galmelix.digitalsignature.gui.dialogs.progress.DialogFactory.class.getName(),
                () -> pl.com.galmelix.digitalsignature.gui.dialogs.progress.DialogFactory.newDialog("Title", "Wait"));
    }

    // 029's message-dialog button forwarder hands its click to the built ConfirmDialog, whose base unpacks its texts
    @Test
    void messageButtonReachesTheConfirmDialog() {
        // The listener is made with null; the click still reaches BaseDialog, which fails while
        // initialising.
        assertStopsAt(BaseDialog.class.getName(), () -> new MessageDialogActionListener(null)
                .actionPerformed(new ActionEvent(new Object(), ActionEvent.ACTION_PERFORMED, "ok")));
    }
}
