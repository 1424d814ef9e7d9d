package pl.com.galmelix.crypto.library.simple;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.ui.HiddenTable;

class SignatureProcessorTest {

    private static SignatureProcessor processor() throws Exception {
        // getResourceAsStream returns null when settings.xml is not on the test class path, and
        // readAllBytes then throws.
        String settings = new String(SignatureProcessorTest.class.getResourceAsStream("/settings.xml").readAllBytes(),
                StandardCharsets.UTF_8);
        SignatureProcessor processor = new SignatureProcessor(settings);
        // No window is shown and the password is preset, so the run waits for no user input.
        processor.setDisplayWindow(false);
        processor.setSigPassword("1234".toCharArray());
        return processor;
    }

    // the README's example: a file signed as XAdES-BES builds its signing task, whose class hides its tag names
    @Test
    void signingAFileStopsAtTheTaskListModelsHiddenStringTable(@TempDir Path dir) throws Exception {
        SignatureProcessor processor = processor();
        String in = Files.writeString(dir.resolve("a.xml"), "<a/>").toString();
        String out = dir.resolve("a.xml.xades").toString();
        HiddenTable.assertStopsAt("pl.com.galmelix.xml.tasks.SigningTask", () -> processor.createSignature_XAdES_BES(in, out, true));
    }
}
