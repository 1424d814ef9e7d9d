package pl.com.galmelix.crypto.common.utils;

import java.io.IOException;
import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.asn1.Bundle;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.text.SignatureInput;
import pl.com.galmelix.certificate2.CodedEngineException;
import pl.com.galmelix.verification.SignatureVerifier3;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.element4.ComplexItem;
import pl.com.galmelix.xml.element4.Reference;
import pl.com.galmelix.xml.element4.Signature2;
import pl.com.galmelix.xml.element4.Template;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.signing.SignatureUtils;

public class SignatureWrapperFactory {

    static SignatureWrapper createXmlWrapper(SignatureWrapper parent, XadesSignature signature, LocalStore store, URI uri, byte[] sign) throws InvalidBERException, ProviderException, ParseException, NoSuchFieldException, CodedEngineException {
        Date signedDate = null;
        String signature_elem = signature.getElementId();

        byte[] b = SignatureUtils.getCertificateBytes(signature);
        org.mozilla.jss.pkix.cert.Certificate decode = (org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), b);
        String commonName = decode.getInfo().getSubject().getRFC1485();

        if (commonName.length() == 0)
            commonName = decode.getInfo().getSubject().getRFC1485();

        final KeyCertInfo store_cert_info = ASN1Utils.findCertInfo(decode, store, signedDate);

        if (!signature.getSignatureType().isBasic()) {
            Signature2 signature2 = SignatureUtils.getProperties(signature);
            if (signature2.getSignedProperties().getSignedSignatureProperties().getSigningTime() != null)
                signedDate = DateUtils.parse(signature2.getSignedProperties().getSignedSignatureProperties().getSigningTime().getValue());
        }

        SignatureWrapper wrapper = new SignatureWrapper(uri, commonName, signedDate, signature_elem);
        wrapper.setSigningCertificate(store_cert_info);

        if (sign != null) {
            wrapper.setSignatureBuffer(sign);
        }
        wrapper.setParent(parent);
        wrapper.setSignatureValueId(signature.getSignatureValue().getId());

        try {
            String xml_sign_value = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N11_OMMIT_COMMENTS, signature.getSignatureValue().getElement());
            wrapper.setSignatureValue(xml_sign_value);
        } catch (Exception e) {
            //noop
        }

        wrapper.setCommitmentType(signature.getCommitmentType());
        wrapper.setEnveloped(SignatureHelper.isEnveloped(signature));

        for (ReferenceWrapper reference : SignatureUtils.getReferences(signature)) {
            wrapper.addReferenceWrapper(reference);
        }

        for (ReferenceWrapper property : SignatureUtils.getPropertyReferences(signature)) {
            wrapper.addReferenceWrapper(property);
        }

        if (!signature.getSignatureType().isBasic()) {
            String[] timestamps = TimeStampUtils.getXadesTimeStampIds(signature);
            if (timestamps.length > 0) {
                wrapper.setSignatureTimeStamp(createTimeStampFromBytes(TimeStampUtils.getXadesTimeStamp(signature, timestamps[0]), timestamps[0], store));
            }
            String[] archiveStamps = TimeStampUtils.getXadesArchiveTimeStampIds(signature);
            if (archiveStamps.length > 0) {
                wrapper.setArchiveTimeStamp(createTimeStampFromBytes(TimeStampUtils.getXadesArchiveTimeStamp(signature, archiveStamps[archiveStamps.length - 1]), archiveStamps[archiveStamps.length - 1], store));
            }

            wrapper.setCounterSignature(signature.isCounterSignature());

            Signature2 signature2 = SignatureUtils.getProperties(signature);
            if (signature2.getUnsignedProperties() != null && signature2.getUnsignedProperties().getUnsignedSignatureProperties() != null) {
                Reference[] references = signature2.getUnsignedProperties().getUnsignedSignatureProperties().getCounterSignatures();
                for (int r = 0; r < references.length; r++) {
                    XadesSignature refSign = references[r].getSignature();

                    wrapper.addChild(createXmlWrapper(wrapper, refSign, store, uri, sign));
                }
            }
        }

        wrapper.setSignatureType(signature.getSignatureType());
        return wrapper;
    }

    static SignatureWrapper createCounterSignatureWrapper(SignatureWrapper parent, URI uri, byte[] sign, SignerInfo si, int i, LocalStore store) throws InvalidBERException, IOException, EngineException, CodedEngineException {
        String commonName = null;
        Date signedDate = null;

        org.mozilla.jss.pkix.cert.Certificate decode = ASN1Utils.getSignerCertificate(si);

        commonName = decode.getInfo().getSubject().getRFC1485();
        signedDate = ASN1Utils.getDate(si);

        SignatureWrapper wrapper = null;

        if (uri != null) {
            wrapper = new SignatureWrapper(uri, commonName, signedDate, String.valueOf(i));
        } else {
            wrapper = new SignatureWrapper(sign, commonName, signedDate, String.valueOf(i));
        }

        wrapper.setParent(parent);
        wrapper.setCounterSignature(si.b());

        ArrayList<SignerInfo> child_counter_signatures = getCounterSignatures(si);
        for (int j = 0; j < child_counter_signatures.size(); j++) {
            wrapper.addChild(createCounterSignatureWrapper(wrapper, uri, sign, child_counter_signatures.get(j), j, store));
        }

        SET authenticatedAttributes = si.getAuthenticatedAttributes();
        for (int j = 0; authenticatedAttributes != null && j < authenticatedAttributes.size(); j++) {
            org.mozilla.jss.pkcs7.Attribute newAttr = (org.mozilla.jss.pkcs7.Attribute) si.getAuthenticatedAttributes().elementAt(j);

            if (newAttr.getType().equals(new OBJECT_IDENTIFIER(lookupStrings[4]))) {
                org.mozilla.jss.asn1.ANY data = (org.mozilla.jss.asn1.ANY) newAttr.getValues().elementAt(0);

                Bundle bundle = (Bundle) org.mozilla.jss.asn1.ASN1Util.decode(Bundle.getTemplate(), data.getEncoded());

                CommitmentType commitmentType = CommitmentType.getFromOID(bundle.getIdentifier());
                wrapper.setCommitmentType(commitmentType);
            }
        }

        wrapper.setSignatureValueId(SignatureVerifier3.hashToBase64(si));

        if (!si.b()) {
            ReferenceWrapper reference = new ReferenceWrapper();

            reference.setEnveloped(ASN1Utils.isEnveloped(si));
            reference.setData(ASN1Utils.getContent(si));

            wrapper.addReferenceWrapper(reference);
        }

        String[] timestamps = TimeStampUtils.getTimeStampIds(si);
        if (timestamps.length > 0) {
            wrapper.setSignatureTimeStamp(createTimeStampFromBytes(TimeStampUtils.getTimeStamp(si, timestamps[0]), timestamps[0], store));
            wrapper.setSignatureType(SignatureType.CAdES_T);
        } else {
            wrapper.setSignatureType(SignatureType.CAdES_BES);
        }

        wrapper.setSigningCertificate(ASN1Utils.findCertInfo(ASN1Utils.getSignerCertificate(si), store, signedDate));

        return wrapper;
    }

    static SignatureWrapper createAsicsCounterSignatureWrapper(SignatureWrapper parent, URI uri, String signedObject, SignerInfo signerInfo, String signature_elem, LocalStore store) throws InvalidBERException, IOException, EngineException, CodedEngineException {
        String commonName = null;
        Date signedDate = null;

        org.mozilla.jss.pkix.cert.Certificate decode = ASN1Utils.getSignerCertificate(signerInfo);

        commonName = decode.getInfo().getSubject().getRFC1485();
        signedDate = ASN1Utils.getDate(signerInfo);

        SignatureWrapper wrapper = null;

        if (uri != null) {
            wrapper = new SignatureWrapper(uri, commonName, signedDate, signature_elem);
            wrapper.setParent(parent);
            wrapper.setCounterSignature(signerInfo.b());

            ArrayList<SignerInfo> child_counter_signatures = getCounterSignatures(signerInfo);
            for (int j = 0; j < child_counter_signatures.size(); j++) {
                wrapper.addChild(createAsicsCounterSignatureWrapper(wrapper, uri, signedObject, child_counter_signatures.get(j), signature_elem + lookupStrings[0], store));
            }

            SET authenticatedAttributes = signerInfo.getAuthenticatedAttributes();
            for (int j = 0; authenticatedAttributes != null && j < authenticatedAttributes.size(); j++) {
                org.mozilla.jss.pkcs7.Attribute newAttr = (org.mozilla.jss.pkcs7.Attribute) signerInfo.getAuthenticatedAttributes().elementAt(j);

                if (newAttr.getType().equals(new OBJECT_IDENTIFIER(lookupStrings[4]))) {
                    org.mozilla.jss.asn1.ANY data = (org.mozilla.jss.asn1.ANY) newAttr.getValues().elementAt(0);

                    Bundle bundle = (Bundle) org.mozilla.jss.asn1.ASN1Util.decode(Bundle.getTemplate(), data.getEncoded());

                    CommitmentType commitmentType = CommitmentType.getFromOID(bundle.getIdentifier());
                    wrapper.setCommitmentType(commitmentType);
                }
            }

            wrapper.setSignatureValueId(SignatureVerifier3.hashToBase64(signerInfo));

            if (!signerInfo.b()) {
                ReferenceWrapper reference = new ReferenceWrapper();
                reference.setEnveloped(false);
                reference.setId(signedObject);

                try {
                    reference.setUri(new URI(lookupStrings[2], null, uri.getPath(), signedObject));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                wrapper.addReferenceWrapper(reference);
            }

            String[] timestamps = TimeStampUtils.getTimeStampIds(signerInfo);
            if (timestamps.length > 0) {
                wrapper.setSignatureTimeStamp(createTimeStampFromBytes(TimeStampUtils.getTimeStamp(signerInfo, timestamps[0]), timestamps[0], store));
                wrapper.setSignatureType(SignatureType.ASICS_CADES_T);
            } else {
                wrapper.setSignatureType(SignatureType.ASICS_CADES_BES);
            }

            wrapper.setSigningCertificate(ASN1Utils.findCertInfo(ASN1Utils.getSignerCertificate(signerInfo), store, signedDate));

        }

        return wrapper;
    }

    static SignatureWrapper createPadesWrapper(URI uri, byte[] sign, SignedDataHolder signedDataHolder, String signature_elem, LocalStore store) throws InvalidBERException, IOException, EngineException, CodedEngineException {
        String commonName = null;
        Date signedDate = null;

        SignerInfo si = null;
        org.mozilla.jss.pkix.cert.Certificate decode = null;

        if (signedDataHolder.getFilter().contains(lookupStrings[3])) {
            decode = (org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), signedDataHolder.getCertificate());
            signedDate = signedDataHolder.getSigningDate();
        } else {
            si = signedDataHolder.getSignerInfos()[0];
            decode = ASN1Utils.getSignerCertificate(si);
            signedDate = signedDataHolder.getSigningDate();
        }

        String signedType = signedDataHolder.getSignatureTypeName();

        commonName = decode.getInfo().getSubject().getRFC1485();

        SignatureWrapper wrapper = null;

        if (uri == null) {
            wrapper = new SignatureWrapper(sign, commonName, signedDate, signature_elem);
        } else {
            wrapper = new SignatureWrapper(uri, commonName, signedDate, signature_elem);
            wrapper.setSigningCertificate(new KeyCertInfo(decode));
        }

        ReferenceWrapper reference = new ReferenceWrapper();
        reference.setEnveloped(true);
        reference.setId(lookupStrings[1]);
        wrapper.addReferenceWrapper(reference);

        if (si != null) {

            SET authenticatedAttributes = si.getAuthenticatedAttributes();
            for (int j = 0; authenticatedAttributes != null && j < authenticatedAttributes.size(); j++) {
                org.mozilla.jss.pkcs7.Attribute newAttr = (org.mozilla.jss.pkcs7.Attribute) si.getAuthenticatedAttributes().elementAt(j);

                if (newAttr.getType().equals(new OBJECT_IDENTIFIER(lookupStrings[5]))) {
                    org.mozilla.jss.asn1.ANY data = (org.mozilla.jss.asn1.ANY) newAttr.getValues().elementAt(0);

                    Bundle bundle = (Bundle) org.mozilla.jss.asn1.ASN1Util.decode(Bundle.getTemplate(), data.getEncoded());

                    CommitmentType commitmentType = CommitmentType.getFromOID(bundle.getIdentifier());
                    wrapper.setCommitmentType(commitmentType);
                }
            }

            String[] timestamps = TimeStampUtils.getTimeStampIds(si);
            if (timestamps.length > 0) {
                wrapper.setSignatureTimeStamp(createTimeStampFromBytes(TimeStampUtils.getTimeStamp(si, timestamps[0]), timestamps[0], store));
                wrapper.setSignatureType(SignatureType.PAdES_T);
            } else {
                wrapper.setSignatureType(SignatureType.PAdES_BES);
            }

            if (signedType.equalsIgnoreCase(SignatureType.PAdES_LTV.toString())) {
                // the most recent archive time stamp is the last entry
                if (signedDataHolder.getTimeStamps().size() > 0) {
                    String tsValue;
                    LinkedHashMap<String, byte[]> itextData = signedDataHolder.getTimeStamps();
                    Set<String> keys = itextData.keySet();
                    String[] keyStrings = keys.toArray(new String[keys.size()]);
                    tsValue = keyStrings[keys.size() - 1];

                    wrapper.setArchiveTimeStamp(createTimeStampFromBytes((byte[]) signedDataHolder.getTimeStamps().get(tsValue), tsValue, store));
                }
                wrapper.setSignatureType(SignatureType.PAdES_LTV);
            }

            wrapper.setSigningCertificate(ASN1Utils.findCertInfo(ASN1Utils.getSignerCertificate(si), store, signedDate));
        }

        return wrapper;
    }

    public static SignatureWrapper createSmimeWrapper(SignatureInput input, URI uri, byte[] sign, SignerInfo si, int i, LocalStore store) throws InvalidBERException, IOException, EngineException, CodedEngineException {
        String commonName = null;
        Date signedDate = null;

        org.mozilla.jss.pkix.cert.Certificate decode = ASN1Utils.getSignerCertificate(si);

        commonName = decode.getInfo().getSubject().getRFC1485();
        signedDate = ASN1Utils.getDate(si);

        SignatureWrapper wrapper = null;
        if (uri == null) {
            wrapper = new SignatureWrapper(sign, commonName, signedDate, String.valueOf(i));
        } else {
            wrapper = new SignatureWrapper(uri, commonName, signedDate, String.valueOf(i));
        }

        ReferenceWrapper reference = new ReferenceWrapper();
        reference.setEnveloped(true);
        reference.setId(input.getReferenceId());
        wrapper.addReferenceWrapper(reference);

        wrapper.setExportedData(input.getExportedData());
        wrapper.setHashedData(input.getHashedData());
        wrapper.setSignatureBuffer(input.getSignatureBuffer());

        String[] timestamps = TimeStampUtils.getTimeStampIds(si);
        if (timestamps.length > 0) {
            wrapper.setSignatureTimeStamp(createTimeStampFromBytes(TimeStampUtils.getTimeStamp(si, timestamps[0]), timestamps[0], store));
            wrapper.setSignatureType(SignatureType.SMIME_T);
        } else {
            wrapper.setSignatureType(SignatureType.SMIME);
        }

        wrapper.setSigningCertificate(ASN1Utils.findCertInfo(ASN1Utils.getSignerCertificate(si), store, signedDate));

        return wrapper;
    }

    static SignatureWrapper createTimestampWrapper(URI uri, byte[] sign, SignerInfo si, int i, LocalStore store) throws InvalidBERException, IOException, EngineException {
        String commonName = null;
        Date signedDate = null;

        org.mozilla.jss.pkix.cert.Certificate decode = ASN1Utils.getSignerCertificate(si);

        commonName = decode.getInfo().getSubject().getRFC1485();
        signedDate = ASN1Utils.getDate(si);

        SignatureWrapper wrapper = null;

        if (uri == null) {
            wrapper = new SignatureWrapper(sign, commonName, signedDate, String.valueOf(i));
        } else {
            wrapper = new SignatureWrapper(uri, commonName, signedDate, String.valueOf(i));
        }

        ReferenceWrapper property = new ReferenceWrapper();
        property.setEnveloped(false);
        property.setData(ASN1Utils.getContent(si));
        wrapper.addReferenceWrapper(property);

        KeyCertInfo signer_certinfo = ASN1Utils.findCertInfo(decode, store, signedDate);
        TimeStampWrapper signature_timestamp = new TimeStampWrapper();
        signature_timestamp.setSigningCertificate(signer_certinfo);

        wrapper.setSignatureType(SignatureType.TIMESTAMP_P7);

        TimeStampInfoWrapper signatureCertInfo = TimeStampUtils.getTimeStampInfo(si);
        if (signatureCertInfo != null) {
            signature_timestamp.setTime(signatureCertInfo.getTime());
        }

        wrapper.setSignatureTimeStamp(signature_timestamp);
        wrapper.setSigningCertificate(ASN1Utils.findCertInfo(ASN1Utils.getSignerCertificate(si), store, signedDate));

        return wrapper;
    }

    static SignatureWrapper createEnvelopedWrapper(URI uri, byte[] sign, SignerInfo si, int i, LocalStore store, boolean eldType) throws InvalidBERException, IOException, EngineException {
        String commonName = null;
        Date signedDate = ASN1Utils.getDate(si);

        SignatureWrapper wrapper = new SignatureWrapper(sign, commonName, signedDate, String.valueOf(i));
        boolean enveloped = ASN1Utils.isEnveloped(si);

        ReferenceWrapper property = new ReferenceWrapper();
        property.setEnveloped(enveloped);
        property.setData(ASN1Utils.getContent(si));
        wrapper.addReferenceWrapper(property);

        if (eldType) {
            wrapper.setSignatureType(SignatureType.ELD);
        } else {
            wrapper.setSignatureType(SignatureType.ELS);
        }

        return wrapper;
    }

    public static SignatureWrapper findSignatureWrapper(SignatureWrapper wrapper, String signature_elem) {

        if (wrapper.getSignatureElement().equals(signature_elem)) {
            return wrapper;
        }

        for (int i = 0; i < wrapper.getChilds().length; i++) {
            SignatureWrapper retval = findSignatureWrapper(wrapper.getChilds()[i], signature_elem);
            if (retval != null) {
                return retval;
            }
        }
        return null;
    }

    public static XadesSignature findSignatureElement(XadesSignature signature, String signature_elem) throws NoSuchFieldException {
        if (signature.getSignatureValue().getId().equals(signature_elem)) {
            return signature;
        }
        Signature2 signature2 = SignatureUtils.getProperties(signature);
        ComplexItem complexItem = null;
        if (signature2.getUnsignedProperties() != null) {
            complexItem = signature2.getUnsignedProperties();
        } else {
            return null;
        }

        Template obj = complexItem.getUnsignedSignatureProperties();
        if (obj != null) {
            Reference[] references = signature2.getUnsignedProperties().getUnsignedSignatureProperties().getCounterSignatures();
            for (int r = 0; r < references.length; r++) {
                XadesSignature refSign = findSignatureElement(references[r].getSignature(), signature_elem);
                if (refSign != null) {
                    return refSign;
                }
            }
        }

        return null;
    }

    private static ArrayList<SignerInfo> getCounterSignatures(SignerInfo signedData) throws InvalidBERException {
        ArrayList<SignerInfo> counterSignatureList = new ArrayList<SignerInfo>();

        SET unauthenticatedAttributes = signedData.getUnauthenticatedAttributes();
        if (unauthenticatedAttributes == null) {
            return counterSignatureList;
        }
        for (int j = 0; j < unauthenticatedAttributes.size(); j++) {
            org.mozilla.jss.pkcs7.Attribute newAttr = (org.mozilla.jss.pkcs7.Attribute) unauthenticatedAttributes.elementAt(j);
            if (newAttr.getType().equals(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER(lookupStrings[6]))) {
                SET values = newAttr.getValues();
                for (int k = 0; k < values.size(); k++) {
                    org.mozilla.jss.asn1.ANY data = (org.mozilla.jss.asn1.ANY) values.elementAt(k);
                    SignerInfo counterSignatureInfo = (SignerInfo) org.mozilla.jss.asn1.ASN1Util.decode(SignerInfo.getTemplate(), data.getEncoded());
                    counterSignatureInfo.encode(signedData.p());
                    counterSignatureInfo.a(true);
                    counterSignatureList.add(counterSignatureInfo);
                }
            }
        }

        return counterSignatureList;
    }

    private static TimeStampWrapper createTimeStampFromBytes(byte[] data, String tsa, LocalStore store) throws CodedEngineException, InvalidBERException {
        TimeStampInfoWrapper tsInfo = TimeStampUtils.parseTimeStampInfo(data);
        TimeStampWrapper signature_timestamp = new TimeStampWrapper();
        signature_timestamp.setEnveloped(false);
        signature_timestamp.setTime(tsInfo.getTime());
        signature_timestamp.setId(tsa);
        org.mozilla.jss.pkix.cert.Certificate decodedCert = (org.mozilla.jss.pkix.cert.Certificate) ASN1Utils.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), tsInfo.getCertificateBytes());
        signature_timestamp.setSigningCertificate(ASN1Utils.findCertInfo(decodedCert, store, tsInfo.getTime()));

        return signature_timestamp;
    }

    private static final String[] lookupStrings;

    // Unpacks the lookup strings: every segment is preceded by its length char and is XOR-masked.
    static {
        String[] decoded = new String[7];
        int offset = 0;
        String lookupStr = "";
        int lookupStrLimit = ""
                .length();
        char add_value = '\u0006';
        int value_offset = -1;
        int mask = 36;
        boolean lastTable = false;

        while (true) {
            value_offset++;
            String substr = lookupStr.substring(value_offset, value_offset + add_value);
            char[] charArray = substr.toCharArray();

            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 104;
                        break;
                    case 1:
                        key = 100;
                        break;
                    case 2:
                        key = 22;
                        break;
                    case 3:
                        key = 115;
                        break;
                    case 4:
                        key = 99;
                        break;
                    case 5:
                        key = 99;
                        break;
                    default:
                        key = 78;
                        break;
                }
                charArray[i] = (char) (charArray[i] ^ (mask ^ key));
                i++;
            } while (i < charArray.length);

            decoded[offset++] = new String(charArray).intern();

            if ((value_offset += add_value) < lookupStrLimit) {
                add_value = lookupStr.charAt(value_offset);
                continue;
            }
            if (lastTable) {
                break;
            }
            lookupStr = "";
            lookupStrLimit = ""
                    .length();
            add_value = '\u001a';
            value_offset = -1;
            mask = 95;
            lastTable = true;
        }
        lookupStrings = decoded;
    }
}
