package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;

import pl.com.galmelix.asn1.ContentTypeValue;
import pl.com.galmelix.asn1.DigestAlgorithmValue;
import pl.com.galmelix.asn1.DigestAttribute;
import pl.com.galmelix.asn1.DigestSetValue;
import pl.com.galmelix.asn1.IssuerAndSerial;
import pl.com.galmelix.asn1.Settings2;
import pl.com.galmelix.asn1.TaggedValue;
import pl.com.galmelix.crypto.common.utils.ConsoleLog;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.TransportTarget;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlNodeBase;

public class CmsSigner3
        extends CmsSigner
{

    public CmsSigner3()
    {
    }

    private SET buildSignedAttributes(byte rgbData[], org.mozilla.jss.pkix.cert.Certificate paramCert, Date date, SupportedDigestAlgorithm supportedAlgorithm)
            throws Exception
    {
        ConsoleLog.log(MessageManager.getMessage(strings[16]));
        SET signedAttrs = new SET();
        String password = CmsSigner.getPassword();
        
        SET seqContentType = new SET();
        seqContentType.addElement(new OBJECT_IDENTIFIER(strings[3]));
        
        signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[7]), seqContentType));
        
        SET seqMessageData = new SET();
        seqMessageData.addElement(new OCTET_STRING(rgbData));
        
        signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[14]), seqMessageData));
        
        SET seqSigningCertData = new SET();
        seqSigningCertData.addElement(new IssuerAndSerialNumber(paramCert.getInfo().getIssuer(), paramCert.getInfo().getSerialNumber()));
        
        signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[6]), seqSigningCertData));
        
        SET seqSigningTime = new SET();
        seqSigningTime.addElement(new UTCTime((new GregorianCalendar()).getTime()));
        
        signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[8]), seqSigningTime));
        
        SET seqDigestData = new SET();
        SEQUENCE setDigestResult = null;
        if(supportedAlgorithm == SupportedDigestAlgorithm.SHA1)
        {
            TaggedValue issuingatomvalue = new TaggedValue(4, paramCert.getInfo().getIssuer());
            setDigestResult = new SEQUENCE();
            setDigestResult.elementAt(issuingatomvalue);
            IssuerAndSerial issuerAndSerial = new IssuerAndSerial(setDigestResult, paramCert.getInfo().getSerialNumber());
            byte rgbDigest[] = (new PublicProvider()).hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(paramCert), SupportedDigestAlgorithm.SHA1);
            DigestAttribute signingCertValue = new DigestAttribute(new OCTET_STRING(rgbDigest), issuerAndSerial);
            SEQUENCE setSigningCertValue = new SEQUENCE();
            setSigningCertValue.elementAt(signingCertValue);
            DigestSetValue digestSetValue = new DigestSetValue(setSigningCertValue);
            seqDigestData.elementAt(digestSetValue);
            signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[12]), seqDigestData));
        }
        // Without a password only the SHA1 attribute is added; otherwise this one follows as well
        if(supportedAlgorithm != SupportedDigestAlgorithm.SHA1 || password != null)
        {
            SEQUENCE setSigningValue = new SEQUENCE();
            setSigningValue.elementAt(DigestInfoBuilder.build(paramCert, supportedAlgorithm));
            DigestAlgorithmValue digAlgorithmValue = new DigestAlgorithmValue(setSigningValue);
            seqDigestData.elementAt(digAlgorithmValue);
            signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[5]), seqDigestData));
        }
        SET seqTypeValue = new SET();
        OBJECT_IDENTIFIER typeValueOid = new OBJECT_IDENTIFIER(strings[0]);
        seqTypeValue.elementAt(new ContentTypeValue(typeValueOid));
        signedAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[10]), seqTypeValue));
        ConsoleLog.log(MessageManager.getMessage(strings[9]));
        return signedAttrs;
    }

    
    public byte[] buildContentInfo(Settings2 paramXMLSignedDocument)
            throws PasswordException, Exception
    {
        org.mozilla.jss.pkix.cert.Certificate paramCert = signingProperties.getKeyCertInfo().getCertDecoded();
        SupportedDigestAlgorithm digestAlgorithm = signingProperties.getDigestAlgorithm();

        // Content Info

        org.mozilla.jss.pkcs7.ContentInfo eci = new org.mozilla.jss.pkcs7.ContentInfo(new OBJECT_IDENTIFIER(strings[1]), paramXMLSignedDocument);

        // Hash Algorithms for Signer

        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier digestAlgId = new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestAlgorithm.getOid(), new NULL());
        SET digestAlgorithms = new SET();
        digestAlgorithms.addElement(digestAlgId);

        String password = CmsSigner.getPassword();

        // Signer info

        org.mozilla.jss.pkix.primitive.AlgorithmIdentifier signerDigestAlg = createDigestAlgorithmIdentifier(signingProperties);

        byte rgbSignDigest[] = signingProperties.getPublicProvider().hashMessage(org.mozilla.jss.asn1.ASN1Util.encode(paramXMLSignedDocument), digestAlgorithm);

        SET signedAttrs = buildSignedAttributes(rgbSignDigest, paramCert, paramXMLSignedDocument.getSignerInfo().getSigningTime(), digestAlgorithm);

        ByteArrayOutputStream byteArrayoutputstream = new ByteArrayOutputStream();
        signedAttrs.encode(byteArrayoutputstream);

        byte finalHashedData[] = signingProperties.getPublicProvider().hashMessage(byteArrayoutputstream.toByteArray(), digestAlgorithm);

        SEQUENCE signerInfo = new SEQUENCE();
        signerInfo.addElement(new INTEGER(1L));
        signerInfo.addElement(new IssuerAndSerialNumber(paramCert.getInfo().getIssuer(), paramCert.getInfo().getSerialNumber()));
        signerInfo.addElement(digestAlgId);
        signerInfo.addElement(new Tag(0L), signedAttrs);
        signerInfo.addElement(signerDigestAlg);

        // Sign now

        setStep(1);

        ConsoleLog.log(MessageManager.getMessage(strings[13]));

        byte rgbSignature[] = signingProperties.getKeyCertInfo().getPrivateProvider().signData(finalHashedData, digestAlgorithm, signingProperties.getKeyCertInfo(), passwordProtected);

        ConsoleLog.log(MessageManager.getMessage(strings[4]));

        resetStep(1);

        signerInfo.addElement(new OCTET_STRING(rgbSignature));

        // SignerInfos (one element only)

        SET signerInfos = new SET();
        signerInfos.addElement(signerInfo);

        // Signed Data

        org.mozilla.jss.pkcs7.SignedData signedData = new org.mozilla.jss.pkcs7.SignedData(digestAlgorithms,
                eci,
                null,
                null,
                signerInfos);

        // Fill ContentInfo struct

        org.mozilla.jss.pkcs7.ContentInfo ci = new org.mozilla.jss.pkcs7.ContentInfo(signedData);

        ByteArrayOutputStream bafos = new ByteArrayOutputStream();

        try
        {
            ci.encode(bafos);

                // Convert to byte array
            byte raw[] = bafos.toByteArray();
            if(password != null)
                XmlNodeBase.setTable(new int[1]);

            return raw;
        }
        catch(PasswordException ex)
        {
            throw wrapPasswordException(ex);
        }
    }

    public byte[] sign(Settings2 paramXMLUnsignedDocument, SigningProperties signProperties)
            throws PasswordException, Exception
    {
        this.signingProperties = signProperties;

        ConsoleLog.log(MessageManager.getMessage(strings[2]));

        // PKCS7 ContentInfo structure

        byte rawCms[] = buildContentInfo(paramXMLUnsignedDocument);

        setStep(2);

        resetStep(2);

        ConsoleLog.log(MessageManager.getMessage(strings[11]));

        return rawCms;
    }

    @Override
    public void signStream(TransportResource transportresource, TransportTarget transporttarget, SigningProperties signproperties)
            throws PasswordException, Exception
    {
        XMLDecoder xmlDecoder = new XMLDecoder();
        byte deserialized[] = DataReader.loadSourceBytes(transportresource);
                byte signedbytearray[] = sign(Settings2.parse(xmlDecoder.decode(new String(deserialized, strings[15]))), signproperties);
        transporttarget.getOutputStream().write(signedbytearray);
    }

    private static PasswordException wrapPasswordException(PasswordException their)
    {
        return their;
    }

    private static final String strings[];

    
    // Decodes the class's string table from two packed, length-prefixed sources
    static 
    {
        
        String as[] = new String[17];
        int count = 0;
        String s = "";
        int v1 = s.length();
        char v2 = '\u0019';
        int v3 = -1;
        int key = 10;
        boolean secondSource = false;
        while(true)
        {
            v3++;
            String s1 = s.substring(v3, v3 + v2);
            char c[] = s1.toCharArray();
            int j1 = 0;
            do
            {
                int j2x;
                switch(j1 % 7)
                {
                case 0:
                    j2x = 88;
                    break;

                case 1:
                    j2x = 11;
                    break;

                case 2:
                    j2x = 127;
                    break;

                case 3:
                    j2x = 29;
                    break;

                case 4:
                    j2x = 4;
                    break;

                case 5:
                    j2x = 32;
                    break;

                default:
                    j2x = 25;
                    break;
                }
                c[j1] = (char)(c[j1] ^ (key ^ j2x));
                j1++;
            } while(j1 < c.length);

            String s5 = (new String(c)).intern();
            as[count++] = s5;
            if((v3 += v2) < v1)
            {
                v2 = s.charAt(v3);
                continue;
            }
            if(secondSource)
                break;
            s = "";
            v1 = s.length();
            v2 = '\u0005';
            v3 = -1;
            key = 49;
            secondSource = true;
        }
        strings = as;
    }
}
