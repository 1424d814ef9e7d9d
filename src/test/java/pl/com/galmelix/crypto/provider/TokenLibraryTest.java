package pl.com.galmelix.crypto.provider;

import static pl.com.galmelix.ui.HiddenTable.assertStopsAt;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * Registering a PKCS#11 library: the settings keep each one as a TokenLibrary (name and path).
 * TokenLibrary fills its element names from an emptied literal, so the job stops when it loads.
 */
class TokenLibraryTest {

    @Test
    void registeringALibraryStopsAtTheHiddenElementNames() {
        // The library file need not exist: the URI and URL are only built from the path, and
        // TokenLibrary loads before its constructor.
        assertStopsAt(TokenLibrary.class.getName(),
                () -> new TokenLibrary("token", new File("libtoken.so").toURI().toURL()));
    }
}
