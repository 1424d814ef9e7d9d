package pl.com.galmelix.properties.internal;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class SdkSettingsTest {

    // the SDK's settings flags are set by their key names, which come from a hidden table: setting
    // one stops where that table loads
    @Test
    void settingAFlagStopsAtTheKeyNamesTable() {
        // Any key would do here, since matching useTSL needs the key-name table first.
        HiddenTable.assertStopsAt(SdkSettings.class.getName(), () -> SdkSettings.set("useTSL", "false"));
    }
}
