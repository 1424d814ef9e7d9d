package pl.com.galmelix.szafir.ui.tasks.decryption;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import pl.com.galmelix.crypto.library.adapters.DelegatingAdapter;
import pl.com.galmelix.crypto.library.properties.EncryptionProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.RetryPasswordHandler;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskExecutor;
import pl.com.galmelix.szafir.util.CertificateManager;

/**
 * Decrypts each file of a decryption task with whichever decryption key of the active profile's
 * providers the envelope names; "x.p7m" gives "x", another name gets ".dec".
 */
public class DecryptionTaskExecutor extends AbstractTaskExecutor {

    public DecryptionTaskExecutor(ITaskEventListener taskEventListener) {
        super(taskEventListener);
    }

    @Override
    protected String executeFile(AbstractTask task, File sourceFile) throws Exception {
        // Certificates are read again for every file of the task.
        CertificateManager certificateManager = new CertificateManager(false);
        certificateManager.reloadCert();
        EncryptionProperties properties = new EncryptionProperties();
        // Copied into an ArrayList, as Arrays.asList gives a fixed-size list.
        properties.setKeyCertInfos(new ArrayList<KeyCertInfo>(Arrays.asList(certificateManager.getCertificatesForDecryption())));
        String path = sourceFile.getPath();
        // The check ignores case; 4 is the length of ".p7m", so "report.pdf.P7M" maps to
        // "report.pdf".
        File target = path.toLowerCase().endsWith(".p7m")
                ? task.getTargetFile(path.substring(0, path.length() - 4), "")
                : task.getTargetFile(path, ".dec");
        EncryptingResultWrapper result = new DelegatingAdapter(properties, new RetryPasswordHandler())
                .verifyUri(sourceFile.toURI(), target.toURI());
        // Only RESULT_FAILURE counts as a failure; any other result is success.
        return result.getResult() == EncryptingResultWrapper.RESULT_FAILURE ? result.getFailMessage() : null;
    }
}
