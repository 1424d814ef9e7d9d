package pl.com.galmelix.crypto.library;

import org.mozilla.jss.pkix.cert.Certificate;
import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.certs.AlgorithmNames;
import pl.com.galmelix.certs.CertificateQualification;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.FormatUtils;
import pl.com.galmelix.crypto.library.c.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.xml.report.CertificateInfo;
import pl.com.galmelix.xml.report.CertificateItem;
import pl.com.galmelix.xml.report.DigestInfo;
import pl.com.galmelix.xml.report.ElementMessage;
import pl.com.galmelix.xml.report.ErrorList;
import pl.com.galmelix.xml.report.ErrorLocation;
import pl.com.galmelix.xml.report.ErrorSource;
import pl.com.galmelix.xml.report.ErrorTypeA;
import pl.com.galmelix.xml.report.ErrorTypeB;
import pl.com.galmelix.xml.report.ErrorTypeC;
import pl.com.galmelix.xml.report.ErrorTypeD;
import pl.com.galmelix.xml.report.IssuerInfo;
import pl.com.galmelix.xml.report.ItemMessage;
import pl.com.galmelix.xml.report.ReportItem;
import pl.com.galmelix.xml.report.ReportMessage;
import pl.com.galmelix.xml.report.ReportableElement;
import pl.com.galmelix.xml.report.SerialInfo;
import pl.com.galmelix.xml.report.SignatureAlgorithmInfo;
import pl.com.galmelix.xml.report.SignatureContainer;
import pl.com.galmelix.xml.report.SignatureReport;
import pl.com.galmelix.xml.report.SignedDocument;
import pl.com.galmelix.xml.report.SignedElement;
import pl.com.galmelix.xml.report.SourceDescriptor;
import pl.com.galmelix.xml.report.SourceItem;
import pl.com.galmelix.xml.report.SubjectInfo;
import pl.com.galmelix.xml.report.detail.SignatureEntry;
import pl.com.galmelix.xml.report.detail.SignatureGroup;
import pl.com.galmelix.xml.report.detail.VerificationNote;

public class ArtifactListBuilder {
    private Settings settings;
    private boolean enabled;
    private boolean includeTsl;
    private KeyCertInfo[] certInfos;

    private static final String[] messageKeys;
    
    /**
     * Dodaje do raportu informacje o certyfikacie
     */
    SignatureReport addVerifyingInfo(
            SignatureReport signatureReport,
            Certificate signature,
            VerifyingResultWrapper result) throws InvalidBERException, NoSuchFieldException, EngineException {
        final boolean T = ConfigFlags.isPrimaryFlagSet();

        LocalStore store;
        Date time;
        
        // Without a result or its own store, fall back to the configured store. Any time carried
        // by the result is then ignored, so qualification is checked without a time unless the
        // flag below supplies one.
        if(result == null || result.getVerifyingLocalStore() == null){
            store = settings.getLocalStore();
            time = null;
        } else{
            store = result.getVerifyingLocalStore();
            time = result.getTime();
        }
        
        // The time stays null only when the primary flag is off, and determineQualification then
        // receives null. When the flag is on, a missing time becomes the current moment.
        if(time == null)
            if(T)
                time = new Date();

        try {
            CertificateQualification certLevel = AlgorithmNames.determineQualification(signature, store, time);

            if (CertificateQualification.QUALIFIED.equals(certLevel))
                signatureReport.setQualificationKey(messageKeys[29]);
            else if (CertificateQualification.NON_QUALIFIED.equals(certLevel)) {
                // A non-qualified certificate gets one of two keys, depending on whether the
                // signer is trusted in the chosen store.
                if (AlgorithmNames.isTrustedInStore(signature, store))
                    signatureReport.setQualificationKey(messageKeys[36]);
                else
                    signatureReport.setQualificationKey(messageKeys[13]);
            } else
                signatureReport.setQualificationKey(messageKeys[86]);
        } catch (EngineException e) {
            // qualification could not be determined
            if (AlgorithmNames.isTrustedInStore(signature, store))
                signatureReport.setQualificationKey(messageKeys[25]);
            else
                signatureReport.setQualificationKey(messageKeys[24]);
        }

        /* Algorytm podpisu */
        signatureReport.setAlgorithm(new SignatureAlgorithmInfo(
                AlgorithmNames.getAlgorithmName(signature)));
        // Digest, certificate, issuer, serial and subject all come from signature.e(), so that
        // call must return non-null for every field to be filled.
        signatureReport.setDigest(new DigestInfo(
                signature.getInfo().getIssuer().a(true)));
        

        /* Cos o certyfikacie */
        signatureReport.setCertificate(new CertificateInfo(
                signature.getInfo().getSubject().c()));
        signatureReport.setIssuer(new IssuerInfo(
                signature.getInfo().getSerialNumber().toString()));
        signatureReport.setSerial(new SerialInfo(
                FormatUtils.format(signature.getInfo().getNotBefore())));
        signatureReport.setSubject(new SubjectInfo(
                FormatUtils.format(signature.getInfo().getNotAfter())));

        return signatureReport;
    }

    /**
     * Builds an error list from the first recognised choice of the error source.
     */
    private ErrorList createErrorList(SourceDescriptor sources, ErrorSource errorSource, String text) throws Exception {
        final boolean alternate = ConfigFlags.isSecondaryFlagSet();
        Object[] choices = errorSource.getChoices();
        ErrorList errors = new ErrorList();
        // When the secondary flag is set, the loop stops at once and the method returns null.
        // Otherwise the first choice matching one of the recognised types decides the result.
        // Within each choice the types are tested in the order A, C, B, D.
        for (int i = 0; i < errorSource.getChoices().length; i++) {
            if (alternate) {
                break;
            }
            if (choices[i].getClass().getName().equals(ErrorTypeA.class.getName())) {
                // A null text does not produce a type A error; it falls back to a type B error
                // with an empty message.
                if (text != null) {
                    ErrorTypeA typeA = new ErrorTypeA();
                    typeA.setText(text);
                    errors.setErrorTypeA(typeA);
                    return errors;
                }
                ErrorTypeB typeB = new ErrorTypeB();
                typeB.setMessage("");
                errors.setErrorTypeB(typeB);
                return errors;
            }
            if (choices[i].getClass().getName().equals(ErrorTypeC.class.getName())) {
                ErrorTypeC typeC = new ErrorTypeC();
                typeC.setContent(((ErrorTypeC) choices[i]).getContent());
                errors.setErrorTypeC(typeC);
                return errors;
            }
            if (choices[i].getClass().getName().equals(ErrorTypeB.class.getName())) {
                ErrorTypeB typeB = new ErrorTypeB();
                typeB.setMessage("");
                errors.setErrorTypeB(typeB);
                return errors;
            }
            // A type D choice counts only when sources is non-null and holds at least one item. If
            // not, the loop moves on to the next choice. Only the first item's location is used,
            // and the detail stays unset when that location is null.
            if (choices[i].getClass().getName().equals(ErrorTypeD.class.getName()) && sources != null) {
                SourceItem[] items = sources.getSources();
                if (items.length > 0) {
                    ErrorTypeD typeD = new ErrorTypeD();
                    if (items[0].getLocation() != null) {
                        typeD.setDetail(items[0].getLocation().toString());
                    }
                    errors.setErrorTypeD(typeD);
                    return errors;
                }
            }
        }
        // Null means no choice matched, or the secondary flag cut the loop short.
        return null;
    }

    private String describeCertificates(KeyCertInfo[] certs) {
        boolean T = ConfigFlags.isPrimaryFlagSet();
        String s = "";
        // An empty array yields only the messageKeys[20] message. A null array would throw here.
        if(certs.length > 0) {
            s = MessageManagerLib.getMessage(messageKeys[8]);
            for (int i = 0; i < certs.length; i++) {
                // messageKeys[16] is appended as it is, not looked up, right after the one-based
                // position. For i = 0 the entry begins "1" followed by that key.
                s += "\n" + ((i + 1) + messageKeys[16]) + MessageManagerLib.getMessage(messageKeys[2]) +
                        certs[i].getBasicIssuer() + "\n" + MessageManagerLib.getMessage(messageKeys[60])
                        + certs[i].getSerial() + "\n" + MessageManagerLib.getMessage(messageKeys[4]) +
                        certs[i].getBasicSubject();
                // With the primary flag off, only the first certificate is described.
                if(!T){
                    break;
                }
            }
        } else {
            s = MessageManagerLib.getMessage(messageKeys[20]);
        }
        return s;
    }
    
    protected void markElements(
            SignedDocument document,
            String uri,
            int readyMade) {
        final boolean T = ConfigFlags.isPrimaryFlagSet();
        // Every loop condition here depends on T, so with the primary flag off the method changes
        // nothing.
        for (int i = 0; T ? (i < document.getSignedElements().length) : false; i++) {
            SignedElement element = document.getSignedElements()[i];
            // The primary, secondary and additional item lists get the same message, in that
            // order. A null list would throw.
            ReportItem[][] reportables = new ReportItem[3][];
            reportables[0] = element.getPrimaryItems();
            reportables[1] = element.getSecondaryItems();
            reportables[2] = element.getAdditionalItems();
            for (int j = 0; T ? (j < reportables.length) : false; j++) {
                for (int k = 0; T ? (k < reportables[j].length) : false; k++) {
                    // Each item receives its own new message and location objects.
                    ReportMessage rmsg = new ReportMessage(MessageManagerLib.getMessage(messageKeys[70]), 2);
                    ErrorLocation errLoc = new ErrorLocation(uri, readyMade);
                    ItemMessage msg = new ItemMessage();
                    msg.setMessage(rmsg);
                    msg.setLocation(errLoc);
                    reportables[j][k].addMessage(msg);
                }
            }
        }
        for (int i = 0; T ? (i < document.getContainerGroups().length) : false; i++) {
            SignatureContainer[] containers = document.getContainerGroups()[i].getContainers();
            for (int j = 0; T ? (j < containers.length) : false; j++) {
                // Unlike the other loops, one message object is built per container and shared by
                // all of its entries.
                ReportMessage rmsg = new ReportMessage(MessageManagerLib.getMessage(messageKeys[42]), 4);
                ErrorLocation errLoc = new ErrorLocation(uri, readyMade);
                ElementMessage msg = new ElementMessage();
                msg.setElementMessage(rmsg);
                msg.setElementLocation(errLoc);
                for (int k = 0; T ? (k < containers[j].getEntries().length) : false; k++) {
                    containers[j].getEntries()[k].appendElementMessage(msg);
                }
            }
        }
        for (int i = 0; T ? (i < document.getSignatureGroups().length) : false; i++) {
            SignatureGroup signers = document.getSignatureGroups()[i];
            // Only the primary and secondary entries of each signature group are annotated.
            SignatureEntry[][] elements = new SignatureEntry[2][];
            elements[0] = signers.getPrimaryEntries();
            elements[1] = signers.getSecondaryEntries();
            for (int j = 0; T ? (j < elements.length) : false; j++) {
                for (int k = 0; T ? (k < elements[j].length) : false; k++) {
                    ReportMessage rmsg = new ReportMessage(MessageManagerLib.getMessage(messageKeys[14]), 1);
                    ErrorLocation errLoc = new ErrorLocation(uri, readyMade);
                    VerificationNote msg = new VerificationNote();
                    msg.setNoteMessage(rmsg);
                    msg.setNoteLocation(errLoc);
                    elements[j][k].attachNote(msg);
                }
            }
        }
    }

    protected void addWarning(ReportItem reportable) {
        ReportMessage rmsg = new ReportMessage(MessageManagerLib.getMessage(messageKeys[61]), 1);
    	// The location text is a looked-up message rather than a URI, and the code is fixed at
    	// 2010.
    	ErrorLocation errLoc = new ErrorLocation(MessageManagerLib.getMessage(messageKeys[7]), 2010);
    	ItemMessage msg = new ItemMessage();
    	msg.setMessage(rmsg);
    	msg.setLocation(errLoc);
    	reportable.addMessage(msg);
 	   }
    
    void addCertificateWarning(ReportItem reportable) {
        String content = MessageManagerLib.getMessage(messageKeys[85]) + "\n";
        // The certificate list comes from the certInfos field, which must be non-null. With the
        // primary flag off, only its first entry appears.
        content += describeCertificates(certInfos);

        ReportMessage rmsg = new ReportMessage(MessageManagerLib.getMessage(messageKeys[87]), 1);
        // The full description text, not a URI, is passed as the location, with the fixed code
        // 2015.
        ErrorLocation errLoc = new ErrorLocation(content, 2015);
        ItemMessage msg = new ItemMessage();
        msg.setMessage(rmsg);
        msg.setLocation(errLoc);
        reportable.addMessage(msg);
    }
    
    protected void markCertificates(
            SignedElement element,
            String uri,
            int readyMade){
        final boolean T = ConfigFlags.isPrimaryFlagSet();              
        CertificateItem[] reportables = element.getPrimaryItems();
        for (int i = 0; i < reportables.length; i++  ) {
            ReportMessage rmsg = new ReportMessage(MessageManagerLib.getMessage(messageKeys[61]), 1);
                ErrorLocation errLoc = new ErrorLocation(uri, readyMade);
                ItemMessage msg = new ItemMessage();
                msg.setMessage(rmsg);
                msg.setLocation(errLoc);
                reportables[i].addMessage(msg);
                // With the primary flag off, only the first primary item is marked. An empty array
                // adds nothing.
                if (!T) {
                    break;
                }
        }
    }

    /**
     * Same message key and severity as addWarning, but the location is the caller's uri and
     * readyMade.
     */
    void addMark(ReportItem reportable, String uri, int readyMade) {
        ReportMessage rmsg = new ReportMessage(MessageManagerLib.getMessage(messageKeys[61]), 1);
        ErrorLocation errLoc = new ErrorLocation(uri, readyMade);
        ItemMessage msg = new ItemMessage();
        msg.setMessage(rmsg);
        msg.setLocation(errLoc);
        reportable.addMessage(msg);
    }
    
    /**
     * Appends a message to the signature entry
     */
    void addSignatureMark(SignatureEntry collector, String uri, int readyMade) {
    	ReportMessage rmsg = new ReportMessage(MessageManagerLib.getMessage(messageKeys[23]), 1);
    	ErrorLocation errLoc = new ErrorLocation(uri, readyMade);
    	VerificationNote verNote = new VerificationNote();
    	verNote.setNoteMessage(rmsg);
    	verNote.setNoteLocation(errLoc);
    	collector.attachNote(verNote);
 	   }

    protected void addNote(
            ReportableElement element,
            String uri,
            int readyMade) {
        // Element-level notes use messageKeys[71], which is distinct from the item and signature
        // keys above.
        ReportMessage rmsg = new ReportMessage(MessageManagerLib.getMessage(messageKeys[71]), 1);
        ErrorLocation errLoc = new ErrorLocation(uri, readyMade);
        ElementMessage msg = new ElementMessage();
        msg.setElementMessage(rmsg);
        msg.setElementLocation(errLoc);
        element.addElementMessage(msg);
    }   
    
    /**
     * Unlike markElements, this path does not depend on the primary flag. It annotates elements,
     * container groups, signature groups and document data, each with its own message key.
     */
    public void markAll(SignedDocument document, String uri, int readyMade) {
        SignedElement[] elements = document.getSignedElements();
        // messageKeys[61] here matches the key used by addMark and markCertificates.
        annotateSignedElements(elements, uri, MessageManagerLib.getMessage(messageKeys[61]), readyMade);
        annotateContainerGroups(document.getContainerGroups(), uri, MessageManagerLib.getMessage(messageKeys[63]), readyMade);
        annotateSignatureGroups(document.getSignatureGroups(), uri, MessageManagerLib.getMessage(messageKeys[23]), readyMade);
        annotateDocumentData(document.getDocumentData(), document.getDocumentInfo(), uri, readyMade);
    }
}
