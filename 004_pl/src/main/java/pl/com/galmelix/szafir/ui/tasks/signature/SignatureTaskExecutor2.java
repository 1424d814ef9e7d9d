package pl.com.galmelix.szafir.ui.tasks.signature;

import java.io.File;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.RetryPasswordHandler;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskExecutor;
import pl.com.galmelix.szafir.ui.tasks.timestamping.TimestampingTaskExecutor;
import pl.com.galmelix.szafir.util.CryptoHelper;

/** Signs each file of a signature task with the chosen certificate, beside it or in the target folder. */
public class SignatureTaskExecutor2 extends AbstractTaskExecutor {

    public SignatureTaskExecutor2(ITaskEventListener taskEventListener) {
        super(taskEventListener);
    }

    @Override
    protected String executeFile(AbstractTask task, File sourceFile) {
        SignatureTask signatureTask = (SignatureTask) task;
        SignatureType format = signatureTask.getFormat();
        SigningProperties properties = new SigningProperties();
        properties.setPublicProvider(CryptoHelper.getPublicProvider());
        properties.setKeyCertInfo(signatureTask.getCertForSig());
        properties.setLocalStore(ConfigManager.getInstance().getLocalStore());
        properties.setSignatureType(format);
        properties.setDataAttach(signatureTask.isDataInside());
        if (format.hasTimestamp()) {
            properties.setTimeStampingProperties(
                    TimestampingTaskExecutor.getTimeStampingProperties(signatureTask.getCertForTS()));
        }
        String extension = format.isPADES() ? ".pdf" : format.isXAdES() || format.isXMLDSIG() ? ".xades" : ".p7s";
        SigningAdapter adapter = new SigningAdapter(PasswordContainer.getInstance(new RetryPasswordHandler()));
        SigningResultWrapper result = adapter.createSignature(sourceFile.toURI(),
                task.getTargetFile(sourceFile.getPath(), extension).toURI(), properties);
        return result.getResult() == SigningResultWrapper.RESULT_FAILURE ? result.getFailMessage() : null;
    }
}
