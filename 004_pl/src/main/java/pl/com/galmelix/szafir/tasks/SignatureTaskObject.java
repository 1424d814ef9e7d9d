package pl.com.galmelix.szafir.tasks;

import java.io.File;
import java.nio.file.Path;

import pl.com.galmelix.szafir.util.viewer.pdf.PDFGfxInfo;

/**
 * One file of a signing task as the signing wizard shows it: the file, whether it is signed
 * beside (parallel) or over (counter) the signatures it holds, the PDF stamp placed on it, whether
 * it was looked at, and its status with a description.
 */
public class SignatureTaskObject {

    private final Path source;
    private final File target;
    private final boolean multipleSignature;
    private final boolean counterSignature;
    private PDFGfxInfo pdfGfxInfo;
    private boolean watched;
    private SignatureTOStatus status = SignatureTOStatus.NONE;
    private String statusDescription;

    public SignatureTaskObject(Path source, File target, boolean multipleSignature, boolean counterSignature) {
        this.source = source;
        this.target = target;
        this.multipleSignature = multipleSignature;
        this.counterSignature = counterSignature;
    }

    public Path getSource() {
        return source;
    }

    /** The file the signature is written to. */
    public File getTarget() {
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

    public void setStatus(SignatureTOStatus status, String description) {
        this.status = status;
        this.statusDescription = description;
    }
}
