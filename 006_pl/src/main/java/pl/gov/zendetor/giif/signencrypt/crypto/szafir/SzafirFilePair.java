/*
 * Binds an input file and an output file to a temporary .signed file and two random task IDs, all
 * fixed at construction. The IDs let signEncrypt match each pair to its entries in the signing and
 * encryption results.
 */
package pl.gov.zendetor.giif.signencrypt.crypto.szafir;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.UUID;

import pl.gov.zendetor.giif.signencrypt.FileSystemUtils;
import pl.gov.zendetor.giif.signencrypt.crypto.FilePair;

/**
 * Opisuje plik do podpisania i zaszyfrowania.
 *
 * Oprócz pliku wejściowego i wyjściowego para przechowuje plik tymczasowy z rozszerzeniem ".signed"
 * oraz identyfikatory zadań podpisu i szyfrowania.
 */
public class SzafirFilePair implements FilePair {
    private final File input;
    private final File temporary;
    private final File output;
    private String signTaskId;
    private String encryptTaskId;

    public SzafirFilePair(File input, File output) {
        this.input = input;

        this.output = output;
        try {
            String prefix = FileSystemUtils.getBaseName(input);
            // File.createTempFile rejects prefixes shorter than three characters, so a base name
            // such as "ab" is padded to "ab___". The temporary file is created on disk right away.
            if (prefix.length() < 3) {
                prefix = prefix + "___";
            }
            this.temporary = File.createTempFile(prefix, ".signed");
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot create temporary file.", ex);
        }

        // Each ID is "ID" followed by a 36-character random UUID, so every pair gets distinct IDs
        // even when two pairs point at the same files.
        this.signTaskId = "ID" + UUID.randomUUID().toString();
        this.encryptTaskId = "ID" + UUID.randomUUID().toString();
    }

    @Override
    public File getInput() {
        return input;
    }

    public File getTemporary() {
        return temporary;
    }

    @Override
    public File getOutput() {
        return output;
    }

    public String getSignTaskId() {
        return signTaskId;
    }

    public String getEncryptTaskId() {
        return encryptTaskId;
    }

    /**
     * Only input and output are compared. Two pairs over the same files are therefore equal even
     * though their temporary files and task IDs differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SzafirFilePair)) return false;
        SzafirFilePair that = (SzafirFilePair) o;
        return Objects.equals(input, that.input) &&
                Objects.equals(output, that.output);
    }

    @Override
    public int hashCode() {
        return Objects.hash(input, output);
    }
}
