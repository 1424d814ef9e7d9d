package pl.com.galmelix.crypto.library.gui;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class LaunchersTest {

    // both demo frames unpack their header and footer texts from a hidden table when their main loads them
    @Test
    void demoFrameMainsStopAtTheirHiddenStringTables() {
        assertInstanceOf(StringIndexOutOfBoundsException.class, assertThrows(ExceptionInInitializerError.class,
                () -> MainFrame.main(new String[0])).getCause());
        assertInstanceOf(StringIndexOutOfBoundsException.class, assertThrows(ExceptionInInitializerError.class,
                () -> StatusFrame.main(new String[0])).getCause());
    }
}
