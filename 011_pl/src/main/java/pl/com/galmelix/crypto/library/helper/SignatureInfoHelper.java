/*
 * Turns parsed signatures into a signature-info document and serializes it to bytes. A build
 * method reads signature wrappers from a URI or from raw bytes. collectSignatures then walks each
 * top-level signature and its children, turning each into a SignatureInfo through
 * buildSignatureInfo. Signed data is recorded as a ReferenceEntry in a shared list, and findEntry
 * finds it again so that signatures over the same data can share one entry id. The two instance
 * lists and keepData are shared state: keepData must be set before collecting, and both lists are
 * handed to the document just before serialization.
 */
package pl.com.galmelix.crypto.library.helper;

import java.net.URI;
import java.util.ArrayList;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.FileHelper;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.IdGenerator;
import pl.com.galmelix.xml.elements.BinaryValue;
import pl.com.galmelix.xml.elements.DataKeyValue;
import pl.com.galmelix.xml.elements.IssuerValue;
import pl.com.galmelix.xml.elements.SerialNumberValue;
import pl.com.galmelix.xml.elements.SigningCertificateInfo;
import pl.com.galmelix.xml.elements.SigningTimeValue;
import pl.com.galmelix.xml.elements.SubjectValue;
import pl.com.galmelix.xml.elements.TimeValue;
import pl.com.galmelix.xml.elements.ValidFromValue;
import pl.com.galmelix.xml.elements.ValidToValue;
import pl.com.galmelix.xml.signatureinfo.ArchiveTimeStampInfo;
import pl.com.galmelix.xml.signatureinfo.CertificateInfo;
import pl.com.galmelix.xml.signatureinfo.CounterSignatureInfo;
import pl.com.galmelix.xml.signatureinfo.ReferenceEntry;
import pl.com.galmelix.xml.signatureinfo.SignatureElementInfo;
import pl.com.galmelix.xml.signatureinfo.SignatureInfo;
import pl.com.galmelix.xml.signatureinfo.SignatureInfoDocument;
import pl.com.galmelix.xml.signatureinfo.SignatureReference;
import pl.com.galmelix.xml.signatureinfo.SignatureTimeStampInfo;
import pl.com.galmelix.xml.signatureinfo.TimeStampsInfo;

public class SignatureInfoHelper {

    /**
     * Collected SignatureInfo blocks in the order they are added; for each top-level signature,
     * its non-counter children come before the signature itself.
     */
    ArrayList signatureBlocks = new ArrayList();
    /**
     * ReferenceEntry objects for signed data; each entry's id is the value a SignatureInfo
     * reference points to.
     */
    ArrayList referenceEntries = new ArrayList();
    /**
     * Set by both build methods before collecting; it decides whether data content or only its key
     * is stored, and whether findEntry can match at all.
     */
    boolean keepData = false;

    /**
     * Looks for an already recorded entry for the data of the signature's first reference. A match
     * needs keepData set and an entry data key equal to the reference's data key. It also needs
     * one of three things: no stored content, data held outside the signature, or stored bytes
     * equal to the signed data. Returns null when nothing matches or the signature has no
     * references.
     */
    private ReferenceEntry findEntry(SignatureWrapper signatureWrapper) throws Exception {
        for (int i = 0; i < referenceEntries.size(); i++) {
            ReferenceEntry test = (ReferenceEntry) referenceEntries.get(i);
            if (signatureWrapper.getReferenceWrappers() != null && signatureWrapper.getReferenceWrappers().size() > 0) {
                ReferenceWrapper rw = (ReferenceWrapper) signatureWrapper.getReferenceWrappers().get(0);
                if (test.getDataKey() != null) {
                    if (keepData && test.getDataKey().getValue().equals(rw.getDataKey())) {
                        // When content is stored and the data sits inside the signature, equal
                        // keys are not enough, so the signed bytes are compared as well.
                        if (test.getContent() == null || !rw.isDataInside()) {
                            return test;
                        } else if (ByteUtils.areEqual(test.getContent().getValue(), SignatureHelper.getSignedData(signatureWrapper, null))) {
                            return test;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the id of the reference entry for the signature's data, creating and registering a
     * new entry when findEntry finds none. Returns null when the signature has no reference
     * wrappers, and in that case nothing is added.
     */
    private String buildSignatureXml(SignatureWrapper sw) throws Exception {
        ReferenceEntry entry = findEntry(sw);
        if (entry == null) {
            entry = new ReferenceEntry();
            entry.setId(IdGenerator.newId());
            if (sw.getReferenceWrappers() != null && sw.getReferenceWrappers().size() > 0) {
                ReferenceWrapper rw = (ReferenceWrapper) sw.getReferenceWrappers().get(0);
                if (keepData) {
                    if (rw.isDataInside()) {
                        // Data embedded in the signature is copied into the entry as its content.
                        byte[] orgData = SignatureHelper.getSignedData(sw, null);
                        entry.setContent(new BinaryValue(orgData));
                    } else if (sw.getSignatureType().isASIC()) {
                        try {
                            byte[] orgData = DataReader.readData(FileHelper.getDataFile(sw.getSignatureFile(), rw.getDataKey()).toURI());
                            entry.setContent(new BinaryValue(orgData));
                        } catch (Exception ex) {
                            // data could not be read from the container, keep only its key
                            DataKeyValue dataKey = new DataKeyValue();
                            if (rw.getDataKey() != null) {
                                dataKey.setValue(rw.getDataKey());
                            } else {
                                // A null key is replaced so the DataKeyValue never holds null.
                                dataKey.setValue("");
                            }
                            entry.setDataKey(dataKey);
                        }
                    } else {
                        DataKeyValue dataKey = new DataKeyValue();
                        if (rw.getDataKey() != null) {
                            dataKey.setValue(rw.getDataKey());
                        } else {
                            dataKey.setValue("");
                        }
                        entry.setDataKey(dataKey);
                    }
                }
                // The entry is added even when keepData is false; such an entry carries only its
                // id.
                referenceEntries.add(entry);
            } else {
                return null;
            }
        }
        return entry.getId();
    }

    /**
     * Fills one SignatureInfo from a wrapper: reference id, optional signature element, format,
     * signing time, optional signature and archive time stamps, and signing certificate details.
     */
    private SignatureInfo buildSignatureInfo(SignatureWrapper wrapper) throws Exception {
        SignatureInfo info = new SignatureInfo();
        String signatureXrfId = "";
        // A counter signature reuses its parent's signature value id as its reference, so no
        // reference entry is created for it.
        if (wrapper.isCounterSignature()) {
            SignatureWrapper wp = wrapper.getParent();
            signatureXrfId = wp.getSignatureValueId();
        } else {
            signatureXrfId = buildSignatureXml(wrapper);
        }
        SignatureReference sxt = new SignatureReference();
        sxt.setId(signatureXrfId);
        info.setReference(sxt);
        if (wrapper.getSignatureElement() != null) {
            SignatureElementInfo sfe = new SignatureElementInfo();
            sfe.setElement(wrapper.getSignatureElement());
            info.setElement(sfe);
        }
        info.setFormat(wrapper.getSignatureType().getSignatureFormat());
        SigningTimeValue ts = new SigningTimeValue();
        // Without a signing time the SigningTimeValue is still attached, only with no value set.
        if (wrapper.getSigningTime() != null) {
            ts.setValue(DateUtils.formatDate(wrapper.getSigningTime()));
        }
        info.setSigningTime(ts);
        // This container is set on the info even when both time stamps are absent.
        TimeStampsInfo sst = new TimeStampsInfo();
        TimeStampWrapper tswrapper = wrapper.getSignatureTimeStamp();
        if (tswrapper != null) {
            SignatureTimeStampInfo sstt = new SignatureTimeStampInfo();
            TimeValue sstv = new TimeValue();
            sstv.setValue(DateUtils.formatDate(wrapper.getSignatureTimeStamp().getTimeStampTime()));
            sstt.setTime(sstv);
            CertificateInfo sstc = new CertificateInfo();
            KeyCertInfo timeStampingCertificate = wrapper.getSignatureTimeStamp().getTimeStampingCertificate();
            sstc.setContent(new BinaryValue(timeStampingCertificate.getCert()));
            // Issuer and subject come from the TBS part of the decoded certificate, while the
            // encoded certificate itself is stored as content.
            sstc.setIssuer(new IssuerValue(timeStampingCertificate.getCertDecoded().getTbsCertificate().getIssuer().getValue()));
            sstc.setSubject(new SubjectValue(timeStampingCertificate.getCertDecoded().getTbsCertificate().getSubject().getValue()));
            sstc.setSerialNumber(new SerialNumberValue(timeStampingCertificate.getSerial()));
            sstc.setValidFrom(new ValidFromValue(DateUtils.formatDate(timeStampingCertificate.getValidityNotBefore())));
            sstc.setValidTo(new ValidToValue(DateUtils.formatDate(timeStampingCertificate.getValidityNotAfter())));
            sstt.setCertificate(sstc);
            sst.setSignatureTimeStamp(sstt);
        }
        // The archive time stamp is filled the same way as the signature time stamp, but into its
        // own slot.
        tswrapper = wrapper.getArchiveTimeStamp();
        if (tswrapper != null) {
            ArchiveTimeStampInfo sstt = new ArchiveTimeStampInfo();
            TimeValue sstv = new TimeValue();
            sstv.setValue(DateUtils.formatDate(wrapper.getArchiveTimeStamp().getTimeStampTime()));
            sstt.setTime(sstv);
            CertificateInfo sstc = new CertificateInfo();
            KeyCertInfo timeStampingCertificate = wrapper.getArchiveTimeStamp().getTimeStampingCertificate();
            sstc.setContent(new BinaryValue(timeStampingCertificate.getCert()));
            sstc.setIssuer(new IssuerValue(timeStampingCertificate.getCertDecoded().getTbsCertificate().getIssuer().getValue()));
            sstc.setSubject(new SubjectValue(timeStampingCertificate.getCertDecoded().getTbsCertificate().getSubject().getValue()));
            sstc.setSerialNumber(new SerialNumberValue(timeStampingCertificate.getSerial()));
            sstc.setValidFrom(new ValidFromValue(DateUtils.formatDate(timeStampingCertificate.getValidityNotBefore())));
            sstc.setValidTo(new ValidToValue(DateUtils.formatDate(timeStampingCertificate.getValidityNotAfter())));
            sstt.setCertificate(sstc);
            sst.setArchiveTimeStamp(sstt);
        }
        info.setTimeStamps(sst);
        // Unlike the time stamps, the signing certificate is not checked for null; its fields are
        // filled like the time stamp certificates.
        SigningCertificateInfo csr = new SigningCertificateInfo();
        csr.setContent(new BinaryValue(wrapper.getSigningCertificate().getCert()));
        csr.setIssuer(new IssuerValue(wrapper.getSigningCertificate().getCertDecoded().getTbsCertificate().getIssuer().getValue()));
        csr.setSubject(new SubjectValue(wrapper.getSigningCertificate().getCertDecoded().getTbsCertificate().getSubject().getValue()));
        csr.setSerialNumber(new SerialNumberValue(wrapper.getSigningCertificate().getSerial()));
        csr.setValidFrom(new ValidFromValue(DateUtils.formatDate(wrapper.getSigningCertificate().getValidityNotBefore())));
        csr.setValidTo(new ValidToValue(DateUtils.formatDate(wrapper.getSigningCertificate().getValidityNotAfter())));
        info.setSigningCertificate(csr);
        return info;
    }

    /**
     * Builds info for each given signature and for each of its direct children. Counter-signature
     * children are nested into the parent's info, and other children become separate blocks. For a
     * signature S with a counter child C and a plain child P, the list receives P and then S, with
     * C inside S. Children of children are not visited.
     */
    public void collectSignatures(SignatureWrapper[] signatures) throws Exception {
        for (int i = 0; i < signatures.length; i++) {
            SignatureWrapper sw = signatures[i];
            SignatureInfo info = buildSignatureInfo(sw);
            if (sw.getChilds().length > 0) {
                for (int j = 0; j < sw.getChilds().length; j++) {
                    SignatureWrapper sw2 = sw.getChilds()[j];
                    SignatureInfo info2 = buildSignatureInfo(sw2);
                    if (sw2.isCounterSignature()) {
                        CounterSignatureInfo cs = new CounterSignatureInfo(info2);
                        info.addCounterSignature(cs);
                    } else {
                        signatureBlocks.add(info2);
                    }
                }
            }
            signatureBlocks.add(info);
        }
    }

    /**
     * keepData is stored first because findEntry and buildSignatureXml read it during collection;
     * the document then takes both lists and is serialized with the second decoded string.
     */
    public byte[] buildFromUri(URI uri, boolean keepData) throws Exception {
        this.keepData = keepData;
        collectSignatures(SignatureHelper.getSignature(uri, keepData));
        SignatureInfoDocument res = new SignatureInfoDocument();
        res.setSignatures(signatureBlocks);
        res.setReferences(referenceEntries);
        return res.serialize("", documentStrings[1]);
    }

    /**
     * Same flow as buildFromUri, but the signatures are read from in-memory bytes and the first
     * decoded string is used for serialization.
     */
    public byte[] buildFromBytes(byte[] content, boolean keepData) throws Exception {
        this.keepData = keepData;
        collectSignatures(SignatureHelper.getSignature(content, null, keepData));
        SignatureInfoDocument res = new SignatureInfoDocument();
        res.setSignatures(signatureBlocks);
        res.setReferences(referenceEntries);
        return res.serialize("", documentStrings[0]);
    }

    /**
     * Two strings decoded once in the static initializer; index 1 serves buildFromUri and index 0
     * serves buildFromBytes.
     */
    private static final String[] documentStrings;

    // the packed text holds length-prefixed parts whose characters are XOR-ed with a seven-value cycling key
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first part's length is fixed at 5; each later part's length is the character just
        // before that part.
        int partLength = 5;
        int position = -1;
        while (true) {
            // Steps past the length character; starting from -1, this makes the first part begin
            // at 0.
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The key cycles through seven values by the character's index within the current
                // part and restarts at each part.
                switch (index % 7) {
                    case 0:
                        key = 108;
                        break;
                    case 1:
                        key = 59;
                        break;
                    case 2:
                        key = 90;
                        break;
                    case 3:
                        key = 24;
                        break;
                    case 4:
                        key = 105;
                        break;
                    case 5:
                        key = 109;
                        break;
                    default:
                        key = 33;
                        break;
                }
                // Each key is first XOR-ed with 5, so the mask actually applied is key ^ 5; for
                // example, 108 ^ 5 gives 105.
                chars[index] = (char) (chars[index] ^ (5 ^ key));
                index++;
            } while (index < chars.length);
            // Parts fill decoded in order, and decoded has two slots, so the packed text must hold
            // no more than two parts.
            decoded[count++] = new String(chars).intern();
            // Decoding stops once the position after the current part reaches the end of the
            // packed text.
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            break;
        }
        documentStrings = decoded;
    }
}
