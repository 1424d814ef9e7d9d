package pl.com.galmelix.digitalsignature;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.function.Executable;

/**
 * The GUI parts' classes fill their string tables from emptied literals, so a job stops where such
 * a class loads. A class fails to load once in a JVM; a later job through it stops at the same
 * table, which the JVM then reports as the class it could not initialise.
 */
public final class HiddenTables {

    private HiddenTables() {
    }

    public static void assertStopsAt(String className, Executable job) {
        LinkageError error = assertThrows(LinkageError.class, job);
        if (error instanceof NoClassDefFoundError) {
            // String.valueOf turns a null message into text, so the check fails here instead of
            // throwing.
            assertTrue(String.valueOf(error.getMessage()).contains("Could not initialize class " + className),
                    () -> "stopped elsewhere: " + error);
            return;
        }
        assertInstanceOf(ExceptionInInitializerError.class, error);
        // The cause's stack must hold the named class's <clinit> frame, so the error must have
        // passed through that class's static initialiser.
        assertTrue(Arrays.stream(error.getCause().getStackTrace())
                .anyMatch(f -> f.getClassName().equals(className) && f.getMethodName().equals("<clinit>")),
                () -> "stopped elsewhere: " + error.getCause());
    }
}
