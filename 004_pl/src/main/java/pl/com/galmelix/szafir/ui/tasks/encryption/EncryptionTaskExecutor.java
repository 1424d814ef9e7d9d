package pl.com.galmelix.szafir.ui.tasks.encryption;

import java.io.File;
import java.nio.file.Files;

import pl.com.galmelix.crypto.library.adapters.DelegatingAdapter;
import pl.com.galmelix.crypto.library.properties.EncryptionProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.RetryPasswordHandler;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.EncryptionTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskExecutor;

/** Encrypts each file of an encryption task (a CMS envelope, ".p7m") for the task's recipients. */
public class EncryptionTaskExecutor extends AbstractTaskExecutor {

    public EncryptionTaskExecutor(ITaskEventListener taskEventListener) {
        super(taskEventListener);
    }

    @Override
    protected String executeFile(AbstractTask task, File sourceFile) throws Exception {
        // Fresh properties per file, so recipients never pile up across files.
        EncryptionProperties properties = new EncryptionProperties();
        // Each recipient certificate file is read whole again for every source file; an unreadable
        // one throws and fails this file.
        for (String certificateFile : ((EncryptionTask) task).getRecipientCertificates()) {
            properties.addKeyCertInfo(new KeyCertInfo(Files.readAllBytes(new File(certificateFile).toPath()),
                    new QualifyingCertificate(ConfigManager.getInstance().getLocalStore())));
        }
        // The target gets ".p7m", the suffix DecryptionTaskExecutor strips again.
        EncryptingResultWrapper result = new DelegatingAdapter(properties, new RetryPasswordHandler())
                .signUri(sourceFile.toURI(), task.getTargetFile(sourceFile.getPath(), ".p7m").toURI());
        // Only RESULT_FAILURE counts as a failure; any other result is success.
        return result.getResult() == EncryptingResultWrapper.RESULT_FAILURE ? result.getFailMessage() : null;
    }
}
