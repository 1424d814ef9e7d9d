package pl.com.galmelix.crypto.library.helper;

import java.net.URI;
import java.util.ArrayList;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.xml.signatureinfo.ArchiveTimeStampInfo;
import pl.com.galmelix.xml.signatureinfo.SignatureInfo;
import pl.com.galmelix.xml.signatureinfo.CounterSignatureInfo;
import pl.com.galmelix.xml.signatureinfo.SignatureInfoDocument;
import pl.com.galmelix.xml.signatureinfo.ReferenceInfo;
import pl.com.galmelix.xml.signatureinfo.SignatureTimeStampInfo;
import pl.com.galmelix.xml.signatureinfo.TimeStampsInfo;
import pl.com.galmelix.xml.signatureinfo.CertificateInfo;
import pl.com.galmelix.xml.signatureinfo.ReferenceIdInfo;
import pl.com.galmelix.xml.model.TimeStampTime;
import pl.com.galmelix.xml.model.IssuerName;
import pl.com.galmelix.xml.model.SerialNumber;
import pl.com.galmelix.xml.model.SigningTime;
import pl.com.galmelix.xml.model.SubjectName;
import pl.com.galmelix.xml.model.ResourceUri;
import pl.com.galmelix.xml.model.ValidFrom;
import pl.com.galmelix.xml.model.ValidTo;
import pl.com.galmelix.xml.model.ByteData;
import pl.com.galmelix.xml.model.SignerCertificate;
import pl.com.galmelix.xml.DefaultSettings;

public class SignatureInfoHelper {

    ArrayList signatureEntries = new ArrayList();
    ArrayList referenceEntries = new ArrayList();
    boolean counterSignatureMode = false;

    private ReferenceInfo findSignatureEntry(SignatureWrapper wrapper) throws Exception {

        for(int i = 0; i < referenceEntries.size(); i++) {
            ReferenceInfo check = (ReferenceInfo) referenceEntries.get(i);
            ReferenceWrapper inputWrapper = (ReferenceWrapper) wrapper.getReferenceWrappers().get(0);
            if(check.getUri() != null) {
                if(counterSignatureMode && check.getUri().getValue().equals(inputWrapper.getUri())) {
                    if(check.getData() == null) return check;
                    if(!inputWrapper.isEmbedded()) return check;
                    if(ByteUtils.areEqual(check.getData().getBytes(), SignatureHelper.getReferencedData(wrapper, null))) {
                        return check;
                    }
                }
            }
        }
        return null;
    }
    
    private String buildReferenceId(SignatureWrapper wrapper) throws Exception {

        ReferenceInfo entry = findSignatureEntry(wrapper);

        if(entry == null) {
            entry = new ReferenceInfo();
            entry.setId(DefaultSettings.generateId());
            ReferenceWrapper inputWrapper = (ReferenceWrapper) wrapper.getReferenceWrappers().get(0);
            if(counterSignatureMode) {
                if(inputWrapper.isEmbedded()) {
                    byte sign[] = SignatureHelper.getReferencedData(wrapper, null);
                    entry.setData(new ByteData(sign));
                }
                else {
                    ResourceUri uri = new ResourceUri();
                    if(inputWrapper.getUri() != null) uri.setValue(inputWrapper.getUri());
                    else uri.setValue("");
                    entry.setUri(uri);
                }
            }
            referenceEntries.add(entry);
        }

        return entry.getId();
    }
    
    private SignatureInfo buildSignatureBlock(SignatureWrapper wrapper) throws Exception {

        SignatureInfo signature = new SignatureInfo();
        String referenceId;
        if(wrapper.isCounterSignature()) referenceId = wrapper.getParent().getSignatureValueId();
        else referenceId = buildReferenceId(wrapper);
        ReferenceIdInfo id = new ReferenceIdInfo();
        id.setId(referenceId);
        signature.setReferenceId(id);
        signature.setSignatureType(wrapper.getSignatureType().getTypeName());

        SigningTime entry = new SigningTime();
        if(wrapper.getSigningTime() != null) entry.setValue(DateUtils.formatDate(wrapper.getSigningTime()));
        signature.setSigningTime(entry);
        
        TimeStampsInfo stamps = new TimeStampsInfo();

        if(wrapper.getSignatureTimeStamp() != null) {
                
            SignatureTimeStampInfo child = new SignatureTimeStampInfo();
                    
            TimeStampTime child2 = new TimeStampTime();
            child2.setValue(DateUtils.formatDate(wrapper.getSignatureTimeStamp().getTime()));
            child.setTime(child2);

            CertificateInfo child3 = new CertificateInfo();

            KeyCertInfo cert = wrapper.getSignatureTimeStamp().getCertInfo();

            child3.setCertificate(new ByteData(cert.getCert()));
            child3.setIssuer(new IssuerName(cert.getCertDecoded().getContent().getIssuer().getName()));
            child3.setSubject(new SubjectName(cert.getCertDecoded().getContent().getSubject().getName()));
            child3.setSerialNumber(new SerialNumber(cert.getSerial()));
            child3.setValidFrom(new ValidFrom(DateUtils.formatDate(cert.getValidityNotBefore())));
            child3.setValidTo(new ValidTo(DateUtils.formatDate(cert.getValidityNotAfter())));
            child.setCertificate(child3);
            stamps.addSignatureTimeStamp(child);
        }
        if(wrapper.getArchiveTimeStamp() != null) {
            ArchiveTimeStampInfo child = new ArchiveTimeStampInfo();

            TimeStampTime child2 = new TimeStampTime();
            child2.setValue(DateUtils.formatDate(wrapper.getArchiveTimeStamp().getTime()));
            child.setTime(child2);

            CertificateInfo child3 = new CertificateInfo();

            KeyCertInfo cert = wrapper.getArchiveTimeStamp().getCertInfo();

            child3.setCertificate(new ByteData(cert.getCert()));
            child3.setIssuer(new IssuerName(cert.getCertDecoded().getContent().getIssuer().getName()));
            child3.setSubject(new SubjectName(cert.getCertDecoded().getContent().getSubject().getName()));
            child3.setSerialNumber(new SerialNumber(cert.getSerial()));
            child3.setValidFrom(new ValidFrom(DateUtils.formatDate(cert.getValidityNotBefore())));
            child3.setValidTo(new ValidTo(DateUtils.formatDate(cert.getValidityNotAfter())));
            child.setCertificate(child3);
            stamps.addArchiveTimeStamp(child);
        }
        signature.setTimeStamps(stamps);

        SignerCertificate cert = new SignerCertificate();
        
        cert.setCertificate(new ByteData(wrapper.getSigningCertificate().getCert()));
        cert.setIssuer(new IssuerName(wrapper.getSigningCertificate().getCertDecoded().getContent().getIssuer().getName()));
        cert.setSubject(new SubjectName(wrapper.getSigningCertificate().getCertDecoded().getContent().getSubject().getName()));
        cert.setSerialNumber(new SerialNumber(wrapper.getSigningCertificate().getSerial()));
        cert.setValidFrom(new ValidFrom(DateUtils.formatDate(wrapper.getSigningCertificate().getValidityNotBefore())));
        cert.setValidTo(new ValidTo(DateUtils.formatDate(wrapper.getSigningCertificate().getValidityNotAfter())));
        signature.setSigningCertificate(cert);
        return signature;
    }

    public void collectSignatures(SignatureWrapper wrappers[]) throws Exception {
        for(int i = 0; i < wrappers.length; i++) {
            SignatureWrapper wrapper = wrappers[i];
            SignatureInfo block = buildSignatureBlock(wrapper);
            if(wrapper.getChilds().length > 0) {
                for(int j = 0; j < wrapper.getChilds().length; j++) {
                    SignatureWrapper wrapper2 = wrapper.getChilds()[j];
                    SignatureInfo block2 = buildSignatureBlock(wrapper2);
                    if(wrapper2.isCounterSignature()) {
                        CounterSignatureInfo counterEntry = new CounterSignatureInfo(block2);
                        block.addCounterSignature(counterEntry);
                    }
                    else signatureEntries.add(block2);
                }
            }
            signatureEntries.add(block);
        }        
    }

    public byte[] signUri(URI uri, boolean counterMode) throws Exception {
        counterSignatureMode = counterMode;
        SignatureWrapper wrappers[] = SignatureHelper.getSignature(uri, counterMode);
        collectSignatures(wrappers);
        SignatureInfoDocument set = new SignatureInfoDocument();
        set.setSignatures(signatureEntries);
        set.setReferences(referenceEntries);
        return set.serialize("", decodedStrings[1]);
    }

    public byte[] signBytes(byte data[], boolean counterMode) throws Exception {
        counterSignatureMode = counterMode;
        SignatureWrapper wrappers[] = SignatureHelper.getSignature(data, null, counterMode);
        collectSignatures(wrappers);
        SignatureInfoDocument set = new SignatureInfoDocument();
        set.setSignatures(signatureEntries);
        set.setReferences(referenceEntries);
        return set.serialize("", decodedStrings[0]);
    }

    // zmienne inicjalizacyjne

    private static final String decodedStrings[];

    // blok dekodujacy zmienne inicjalizacyjne

    static {
        String decoded[] = new String[2];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        while(true) {
            position++;
            char chars[] = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch(index % 7) {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 52;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 21;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (73 ^ mask));
                index++;
            } while(index < chars.length);
            decoded[count++] = new String(chars).intern();
            if((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            decodedStrings = decoded;
            break;
        }
    }
}
