package pl.com.galmelix.x509.signing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.signing.DocumentSigner;
import pl.com.galmelix.timestamp.CmsHelper;

public class Pkcs7Signer2 extends DocumentSigner {

    public void signFile(URI detachedDataURI, URI inputDataOutputURI, SigningProperties properties) throws PasswordException, Exception {
        final InputData inputData = new InputData(inputDataOutputURI);
        final InputData detachedData = detachedDataURI == null ? null : new InputData(detachedDataURI);
        final OutputData outputData = new OutputData(inputDataOutputURI);
        this.sign(detachedData, inputData, outputData, properties);
    }

    /**
     * Dodaje nowy podpis do struktury <code>SignedData</code>. <pre>
     *  1.   Pobiera ze struktury <code>SignedData</code> pierwszą strukturę
     *       <code>SignerInfo</code> i jej atrybuty.
     *  2.   Pobiera cyfrowe potwierdzenie podpisywanych danych zawarte
     *       w atrybutach.
     *  3.   Jeżeli podano dane zewnętrzne, wyznacza ich cyfrowe potwierdzenie
     *       i porównuje je z wartością uzyskaną z atrybutu.
     *  4.   Buduje nowy zbiór atrybutów podpisywanych, wyznacza jego cyfrowe
     *       potwierdzenie i podpisuje je kluczem prywatnym.
     *  5.   Dodaje nową strukturę <code>SignerInfo</code> do struktury
     *       <code>SignedData</code> i zapisuje wynik.
     * </pre>
     *
     * @param detachedData Dane zewnętrzne do sprawdzenia (może być <code>null</code>).
     * @param inputData Struktura PKCS7 z podpisem.
     * @param outputData Miejsce zapisu wyniku.
     * @param properties Parametry podpisu.
     */
    public void sign(InputData detachedData, InputData inputData, OutputData outputData, SigningProperties properties) throws PasswordException, Exception {
        LogDispatcher.log(MessageManager.getMessage(messageKeys2[12]));
        getMode();
        signingProperties = properties;
        ContentInfo information = null;
        OBJECT_IDENTIFIER contentType = new OBJECT_IDENTIFIER(messageKeys2[14]);
        OBJECT_IDENTIFIER signerInfoContent = new OBJECT_IDENTIFIER(messageKeys2[5]);
        LogDispatcher.log(MessageManager.getMessage(messageKeys2[10]));
        //Pobranie struktury SignedData ze struktury PKCS7
        InputStream input = null;
        try {
            input = DataReader.openStream(inputData.isURI() ? new TransportResource(inputData.getInputURI()) : new TransportResource(inputData.getInputBytes()));
            LogDispatcher.log(MessageManager.getMessage(messageKeys2[0]));
            information = (ContentInfo) ContentInfo.getTemplate().decode(input);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception ex) {
                // błąd zamknięcia strumienia jest pomijany
            }
        }
        final SignedData signedData = (SignedData) information.getInterpretedContent();
        LogDispatcher.log(MessageManager.getMessage(messageKeys2[2]));
        LogDispatcher.log(MessageManager.getMessage(messageKeys2[3]));
        //Identyfikator podpisujacego z wydawcy i numeru seryjnego wlasnego certyfikatu
        final IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getIssuer(), signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSerialNumber());
        //Dodanie certyfikatu podpisujacego do struktury SignedData
        signedData.getCertificates().addElement(signingProperties.getKeyCertInfo().getCertDecoded());
        //Pobranie atrybutów zanotowanych w podpisie usera:
        final SET signerInfos = signedData.getSignerInfos();
        final SignerInfo signer = (SignerInfo) signerInfos.elementAt(0);
        final SupportedDigestAlgorithm idDigest = SupportedDigestAlgorithm.fromOid(signer.getDigestAlgorithm().toOID());
        //Odnajduję pozostałe atrybuty
        OCTET_STRING dDigest = null;
        String dtNameFound = null;
        LogDispatcher.log(MessageManager.getMessage(messageKeys2[15]));
        for (int i = 0; i < signer.getAuthenticatedAttributes().size(); i++) {
            final Attribute attr = (Attribute) signer.getAuthenticatedAttributes().elementAt(i);
            if (attr.getType().equals(contentType)) {
                final ASN1Value value = attr.getValues().elementAt(0);
                final ByteArrayOutputStream dBytesOut = new ByteArrayOutputStream();
                value.encode(dBytesOut);
                dBytesOut.close();
                dDigest = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), dBytesOut.toByteArray());
            } else {
                if (!attr.getType().equals(signerInfoContent)) {
                    continue;
                }
                final SET attrSet = attr.getValues();
                final ByteArrayOutputStream dtNameOut = new ByteArrayOutputStream();
                final ASN1Value value = attrSet.elementAt(0);
                value.encode(dtNameOut);
                dtNameOut.close();
                final OCTET_STRING dtNameOctet = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), dtNameOut.toByteArray());
                dtNameFound = new String(dtNameOctet.toByteArray());
            }
        }
        if (dDigest == null) {
            throw new Exception(MessageManager.getMessage(messageKeys2[13]));
        }
        //Sprawdzam czy cyfrowe potwierdzenie dokumentu zewnetrznego
        //zgadza sie z cyfrowym potwierdzeniem zanotowanym w strukturze.
        if (detachedData != null) {
            byte[] currentDigest = DataReader.computeDigest(detachedData.isURI() ? new TransportResource(detachedData.getInputURI()) : new TransportResource(detachedData.getInputBytes()), idDigest);
            if (!ByteUtils.areEqual(dDigest.toByteArray(), currentDigest)) {
                throw new Exception(MessageManager.getMessage(messageKeys2[16]));
            }
        }
        LogDispatcher.log(MessageManager.getMessage(messageKeys2[9]));
        //Budowanie SignedAttributes
        SET signedAttributes = buildSignedAttributes(dDigest.toByteArray(), signingProperties.getKeyCertInfo().getCertDecoded(), dtNameFound);
        //Obliczam nowyDigest dla nowych atrybutow:
        ByteArrayOutputStream dOut = new ByteArrayOutputStream();
        signedAttributes.encode(dOut);
        final byte[] signingDigest = signingProperties.getPublicProvider().hashMessage(dOut.toByteArray(), signingProperties.getDigestAlgorithm());
        //Podpisywanie
        this.notifyStart(1);
        LogDispatcher.log(MessageManager.getMessage(messageKeys2[11]));
        final byte[] signature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(signingDigest, signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), passwordContainer);
        LogDispatcher.log(MessageManager.getMessage(messageKeys2[4]));
        this.notifyEnd(1);
        SET unsignedAttributes = new SET();
        //Buduje strukture SignerInfo
        final SignerInfo newSigner = CmsHelper.newSignerInfo(new INTEGER(1L), issuerAndSerialNumber, new AlgorithmIdentifier(idDigest.getOid(), new NULL()), signedAttributes, new AlgorithmIdentifier(new OBJECT_IDENTIFIER(messageKeys2[8]), new NULL()), signature, unsignedAttributes);
        processSignature(signedData, newSigner);
        signerInfos.addElement(newSigner);
        if (signingResult != null) {
            signingResult.setAttributes(CertificateUtils.getAttributes(signedAttributes));
        }
        ContentInfo newContentInfo = new ContentInfo(signedData);
        this.notifyStart(2);
        if (outputData.isURI()) {
            LogDispatcher.log(MessageManager.getMessage(messageKeys2[6]));
            final OutputStream out = outputData.toStream();
            try {
                newContentInfo.encode(out);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (outputData.isServerStorage()) {
                DataWriter.writeData(outputData.getURI(), outputData.toBytes());
            }
            out.close();
            String tmpOutStr = MessageManager.getMessage(messageKeys2[1]);
            tmpOutStr = MessageFormat.format(tmpOutStr, new Object[]{ByteUtils.toDisplayString(outputData.getURI())});
            LogDispatcher.log(tmpOutStr);
        } else {
            newContentInfo.encode(outputData.toStream());
        }
        this.notifyEnd(2);
        LogDispatcher.log(MessageManager.getMessage(messageKeys2[7]));
    }

    private static final String[] messageKeys2;

    // Klucze komunikatów odtwarzane z postaci zakodowanej
    static {
        final String[] keys = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char partLength = '\u000e';
        int salt = 6;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            pos++;
            final char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 65;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 31;
                        break;
                    case 5:
                        mask = 10;
                        break;
                    default:
                        mask = 27;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ mask));
                index++;
            } while (index < chars.length);
            keys[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            partLength = '\u001d';
            salt = 65;
            lastPart = true;
            pos = -1;
        }
        messageKeys2 = keys;
    }
}
