package pl.com.galmelix.localstore;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.crypto.settings.Settings;

/**
 * The verification's certificate store: the controllers take it from the settings' LocalStore
 * element and hand it to the signing, verifying and time-stamping properties. LocalStore names
 * its message bundle in its string table, filled from an emptied literal, so the job stops when
 * the class loads.
 */
class LocalStoreTest {

    @Test
    void readingTheStoreFromTheSettingsStopsAtTheHiddenStringTable() throws Exception {
        // The settings come from an in-memory buffer, so no settings file is needed; the
        // LocalStore element is what getLocalStore turns into a store.
        Settings settings = Settings.readGlobalSettingsFromBuffer(
                "<Settings><LocalStore><CACert/></LocalStore><OldGUI>true</OldGUI></Settings>");
        // This is a method reference, so the settings are built outside the check and only
        // getLocalStore runs inside it.
        assertStopsAt(LocalStore.class.getName(), settings::getLocalStore);
    }
}
