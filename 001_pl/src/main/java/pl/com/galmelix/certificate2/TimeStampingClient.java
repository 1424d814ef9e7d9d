package pl.com.galmelix.certificate2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.P;
import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ar;
import org.mozilla.jss.asn1.n;
import org.mozilla.jss.asn1.z;
import org.mozilla.jss.c.a;
import org.mozilla.jss.c.o;
import org.mozilla.jss.c.u;
import org.mozilla.jss.c.w;

import pl.com.galmelix.asn1.CertificateUtils;
import pl.com.galmelix.asn1.Envelope2;
import pl.com.galmelix.structures.MessageImprint;
import pl.com.galmelix.asn1.MessageRecord;
import pl.com.galmelix.asn1.Record;
import pl.com.galmelix.asn1.SignatureDocument;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.CertUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfo;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampResultWrapper;
import pl.com.galmelix.crypto.provider.ErrorCodeException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.element4.Paragraph;

public class TimeStampingClient {
    private static final String[] messageKeys;

    private TimeStampingProperties properties;
    private PasswordContainer passwordContainer = null;

    public TimeStampingClient(PasswordContainer passwordContainer) {
        super();
        this.passwordContainer = passwordContainer;
    }
    
    public TimeStampingClient(TimeStampingProperties properties, PasswordContainer passwordContainer) {
        super();
        this.properties = properties;
        this.passwordContainer = passwordContainer;
    }

    public TimeStampingProperties getProperties() {
        return properties;
    }

    public void setProperties(TimeStampingProperties properties) {
        this.properties = properties;
    }
      
    public byte[] createRequest(byte[] data) throws PasswordException, Exception {
        byte[] digestValue = properties.getPublicProvider().hashMessage(data, properties.getDigestAlgorithm());
        byte[] res = buildRequest(digestValue, properties.getDigestAlgorithm());
        return res;
    }
    
    public byte[] buildRequest(byte[] digestValue, SupportedDigestAlgorithm digestAlgorithm) throws PasswordException, ProviderException, ErrorCodeException {
        MessageImprint algoId = new MessageImprint(new org.mozilla.jss.d.c.d(digestAlgorithm.getOid()),
                new T(digestValue));

        Record request = new Record(algoId);
        if (properties.getPolicy() != null) {
            if (properties.getPolicy().length() > 0) {
                request.setPolicy(new R(properties.getPolicy()));
            }
        }
        
        byte[] nonceBytes = properties.getPublicProvider().hashMessage(
                XmlUtils.generateId().getBytes(), 
                properties.getDigestAlgorithm());
        
        if(nonceBytes[0] < 0) {
            nonceBytes[0] = 0x10;
        }

        request.setNonce(new ar(nonceBytes));
        request.setCertReq(new n(true));

        byte[] derRequest = null;
        derRequest = org.mozilla.jss.asn1.i.a(request);
        
        if (properties.isAuthorisation()) {
            //sformatuj zawartosc
            org.mozilla.jss.c.c encapContentInfo = null;
            encapContentInfo = new org.mozilla.jss.c.c(derRequest);
            
            //wez certyfikat
            Z certs = new Z();
            org.mozilla.jss.d.a.a signerCert = properties.getKeyCertInfo().getCertDecoded();
            certs.a(signerCert);

            org.mozilla.jss.d.c.d digestAlgID = new org.mozilla.jss.d.c.d(properties.getDigestAlgorithm().getOid(),
                    new P());
            Z digestAlgIDs = new Z();
            digestAlgIDs.a(digestAlgID);
            
            //oblicz skrot ze zawartosci
            byte[] digestBytes = properties.getPublicProvider().hashMessage(derRequest, properties.getDigestAlgorithm());
            
            //stworz atrybuty
            Z signed1 = new Z();
            
            //atr. typ zawartosci
            Z contentType = new Z();
            contentType.a(new R(messageKeys[34]));
            signed1.a(new a(new R(messageKeys[1]), contentType));
            
            //atr. summary message digest
            Z messageDigest = new Z();
            messageDigest.a(new T(digestBytes));
            signed1.a(new a(new R(messageKeys[29]), messageDigest));
            
            //liczymy skrot z atrybutow
            ByteArrayOutputStream attrAlgos = new ByteArrayOutputStream();
            try {
                signed1.a(attrAlgos);
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] digestAttrAlgos = properties.getPublicProvider().hashMessage(attrAlgos.toByteArray(), properties.getDigestAlgorithm());
            
            //skrot podpisujemy kluczem prywatnym
            byte[] signed = properties.getKeyCertInfo().getPrivateProvider().sign(digestAttrAlgos, 
                    properties.getDigestAlgorithm(),
                    properties.getKeyCertInfo(),
                    passwordContainer);

            org.mozilla.jss.d.a.a c = properties.getKeyCertInfo().getCertDecoded();
            aa si = new aa();
            si.a(new ar(1L));
            si.a(new o(c.e().d(), c.e().b()));
            si.a(digestAlgID);
            si.a(new af(0L), signed1);
            si.a(new org.mozilla.jss.d.c.d(new R(messageKeys[17]), new P()));
            si.a(new T(signed));
            
            Z signerInfoSet = new Z();
            signerInfoSet.a(si);
            
            u sgndData = new u(
                    digestAlgIDs,
                    encapContentInfo,
                    certs,
                    null,
                    signerInfoSet);
            
            //rozszerz o signedData
            org.mozilla.jss.c.c cinfo = new org.mozilla.jss.c.c(sgndData);
            ByteArrayOutputStream e = new ByteArrayOutputStream();
            try {
                cinfo.a(e);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            
            return e.toByteArray();
        } else {
            return derRequest;
        }

    }
    
    public String describeStatus(MessageRecord  record) {
        String result = "";
        if (record.getStatus().intValue() <= 1) {
            return result;
        }
        
        if (record.getFailInfo()!= null) {
            org.mozilla.jss.asn1.k statusBits = record.getFailInfo();
            switch (statusBits.c().nextSetBit(0)) {
            case 0: result = result + MessageManager.getMessage(messageKeys[25]); break;
            case 2: result = result + MessageManager.getMessage(messageKeys[35]); break;
            case 5: result = result + MessageManager.getMessage(messageKeys[28]); break;
            case 14: result = result + MessageManager.getMessage(messageKeys[8]); break;
            case 15: result = result + MessageManager.getMessage(messageKeys[40]); break;
            case 16: result = result + MessageManager.getMessage(messageKeys[23]); break;
            case 17: result = result + MessageManager.getMessage(messageKeys[38]); break;
            case 25: result = result + MessageManager.getMessage(messageKeys[26]); break;
            }
        }
        String reasonString = "";
        int reasonCount = 0;
        for (;reasonCount < record.getStatusStrings().a_4(); reasonCount++) {
            z status = (z)record.getStatusStrings().a(reasonCount);
            if (status.toString().length() > 0) {
                reasonString =  reasonString + status.toString();
            }
            if (reasonCount + 1 < record.getStatusStrings().a_4()) {
                reasonString = reasonString + "\n";
            }
        }
        if (reasonString.length() > 0) {
            result = result + "" + MessageFormat.format(MessageManager.getMessage(messageKeys[10]),
                                reasonString) + "";
        }
        return result;
    }
    
    public org.mozilla.jss.c.c requestTimeStamp(byte[] data, SupportedDigestAlgorithm algorithm) throws CodedEngineException {
        Log.log(MessageManager.getMessage(messageKeys[4]));
        byte[] requestBytes = null;
        try {
            requestBytes = buildRequest(data, algorithm);
        } catch (PasswordException e) {
            throw new CodedEngineException(e.getMessage(), e.getCode());
        } catch (ErrorCodeException f) {
            throw new CodedEngineException(f.getMessage(), f.getCode());
        } catch (ProviderException e) {
            throw new CodedEngineException(e.getMessage(), e.getCode());
        }
        byte[] res = null;
        try {
            URL address = new URL(properties.getTimeStampHost());
            res = DataReader.postBytes(address, requestBytes);
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[15]) + " " + e.getMessage(), 1025);
        }
        
        Envelope2 envelope = null;
        try {
            envelope = (Envelope2)org.mozilla.jss.asn1.i.a(Envelope2.getTemplate(), res);
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + e.getMessage(), 1024);
        }
        
        if (describeStatus(envelope.getHeader()).length() > 0) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[33]) + " " + describeStatus(envelope.getHeader()), 1026);
        }
        Log.log(MessageManager.getMessage(messageKeys[11]));
        return envelope.getSigner();
    }
    
    public org.mozilla.jss.c.c requestTimeStampWithWrapper(byte[] data, SupportedDigestAlgorithm algorithm, 
            TimeStampResultWrapper wrapper, LocalStore localStore, CertificateInfoWrapperFactory providerFactory) throws PasswordException, ProviderException, CodedEngineException, ErrorCodeException {
        Log.log(MessageManager.getMessage(messageKeys[7]));
        byte[] requestBytes = null;
        requestBytes = buildRequest(data, algorithm);
        byte[] res = null;

        try {
            URL address = new URL(properties.getTimeStampHost());
            res = DataReader.postBytes(address, requestBytes);
        } catch (TransportException e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[6]) + " " + e.getMessage(), 1025);
        } catch (MalformedURLException e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[37]) + " " + e.getMessage(), 1027);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        Envelope2 envelope = null;
        try {
            envelope = (Envelope2)org.mozilla.jss.asn1.i.a(Envelope2.getTemplate(), res);
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + e.getMessage(), 1024);
        }
        
        if (describeStatus(envelope.getHeader()).length() > 0) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[36]) + " " + describeStatus(envelope.getHeader()), 1026);
        }

        try {
            if (wrapper != null) {
                u signedData = envelope.getSignerData();
                wrapper.setTimeStampDate(Envelope2.decodeTokenInfo(signedData).getGenTime().a_4());
                wrapper.setStatus(0);
                w signerInfo = (w)signedData.i().a(0);
                wrapper.setCertificateChain(CertificateUtils.buildCertificateChain(
                        CertificateUtils.getSignerCertificate(signerInfo), localStore, providerFactory));
                wrapper.setSigningCertificateInfo(CertificateUtils.readSigningCertificateInfo(signerInfo.h(), signerInfo));
                wrapper.setSignerCertificate(CertificateUtils.getSignerCertificate(signerInfo));
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new CodedEngineException(e.getMessage(), 1999);
        }
        Log.log(MessageManager.getMessage(messageKeys[2]));
        return envelope.getSigner();
    }

    public org.mozilla.jss.c.c requestTimeStampWithCertificate(
            byte[] data, 
            SupportedDigestAlgorithm algorithm, 
            Paragraph paragraph) throws CodedEngineException, ErrorCodeException {
        Log.log(MessageManager.getMessage(messageKeys[7]));
        byte[] requestBytes = null;
        try {
            requestBytes = buildRequest(data, algorithm);
        } catch (PasswordException e) {
            throw new CodedEngineException(e.getMessage(), e.getCode());
        } catch (ProviderException e) {
            throw new CodedEngineException(e.getMessage(), e.getCode());
        }
        byte[] res = null;
        try {
            URL address = new URL(properties.getTimeStampHost());
            res = DataReader.postBytes(address, requestBytes);
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[36]) + " " + e.getMessage(), 1026);
        }
        
        Envelope2 envelope = null;
        try {
            envelope = (Envelope2)org.mozilla.jss.asn1.i.a(Envelope2.getTemplate(), res);
            u signedData = (u)envelope.getSigner().d();
            T signerInfo = (T)signedData.d().d();
            byte[] signerInfoBytes = signerInfo.a_4();
            SignatureDocument signerDoc = (SignatureDocument) org.mozilla.jss.asn1.i.a(SignatureDocument.getTemplate(), signerInfoBytes);
            paragraph.setTimeStamp(CertUtils.formatDate(signerDoc.getGenTime().a_4()));
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + e.getMessage(), 1024);
        }
        
        if (describeStatus(envelope.getHeader()).length() > 0) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[36]) + " " + describeStatus(envelope.getHeader()), 1026);
        }
        Log.log(MessageManager.getMessage(messageKeys[2]));
        org.mozilla.jss.c.c res1 = envelope.getSigner();
        return res1;
    }

    public byte[] requestTimeStampBytes(byte[] data, SupportedDigestAlgorithm algorithm, LocalStore localStore) throws PasswordException, ProviderException, CodedEngineException, ErrorCodeException {
        
        Log.log(MessageManager.getMessage(messageKeys[7]));
        byte[] requestBytes = null;
        requestBytes = buildRequest(data, algorithm);
        byte[] res = null;

        try {
            URL address = new URL(properties.getTimeStampHost());
            res = DataReader.postBytes(address, requestBytes);
        } catch (TransportException e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[6]) + " " + e.getMessage(), 1025);
        } catch (MalformedURLException e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[39]) + " " + e.getMessage(), 1027);
        }
        
        Envelope2 envelope = null;
        try {
            envelope = (Envelope2)org.mozilla.jss.asn1.i.a(Envelope2.getTemplate(), res);
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + e.getMessage(), 1024);
        }
        
        if (describeStatus(envelope.getHeader()).length() > 0) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[36]) + " " + describeStatus(envelope.getHeader()), 1026);
        }
        Log.log(MessageManager.getMessage(messageKeys[2]));
        return res;
    }

    private SignatureDocument verifyToken(
            u signedData, 
            VerificationContext context, 
            byte[] data, LocalStore localStore,
            boolean strict) throws TimeStampCheckException, CodedEngineException, InvalidBERException, ProviderException {
        Log.log(MessageManager.getMessage(messageKeys[24]));

        w signerInfo = (w)signedData.i().a(0);
        SupportedDigestAlgorithm podpisanyD = SupportedDigestAlgorithm.fromOid(signerInfo.g().a_4());
        SupportedSignatureAlgorithm podpisanyS = SupportedSignatureAlgorithm.fromAlgorithm(signerInfo.k());
        byte[] zawartoscD = ((T)signedData.d().d()).a_4();
        SignatureDocument zawartoscPodpisu = null;
        
        try {
            zawartoscPodpisu = (SignatureDocument)org.mozilla.jss.asn1.i.a(SignatureDocument.getTemplate(), zawartoscD);
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[16]), 1030);
        }

        byte[] data1 = zawartoscPodpisu.getMessageImprint().getHashedMessage().a_4();
        
        SupportedDigestAlgorithm algD = SupportedDigestAlgorithm.fromOid(zawartoscPodpisu.getMessageImprint().getHashAlgorithm().a_4());
        if (!strict) {
            data = context.getProvider().hashMessage(data, algD);
        }
        if (ByteUtils.areEqual(data1, data)) {
        } else {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[12]), 1028);
        }
        
        Z signerCertsSet = signerInfo.h();
        
        if (signerCertsSet != null) {
            int certNum = signerCertsSet.a_4();
            R certAttrId = new R(messageKeys[18]);
            int certCount = 0;
            for(; certCount < certNum; certCount++) {
                a attr = (a)signerCertsSet.a(certCount);
                if (!attr.a_4().equals(certAttrId)) {
                    continue;
                }
            
                T certDigest = null;
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    attr.b().a(0).a(baos);
                    baos.close();
                    certDigest = (T)org.mozilla.jss.asn1.i.a(T.d(), baos.toByteArray());
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
           
                byte[] digest = context.getProvider().hashMessage(zawartoscD, podpisanyD);
                if (ByteUtils.areEqual(digest, certDigest.a_4())) {
                    break;
                } else {
                    throw new CodedEngineException(MessageManager.getMessage(messageKeys[32]), 1028);
                }
            }
       
        }

        byte[] signature = signerInfo.l();
        org.mozilla.jss.d.a.a signerCertInfo = SignatureUtils.findSignerInfo(signedData.e(), signerInfo.d());
        
        boolean la = context.getProvider().verifySignature(
                org.mozilla.jss.asn1.i.a(signerCertsSet), signature, podpisanyS, signerCertInfo, algD);
        
        if (!la) {
            if(signerCertsSet != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    signerCertsSet.b(signerCertsSet.a_3(), baos);
                } catch (Exception ex) {
                }
                byte[] certBytes = baos.toByteArray();
                
                la = context.getProvider().verifySignature(
                        certBytes, signature, podpisanyS, signerCertInfo, algD);
                if(la) {
                } else  {
                    throw new CodedEngineException(MessageManager.getMessage(messageKeys[30]), 1029);
                }
            } else {
                throw new CodedEngineException(MessageManager.getMessage(messageKeys[30]), 1029);
            }
        }
        
        context.setTimeStampDate(zawartoscPodpisu.getGenTime().a_4());
        context.verifyCertificate(signerCertInfo, false, 4, localStore);
        Log.log(MessageManager.getMessage(messageKeys[3]));
        return zawartoscPodpisu;
    }
    
    public Date verifyTimeStamp(org.mozilla.jss.c.c  timeStampToken, 
            byte[] data,
            VerificationContext context, LocalStore localStore) throws ProviderException, CodedEngineException, TimeStampCheckException, InvalidBERException {
        u signedData = null;
        try {
            Log.log(MessageManager.getMessage(messageKeys[20]));
            signedData = (u)timeStampToken.d();
            Log.log(MessageManager.getMessage(messageKeys[31]));
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + e.getMessage(), 1024);
        }
        SignatureDocument signatureDoc = verifyToken(signedData, context, data, localStore, false);
        
        return signatureDoc.getGenTime().a_4();
    }
    
    public static Date getTimeStampDate(org.mozilla.jss.c.c  timeStampToken) throws CodedEngineException {
        try {
            u signedData = (u)timeStampToken.d();
            byte[] zawartoscD = ((T)signedData.d().d()).a_4();
            SignatureDocument zawartoscPodpisu = (SignatureDocument)org.mozilla.jss.asn1.i.a(SignatureDocument.getTemplate(), zawartoscD);
            return zawartoscPodpisu.getGenTime().a_4();
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[16]), 1030);
        }
    }
    
    public Date verifyTimeStampStrict(org.mozilla.jss.c.c  timeStampToken, 
                byte[] data,
                VerificationContext context, LocalStore localStore) throws ProviderException, CodedEngineException, TimeStampCheckException, InvalidBERException {
        u signedData = null;
        try {
            Log.log(MessageManager.getMessage(messageKeys[21]));
            signedData = (u)timeStampToken.d();
            Log.log(MessageManager.getMessage(messageKeys[31]));
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + e.getMessage(), 1024);
        }
        SignatureDocument res = verifyToken(signedData, context, data, localStore, true);
        return res.getGenTime().a_4();
    }
    
    public Date verifyTimeStampBytes(byte[] timeStampTokenBytes, 
            byte[] data,
            VerificationContext context, LocalStore localStore) throws ProviderException, CodedEngineException, TimeStampCheckException, InvalidBERException {
        org.mozilla.jss.c.c  timeStampToken = null;
        try {
            Log.log(MessageManager.getMessage(messageKeys[19]));
            try {
                timeStampToken = ((Envelope2)org.mozilla.jss.asn1.i.a(Envelope2.getTemplate(), timeStampTokenBytes)).getSigner();
            } catch (InvalidBERException e) {
                timeStampToken = (org.mozilla.jss.c.c)org.mozilla.jss.asn1.i.a(org.mozilla.jss.c.c.g(), timeStampTokenBytes);
            }
            Log.log(MessageManager.getMessage(messageKeys[0]));
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + e.getMessage(), 1024);
        }
       
        return verifyTimeStamp(timeStampToken, data, context, localStore);
    }

    public Date verifyTimeStampBytesStrict(byte[] timeStampTokenBytes, 
            byte[] data,
            VerificationContext context, LocalStore localStore) throws ProviderException, CodedEngineException, TimeStampCheckException, InvalidBERException {
        org.mozilla.jss.c.c  timeStampToken = null;
        try {
            Log.log(MessageManager.getMessage(messageKeys[27]));
            try {
                timeStampToken = ((Envelope2)org.mozilla.jss.asn1.i.a(Envelope2.getTemplate(), timeStampTokenBytes)).getSigner();
            } catch (InvalidBERException e) {
                timeStampToken = (org.mozilla.jss.c.c)org.mozilla.jss.asn1.i.a(org.mozilla.jss.c.c.g(), timeStampTokenBytes);
            }
            Log.log(MessageManager.getMessage(messageKeys[14]));
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[22]) + " " + e.getMessage(), 1024);
        }
        
        return verifyTimeStampStrict(timeStampToken, data, context, localStore);
    }
    
    public static SupportedDigestAlgorithm getDigestAlgorithm(byte[] timeStampTokenBytes)
            throws CodedEngineException {
        org.mozilla.jss.c.c  timeStampToken = null;
        SignatureDocument signatureDoc = null;
        try {
            Log.log(MessageManager.getMessage(messageKeys[19]));
            try {
                timeStampToken = ((Envelope2)org.mozilla.jss.asn1.i.a(Envelope2.getTemplate(), timeStampTokenBytes)).getSigner();
            } catch (InvalidBERException e) {
                timeStampToken = (org.mozilla.jss.c.c)org.mozilla.jss.asn1.i.a(org.mozilla.jss.c.c.g(), timeStampTokenBytes);
            }
           
            u signedData = (u)timeStampToken.d();
            byte[] zawartoscD = ((T)signedData.d().d()).a_4();
            
            try {
                signatureDoc = (SignatureDocument)org.mozilla.jss.asn1.i.a(SignatureDocument.getTemplate(), zawartoscD);
            } catch (Exception e) {
                throw new CodedEngineException(MessageManager.getMessage(messageKeys[5]), 1030);
            }
        
            Log.log(MessageManager.getMessage(messageKeys[0]));
            return SupportedDigestAlgorithm.fromOid(signatureDoc.getMessageImprint().getHashAlgorithm().a_4());
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + e.getMessage(), 1024);
        }
    }
    
    public static CertificateInfo readTimeStampInfo(Envelope2 envelope) throws CodedEngineException {
        try {
            u signedData = (u)envelope.getSigner().d();
            return readTokenInfo(signedData);
        } catch (Exception e) {
            throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + e.getMessage(), 1024);
        }
        
    }

    public static CertificateInfo readTokenInfo(u signedData) throws Exception {
        w signerInfo = (w)signedData.i().a(0);
        org.mozilla.jss.d.a.a signerCertInfo = SignatureUtils.findSignerInfo(signedData.e(), signerInfo.d());
        byte[] zawartoscD = ((T)signedData.d().d()).a_4();
        SignatureDocument zawartoscPodpisu = (SignatureDocument)org.mozilla.jss.asn1.i.a(SignatureDocument.getTemplate(), zawartoscD);
       
        CertificateInfo result = new CertificateInfo();
        result.setCertificate(signerCertInfo);
        result.setTimeStampDate(zawartoscPodpisu.getGenTime().a_4());
        result.setIssuer(signerCertInfo.e().d().c());
        result.setSubject(signerCertInfo.e().g().c());
        result.setSerialNumber(signerCertInfo.e().b().toString());
        
        return result;
    }
    
    public static CertificateInfo readTimeStampInfoBytes(byte[] timeStampTokenBytes) throws CodedEngineException {
        try {
            org.mozilla.jss.c.c  timeStampToken = (org.mozilla.jss.c.c)org.mozilla.jss.asn1.i.a(org.mozilla.jss.c.c.g(), timeStampTokenBytes);
            u signedData = (u)timeStampToken.d();
            return readTokenInfo(signedData);

        } catch (Exception e) {
            try {
                Envelope2 envelope = (Envelope2)org.mozilla.jss.asn1.i.a(Envelope2.getTemplate(), timeStampTokenBytes);
                return readTimeStampInfo(envelope);
            } catch (Exception fx) {
                throw new CodedEngineException(MessageManager.getMessage(messageKeys[9]) + " " + fx.getMessage(), 1024);
            }
        }
    }

    public static Envelope2 readTimeStampResponse(byte[] requestBytes, TransportResource responseResource) throws Exception {

            byte[] responseBytes = DataReader.getContentBytes(responseResource);
            Envelope2 envelope = (Envelope2)org.mozilla.jss.asn1.i.a(Envelope2.getTemplate(), responseBytes);
            byte[] digestBytes = envelope.getTokenInfo().getMessageImprint().getHashedMessage().a_4();

            if (ByteUtils.areEqual(requestBytes, digestBytes)) {
            } else {
                throw new Exception(MessageManager.getMessage(messageKeys[41]));
			}
            return envelope;
   }

    public static byte[] extractTimeStampData(byte[] digest, TransportResource responseResource) throws Exception {

        byte[] responseBytes = DataReader.getContentBytes(responseResource);
        Envelope2 envelope = (Envelope2)org.mozilla.jss.asn1.i.a(Envelope2.getTemplate(), responseBytes);
        byte[] digestResBytes = envelope.getTokenInfo().getMessageImprint().getHashedMessage().a_4();

		if (ByteUtils.areEqual(digest, digestResBytes)) {

            return responseBytes;
        } else {
            throw new Exception(MessageManager.getMessage(messageKeys[42]));
		}
   }

    public static void main(String[] args) {
        TimeStampingClient client = new TimeStampingClient(null);
        try {
            byte[] data = DataReader.readData(new File(messageKeys[13]));
            Envelope2 firstResponse = (Envelope2)org.mozilla.jss.asn1.i.a(Envelope2.getTemplate(), data);
            Envelope2 envelope = (Envelope2)org.mozilla.jss.asn1.i.a(Envelope2.getTemplate(), data);
            u signedData = (u)envelope.getSigner().d();
            byte[] zawartoscD = ((T)signedData.d().d()).a_4();
            SignatureDocument zawartoscPodpisu = (SignatureDocument)org.mozilla.jss.asn1.i.a(SignatureDocument.getTemplate(), zawartoscD);
            if (client.describeStatus(envelope.getHeader()).length() > 0) {
                throw new CodedEngineException(MessageManager.getMessage(messageKeys[36]) + " " + client.describeStatus(envelope.getHeader()), 1026);
            }
            TimeStampResultWrapper wrapper = new TimeStampResultWrapper();
            wrapper.setTimeStampDate(zawartoscPodpisu.getGenTime().a_4());
            wrapper.setStatus(0);
            w signerInfo = (w)signedData.i().a(0);
            wrapper.setCertificateChain((CertificateInfoWrapper[]) null);
            wrapper.setSigningCertificateInfo(CertificateUtils.readSigningCertificateInfo(signerInfo.h(), signerInfo));
            wrapper.setSignerCertificate(CertificateUtils.getSignerCertificate(signerInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        String[] keys = new String[43];
        int count = 0;
        //odkoduj klucze komunikatow
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 23;
        int salt = 7;
        boolean secondPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0: mask = 126; break;
                case 1: mask = 28; break;
                case 2: mask = 35; break;
                case 3: mask = 58; break;
                case 4: mask = 27; break;
                case 5: mask = 25; break;
                default: mask = 121; break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ mask));
                index++;
            } while (index < chars.length);
            keys[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 47;
            salt = 125;
            secondPart = true;
            pos = -1;
        }
        messageKeys = keys;
    }
}
