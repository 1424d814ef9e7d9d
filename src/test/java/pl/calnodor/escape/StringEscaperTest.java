package pl.calnodor.escape;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** 017's test-bench main: it escapes its sample texts, and stops where the escaper's emptied literals are. */
class StringEscaperTest {

    @Test
    void mainStopsAtTheEscapersEmptiedLiterals() {
        // The exception type alone is not enough: replaceUnescaped must be on the stack, so a
        // failure elsewhere does not pass.
        StringIndexOutOfBoundsException stop = assertThrows(StringIndexOutOfBoundsException.class,
                () -> StringEscaper.main(new String[0]));
        assertTrue(java.util.Arrays.stream(stop.getStackTrace())
                .anyMatch(frame -> frame.getMethodName().equals("replaceUnescaped")));
    }
}
