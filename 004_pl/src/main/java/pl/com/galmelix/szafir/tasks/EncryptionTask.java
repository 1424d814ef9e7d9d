package pl.com.galmelix.szafir.tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Encrypts each file of the task for the recipients (their certificate files). */
public class EncryptionTask extends AbstractTask {

    private List<String> recipientCertificates = new ArrayList<String>();

    public List<String> getRecipientCertificates() {
        return recipientCertificates;
    }

    @Override
    public boolean isCompleteData() {
        // No recipients means incomplete, whatever the source files.
        if (recipientCertificates == null || recipientCertificates.isEmpty()) {
            return false;
        }
        for (String file : recipientCertificates) {
            if (!new File(file).isFile()) {
                return false;
            }
        }
        // Reached only when every recipient file exists.
        return super.isCompleteData();
    }

    @Override
    public AbstractTask toTaskDefinition() {
        EncryptionTask result = (EncryptionTask) super.toTaskDefinition();
        // The clone shares this list with the task; the copy keeps later edits apart.
        result.recipientCertificates = new ArrayList<String>(recipientCertificates);
        return result;
    }
}
