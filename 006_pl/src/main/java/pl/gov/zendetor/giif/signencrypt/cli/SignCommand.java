/*
 * Runs the signEncrypt subcommand. Each input file is paired with its output path, then the whole
 * list goes to one CryptoWrapper call together with the recipient certificates.
 */
package pl.gov.zendetor.giif.signencrypt.cli;

import java.util.List;
import java.util.stream.Collectors;

import pl.gov.zendetor.giif.signencrypt.crypto.CryptoWrapper;
import pl.gov.zendetor.giif.signencrypt.crypto.CryptoWrapperFactory;
import pl.gov.zendetor.giif.signencrypt.crypto.FilePair;

public class SignCommand {

    private ParametersMain parametersMain;
    private ParametersSignCommand parametersSignCommand;
    private CryptoWrapper cryptoWrapper;

    public SignCommand(ParametersMain parametersMain, ParametersSignCommand parametersSignCommand) {
        this.parametersMain = parametersMain;
        this.parametersSignCommand = parametersSignCommand;
        // The wrapper comes from the factory once, at construction, and serves both pairing and
        // processing.
        cryptoWrapper = CryptoWrapperFactory.getCryptoWraper();
    }

    public int perform() {
        // Output names come from ParametersSignCommand, so suffix and output-folder rules apply to
        // each input.
        List<FilePair> filesToProcess = parametersSignCommand.getFilesToProcess().stream()
                .map(f -> cryptoWrapper.createFilePair(f, parametersSignCommand.getOutputFileName(f)))
                .collect(Collectors.toList());
        
        // All pairs go in one call, sharing the same recipient certificates.
        cryptoWrapper.signEncrypt(filesToProcess, parametersSignCommand.getEncryptionCertificates());
        
        // Returns 0 once signEncrypt has completed, so the process exit status reports success.
        return 0;
    }
}
