package pl.com.galmelix.crypto.library.gui.signing;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

/** 030's PKCS#11 library dialogs (021's DialogLauncher under other names; nothing in the program calls them). */
class SigningDialogsTest {

    // the launcher decodes its windows' icon path from a hidden table when it loads
    @Test
    void libraryListStopsAtTheLaunchersHiddenIconPath() {
        // The static call loads SigningDialogs, so the stop comes before show does any work.
        assertStopsAt(SigningDialogs.class.getName(), SigningDialogs::show);
    }
}
