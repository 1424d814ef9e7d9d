package pl.com.galmelix.crypto.library.gui;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.digitalsignature.HiddenTables;

class LaunchersTest {

    // both demo frames unpack their header and footer texts from a hidden table when their main loads them
    @Test
    void demoFrameMainsStopAtTheirHiddenStringTables() {
        // MainFrame is checked directly rather than by class name: its static initialiser must
        // fail with a StringIndexOutOfBoundsException as the cause.
        assertInstanceOf(StringIndexOutOfBoundsException.class, assertThrows(ExceptionInInitializerError.class,
                () -> MainFrame.main(new String[0])).getCause());
        HiddenTables.assertStopsAt(StatusFrame.class.getName(), () -> StatusFrame.main(new String[0]));
    }

    // 021's main hands its launcher to the event thread; the launcher makes this frame (020's MainFrame has a launcher of
    // the name it had before), so the run stops where the frame loads its texts
    @Test
    void statusFrameLauncherOpensTheStatusFrame() {
        // The launcher runs on the test thread, not the event thread, so its failure reaches the
        // assertion.
        HiddenTables.assertStopsAt(StatusFrame.class.getName(), () -> new StatusFrameLauncher().run());
    }
}
