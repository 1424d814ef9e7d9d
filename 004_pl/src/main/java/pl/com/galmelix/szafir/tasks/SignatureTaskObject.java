package pl.com.galmelix.szafir.tasks;

import java.io.File;

import pl.com.galmelix.szafir.util.viewer.pdf.PDFGfxInfo;

/**
 * One file of a signing task as the signing wizard shows it: the file, whether it is signed
 * beside (parallel) or over (counter) the signatures it holds, the PDF stamp placed on it, whether
 * it was looked at, and its status with a description.
 */
public class SignatureTaskObject {

    private final DataFile source;
    private final DataFile target;
    /**
     * Fixed when the object is made; changing the task's flags later leaves them as they are.
     */
    private final boolean multipleSignature;
    private final boolean counterSignature;
    private PDFGfxInfo pdfGfxInfo;
    private boolean watched;
    /**
     * NONE until a result is set through setStatus.
     */
    private SignatureTOStatus status = SignatureTOStatus.NONE;
    private String statusDescription;

    public SignatureTaskObject(String source, File target, boolean multipleSignature, boolean counterSignature) {
        this.source = new DataFile(source);
        // Only the target's path is kept, in a DataFile of its own.
        this.target = new DataFile(target.getPath());
        this.multipleSignature = multipleSignature;
        this.counterSignature = counterSignature;
    }

    public DataFile getSource() {
        return source;
    }

    /** The file the signature is written to. */
    public DataFile getTarget() {
        return target;
    }

    public boolean isMultipleSignature() {
        return multipleSignature;
    }

    public boolean isCounterSignature() {
        return counterSignature;
    }

    public PDFGfxInfo getPdfGfxInfo() {
        return pdfGfxInfo;
    }

    public void setPdfGfxInfo(PDFGfxInfo pdfGfxInfo) {
        this.pdfGfxInfo = pdfGfxInfo;
    }

    public boolean isWatched() {
        return watched;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    public SignatureTOStatus getStatus() {
        return status;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    /**
     * Status and description are set together, so a description never outlives the status it
     * belongs to.
     */
    public void setStatus(SignatureTOStatus status, String description) {
        this.status = status;
        this.statusDescription = description;
    }

    /** A file of the task, given to the wizard as a file and as a URI; equal when the paths are. */
    public static class DataFile extends File {

        public DataFile(String path) {
            super(path);
        }

        /**
         * Returns this object itself, not a copy.
         */
        public File toFile() {
            return this;
        }
    }
}
