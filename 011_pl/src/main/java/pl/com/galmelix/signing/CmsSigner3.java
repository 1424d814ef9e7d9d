package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ao;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.c.o;

import pl.com.galmelix.encoding.AlgorithmId;
import pl.com.galmelix.encoding.Certificate;
import pl.com.galmelix.encoding.DigestInfo;
import pl.com.galmelix.encoding.ElementGroup;
import pl.com.galmelix.encoding.EntrySequence;
import pl.com.galmelix.encoding.ItemSet;
import pl.com.galmelix.encoding.PairSequence;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.UriTransport;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlNodeBase;

public class CmsSigner3 extends DocumentSigner {
    private static final String[] strings;

    private ac buildSignedData(byte[] hashContent, org.mozilla.jss.d.a.a cert, Date timestamp, SupportedDigestAlgorithm digestAlgorithm) throws Exception {
        Log.log(MessageManager.getMessage(strings[8]));

        ac signedData = new ac();
        ac version = new ac();
        version.a(new T(strings[2]));
        signedData.a(new org.mozilla.jss.c.a(new T(strings[16]), version));
        ac encapsulatedContent = new ac();
        V hashValue = new V(hashContent);
        encapsulatedContent.a(hashValue);
        signedData.a(new org.mozilla.jss.c.a(new T(strings[6]), encapsulatedContent));
        ac certs = new ac();
        o certBlcock = new o(cert.e().d(), cert.e().b());
        int modeOffset = DocumentSigner.getModeOffset();
        certs.a(certBlcock);
        signedData.a(new org.mozilla.jss.c.a(new T(strings[9]), certs));
        int flag = modeOffset;
        ac validTime = new ac();
        ao jwasTimeStamp = new ao(new GregorianCalendar().getTime());
        validTime.a(jwasTimeStamp);
        signedData.a(new org.mozilla.jss.c.a(new T(strings[3]), validTime));
        ac signedAttributes = new ac();
        if (digestAlgorithm == SupportedDigestAlgorithm.SHA1) {
            AlgorithmId digestAlgId = new AlgorithmId(4, cert.e().d());
            ad dseq1 = new ad();
            dseq1.a(digestAlgId);
            ElementGroup enumBlock = new ElementGroup(dseq1, cert.e().b());
            PublicProvider ui = new PublicProvider();
            byte[] Der = org.mozilla.jss.asn1.i.a(cert);
            byte[] longHash = ui.hashMessage(Der, SupportedDigestAlgorithm.SHA1);
            DigestInfo digestGroup = new DigestInfo(new V(longHash), enumBlock);
            ad digest = new ad();
            digest.a(digestGroup);
            ItemSet AlgorithmMap = new ItemSet(digest);
            signedAttributes.a(AlgorithmMap);
            signedData.a(new org.mozilla.jss.c.a(new T(strings[10]), signedAttributes));
            if (flag == 0) {
                ad jTable = new ad();
                jTable.a(TimeStampUtils.buildDigestRequest(cert, digestAlgorithm));
                PairSequence algEncodings = new PairSequence(jTable);
                signedAttributes.a(algEncodings);
                signedData.a(new org.mozilla.jss.c.a(new T(strings[0]), signedAttributes));
            }
        } else {
            ad jTable = new ad();
            jTable.a(TimeStampUtils.buildDigestRequest(cert, digestAlgorithm));
            PairSequence algEncodings = new PairSequence(jTable);
            signedAttributes.a(algEncodings);
            signedData.a(new org.mozilla.jss.c.a(new T(strings[0]), signedAttributes));
        }
        ac fileList = new ac();
        T tFile = new T(strings[11]);
        EntrySequence skipFile = new EntrySequence(tFile);
        fileList.a(skipFile);
        signedData.a(new org.mozilla.jss.c.a(new T(strings[7]), fileList));
        Log.log(MessageManager.getMessage(strings[12]));
        return signedData;
    }

    public byte[] signRequest(Certificate unsignedRequest) throws PasswordException, Exception {
        org.mozilla.jss.d.a.a cert = this.signingProperties.getKeyCertInfo().getCertDecoded();
        SupportedDigestAlgorithm digestAlgorithm = this.signingProperties.getDigestAlgorithm();
        org.mozilla.jss.c.c contentInfo = new org.mozilla.jss.c.c(new T(strings[4]), unsignedRequest);
        R nUL = new R();
        org.mozilla.jss.d.c.d digestAlgorithmIdentifiers = new org.mozilla.jss.d.c.d(digestAlgorithm.getOid(), nUL);
        ac algorithms = new ac();
        algorithms.a(digestAlgorithmIdentifiers);
        org.mozilla.jss.d.c.d digestAlgId = createDigestAlgorithmId(this.signingProperties);
        int mode = DocumentSigner.getMode();
        PublicProvider ui = this.signingProperties.getPublicProvider();
        byte[] Der = org.mozilla.jss.asn1.i.a(unsignedRequest);
        byte[] hashContent = ui.hashMessage(Der, digestAlgorithm);
        Date timestamp = unsignedRequest.getTimestamp().getItems();
        ac signedData = buildSignedData(hashContent, cert, timestamp, digestAlgorithm);
        ByteArrayOutputStream signedDataStream = new ByteArrayOutputStream();
        signedData.a(signedDataStream);
        byte[] digestedData = this.signingProperties.getPublicProvider().hashMessage(signedDataStream.toByteArray(), digestAlgorithm);
        ad signerInfo = new ad();
        ay nuLong = new ay(1L);
        signerInfo.a(nuLong);
        o certBlock = new o(cert.e().d(), cert.e().b());
        signerInfo.a(certBlock);
        signerInfo.a(digestAlgorithmIdentifiers);
        ai officialHashValue = new ai(0L);
        signerInfo.a(officialHashValue, signedData);
        signerInfo.a(digestAlgId);
        beginStage(1);
        Log.log(MessageManager.getMessage(strings[15]));
        byte[] signedHash = this.signingProperties.getKeyCertInfo().getPrivateProvider().signData(digestedData, digestAlgorithm, this.signingProperties.getKeyCertInfo(), this.credentials);
        Log.log(MessageManager.getMessage(strings[14]));
        endStage(1);
        V encryptedHash = new V(signedHash);
        signerInfo.a(encryptedHash);
        ac signerInfoSet = new ac();
        signerInfoSet.a(signerInfo);
        org.mozilla.jss.c.u classicStyleData = new org.mozilla.jss.c.u(algorithms, contentInfo, null, null, signerInfoSet);
        org.mozilla.jss.c.c jSignedData = new org.mozilla.jss.c.c(classicStyleData);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // lets the compiler accept the PasswordException handler below
            if (false) {
                throw (PasswordException) null;
            }
            jSignedData.a(out);
            byte[] result = out.toByteArray();
            if (XmlNodeBase.getRegistry() == null) {
                mode++;
                DocumentSigner.setMode(mode);
            }
            return result;
        } catch (PasswordException je) {
            throw wrapPasswordException(je);
        }
    }

    public byte[] signRequest(Certificate unsignedRequest, SigningProperties properties) throws PasswordException, Exception {
        this.signingProperties = properties;
        Log.log(MessageManager.getMessage(strings[13]));
        byte[] response = signRequest(unsignedRequest);
        beginStage(2);
        endStage(2);
        Log.log(MessageManager.getMessage(strings[1]));
        return response;
    }

    @Override
    public void signStreamsWithProperties(TransportSource input, UriTransport output, SigningProperties properties) throws PasswordException, Exception {
        XMLDecoder decoder = new XMLDecoder();
        byte[] fileData = DataReader.readAll(input);
        String fileString = new String(fileData, strings[5]);
        Certificate unsignedRequest = Certificate.fromXml(decoder.parse(fileString));
        byte[] signedData = signRequest(unsignedRequest, properties);
        OutputStream outputStream = output.openOutputStream();
        outputStream.write(signedData);
    }

    private static PasswordException wrapPasswordException(PasswordException exc) {
        return exc;
    }

    // Decodes the message keys used by this class
    static {
        String[] stringTemp = new String[17];
        int strIndex = 0;
        String stringData = "";
        int length = stringData.length();
        int flagLength = 26;
        int scrambleFlag = -1;
        int flag = 95;
        boolean lastBlock = false;
        while (true) {
            scrambleFlag++;
            char[] chars = stringData.substring(scrambleFlag, scrambleFlag + flagLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 120;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 104;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    case 4:
                        mask = 17;
                        break;
                    case 5:
                        mask = 119;
                        break;
                    default:
                        mask = 75;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (flag ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            stringTemp[strIndex++] = new String(chars).intern();
            scrambleFlag += flagLength;
            if (scrambleFlag < length) {
                flagLength = stringData.charAt(scrambleFlag);
                continue;
            }
            if (lastBlock) {
                break;
            }
            stringData = "";
            length = stringData.length();
            flagLength = 15;
            scrambleFlag = -1;
            flag = 60;
            lastBlock = true;
        }
        strings = stringTemp;
    }
}
