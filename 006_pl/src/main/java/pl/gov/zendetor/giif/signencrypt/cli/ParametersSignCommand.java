/*
 * Holds the signEncrypt subcommand's options as JCommander fills them. It turns them into what
 * SignCommand needs: the input file list, an output path per input, and the recipient
 * certificates, with a default certificate when none is given.
 */
package pl.gov.zendetor.giif.signencrypt.cli;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.gov.zendetor.giif.signencrypt.FileSystemUtils;
import pl.gov.zendetor.giif.signencrypt.crypto.CryptoUtils;

@Parameters(commandDescription = "Sign and encrypt files.")
public class ParametersSignCommand {

    private static final Logger log = LoggerFactory.getLogger(ParametersSignCommand.class);

    /**
     * Option without names: JCommander collects the positional arguments here, and at least one is
     * required.
     */
    @Parameter(required = true, description = "Files to sign and encrypt.")
    List<File> filesToProcess = new ArrayList<>();

    @Parameter(names = "--suffix", description = "Suffix to add to encrypted file.")
    String suffix = ".enc";

    @Parameter(names = {"--outputFolder", "-o"}, description = "Folder to move encrypted file to.")
    File outputFolder;

    @Parameter(names = {"--force", "-f"}, description = "Overwrite encrypted file.")
    boolean force = false;

    @Parameter(names = {"--recipient", "-c"}, description = "Encryption certificate in PEM or DER format.")
    List<File> encryptionCertificates;

    public boolean isOverwriteAllowed() {
        return force;
    }

    public List<File> getFilesToProcess() {
        // Read-only view, so callers cannot change the parsed list.
        return Collections.unmodifiableList(filesToProcess);
    }

    /**
     * "docs/report.pdf" with suffix ".enc" gives "docs/report.enc", or "/out/report.enc" when the
     * output folder is "/out"; a relative bare name has no parent folder and resolves against the
     * working directory.
     */
    public File getOutputFileName(File inputFile) {
        String basename = FileSystemUtils.getBaseName(inputFile);
        String outputFileName = basename + suffix;
        if (outputFolder == null) {
            log.trace("Output folder not defined, output will be saved to input file's folder.");
            return new File(FileSystemUtils.getParentDirectory(inputFile), outputFileName);
        }
        return new File(outputFolder, outputFileName);
    }

    public List<X509Certificate> getEncryptionCertificates() {
        // With no recipient option, or an empty one, the single default certificate is used.
        if (encryptionCertificates == null || encryptionCertificates.isEmpty()) {
            return Collections.singletonList(CryptoUtils.getDefaultEncryptionCertificate());
        }
        // Each file is read as a certificate, keeping the order given on the command line.
        return encryptionCertificates.stream()
                .map(CryptoUtils::readCertificate)
                .collect(Collectors.toList());

    }

}
