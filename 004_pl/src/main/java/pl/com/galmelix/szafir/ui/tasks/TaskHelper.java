package pl.com.galmelix.szafir.ui.tasks;

import java.io.File;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;

/** The task wizard's work on a read signature: whether it holds its data, and that data as a file. */
public final class TaskHelper {

    private TaskHelper() {
    }

    /** True when the signature's first reference carries the signed data inside the signature. */
    public static boolean isDataInside(SignatureWrapper signature) {
        return !signature.getReferenceWrappers().isEmpty()
                && signature.getReferenceWrappers().get(0).isDataInside();
    }

    /** Writes the data the signature holds to a temporary file (deleted when the program ends). */
    public static File saveDataFileToTempFile(SignatureWrapper signature) throws Exception {
        File file = File.createTempFile("data", ".tmp");
        file.deleteOnExit();
        SignatureHelper.writeSignatureToFile(signature, file, null);
        return file;
    }
}
