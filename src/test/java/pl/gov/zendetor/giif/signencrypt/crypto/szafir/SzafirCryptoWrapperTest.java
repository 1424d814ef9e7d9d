package pl.gov.zendetor.giif.signencrypt.crypto.szafir;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galmelix.ui.HiddenTable;

class SzafirCryptoWrapperTest {

    // 006's sign-and-encrypt: a CAdES-BES task list through TaskProcessor.doTaskList, which stops
    // where the task-list model's hidden tag names load
    @Test
    void signEncryptRunsThroughTheEngineToTheModelsHiddenStringTable(@TempDir Path dir) throws Exception {
        Path input = Files.write(dir.resolve("report.txt"), "report".getBytes("UTF-8"));
        SzafirFilePair pair = new SzafirFilePair(input.toFile(), dir.resolve("report.txt.enc").toFile());
        HiddenTable.assertStopsAt("pl.com.galmelix.xml.tasks.TaskList",
                () -> new SzafirCryptoWrapper().signEncrypt(Collections.singletonList(pair), Collections.emptyList()));
    }

    // a file with a two-letter base name gets its pair and temporary file like any other
    @Test
    void twoLetterFileNameGetsItsTemporaryFile(@TempDir Path dir) {
        File input = dir.resolve("ab.txt").toFile();
        assertTrue(new SzafirFilePair(input, new File(dir.toFile(), "ab.txt.enc")).getTemporary().delete());
    }
}
