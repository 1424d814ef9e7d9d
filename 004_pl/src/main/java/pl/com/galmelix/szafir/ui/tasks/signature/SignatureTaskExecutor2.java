package pl.com.galmelix.szafir.ui.tasks.signature;

import java.io.File;

import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.RetryPasswordHandler;
import pl.com.galmelix.szafir.tasks.AbstractTask;
import pl.com.galmelix.szafir.tasks.ITaskEventListener;
import pl.com.galmelix.szafir.tasks.SignatureTask;
import pl.com.galmelix.szafir.tasks.SignatureTaskObject;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskExecutor;

/** Signs each file of a signature task with the chosen certificate, beside it or in the target folder. */
public class SignatureTaskExecutor2 extends AbstractTaskExecutor {

    public SignatureTaskExecutor2(ITaskEventListener taskEventListener) {
        super(taskEventListener);
    }

    @Override
    protected String executeFile(AbstractTask task, File sourceFile) {
        SignatureTask signatureTask = (SignatureTask) task;
        SigningProperties properties = SignatureTaskHelper.getSigningProperties(signatureTask,
                signatureTask.getCertForSig(), signatureTask.getCertForTS());
        SignatureTaskObject taskObject = signatureTask.getObject(task.getSourceFiles().indexOf(sourceFile.getPath()));
        SignatureTaskHelper.updateSigningProperties(properties, signatureTask, taskObject, taskObject.getPdfGfxInfo());
        SigningAdapter adapter = new SigningAdapter(PasswordContainer.getInstance(new RetryPasswordHandler()));
        SigningResultWrapper result = adapter.createSignature(sourceFile.toURI(), taskObject.getTarget().toURI(), properties);
        return result.getResult() == SigningResultWrapper.RESULT_FAILURE ? result.getFailMessage() : null;
    }
}
