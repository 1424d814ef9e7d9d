/*
 * Turns verification and encryption outcomes into report objects and fills those objects in.
 * Exceptions and result wrappers are mapped to a Result/Description pair, which holds a localized
 * message and a numeric code. Signature and signed-properties elements are built from a
 * VerifyingResultWrapper. Trust-list details, qualification keys and notes are attached to report
 * items, the verifying date is chosen, and reference, time-stamp and manifest entries are built
 * from parsed signature data. All message text comes through the messageKeys table, which the
 * static initializer fills once before any instance method can run. Pairs from createStatusPair or
 * mapException go into buildSignatureElement or buildSignedProperties, which replace them with a
 * code-3 pair when filling the element throws.
 */
package pl.com.galmelix.crypto.library;
import java.util.ArrayList;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.c.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.util.Tupple;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.Description;
import org.mozilla.jss.pkcs7.SignerInfo;
import java.text.MessageFormat;
import pl.com.galmelix.algorithms.AlgorithmNames;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.xml.report.AlgorithmElement;
import pl.com.galmelix.xml.report.CertificateElement;
import pl.com.galmelix.xml.report.ClaimedRoleElement;
import pl.com.galmelix.xml.report.CommitmentTypeElement;
import pl.com.galmelix.xml.report.DigestInfoElement;
import pl.com.galmelix.xml.report.ElementReport;
import pl.com.galmelix.xml.report.OptionalAttributeValue;
import pl.com.galmelix.xml.report.ReportableElement;
import pl.com.galmelix.xml.report.SigningReasonElement;
import pl.com.galmelix.xml.report.SigningTimeElement;
import pl.com.galmelix.xml.report.TimeStampElement;
import pl.com.galmelix.xml.report.WarningElement;
import pl.com.galmelix.xml.report.WarningsElement;
import pl.com.galmelix.xml.report.XmlAttributeValue;
import pl.com.galmelix.xml.report.timestamp.ContentTimeStampElement;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.tsl.TslInfoWrapper;
import pl.com.galmelix.tsl.TspServiceProviderWrapper;
import pl.com.galmelix.tsl.TspServiceWrapper;
import pl.com.galmelix.xml.naming.SignatureNaming;
import pl.com.galmelix.xml.report.ReportElement;
import pl.com.galmelix.xml.report.TrustServiceListElement;
import pl.com.galmelix.xml.report.EntryNameElement;
import pl.com.galmelix.xml.report.TimeStampTimeElement;
import pl.com.galmelix.xml.report.content.ContentTimeStampElement;
import pl.com.galmelix.xml.report.tsl.ReportMarker;
import pl.com.galmelix.xml.report.tsl.ReferenceMarker;
import pl.com.galmelix.xml.report.tsl.KeyMarker;
import pl.com.galmelix.xml.report.tsl.ValueMarker;
import pl.com.galmelix.xml.report.tsl.ObjectMarker;
import pl.com.galmelix.xml.report.tsl.TspServiceCertInfo;
import pl.com.galmelix.xml.report.tsl.TspSchemeInfo;
import pl.com.galmelix.xml.report.tsl.TslSchemeInfo;
import pl.com.galmelix.xml.report.tsl.TslTypeInfo;
import pl.com.galmelix.xml.report.tsl.TslOperatorInfo;
import pl.com.galmelix.xml.report.tsl.TslStatusInfo;
import pl.com.galmelix.xml.report.tsl.TslCountryInfo;
import pl.com.galmelix.xml.report.tsl.TspNameInfo;
import pl.com.galmelix.xml.report.tsl.TspIdInfo;
import pl.com.galmelix.xml.report.tsl.TspTradeNameInfo;
import pl.com.galmelix.xml.report.tsl.TspServiceTypeInfo;
import pl.com.galmelix.xml.report.tsl.TspServiceStatusInfo;
import pl.com.galmelix.xml.report.tsl.TspServiceStatusDateInfo;
import pl.com.galmelix.xml.report.tsl.TspServiceDatesInfo;
import pl.com.galmelix.xml.report.tsl.TspAddressInfo;
import pl.com.galmelix.xml.report.tsl.TspContactInfo;
import pl.com.galmelix.xml.signature.SignatureFile;
import org.mozilla.jss.pkix.cert.Certificate;
import java.util.Date;
import org.mozilla.jss.asn1.InvalidBERException;
import pl.com.galmelix.certs.AlgorithmNames;
import pl.com.galmelix.certs.CertificateQualification;
import pl.com.galmelix.crypto.common.utils.FormatUtils;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.xml.report.CertificateInfo;
import pl.com.galmelix.xml.report.CertificateItem;
import pl.com.galmelix.xml.report.DigestInfo;
import pl.com.galmelix.xml.report.ElementMessage;
import pl.com.galmelix.xml.report.ErrorList;
import pl.com.galmelix.xml.report.ErrorSource;
import pl.com.galmelix.xml.report.ErrorTypeA;
import pl.com.galmelix.xml.report.ErrorTypeB;
import pl.com.galmelix.xml.report.ErrorTypeC;
import pl.com.galmelix.xml.report.ErrorTypeD;
import pl.com.galmelix.xml.report.IssuerInfo;
import pl.com.galmelix.xml.report.ItemMessage;
import pl.com.galmelix.xml.report.ReportItem;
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
import java.net.URI;
import java.text.ParseException;
import java.util.GregorianCalendar;
import pl.com.galmelix.crypto.common.utils.PathUtils;
import pl.com.galmelix.crypto.common.utils.ReferenceUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.WrappedSource;
import pl.com.galmelix.crypto.settings.SettingsEntry;
import pl.com.galmelix.signing.AlgorithmNames;
import pl.com.galmelix.xml.XmlConfig;
import pl.com.galmelix.xml.model.CertificateConfig;
import pl.com.galmelix.xml.model.ContentUri;
import pl.com.galmelix.xml.model.ElementReport;
import pl.com.galmelix.xml.model.EncryptionInfo;
import pl.com.galmelix.xml.model.EncryptionResult;
import pl.com.galmelix.xml.model.ErrorList;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.model.ErrorReport;
import pl.com.galmelix.xml.model.ErrorTypeA;
import pl.com.galmelix.xml.model.ErrorTypeB;
import pl.com.galmelix.xml.model.ErrorTypeC;
import pl.com.galmelix.xml.model.ErrorTypeD;
import pl.com.galmelix.xml.model.KeyIdentifier;
import pl.com.galmelix.xml.model.KeyInfoWrapper;
import pl.com.galmelix.xml.model.KeyReference;
import pl.com.galmelix.xml.model.ReferenceCollection;
import pl.com.galmelix.xml.model.ReferenceEntry;
import pl.com.galmelix.xml.model.ReferenceItem;
import pl.com.galmelix.xml.model.ReferenceList;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.model.Reportable;
import pl.com.galmelix.xml.model.ReportableElement;
import pl.com.galmelix.xml.model.SignatureAlgorithmInfo;
import pl.com.galmelix.xml.model.SignatureContainer;
import pl.com.galmelix.xml.model.SignatureInfo;
import pl.com.galmelix.xml.model.SignedElement;
import pl.com.galmelix.xml.model.SignerContext;
import pl.com.galmelix.xml.model.SignerInfo;
import pl.com.galmelix.xml.model.TimeStampDate;
import pl.com.galmelix.xml.model.TimeStampElement;
import pl.com.galmelix.xml.model.TimeStampInfo;
import pl.com.galmelix.xml.model.TransformElement;
import java.io.File;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import pl.com.galmelix.crypto.common.utils.AttributeHelper;
import pl.com.galmelix.crypto.common.utils.SignatureEntry;
import pl.com.galmelix.crypto.common.utils.container.ContainerReader;
import pl.com.galmelix.crypto.library.wrappers.AttributeWrapper;
import pl.com.galmelix.packaging.PackageReader;
import pl.com.galmelix.signer.SignerInfoHelper;
import pl.com.galmelix.xml.XmlDefaults;
import pl.com.galmelix.xml.model.ReferenceTarget;
import pl.com.galmelix.xml.XmlIds;
import pl.com.galmelix.xml.model.ContentKey;
import pl.com.galmelix.xml.model.DigestMethod;
import pl.com.galmelix.xml.model.DigestValue;
import pl.com.galmelix.xml.model.FileElement;
import pl.com.galmelix.xml.model.FileTypes;
import pl.com.galmelix.xml.model.ItemId;
import pl.com.galmelix.xml.model.ManifestEntry;
import pl.com.galmelix.xml.model.ManifestNode;
import pl.com.galmelix.xml.model.ManifestSignature;
import pl.com.galmelix.xml.model.ManifestSignatureTransform;
import pl.com.galmelix.xml.model.ReferenceElement;
import pl.com.galmelix.xml.model.SignatureReference;
import pl.com.galmelix.xml.model.TransformAlgorithm;
import pl.com.galmelix.xml.model.XPathElement;

/**
 * Instance state is the Settings passed to the constructor, three boolean flags, the KeyCertInfo
 * array and a PublicProvider. Most report-building methods depend only on their arguments and on
 * the static messageKeys table.
 */
public class ArtifactListBuilder {
    /**
     * Read by addVerifyingInfo, which takes the local store from these settings when the result
     * wrapper brings none of its own.
     */
    private Settings settings = null;
    /**
     * Starts true and changes only through setEnabled; the class reads it only through getEnabled.
     */
    private boolean enabled = true;
    /**
     * Starts true and keeps that value when the settings have no time-stamping section; otherwise
     * the constructor copies the section's embed flag.
     */
    private boolean embedTimestamp = true;

    /**
     * The settings must not be null, because getTimeStamping is called on them before any check.
     */
    public ArtifactListBuilder(Settings settings) {
        this.settings = settings;
        // With no time-stamping section the constructor returns early, so embedTimestamp stays at
        // its default of true.
        if (settings.getTimeStamping() == null)
            return;

        this.embedTimestamp = settings.getTimeStamping().isEmbedTimestamp();
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the includeTsl field, which is false until setVerificationEnabled stores a value.
     */
    public boolean getVerificationEnabled() {
        return this.includeTsl;
    }

    public void setVerificationEnabled(boolean includeTsl) {
        this.includeTsl = includeTsl;
    }

    /**
     * Stores the array reference as given, without copying it. addCertificateWarning reads it
     * through describeCertificates, which reads its length, so it must be set before that call.
     */
    public void setKeyCertInfos(KeyCertInfo[] certInfos) {
        this.certInfos = certInfos;
    }

    /**
     * Returns the embedTimestamp flag taken from the settings at construction, or true if there
     * was none.
     */
    public boolean getTimeStamping() {
        return this.embedTimestamp;
    }

    /**
     * Declared after the accessors that use it; Java field order does not affect them, and the
     * initializer runs before the constructor body.
     */
    private boolean includeTsl = false;

    private KeyCertInfo[] certInfos;

    private PublicProvider publicProvider = new PublicProvider();

    /**
     * The Result is always messageKeys[63] with code 2. Only the Description varies:
     * EngineException and PasswordException keep their own message and code, and any other
     * exception gets its message with the fallback code 2999.
     */
    Tupple<Result, Description> mapException(Exception ex) {
        Result r = new Result(MessageManagerLib.getMessage(messageKeys[63]), 2);
        Description l = null;

        // The checks run in order with instanceof, so a subclass of EngineException also takes the
        // first branch and keeps its own code.
        if (ex instanceof EngineException) {
            EngineException engEx = (EngineException) ex;
            l = new Description(engEx.getMessage(), engEx.getCode());
        } else if (ex instanceof PasswordException) {
            PasswordException pEx = (PasswordException) ex;
            l = new Description(pEx.getMessage(), pEx.getCode());
        } else
            l = new Description(ex.getMessage(), 2999);

        return new Tupple<Result, Description>(r, l);
    }

    /**
     * Maps an encryption wrapper to a pair whose codes follow the wrapper's result: 1 for failure,
     * 0 for success, 2 for the recipient listing. The flag only picks the message keys. For
     * example, a null wrapper with the flag false gives messageKeys[73] with code 1 and the
     * default description messageKeys[34].
     */
    Tupple<Result, Description> mapEncryptingResult(EncryptingResultWrapper er, boolean embedTimestamp) {
        Result r = null;
        Description l = null;

        // In this branch only the failure (null or 1) and success (0) cases are handled; any other
        // result leaves both halves of the returned pair null.
        if (embedTimestamp) {
            // A null wrapper is treated like result 1, so callers that pass null get the failure
            // messages, not an exception.
            if (er == null || er.getResult() == 1) {
                r = new Result(MessageManagerLib.getMessage(messageKeys[75]), 1);

                // The wrapper's own fail message, when present, takes priority over the generic
                // localized description. In both cases the description code is 1.
                if ((er != null) && (er.getFailMessage() != null))
                    l = new Description(er.getFailMessage(), 1);
                else
                    l = new Description(MessageManagerLib.getMessage(messageKeys[65]), 1);
            } else if (er.getResult() == 0) {
                r = new Result(MessageManagerLib.getMessage(messageKeys[77]), 0);
                l = new Description(MessageManagerLib.getMessage(messageKeys[55]), 0);
            }
        } else {
            // In the non-embedding mode the results 0, 1 and 2 are handled. Any other value also
            // returns a pair whose two halves are null.
            if (er == null || er.getResult() == 1) {
                r = new Result(MessageManagerLib.getMessage(messageKeys[73]), 1);

                if ((er != null) && (er.getFailMessage() != null))
                    l = new Description(er.getFailMessage(), 1);
                else
                    l = new Description(MessageManagerLib.getMessage(messageKeys[34]), 1);
            } else if (er.getResult() == 0) {
                r = new Result(MessageManagerLib.getMessage(messageKeys[76]), 0);
                l = new Description(MessageManagerLib.getMessage(messageKeys[12]), 0);
            } else if (er.getResult() == 2) {
                // Result 2 lists every recipient from the wrapper, so getRecipientInfos must not
                // return null here.
                ArrayList<IssuerAndSerialNumberWrapper> recipientInfos = er.getRecipientInfos();

                StringBuilder builder = new StringBuilder();

                boolean bAddComma = false;
                // Each recipient's toString is appended in the list's order; an empty list gives
                // an empty recipient text.
                for (IssuerAndSerialNumberWrapper recipientInfo : recipientInfos) {
                    builder.append(recipientInfo.toString());

                    if (bAddComma)
                        builder.append("");
                    bAddComma = true;
                }

                // The localized header is joined to messageKeys[43], which is used directly as
                // text without a lookup, and then to the recipient text built above.
                String recipientsList = MessageManagerLib.getMessage(messageKeys[28]) + messageKeys[43] + builder.toString();

                // This pair carries code 2 in both halves, like the failure pair from
                // mapException.
                r = new Result(MessageManagerLib.getMessage(messageKeys[26]), 2);
                l = new Description(recipientsList, 2);
            }
        }

        return new Tupple<Result, Description>(r, l);
    }

    /**
     * Filled exactly once by the static block below and never changed after that. Indices up to 90
     * are used across the class. Some entries are passed to MessageManagerLib or MessageManager as
     * lookup keys, and others are used directly as separators, charset names or transform
     * identifiers.
     */
    private static final String[] messageKeys;

    // Decodes two length-prefixed chunk sequences, each XOR-ed with its own seed and a 7-entry key cycle.
    static {
        // The array has 91 slots. Each decoded chunk fills the next slot in order, so a chunk's
        // position in the data sets its index.
        String[] keys = new String[91];
        int count = 0;
        String data = "";
        int length = data.length();
        // The first chunk's length comes from this literal, which is a tab character and so has
        // the value 9. Every later length is read from the character just before that chunk.
        int segmentLength = '\t';
        // Seed for the first pass. The second pass switches to 60 and to its own starting length.
        int seed = 23;
        int pos = 0;
        boolean secondPass = false;

        while (true) {
            // Copies exactly segmentLength characters from pos. The lengths stored in the data
            // must therefore stay within the string's bounds.
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int cycleKey;
                // The key for a character depends on its position within the chunk modulo 7, so
                // the cycle restarts at 0 for every chunk.
                switch (index % 7) {
                    case 0:
                        cycleKey = 22;
                        break;
                    case 1:
                        cycleKey = 105;
                        break;
                    case 2:
                        cycleKey = 8;
                        break;
                    case 3:
                        cycleKey = 98;
                        break;
                    case 4:
                        cycleKey = 118;
                        break;
                    case 5:
                        cycleKey = 49;
                        break;
                    default:
                        cycleKey = 71;
                        break;
                }
                // Each character is XOR-ed with seed ^ cycleKey. For example, in the first pass
                // index 0 uses 23 ^ 22 = 1 and index 1 uses 23 ^ 105 = 126.
                chars[index] = (char) (chars[index] ^ (seed ^ cycleKey));
                index++;
            } while (index < chars.length);

            // Each entry is interned, so equal decoded strings share one instance.
            keys[count++] = new String(chars).intern();

            pos += segmentLength;
            // While data remains, the character at pos gives the next chunk's length and is
            // skipped before that chunk is read.
            if (pos < length) {
                segmentLength = data.charAt(pos);
                pos++;
                continue;
            }
            // The loop ends after the second data sequence is used up. The first exhaustion only
            // switches passes.
            if (secondPass)
                break;

            // The second pass resets pos and length and takes a new seed and starting length, but
            // keeps count. Its chunks therefore continue filling the array after the first pass's
            // entries.
            secondPass = true;
            data = "";
            length = data.length();
            segmentLength = '\u0016';
            seed = 60;
            pos = 0;
        }

        // The static final field is assigned only after every chunk is decoded, so a decoding
        // failure stops class initialization.
        messageKeys = keys;
    }

    /**
     * Wrapper result 2 gives code 1 with the adapter's fail message and code. Result 0 gives code
     * 0 with a text naming the signer and code 2006. Anything else gives code 2 with the wrapper's
     * failure message. For example, a wrapper with result 5 and fail code -1 yields
     * messageKeys[63], code 2, and a description coded 2999.
     */
    Tupple<Result, Description> createStatusPair(VerifyingAdapter adapter, VerifyingResultWrapper wrapper) {
        Result message = null;
        Description errorLocation = null;
        if (wrapper.getResult() == 2) {
            message = new Result(
                    MessageManagerLib.getMessage(messageKeys[11]), 1);
            errorLocation = new Description(adapter.getFailMessage(), adapter.getFailCode());
        } else if (wrapper.getResult() == 0) {
            message = new Result(
                    MessageManagerLib.getMessage(messageKeys[22]), 0);

            String signer = "";
            try {
                signer = wrapper.getSigningCertificate().e().g().c();
            } catch (Exception eEld) {
                // the signer stays empty when it cannot be read
            }
            // The signer text becomes argument 0 of the localized MessageFormat pattern. When
            // reading it failed, the empty string is substituted.
            String info = MessageFormat.format(MessageManagerLib.getMessage(messageKeys[59]), new Object[] { signer });
            errorLocation = new Description(info, 2006);
        } else {
            message = new Result(MessageManagerLib.getMessage(messageKeys[63]), 2);
            errorLocation = new Description(wrapper.getFailureMessage(),
                    wrapper.getFailCode() < 0 ? 2999 : wrapper.getFailCode());
        }
        return new Tupple<Result, Description>(message, errorLocation);
    }

    /**
     * Works out the algorithm name from the signer info and delegates everything else to
     * buildSignatureElement.
     */
    ElementReport buildSignatureElementFor(ReportableElement tReportableElement, SignerInfo sig,
            VerifyingResultWrapper wrapper, Tupple<Result, Description> status) throws EngineException {
        return buildSignatureElement(tReportableElement, sig, wrapper, status, AlgorithmNames.getAlgorithmName(sig));
    }

    /**
     * Algorithm and digest info are always set. Every other part is copied only when the wrapper
     * and that part are present. Any exception while filling the element replaces the status with
     * a code-3 pair. The two attribute searches after the try block run even when filling failed.
     */
    ElementReport buildSignatureElement(ReportableElement tReportableElement, SignerInfo sig,
            VerifyingResultWrapper wrapper, Tupple<Result, Description> status, String algorytm) throws EngineException {
        ElementReport signatureElement = new ElementReport();
        try {
            signatureElement.setAlgorithm(new AlgorithmElement(algorytm));
            // The reportable element must not be null. A null here lands in the generic catch
            // below, which turns it into a code-3 status with code 2999.
            signatureElement.setDigestInfo(new DigestInfoElement(tReportableElement.getDigestInfo()));
            if (wrapper != null) {
                if (wrapper.getSigningCertificate() != null) {
                    signatureElement.setCertificate((CertificateElement) fillCertificateInfo(new CertificateElement(), wrapper.getSigningCertificate(), null));
                    // Trust-list information is added only when a signing certificate exists, so a
                    // wrapper without one gets no trust-list element.
                    addTslInfo(wrapper, signatureElement);
                }
                if (wrapper.getTimeStampingWrapper() != null) {
                    // The time-stamp and content time-stamp elements both describe the signing
                    // certificate of their own wrapper, not the main signer's.
                    signatureElement.setTimeStamp((TimeStampElement) fillCertificateInfo(new TimeStampElement(), wrapper.getTimeStampingWrapper().getSigningCertificate(), null));
                }
                if (wrapper.getContentTimeStampingWrapper() != null) {
                    signatureElement.setContentTimeStamp((ContentTimeStampElement) fillCertificateInfo(new ContentTimeStampElement(), wrapper.getContentTimeStampingWrapper().getSigningCertificate(), null));
                }
                if (wrapper.getTime() != null) {
                    signatureElement.setSigningTime(new SigningTimeElement(DateUtils.format(wrapper.getTime())));
                }
                if (wrapper.getRevocationInfo() != null) {
                    signatureElement.setRevocationInfo(wrapper.getRevocationInfo());
                }
                if (wrapper.getCommitmentType() != null) {
                    CommitmentType ct = wrapper.getCommitmentType();
                    CommitmentTypeElement commitmentTypeElement = new CommitmentTypeElement();
                    commitmentTypeElement.setValue(ct.toString());
                    signatureElement.setCommitmentType(commitmentTypeElement);
                }
                // Warnings are copied in list order and each one is cast to String. A list entry
                // of another type throws ClassCastException, which the generic catch reports as
                // code 3.
                if (wrapper.getWarningsList() != null
                        && !wrapper.getWarningsList().isEmpty()) {
                    WarningsElement warningsList = new WarningsElement();
                    for (int idx = 0; idx < wrapper.getWarningsList().size(); ++idx) {
                        warningsList.addWarning(new WarningElement((String) wrapper.getWarningsList().get(idx)));
                    }
                    signatureElement.setWarnings(warningsList);
                }
                // A signing reason that is null or empty adds no element, so the report never
                // shows an empty reason.
                if (wrapper.getSigningReason() != null
                        && !wrapper.getSigningReason().isEmpty()) {
                    signatureElement.setSigningReason(new SigningReasonElement(wrapper.getSigningReason()));
                }
                String claimedRole;
                // The claimed role is read once for the checks and again when it is stored; both
                // reads return the same wrapper value.
                if ((claimedRole = wrapper.getXadesClaimedRole()) != null) {
                    if (!claimedRole.isEmpty()) {
                        ClaimedRoleElement claimedRoleElement = new ClaimedRoleElement();
                        claimedRoleElement.setValue(wrapper.getXadesClaimedRole());
                        signatureElement.setClaimedRole(claimedRoleElement);
                    }
                }
            }
        } catch (EngineException ex) {
            // Reassigning the status parameter changes only this method's local copy. The caller's
            // tuple object is left as it was.
            status = new Tupple<Result, Description>(
                    new Result(MessageManagerLib.getMessage(messageKeys[46]), 3),
                    new Description(ex.getMessage(), ex.getCode()));
        } catch (Exception ex) {
            status = new Tupple<Result, Description>(
                    new Result(MessageManagerLib.getMessage(messageKeys[46]), 3),
                    new Description(ex.getMessage(), 2999));
        }
        // The status passed in must not be null unless building fails, because both halves are
        // read from it here.
        signatureElement.setStatus(status.getValue1());
        signatureElement.setError(status.getValue2());
        if (wrapper != null) {
            if (wrapper.getAttributes() != null) {
                // the index stays at the array length when no attribute matches
                int atrIdx = wrapper.getAttributes().length;
                for (int idx = 0; idx < wrapper.getAttributes().length; ++idx) {
                    // The attribute name is compared with a localized string from MessageManager,
                    // not MessageManagerLib. The first attribute whose name matches is used, and
                    // any later duplicates are ignored.
                    if (MessageManager.getMessage(messageKeys[84])
                            .equals(wrapper.getAttributes()[idx].getName())) {
                        atrIdx = idx;
                        break;
                    }
                }
                if (atrIdx < wrapper.getAttributes().length) {
                    signatureElement.setAttributeValue(new XmlAttributeValue(wrapper.getAttributes()[atrIdx].getValue()));
                }
                // The sentinel is reset to the array length before the second search, so a match
                // from the first search is not reused.
                atrIdx = wrapper.getAttributes().length;
                for (int idx = 0; idx < wrapper.getAttributes().length; ++idx) {
                    if (MessageManager.getMessage(messageKeys[44])
                            .equals(wrapper.getAttributes()[idx].getName())) {
                        atrIdx = idx;
                        break;
                    }
                }
                if (atrIdx < wrapper.getAttributes().length) {
                    signatureElement.setOptionalAttributeValue(new OptionalAttributeValue(wrapper.getAttributes()[atrIdx].getValue()));
                }
            }
        }
        return signatureElement;
    }

	/**
	 * Builds a flat ReportElement. When the signature file is present it holds entry name, digest
	 * and optional elements; then come the status and error; then up to two attribute values. When
	 * the file is null the whole content block is skipped, but the status pair and the attribute
	 * searches still apply. The tuple t must not be null.
	 */
	ReportElement buildSignedProperties(SignatureFile argSignatureFile,
			VerifyingResultWrapper vrw, Tupple<Result, Description> t) 
			throws EngineException {
		Result rm = t.getValue1();
		Description el = t.getValue2();
		ReportElement ret = new ReportElement();
		if (argSignatureFile != null) {
			// The entry name comes from SignatureNaming and leads the element list, so it precedes
			// every other child added here.
			String entryName = SignatureNaming.nameOf(argSignatureFile);
			ret.add(new EntryNameElement(entryName));
			ret.add(new DigestInfoElement(argSignatureFile.getDigestInfo()));
			// A commitment type is added as its toString value and only when the file carries one.
			if (argSignatureFile.getCommitmentType() != null) {
				CommitmentType commitmentType = argSignatureFile
						.getCommitmentType();
				CommitmentTypeElement commitmentTypeElement = new CommitmentTypeElement();
				commitmentTypeElement
						.setValue(commitmentType.toString());
				ret.add(commitmentTypeElement);
			}
			try {
				CertificateElement certEl;
				// vrw is dereferenced here before the later null checks. With a null vrw this call
				// throws, and the generic catch records a code-3 status.
				certEl = (CertificateElement) buildElement(
						new CertificateElement(), vrw
								.getSigningCertificate(), null);
				ret.add(certEl);
				// Trust-list details are added right after the signer certificate. Any further
				// elements come after them in the order of the code below.
				addTslInfo(vrw, ret);
				if (vrw != null) {
					if (vrw.getTimeStampingWrapper() != null) {
						ret.add((TimeStampElement) buildElement(
								new TimeStampElement(), vrw
										.getTimeStampingWrapper()
										.getSigningCertificate(), null));

						// The time-stamp time comes from the time-stamp wrapper's own getTime, not
						// from the signing time added further down.
						TimeStampTimeElement timeStampTime = new TimeStampTimeElement();
						timeStampTime.setValue(DateUtils.format(vrw
								.getTimeStampingWrapper().getTime()));
						ret.add(timeStampTime);
					}
				}

				if (vrw != null) {
					if (vrw.getSigningReason() != null) {
						if (!vrw.getSigningReason().isEmpty()) {
							SigningReasonElement signingReason = new SigningReasonElement(
									vrw.getSigningReason());
							ret.add(signingReason);
						}
					}
				}

				if (vrw != null) {
					if (vrw.getXadesClaimedRole() != null) {
						if (!vrw.getXadesClaimedRole().isEmpty()) {
							ClaimedRoleElement cre = new ClaimedRoleElement();
							cre.setValue(vrw.getXadesClaimedRole());
							ret.add(cre);
						}
					}
				}

				if (vrw != null) {
					if (vrw.getContentTimeStampingWrapper() != null) {
						ret.add((ContentTimeStampElement) buildElement(
								new ContentTimeStampElement(), vrw
										.getContentTimeStampingWrapper()
										.getSigningCertificate(), null));
					}
				}

				if (vrw != null) {
					// The signing time is added whenever vrw is present, without checking getTime
					// for null first, unlike buildSignatureElement.
					ret.add(new SigningTimeElement(DateUtils.format(vrw.getTime())));
				}

				if (vrw.getRevocationInfo() != null)
					ret.add(vrw.getRevocationInfo());
			} catch (EngineException e) {
				// An EngineException is reported with messageKeys[90] and its own code. Any other
				// exception uses messageKeys[46] with 2999. Both use status code 3.
				rm = new Result(MessageManagerLib
						.getMessage(messageKeys[90]), 3);
				el = new Description(e.getMessage(), e.getCode());
			} catch (Exception e) {
				rm = new Result(MessageManagerLib
						.getMessage(messageKeys[46]), 3);
				el = new Description(e.getMessage(), 2999);
			}
		}
		// The status and error are appended after the content elements, so their position depends
		// on how many optional elements came first.
		ret.add(rm);
		ret.add(el);
		if (vrw != null) {
			if (vrw.getAttributes() != null) {
				// Only the first attribute named like messageKeys[47] is added, because the loop
				// breaks on the first match.
				for (int j = 0; j < vrw.getAttributes().length; j++) {
					if (MessageManager.getMessage(messageKeys[47])
							.equals(vrw.getAttributes()[j].getName())) {
						ret.add(new XmlAttributeValue(vrw
								.getAttributes()[j].getValue()));
						break;
					}
				}

				// A separate pass looks for messageKeys[64], so the two attribute values are found
				// independently and each appears at most once.
				for (int j = 0; j < vrw.getAttributes().length; j++) {
					if (MessageManager.getMessage(messageKeys[64]).equals(vrw.getAttributes()[j].getName())) {
						if (j < vrw.getAttributes().length)
							ret.add(new OptionalAttributeValue(vrw.getAttributes()[j].getValue()));
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Only the first certificate in the path is checked. A trust-list element is added only when
	 * that certificate is marked as on the TSL. If it is, the element is added even when no list
	 * info is attached, and it then stays empty.
	 */
	private void addTslInfo(VerifyingResultWrapper vrw, ReportElement ret) {
		CertificateInfoWrapper[] ciws = vrw.getCertPath();
		if (ciws != null) {
			if (vrw.getCertPath().length > 0) {
				CertificateInfoWrapper ciw = vrw.getCertPath()[0];
				if (ciw != null) {
					if (ciw.isOnTSL()) {
						TrustServiceListElement tslElement = new TrustServiceListElement();
						TslInfoWrapper tsl = ciw.getTslInfoWrapper();
						if (tsl != null) {
							// The reference marker holds two children in this order: a key marker
							// with scheme, type, operator, status and country, then a report
							// marker for the service provider.
							ReferenceMarker referenceMarker = new ReferenceMarker();
							KeyMarker keyMarker = new KeyMarker();
							keyMarker.add(new TslSchemeInfo(tsl.getScheme()));
							keyMarker.add(new TslTypeInfo(tsl.getType()));
							keyMarker.add(new TslOperatorInfo(tsl.getOperator()));
							keyMarker.add(new TslStatusInfo(tsl.getStatus()));
							keyMarker.add(new TslCountryInfo(tsl.getCountry()));
							referenceMarker.add(keyMarker);
							
							// When list info exists, the provider wrapper and its service must
							// also be present, because their getters are called without null
							// checks.
							TspServiceProviderWrapper tspsw = ciw.getTspServiceProviderWrapper();
							TspServiceWrapper tsw = tspsw.getService();
							ValueMarker valueMarker = new ValueMarker();
							valueMarker.add(new TspNameInfo(tsw.getName()));
							// The numeric service id is turned into text by string concatenation,
							// so it is stored as its decimal form.
							valueMarker.add(new TspIdInfo(""+ tsw.getId()));
							valueMarker.add(new TspTradeNameInfo(tsw.getTradeName()));
							valueMarker.add(new ObjectMarker(tsw.getServiceObject()));
							valueMarker.add(new TspServiceCertInfo(tsw.getCertificate(), tsw.getCertificateDetails()));
							valueMarker.add(new TspServiceTypeInfo(tsw.getServiceType()));
							valueMarker.add(new TspServiceStatusInfo(tsw.getServiceStatus()));
							valueMarker.add(new TspServiceStatusDateInfo(tsw.getStatusDate()));
							valueMarker.add(new TspServiceDatesInfo(tsw.getDates()));
							// The service's additional info object is added to the value marker as
							// it is, without a wrapper type.
							valueMarker.add(tsw.getAdditionalInfo());
							// The report marker lists provider name, address and contact first and
							// then the value marker with the service fields, so the service
							// appears nested under its provider.
							ReportMarker reportMarker = new ReportMarker();
							reportMarker.add(new TspSchemeInfo(tspsw.getName()));
							reportMarker.add(new TspAddressInfo(tspsw.getAddress()));
							reportMarker.add(new TspContactInfo(tspsw.getContact()));
							reportMarker.add(valueMarker);
							referenceMarker.add(reportMarker);
							tslElement.add(referenceMarker);
						}
						ret.add(tslElement);
					}
				}
			}
		}
	}

    /**
     * Dodaje do raportu informacje o certyfikacie
     */
    SignatureReport addVerifyingInfo(
            SignatureReport signatureReport,
            Certificate signature,
            VerifyingResultWrapper result) throws InvalidBERException, NoSuchFieldException, EngineException {
        // Read once. When this flag is set and no time is known, qualification is judged at the
        // current time instead of with a null time.
        final boolean T = ConfigFlags.isPrimaryFlagSet();

        LocalStore store;
        Date time;
        
        // The store and time come from the result only when it carries its own local store.
        // Otherwise the settings' store is used and the time starts as null, even if the result
        // holds one.
        if(result == null || result.getVerifyingLocalStore() == null){
            store = settings.getLocalStore();
            time = null;
        } else{
            store = result.getVerifyingLocalStore();
            time = result.getTime();
        }
        
        if(time == null)
            if(T)
                time = new Date();

        try {
            // QUALIFIED maps to messageKeys[29]. NON_QUALIFIED maps to [36] when the certificate
            // is trusted in the store and to [13] when it is not. Every other level maps to [86].
            CertificateQualification certLevel = AlgorithmNames.determineQualification(signature, store, time);

            if (CertificateQualification.QUALIFIED.equals(certLevel))
                signatureReport.setQualificationKey(messageKeys[29]);
            else if (CertificateQualification.NON_QUALIFIED.equals(certLevel)) {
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
        // Each of the next five setters takes its value from a fixed field of the certificate
        // info. The pairing of setters and fields is as written, so change both sides together.
        signatureReport.setDigest(new DigestInfo(
                signature.getInfo().getIssuer().a(true)));
        

        /* Cos o certyfikacie */
        signatureReport.setCertificate(new CertificateInfo(
                signature.getInfo().getSubject().c()));
        signatureReport.setIssuer(new IssuerInfo(
                signature.getInfo().getSerialNumber().toString()));
        // Both validity dates go through FormatUtils, and the serial number goes through toString,
        // so every value stored is text.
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
        // When this flag is set the loop exits before looking at any choice, so the method returns
        // null.
        final boolean alternate = ConfigFlags.isSecondaryFlagSet();
        Object[] choices = errorSource.getChoices();
        ErrorList errors = new ErrorList();
        // Choices are checked in array order, and the first one whose exact class name matches a
        // known type decides the result. Because the check compares class names, a subclass of a
        // known type is not matched.
        for (int i = 0; i < errorSource.getChoices().length; i++) {
            if (alternate) {
                break;
            }
            if (choices[i].getClass().getName().equals(ErrorTypeA.class.getName())) {
                // An ErrorTypeA choice with null text gives an ErrorTypeB with an empty message,
                // not an ErrorTypeA.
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
                // Only the content is copied from the matched choice into a new ErrorTypeC
                // instance.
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
            // An ErrorTypeD choice counts only when sources are given and hold at least one item.
            // Otherwise the loop goes on to the next choice.
            if (choices[i].getClass().getName().equals(ErrorTypeD.class.getName()) && sources != null) {
                SourceItem[] items = sources.getSources();
                if (items.length > 0) {
                    ErrorTypeD typeD = new ErrorTypeD();
                    if (items[0].getLocation() != null) {
                        // Only the first source item's location is used; when it is null the
                        // ErrorTypeD has no detail.
                        typeD.setDetail(items[0].getLocation().toString());
                    }
                    errors.setErrorTypeD(typeD);
                    return errors;
                }
            }
        }
        // Null means either that the choice array was empty or that no choice matched a usable
        // type.
        return null;
    }

    /**
     * certs must not be null. An empty array gives only the messageKeys[20] text. Otherwise a
     * header is followed by one numbered block per certificate, counting from 1, with issuer,
     * serial and subject on separate lines. When the primary flag is unset, only the first
     * certificate is written.
     */
    private String describeCertificates(KeyCertInfo[] certs) {
        boolean T = ConfigFlags.isPrimaryFlagSet();
        String s = "";
        if(certs.length > 0) {
            s = MessageManagerLib.getMessage(messageKeys[8]);
            for (int i = 0; i < certs.length; i++) {
                // The number is formed as (i + 1) followed by messageKeys[16] as literal text, so
                // the first block begins with "1" and that separator.
                s += "\n" + ((i + 1) + messageKeys[16]) + MessageManagerLib.getMessage(messageKeys[2]) +
                        certs[i].getBasicIssuer() + "\n" + MessageManagerLib.getMessage(messageKeys[60])
                        + certs[i].getSerial() + "\n" + MessageManagerLib.getMessage(messageKeys[4]) +
                        certs[i].getBasicSubject();
                if(!T){
                    break;
                }
            }
        } else {
            s = MessageManagerLib.getMessage(messageKeys[20]);
        }
        return s;
    }
    
    /**
     * When the primary flag is unset, every loop condition evaluates to false and nothing is
     * marked. When it is set, three passes run. The first marks each item of each signed element
     * with messageKeys[70], code 2. The second marks container entries with messageKeys[42], code
     * 4. The third marks signature-group entries with messageKeys[14], code 1. Every location uses
     * the given uri and code.
     */
    protected void markElements(
            SignedDocument document,
            String uri,
            int readyMade) {
        final boolean T = ConfigFlags.isPrimaryFlagSet();
        for (int i = 0; T ? (i < document.getSignedElements().length) : false; i++) {
            SignedElement element = document.getSignedElements()[i];
            // The three item arrays are gathered into one jagged array so that one nested loop
            // handles them. Each getter must return a non-null array.
            ReportItem[][] reportables = new ReportItem[3][];
            reportables[0] = element.getPrimaryItems();
            reportables[1] = element.getSecondaryItems();
            reportables[2] = element.getAdditionalItems();
            for (int j = 0; T ? (j < reportables.length) : false; j++) {
                for (int k = 0; T ? (k < reportables[j].length) : false; k++) {
                    Result rmsg = new Result(MessageManagerLib.getMessage(messageKeys[70]), 2);
                    // A new message and location object is created for each item, so items never
                    // share a message instance in this pass.
                    Description errLoc = new Description(uri, readyMade);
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
                // One ElementMessage is built per container and the same instance is appended to
                // every entry of that container.
                Result rmsg = new Result(MessageManagerLib.getMessage(messageKeys[42]), 4);
                Description errLoc = new Description(uri, readyMade);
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
            // Signature groups provide only primary and secondary entries, so this jagged array
            // has two rows, not three.
            SignatureEntry[][] elements = new SignatureEntry[2][];
            elements[0] = signers.getPrimaryEntries();
            elements[1] = signers.getSecondaryEntries();
            for (int j = 0; T ? (j < elements.length) : false; j++) {
                for (int k = 0; T ? (k < elements[j].length) : false; k++) {
                    Result rmsg = new Result(MessageManagerLib.getMessage(messageKeys[14]), 1);
                    Description errLoc = new Description(uri, readyMade);
                    VerificationNote msg = new VerificationNote();
                    msg.setNoteMessage(rmsg);
                    msg.setNoteLocation(errLoc);
                    elements[j][k].attachNote(msg);
                }
            }
        }
    }

    /**
     * Unlike addMark, the location here is fixed: the localized messageKeys[7] text with code
     * 2010.
     */
    protected void addWarning(ReportItem reportable) {
        Result rmsg = new Result(MessageManagerLib.getMessage(messageKeys[61]), 1);
    	Description errLoc = new Description(MessageManagerLib.getMessage(messageKeys[7]), 2010);
    	ItemMessage msg = new ItemMessage();
    	msg.setMessage(rmsg);
    	msg.setLocation(errLoc);
    	reportable.addMessage(msg);
 	   }
    
    /**
     * Joins the localized messageKeys[85] header, a newline, and the certificate description for
     * certInfos. It attaches this under code 2015, so setKeyCertInfos must have been called first.
     */
    void addCertificateWarning(ReportItem reportable) {
        String content = MessageManagerLib.getMessage(messageKeys[85]) + "\n";
        content += describeCertificates(certInfos);

        Result rmsg = new Result(MessageManagerLib.getMessage(messageKeys[87]), 1);
        Description errLoc = new Description(content, 2015);
        ItemMessage msg = new ItemMessage();
        msg.setMessage(rmsg);
        msg.setLocation(errLoc);
        reportable.addMessage(msg);
    }
    
    /**
     * Marks the primary items with messageKeys[61], code 1. When the primary flag is unset the
     * loop still marks index 0 before breaking, so exactly one item is marked if any exist. For
     * example, with three items and the flag unset, only the first gets the message.
     */
    protected void markCertificates(
            SignedElement element,
            String uri,
            int readyMade){
        final boolean T = ConfigFlags.isPrimaryFlagSet();              
        CertificateItem[] reportables = element.getPrimaryItems();
        for (int i = 0; i < reportables.length; i++  ) {
            Result rmsg = new Result(MessageManagerLib.getMessage(messageKeys[61]), 1);
                Description errLoc = new Description(uri, readyMade);
                ItemMessage msg = new ItemMessage();
                msg.setMessage(rmsg);
                msg.setLocation(errLoc);
                reportables[i].addMessage(msg);
                if (!T) {
                    break;
                }
        }
    }

    /**
     * Same message as addWarning, but the caller supplies the location text and code.
     */
    void addMark(ReportItem reportable, String uri, int readyMade) {
        Result rmsg = new Result(MessageManagerLib.getMessage(messageKeys[61]), 1);
        Description errLoc = new Description(uri, readyMade);
        ItemMessage msg = new ItemMessage();
        msg.setMessage(rmsg);
        msg.setLocation(errLoc);
        reportable.addMessage(msg);
    }
    
    /**
     * Appends a message to the signature entry
     */
    void addSignatureMark(SignatureEntry collector, String uri, int readyMade) {
    	// Attaches a single VerificationNote with messageKeys[23], code 1, to the entry.
    	Result rmsg = new Result(MessageManagerLib.getMessage(messageKeys[23]), 1);
    	Description errLoc = new Description(uri, readyMade);
    	VerificationNote verNote = new VerificationNote();
    	verNote.setNoteMessage(rmsg);
    	verNote.setNoteLocation(errLoc);
    	collector.attachNote(verNote);
 	   }

    protected void addNote(
            ReportableElement element,
            String uri,
            int readyMade) {
        // Adds one ElementMessage with messageKeys[71], code 1, at the given location.
        Result rmsg = new Result(MessageManagerLib.getMessage(messageKeys[71]), 1);
        Description errLoc = new Description(uri, readyMade);
        ElementMessage msg = new ElementMessage();
        msg.setElementMessage(rmsg);
        msg.setElementLocation(errLoc);
        element.addElementMessage(msg);
    }   
    
    /**
     * Four passes run in order: signed elements, container groups, signature groups, and then
     * document data with document info. Each of the first three is given its own localized
     * message; the last receives only the location.
     */
    public void markAll(SignedDocument document, String uri, int readyMade) {
        SignedElement[] elements = document.getSignedElements();
        annotateSignedElements(elements, uri, MessageManagerLib.getMessage(messageKeys[61]), readyMade);
        annotateContainerGroups(document.getContainerGroups(), uri, MessageManagerLib.getMessage(messageKeys[63]), readyMade);
        annotateSignatureGroups(document.getSignatureGroups(), uri, MessageManagerLib.getMessage(messageKeys[23]), readyMade);
        annotateDocumentData(document.getDocumentData(), document.getDocumentInfo(), uri, readyMade);
    }

    /**
     * Every encryption result gets the Result that mapEncryptingResult gives for result 1 without
     * embedding (messageKeys[73], code 1). Every signer gets the one for result 1 with embedding
     * (messageKeys[75], code 1). In both cases the Description half is dropped and replaced by a
     * location built from parentId and elementType.
     */
    private void attachResults(ArrayList<EncryptionInfo> encryptingInfos,
            ArrayList<SignatureInfo> signerElements, String parentId, int elementType) {

        for (int i = 0; i < encryptingInfos.size(); i++) {

            EncryptionInfo curEncryptingInfo = encryptingInfos.get(i);

            for (int j = 0; j < curEncryptingInfo.getResults().size(); j++) {

                // Result and signer entries are cast from their lists. An element of another type
                // throws ClassCastException here.
                EncryptionResult curResult = (EncryptionResult) curEncryptingInfo.getResults().get(j);

                EncryptingResultWrapper res = new EncryptingResultWrapper();

                // The wrapper is forced to result 1, so the failure branch is always taken. Only
                // the Result half of the pair is used, so the wrapper's fail message makes no
                // difference.
                res.setResult(1);
                
                Tupple<Result, Description> tupple = mapEncryptingResult(res, false);
                curResult.setMessage(tupple.getValue1());
                curResult.setLocation(new Description(parentId, elementType));
            }
        }

        for (int i = 0; i < signerElements.size(); i++) {

            SignatureInfo curSigninfo = signerElements.get(i);

            for (int j = 0; j < curSigninfo.getSigners().size(); j++) {

                SignerInfo curSigners = (SignerInfo) curSigninfo.getSigners().get(j);
                
                EncryptingResultWrapper res = new EncryptingResultWrapper();
            
                res.setResult(1);
                
                Tupple<Result, Description> tupple = mapEncryptingResult(res, true);
                curSigners.setMessage(tupple.getValue1());
                curSigners.setLocation(new Description(parentId, elementType));
            }
        }
    }

    /**
     * Uses the localized messageKeys[61] text for every report attached to the signed elements.
     */
    void attachKeyInfoMetadata(SignedElement[] signedElements, String parentId, int elementType) {
        
        String message = MessageManagerLib.getMessage(messageKeys[61]);

        attachKeyInfoEntries(signedElements, parentId, message, elementType);
    }

    /**
     * For each of the three item groups of every element, a new ErrorReport is attached. Its code
     * comes from MessageManagerLib.resolveCode for the given message, not from a fixed value.
     */
    private void attachKeyInfoEntries(SignedElement[] signedElements, String recordId, String message,
            int elementType) {

        for (int i = 0; i < signedElements.length; i++) {

            SignedElement element = signedElements[i];

            Reportable[][] reportableList = new Reportable[3][];
            reportableList[0] = element.getPrimaryItems();
            reportableList[1] = element.getSecondaryItems();
            reportableList[2] = element.getAdditionalItems();

            for (int k = 0; k < reportableList.length; k++) {

                for (int j = 0; j < reportableList[k].length; j++) {

                    Result repMsg = new Result(message, MessageManagerLib.resolveCode(message));

                    Description location = new Description(recordId, elementType);

                    ErrorReport errorReport = new ErrorReport();

                    errorReport.setMessage(repMsg);
                    errorReport.setLocation(location);

                    reportableList[k][j].addReport(errorReport);
                }
            }
        }
    }

    /**
     * Does the same for signer groups, with two item rows per group and SignerErrorReport objects,
     * again deriving the code from the message.
     */
    private void attachSignerEntries(pl.com.galmelix.xml.model.signer.SignerGroup[] signers, String recordId, String message, int elementType) {

        for (int i = 0; i < signers.length; i++) {

            pl.com.galmelix.xml.model.signer.SignerGroup signer = signers[i];

            pl.com.galmelix.xml.model.signer.SignerReportable[][] reportableList = new pl.com.galmelix.xml.model.signer.SignerReportable[2][];

            reportableList[0] = signer.getPrimaryItems();
            reportableList[1] = signer.getSecondaryItems();

            for (int k = 0; k < reportableList.length; k++) {

                for (int j = 0; j < reportableList[k].length; j++) {

                    Result repMsg = new Result(message, MessageManagerLib.resolveCode(message));

                    Description location = new Description(recordId, elementType);

                    pl.com.galmelix.xml.model.signer.SignerErrorReport errorReport = new pl.com.galmelix.xml.model.signer.SignerErrorReport();

                    errorReport.setMessage(repMsg);
                    errorReport.setLocation(location);

                    reportableList[k][j].addReport(errorReport);
                }
            }
        }
    }

    /**
     * Uses the localized messageKeys[67] text for every time-stamp report.
     */
    void attachTimeStampMetadata(TimeStampInfo[] timestamps, String parentId, int elementType) {

        String message = MessageManagerLib.getMessage(messageKeys[67]);

        attachTimeStampEntries(timestamps, parentId, message, elementType);
    }

    /**
     * One ElementReport is created per signature container, and that same instance is added to
     * every element inside the container.
     */
    void attachTimeStampEntries(TimeStampInfo[] timestamps, String recordId, String message, int elementType) {

        for (int i = 0; i < timestamps.length; i++) {

            SignatureContainer[] sigcontainers = timestamps[i].getSignatureContainers();

            for (int j = 0; j < sigcontainers.length; j++) {

                Result repMsg = new Result(message, MessageManagerLib.resolveCode(message));

                Description location = new Description(recordId, elementType);

                ElementReport errorReport = new ElementReport();

                errorReport.setMessage(repMsg);
                errorReport.setLocation(location);

                ReportableElement[] elements = sigcontainers[j].getElements();

                for (int k = 0; k < elements.length; k++) {

                    elements[k].addReport(errorReport);
                }
            }
        }
    }

    /**
     * First both properties are cleared and the verifying date is set to the current time as an
     * ErrorTypeB. The last error code then decides whether that default is replaced. Code 3 uses
     * the supplied date string, code 0 uses the signing time, and code 2 uses the date of the
     * matching time-stamp reference. Any other code keeps the current time. A ParseException
     * becomes a LibraryException.
     */
    protected void applyVerifyingDate(ReportableElement element, VerifyingProperties properties, String dateString) throws LibraryException {

        properties.setTimeStampId(null);
        properties.setVerifyingDate(null);

        // The element's verification result must exist, because its error code is read before any
        // other check.
        int lastError = element.getVerification().getResult().getErrorCode();

        Date verifyingDate = new GregorianCalendar().getTime();

        ErrorTypeB b = new ErrorTypeB();

        b.setValue(DateUtils.formatDate(verifyingDate));

        element.getVerification().getResult().setVerifyingDate(b);

        // The properties already hold the current time before the switch runs. The early returns
        // in case 2, and a parse failure, therefore leave this date in place.
        properties.setVerifyingDate(verifyingDate);
        
        try {

            switch (lastError) {
            case 3:

                // With code 3 and a null date string, the default current-time entry stays.
                if (dateString != null) {

                    ErrorTypeA error = new ErrorTypeA();

                    error.setValue(dateString);

                    element.getVerification().getResult().setVerifyingDate(error);

                    properties.setVerifyingDate(DateUtils.parseDate(dateString));
                }

                break;

            case 0:

                // A signing time that cannot be parsed throws ParseException, which becomes a
                // LibraryException. By then the default date has already been stored.
                Date date = DateUtils.parseDate(element.getVerification().getResult().getSigningTime().getValue());

                ErrorTypeC c = new ErrorTypeC();

                // The signing date is stored as an ErrorTypeC holding its GMT string form, while
                // the properties receive the parsed Date object.
                c.setValue(date.toGMTString());

                element.getVerification().getResult().setVerifyingDate(c);

                properties.setVerifyingDate(date);

                break;

            case 2:

                // With no references or no items, the method returns early and keeps the
                // current-time date.
                if (element.getReferences() == null) {

                    return;
                }

                if (element.getReferences().getItems() == null) {

                    return;
                }

                int matchedIndex = -1;

                try {

                    String signerId = element.getVerification().getResult().getTimeStampReference().getValue();

                    // The loop stops at the first reference whose URI text equals the time-stamp
                    // reference value, so the first match wins. For example, with item URIs "a"
                    // and "b" and reference "b", matchedIndex becomes 1.
                    for (int k = 0; matchedIndex < 0; k++) {

                        if (k >= element.getReferences().getItems().length) {

                            break;
                        }

                        if (element.getReferences().getItems()[k].getUri().toString().equals(signerId))
                            matchedIndex = k;
                    }
                } catch (Exception e) {
                    // a failed lookup leaves the time stamp unmatched
                }

                // No matching reference, or a failed lookup, leaves the current-time date and a
                // null time-stamp id.
                if (matchedIndex < 0) {

                    return;
                }

                ErrorTypeD d = new ErrorTypeD();

                // Re-checks the index and the item, because the earlier lookup ran inside a try
                // block.
                if (matchedIndex >= element.getReferences().getItems().length
                        || element.getReferences().getItems()[matchedIndex] == null) {

                    return;
                }

                ReferenceItem curTimeStamp = element.getReferences().getItems()[matchedIndex];

                String timestampStr = curTimeStamp.getDate().getValue();

                d.setValue(timestampStr);

                // The matched item's URI becomes the time-stamp id, so callers can tell which time
                // stamp supplied the verifying date.
                properties.setTimeStampId(curTimeStamp.getUri().toString());

                element.getVerification().getResult().setVerifyingDate(d);

                properties.setVerifyingDate(DateUtils.parseDate(timestampStr));

                break;
            }
        }
        
        catch (ParseException e) {
        	
            throw new LibraryException(e.getMessage(), e);
        }

    }

    /**
     * Starts from the localized messageKeys[35] header and adds a labelled line for each of name,
     * description and value that is not null. The separators messageKeys[5] and [62] are used as
     * literal text. For example, an entry with only a name gives header + [5] + label + name +
     * "\n".
     */
    private String formatMessage(SettingsEntry entry) {

        String message = MessageManagerLib.getMessage(messageKeys[35]);

        if (entry.getName() != null) {

            message = message + messageKeys[5] + MessageManagerLib.getMessage(messageKeys[66])
                    + entry.getName();
        }

        if (entry.getDescription() != null) {

            message = message + messageKeys[62] + MessageManagerLib.getMessage(messageKeys[19]) + entry.getDescription();
        }

        if (entry.getValue() != null) {

            message = message + messageKeys[62] + MessageManagerLib.getMessage(messageKeys[57]) + entry.getValue();
        }

        // A trailing newline is always added, so consecutive messages can be joined without extra
        // separators.
        return message + "\n";
    }

	/**
	 * Wraps the source content in a TimeStampElement and records its formatted date and the given
	 * URI on a new ReferenceItem.
	 */
	private ReferenceItem createTimeStamp(WrappedSource wrappedSource, URI uri)
			throws NoSuchFieldException, InvalidBERException, EngineException {

		TimeStampElement element = new TimeStampElement();

		element = (TimeStampElement) fillElement(element, wrappedSource.getContent(), null);

		TimeStampDate mm = new TimeStampDate();

		mm.setValue(DateUtils
				.formatDate(wrappedSource.getDate()));

		ReferenceItem referenceItem = new ReferenceItem();

		referenceItem.setDate(mm);
		referenceItem.setUri(uri);
		referenceItem.setToken(element);

		return referenceItem;

	}

	/**
	 * Does the same as createTimeStamp but returns a ReferenceEntry, which the callers add with
	 * addEntry, not to the item list.
	 */
	private ReferenceEntry createTimeStampResponse(
			WrappedSource wrappedSource, URI uri) throws Exception {

		TimeStampElement element = new TimeStampElement();

		element = (TimeStampElement) fillElement(element, wrappedSource.getContent(), null);

		TimeStampDate mm = new TimeStampDate();

		mm.setValue(DateUtils
				.formatDate(wrappedSource.getDate()));

		ReferenceEntry referenceEntry = new ReferenceEntry();

		referenceEntry.setDate(mm);
		referenceEntry.setUri(uri);
		referenceEntry.setToken(element);

		return referenceEntry;

	}

	/**
	 * Each parsed signer becomes one ReportableElement whose id is its position. Every reference
	 * URI of the signer becomes a time-stamp item. Key info is then set from the configuration,
	 * either as certificate settings when the signer carries a certificate or as the key reference
	 * chosen by index.
	 */
	private void addSignatures(SignerContext context, 
			SignatureContainer signatureContainer,
			byte[] signedData, int index) throws Exception {

		org.mozilla.jss.pkcs7.SignerInfo[] signatures = SignatureHelper
				.parseSignatures(signedData);

		for (int i = 0; i < signatures.length; i++) {
			
			org.mozilla.jss.pkcs7.SignerInfo signature = signatures[i];

			ReportableElement element = new ReportableElement();

			// The id is built from the loop index, so the signers get the URIs "0", "1" and so on
			// in parse order.
			element.setId(new URI(Integer.toString(i)));
			element.setSignatureMethod(XmlConfig.getSignatureMethod());

			String signatureMode = AlgorithmNames
					.getSignatureMode(signature);

			ReferenceCollection referenceCollection = null;

			String[] references = ReferenceUtils
					.getReferenceUris(signature);

			for (int j = 0; j < references.length; j++) {
				
				String reference = references[j];

				WrappedSource wrappedSource = ReferenceUtils
						.toWrappedSource(ReferenceUtils.getReferenceData(signature, reference));

				ReferenceItem referenceItem = createTimeStamp(wrappedSource, new URI(references[j]));

				// The collection is created only when a first reference exists, so it stays null
				// for a signer without references. That null decides the transform chosen below.
				if (referenceCollection == null) {
					
					referenceCollection = new ReferenceCollection();
				}
				
				referenceCollection.getItemList().add(referenceItem);
			}

			// messageKeys[81] marks a signer with references and messageKeys[72] one without. Both
			// keys are used as literal transform identifiers.
			if (referenceCollection != null) {

				element.setTransform(new TransformElement(messageKeys[81]));

			} else {

				element.setTransform(new TransformElement(messageKeys[72]));

			}

			element.setReferences(referenceCollection);

			// The error list is built from the reference collection, which may be null, together
			// with the report settings and the signature mode.
			ErrorList errorList = buildErrorList(referenceCollection, context.getConfiguration().getReportSettings(),
					signatureMode);

			KeyInfoWrapper keyInfo = new KeyInfoWrapper();
			keyInfo.setErrorList(errorList);
			element.setKeyInfo(keyInfo);

			if (AlgorithmNames.hasCertificate(signature)) {

				CertificateConfig certificateSettings = context.getConfiguration().getCertificateConfig();

				// Mode 0, or no certificate config at all, leaves the element without a reference
				// list. Mode 1 gives an empty algorithm value. Any other mode gives a content URI
				// made of the certificate prefix plus the signer name.
				if (certificateSettings != null && certificateSettings.getMode() != 0) {

					ReferenceList referenceList = new ReferenceList();

					if (certificateSettings.getMode() == 1) {

						SignatureAlgorithmInfo info = new SignatureAlgorithmInfo();

						info.setValue("");

						referenceList.setAlgorithmInfo(info);

					} else {

						ContentUri contentUri = new ContentUri();

						String certificatePath = PathUtils
								.getCertificatePrefix(certificateSettings.getLocation());

						contentUri.setValue(certificatePath
								+ AlgorithmNames.getSignerName(signature));

						referenceList.setContentUri(contentUri);
					}

					element.setReferenceList(referenceList);

				}

			} else {
				
				// The same index argument picks the key reference for every signer in this call,
				// so the context's key reference array must be longer than that index.
				KeyReference keyReference = context.getKeyReferences()[index];

				KeyIdentifier identifier = new KeyIdentifier();

				SignatureAlgorithmInfo info = keyReference.getAlgorithmInfo();

                if (info != null) {

                    info = new SignatureAlgorithmInfo();

                    info.setValue("");

                    identifier.setAlgorithmInfo(info);

                } else {

                    // On this path the identifier gets a content URI made of the key prefix and a
                    // normalized signer name.
                    ContentUri contentUri = new ContentUri();

                    String algorithmPart = PathUtils.getKeyPrefix(keyReference.getKeyData().getValue());
                    String signatureMethod = AlgorithmNames.getSignerName(signature);

                    if (signatureMethod == null) {

                        // When the signer has no name, one is derived from the key data's string
                        // form and is then normalized like any other name.
                        signatureMethod = PathUtils.deriveName(keyReference.getKeyData().getValue().toString());
                    }

                    signatureMethod = PathUtils.normalizeName(signatureMethod);

                    contentUri.setValue(algorithmPart + signatureMethod);

                    identifier.setContentUri(contentUri);
                }

                element.setKeyIdentifier(identifier);

			}
			
			signatureContainer.getElementList().add(element);
		}
	}

    private void addSignedFileEntries(SignerContext signerContext, SignatureContainer signatureContainer, byte[] signature, int certIndex) throws Exception {
        // The map keeps insertion order, so elements are added in the order the parser returned
        // the files.
        LinkedHashMap<String, SignatureEntry> files = SignatureHelper.parseSignedFiles(signature);

        for (String fileName : files.keySet()) {
            SignatureEntry signerInfo = files.get(fileName);

            SignerInfo[] certificates = signerInfo.getCertificates();
            // Files with no certificates are skipped entirely and produce no element. Only the
            // first certificate of each file is used after that.
            if (certificates != null && certificates.length > 0) {
                SignerInfo certificate = certificates[0];
                String transform = signerInfo.getSignatureType();

                ReportableElement referenceElement = new ReportableElement();
                // The file name is URL-encoded with the charset named by messageKeys[45] before
                // becoming the element URI. From here on the variable holds the encoded form.
                fileName = URLEncoder.encode(fileName, messageKeys[45]);
                referenceElement.setUri(new URI(fileName));
                referenceElement.setFormat(XmlDefaults.defaultFormat());
                String isoDate = SignerInfoHelper.getSigningTime(certificate);

                // Without a signing time in the signer info, fall back to the entry's date, then to the container's
                try (ContainerReader reader = new ContainerReader(signature)) {
                    if (isoDate == null) {
                        SignatureEntry entry = files.get(fileName);
                        if (entry != null) {
                            Date d = entry.getSigningDate();
                            if (d != null) {
                                isoDate = DateUtils.toIsoString(d);
                            }
                        }
                    }
                    if (isoDate == null) {
                        Date d = reader.getEntryDate(fileName);
                        if (d != null) {
                            isoDate = DateUtils.toIsoString(d);
                        }
                    }
                }

                ReferenceCollection referenceCollection = null;
                // Each attribute id of the certificate becomes a time-stamp item whose URI is that
                // id.
                String[] attributeIds = AttributeHelper.getAttributeIds(certificate);
                for (int j = 0; j < attributeIds.length; j++) {
                    ReferenceItem item = createTimeStamp(AttributeHelper.wrap(AttributeHelper.getAttributeValue(certificate,
                            attributeIds[j])), new URI(attributeIds[j]));
                    if (referenceCollection == null) {
                        referenceCollection = new ReferenceCollection();
                    }
                    referenceCollection.getItems().add(item);
                }

                LinkedHashMap<String, byte[]> htms = signerInfo.getAttachedData();
                // Attached data entries become ReferenceEntry items. Their names are URL-encoded
                // with the charset messageKeys[39], and they join the same collection as the
                // attribute items.
                for (String fName : signerInfo.getAttachedData().keySet()) {
                    byte[] response = htms.get(fName);
                    AttributeWrapper t = AttributeHelper.wrap(response);
                    ReferenceEntry item = createTimeStampResponse(t, new URI(URLEncoder.encode(fName, messageKeys[39])));
                    if (referenceCollection == null) {
                        referenceCollection = new ReferenceCollection();
                    }
                    referenceCollection.addEntry(item);
                }

                // The transform depends on whether any time-stamp item or entry was collected. A
                // PAdES_LTV signature type, matched without regard to case, adds a second
                // transform.
                if (referenceCollection != null) {
                    referenceElement.addTransform(new TransformElement(messageKeys[37]));
                } else {
                    referenceElement.addTransform(new TransformElement(messageKeys[88]));
                }
                if (transform.equalsIgnoreCase(SignatureType.PAdES_LTV.toString())) {
                    referenceElement.addTransform(new TransformElement(messageKeys[68]));
                }
                referenceElement.setReferences(referenceCollection);

                // isoDate may still be null here if neither the signer info nor the fallbacks
                // supplied a date.
                ErrorList errorList = buildDataElement(referenceCollection, signerContext.getOptions().getDataConfig(), isoDate);
                KeyInfoWrapper infoWrapper = new KeyInfoWrapper();
                infoWrapper.setContent(errorList);
                referenceElement.setKeyInfo(infoWrapper);

                CertificateConfig nodeKeyCertInfo = signerContext.getOptions().getCertificateConfig();
                if (nodeKeyCertInfo != null && nodeKeyCertInfo.getMode() != 0) {
                    ReferenceList keyReferenceList = new ReferenceList();
                    if (nodeKeyCertInfo.getMode() == 1) {
                        SignatureAlgorithmInfo algorithmInfo = new SignatureAlgorithmInfo();
                        algorithmInfo.setValue("");
                        keyReferenceList.setAlgorithm(algorithmInfo);
                    } else {
                        ContentUri contentUri = new ContentUri();
                        String adapter = PathUtils.resolveBase(nodeKeyCertInfo.getLocation());
                        // certIndex picks the reference target, so the context's target array must
                        // be longer than it.
                        ReferenceTarget target = signerContext.getTargets()[certIndex];
                        String reference = referenceElement.getId();
                        if (target.getContentUri() != null) {
                            // When the target has a content URI, the reference becomes that URI's
                            // resolved name plus the literal suffix messageKeys[15]; otherwise the
                            // element id is kept.
                            reference = PathUtils.resolveName(target.getContentUri().getUri()) + messageKeys[15];
                        }
                        contentUri.setValue(adapter + reference);
                        keyReferenceList.setContentUri(contentUri);
                    }
                    referenceElement.setReferenceList(keyReferenceList);
                }

                signatureContainer.getElements().add(referenceElement);
            }
        }
    }

    /**
     * Reads the package, parses its signature data, and adds one element per signer with a
     * positional URI. Each element gets time-stamp items from the signer's attributes and, when
     * configured, a content URI made of the resolved base and the package file name.
     */
    private void addSignatureEntries(SignerContext signerContext, SignatureContainer signatureContainer, byte[] signerInfo, int certIndex) throws Exception {
        PackageReader helper = new PackageReader(signerInfo);
        SignerInfo[] certificates = SignatureHelper.parseSigners(helper.getSignatureData());
        for (int i = 0; i < certificates.length; i++) {
            SignerInfo certificate = certificates[i];

            ReportableElement referenceElement = new ReportableElement();
            referenceElement.setUri(new URI(Integer.toString(i)));
            referenceElement.setFormat(XmlDefaults.defaultFormat());
            String isoDate = SignerInfoHelper.getSigningTime(certificate);

            ReferenceCollection referenceCollection = null;
            String[] attributeIds = AttributeHelper.getAttributeIds(certificate);
            for (int j = 0; j < attributeIds.length; j++) {
                ReferenceItem item = createTimeStamp(AttributeHelper.wrap(AttributeHelper.getAttributeValue(certificate,
                        attributeIds[j])), new URI(attributeIds[j]));
                if (referenceCollection == null) {
                    referenceCollection = new ReferenceCollection();
                }
                referenceCollection.getItems().add(item);
            }

            // messageKeys[27] marks signers with time-stamp items and messageKeys[17] marks those
            // without.
            if (referenceCollection != null) {
                referenceElement.addTransform(new TransformElement(messageKeys[27]));
            } else {
                referenceElement.addTransform(new TransformElement(messageKeys[17]));
            }
            referenceElement.setReferences(referenceCollection);
            ErrorList dataElement = buildDataElement(referenceCollection, signerContext.getOptions().getDataConfig(), isoDate);
            KeyInfoWrapper info = new KeyInfoWrapper();
            info.setContent(dataElement);
            referenceElement.setKeyInfo(info);
            CertificateConfig certConfig = signerContext.getOptions().getCertificateConfig();
            if (certConfig != null && certConfig.getMode() != 0) {
                ReferenceList referenceList = new ReferenceList();
                if (certConfig.getMode() == 1) {
                    SignatureAlgorithmInfo content = new SignatureAlgorithmInfo();
                    content.setValue("");
                    referenceList.setAlgorithm(content);
                } else {
                    ContentUri contentUri = new ContentUri();
                    contentUri.setValue(PathUtils.resolveBase(certConfig.getLocation()) + helper.getFileName());
                    referenceList.setContentUri(contentUri);
                }
                referenceElement.setReferenceList(referenceList);
            }

            signatureContainer.getElements().add(referenceElement);
        }
    }

    /**
     * Same element shape as the package variant, but a signing time is required and the reference
     * side depends on whether the signer has external content. A signer without a signing time
     * throws, which stops the call. Elements already added for earlier signers stay in the
     * container.
     */
    private void addFileSignatureEntries(SignerContext signerContext, SignatureContainer signatureContainer, byte[] signerInfo, int certIndex) throws Exception {
        SignerInfo[] certificates = SignatureHelper.parseSigners(signerInfo);
        for (int i = 0; i < certificates.length; i++) {
            SignerInfo certificate = certificates[i];

            ReportableElement referenceElement = new ReportableElement();
            referenceElement.setUri(new URI(Integer.toString(i)));
            referenceElement.setFormat(XmlDefaults.defaultFormat());
            String isoDate = SignerInfoHelper.getSigningTime(certificate);
            if (isoDate == null) {
                throw new Exception(MessageManagerLib.getMessage(messageKeys[69]));
            }

            // Each element gets only the fixed messageKeys[38] transform and no time-stamp
            // references, which is why null is passed to buildDataElement.
            referenceElement.addTransform(new TransformElement(messageKeys[38]));

            ErrorList dataElement = buildDataElement(null, signerContext.getOptions().getDataConfig(), isoDate);
            KeyInfoWrapper info = new KeyInfoWrapper();
            info.setContent(dataElement);
            referenceElement.setKeyInfo(info);

            if (SignerInfoHelper.hasExternalContent(certificate)) {
                CertificateConfig certConfig = signerContext.getOptions().getCertificateConfig();
                if (certConfig != null && certConfig.getMode() != 0) {
                    ReferenceList referenceList = new ReferenceList();
                    if (certConfig.getMode() == 1) {
                        SignatureAlgorithmInfo content = new SignatureAlgorithmInfo();
                        content.setValue("");
                        referenceList.setAlgorithm(content);
                    } else {
                        ContentUri contentUri = new ContentUri();
                        String adapter = PathUtils.resolveBase(certConfig.getLocation());

                        String signature = SignerInfoHelper.getContentFileName(certificate);
                        // File.toURI gives an absolute file URI, resolving a relative path against
                        // the working directory. toASCIIString then percent-encodes any characters
                        // outside ASCII.
                        String nextLoc = new File(adapter + signature).toURI().toASCIIString();

                        contentUri.setValue(nextLoc);
                        referenceList.setContentUri(contentUri);
                    }
                    referenceElement.setReferenceList(referenceList);
                }
            } else {
                ElementReport report = new ElementReport();
                // Without external content, the target chosen by certIndex decides the report. A
                // target with an algorithm gets an empty algorithm value; otherwise its directory
                // is joined with the content file name.
                ReferenceTarget target = signerContext.getTargets()[certIndex];
                if (target.getAlgorithm() != null) {
                    SignatureAlgorithmInfo algorithmInfo = new SignatureAlgorithmInfo();
                    algorithmInfo.setValue("");
                    report.setAlgorithm(algorithmInfo);
                } else {
                    ContentUri contentUri = new ContentUri();
                    String adapter = PathUtils.resolveDirectory(target.getContentUri().getUri());
                    String signature = SignerInfoHelper.getContentFileName(certificate);
                    String nextLoc = new File(adapter + signature).toURI().toASCIIString();
                    contentUri.setValue(nextLoc);
                    report.setContentUri(contentUri);
                }
                referenceElement.setReport(report);
            }

            signatureContainer.getElements().add(referenceElement);
        }
    }

    /**
     * Each manifest entry becomes one ManifestSignature with an item id, a transform, and one
     * SignatureReference per reference. The entry's digest value is shared by all of its
     * references.
     */
    void addEntries(ManifestNode manifestNode, ManifestEntry[] entries) throws Exception {
        for (ManifestEntry entry : entries) {
            FileElement fileElement = entry.getFile();
            ManifestSignature manifestSignatureElement = new ManifestSignature();
            ItemId itemId = new ItemId();
            ManifestSignatureTransform manifestSignatureTransform = new ManifestSignatureTransform();
            // A file without an item id gets the literal messageKeys[54] as its id.
            if (fileElement.getItemId() == null) {
                itemId.setValue(messageKeys[54]);
            } else {
                itemId.setValue(fileElement.getItemId().getValue());
            }
            // A file type equal to messageKeys[79] gets the fixed transform messageKeys[0], an
            // enabled item id and an XPath of messageKeys[18]. Any other type uses the file type
            // itself as the transform.
            if (fileElement.getFileType().getValue().equals(messageKeys[79])) {
                manifestSignatureTransform.setValue(messageKeys[0]);
                itemId.setEnabled(true);
                XPathElement xPath = new XPathElement();
                xPath.setValue(messageKeys[18]);
                manifestSignatureElement.setXPath(xPath);
            } else {
                manifestSignatureTransform.setValue(fileElement.getFileType().getValue());
            }
            manifestSignatureElement.setItemId(itemId);
            manifestSignatureElement.setTransform(manifestSignatureTransform);
            DigestValue digestValue = entry.getDigestValue();
            for (ReferenceElement reference : entry.getReferences()) {
                SignatureReference signatureReference = new SignatureReference();
                // Each reference gets a fresh id. The object is added to the list before it is
                // filled, and because the list holds the same object, the later setters still show
                // through it.
                signatureReference.setId(XmlIds.newId());
                manifestSignatureElement.getReferences().add(signatureReference);
                signatureReference.setReference(reference);
                TransformAlgorithm transformAlgorithm = new TransformAlgorithm();
                signatureReference.setTransformAlgorithm(transformAlgorithm);
                DigestMethod digestMethod = reference.getDigestMethod();
                if (digestMethod != null) {
                    digestMethod = new DigestMethod();
                    transformAlgorithm.setDigestMethod(digestMethod);
                } else {
                    // without a digest method the reference gets a content key built from folder, file name and extension
                    String folder = "";
                    String extension = fileElement.getFileType().getValue();
                    String alternativeExtension;
                    // The format checks run in order and the first one that matches picks the
                    // extension. An unmatched type falls back to messageKeys[51].
                    if (FileTypes.matchesFirstFormat(extension)) {
                        alternativeExtension = messageKeys[10];
                    } else if (FileTypes.matchesSecondFormat(extension)) {
                        alternativeExtension = messageKeys[3];
                    } else if (FileTypes.matchesThirdFormat(extension)) {
                        alternativeExtension = messageKeys[48];
                    } else if (FileTypes.matchesFourthFormat(extension)) {
                        alternativeExtension = messageKeys[6];
                    } else if (extension.equalsIgnoreCase(messageKeys[52])) {
                        alternativeExtension = messageKeys[40];
                    } else if (extension.equalsIgnoreCase(messageKeys[1])) {
                        alternativeExtension = messageKeys[31];
                    } else if (extension.equalsIgnoreCase(messageKeys[41])) {
                        alternativeExtension = messageKeys[78];
                    } else {
                        alternativeExtension = messageKeys[51];
                    }
                    String uuid = reference.getUri().getValue();
                    // Keeps only the last path segment. For example, "dir/sub/doc.xml#frag"
                    // becomes "doc.xml#frag".
                    if (uuid.lastIndexOf("/") >= 0) {
                        uuid = uuid.substring(uuid.lastIndexOf("/") + 1, uuid.length());
                    }
                    // A fragment is removed only when "#" is not the first character. So
                    // "doc.xml#frag" becomes "doc.xml", while "#id" stays as it is.
                    if (uuid.lastIndexOf("#") > 0) {
                        uuid = uuid.substring(0, uuid.lastIndexOf("#"));
                    }
                    if (alternativeExtension.equals(messageKeys[49])) {
                        // This branch cuts the name at its last dot, so the name must contain one
                        // or substring throws. For example, "doc.xml" becomes "doc" followed by
                        // messageKeys[82].
                        uuid = uuid.substring(0, uuid.lastIndexOf(".")) + messageKeys[82];
                    }
                    String contentPath;
                    // The folder comes from the file element when it has one, and otherwise from
                    // the reference URI's own folder path.
                    if (fileElement.getFolder() != null) {
                        contentPath = PathUtils.toFolderPath(fileElement.getFolder().getValue()) + uuid + alternativeExtension;
                    } else {
                        contentPath = PathUtils.getFolderPath(reference.getUri().getValue()) + uuid + alternativeExtension;
                    }
                    ContentKey contentKey = new ContentKey();
                    contentKey.setValue(contentPath);
                    transformAlgorithm.setContentKey(contentKey);
                }
                signatureReference.setDigestValue(digestValue);
            }
            manifestNode.getManifestSignatures().add(manifestSignatureElement);
        }
    }
}
