package pl.com.galmelix.viewer;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class AppLauncherTest {

    // the help browser's start: the launcher decodes its look-and-feel name from an emptied literal
    // and stops when it loads, before the help window is made
    @Test
    void helpBrowserStartStopsAtTheLaunchersHiddenName() {
        // main gets an empty argument array, as a start without arguments would.
        HiddenTable.assertStopsAt("pl.com.galmelix.viewer.AppLauncher", () -> AppLauncher.main(new String[0]));
    }
}
