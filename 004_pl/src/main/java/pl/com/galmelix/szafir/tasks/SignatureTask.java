package pl.com.galmelix.szafir.tasks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;

/**
 * Signs each file of the task in the chosen format; the certificates (for the signature and,
 * for a format with a time-stamp whose authority takes no login, for the time-stamp request)
 * and the PDF stamps are chosen in the signing wizard when it runs.
 */
public class SignatureTask extends AbstractTask {

    private SignatureType format = SignatureType.XAdES_BES;
    private boolean dataInside;
    /**
     * XStream leaves transient fields out, so both certificates are chosen again after the task
     * list is loaded.
     */
    private transient KeyCertInfo certForSig;
    private transient KeyCertInfo certForTS;
    private boolean counterSignature;
    private boolean multipleSignature;
    private boolean dataAsXML;
    private boolean eDeklaracje;
    private boolean envelopedSignature;
    private CommitmentType commitmentType;
    private SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.SHA256;
    /** The task's files as the wizard shows them, made again from the source files when those change. */
    private transient List<SignatureTaskObject> objects;

    public SignatureType getFormat() {
        return format;
    }

    public void setFormat(SignatureType format) {
        this.format = format;
    }

    public boolean isDataInside() {
        return dataInside;
    }

    public void setDataInside(boolean dataInside) {
        this.dataInside = dataInside;
    }

    public KeyCertInfo getCertForSig() {
        return certForSig;
    }

    public KeyCertInfo getCertForTS() {
        return certForTS;
    }

    /** The certificates chosen in the signing wizard (the time-stamp one may be null). */
    public void setCertificates(KeyCertInfo certForSig, KeyCertInfo certForTS) {
        this.certForSig = certForSig;
        this.certForTS = certForTS;
    }

    /**
     * Reads the format, so a null format fails here; isCompleteData reports a null format as
     * incomplete.
     */
    public boolean isTimestamp() {
        return format.hasTimestamp();
    }

    public boolean isCounterSignature() {
        return counterSignature;
    }

    public boolean isMultipleSignature() {
        return multipleSignature;
    }

    /** XML data is signed as it is; other data is Base64-encoded into the signature. */
    public boolean isDataAsXML() {
        return dataAsXML;
    }

    public boolean isEDeklaracje() {
        return eDeklaracje;
    }

    public boolean isEnvelopedSignature() {
        return envelopedSignature;
    }

    public CommitmentType getCommitmentType() {
        return commitmentType;
    }

    public SupportedDigestAlgorithm getDigestAlgorithm() {
        return digestAlgorithm;
    }

    /** The signature file of a source: a PDF is signed into a PDF, XML formats into .xades, others into .p7s. */
    public File getTargetFile(String sourceFile) {
        // PAdES is tested first; "doc.xml" in a XAdES format gives "doc.xml.xades", in other
        // formats "doc.xml.p7s".
        String extension = format.isPADES() ? ".pdf" : format.isXAdES() || format.isXMLDSIG() ? ".xades" : ".p7s";
        return getTargetFile(sourceFile, extension);
    }

    private List<SignatureTaskObject> getObjects() {
        // Rebuilt only when the count differs, which drops the old objects' statuses and stamps;
        // the same count with other files keeps the old objects.
        if (objects == null || objects.size() != getSourceFiles().size()) {
            objects = new ArrayList<SignatureTaskObject>();
            for (String file : getSourceFiles()) {
                // Each object takes the task's flags as they are now; later changes to them do not
                // reach it.
                objects.add(new SignatureTaskObject(file, getTargetFile(file), multipleSignature, counterSignature));
            }
        }
        return objects;
    }

    public int getObjectCount() {
        return getObjects().size();
    }

    public SignatureTaskObject getObject(int index) {
        return getObjects().get(index);
    }

    /** Drops a file from the task, with its source file. */
    public void removeObject(int index) {
        // Objects first: removing the source first would change the count, rebuild the objects,
        // and then drop a second one. Removing both at one index keeps them aligned.
        getObjects().remove(index);
        getSourceFiles().remove(index);
    }

    @Override
    public boolean isCompleteData() {
        return super.isCompleteData() && format != null;
    }
}
