package pl.com.galmelix.crypto.library.gui.dialogs;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/** 021's PKCS#11 library dialogs, opened by the two-key selection dialog's help button. */
class DialogLauncherTest {

    // the launcher decodes its window icon's path from a hidden table when it loads
    @Test
    void libraryListStopsAtTheLaunchersHiddenIconPath() {
        // A null parent is fine, since the static call loads the launcher class first and the stop
        // is expected there.
        assertStopsAt(DialogLauncher.class.getName(), () -> DialogLauncher.showFileList(null));
    }
}
