package pl.rendalin;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.ui.HiddenTable;

class JarSignatureCheckerTest {

    // the jar-signature tool: the path of the jar it checks is an emptied literal, so it stops when
    // it loads, before a jar is opened
    @Test
    void stopsAtItsHiddenJarPath() {
        HiddenTable.assertStopsAt("pl.rendalin.JarSignatureChecker", () -> JarSignatureChecker.main(new String[0]));
    }
}
