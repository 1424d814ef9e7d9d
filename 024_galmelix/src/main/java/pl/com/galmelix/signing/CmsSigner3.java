package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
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

    private ac buildSignedAttributes(byte rgbData[], org.mozilla.jss.d.a.a paramCert, Date date, SupportedDigestAlgorithm supportedAlgorithm)
            throws Exception
    {
        ConsoleLog.log(MessageManager.getMessage(strings[16]));
        ac signedAttrs = new ac();
        String password = CmsSigner.getPassword();
        
        ac seqContentType = new ac();
        seqContentType.a(new T(strings[3]));
        
        signedAttrs.a(new org.mozilla.jss.c.a(new T(strings[7]), seqContentType));
        
        ac seqMessageData = new ac();
        seqMessageData.a(new V(rgbData));
        
        signedAttrs.a(new org.mozilla.jss.c.a(new T(strings[14]), seqMessageData));
        
        ac seqSigningCertData = new ac();
        seqSigningCertData.a(new o(paramCert.e().d(), paramCert.e().b()));
        
        signedAttrs.a(new org.mozilla.jss.c.a(new T(strings[6]), seqSigningCertData));
        
        ac seqSigningTime = new ac();
        seqSigningTime.a(new ao((new GregorianCalendar()).getTime()));
        
        signedAttrs.a(new org.mozilla.jss.c.a(new T(strings[8]), seqSigningTime));
        
        ac seqDigestData = new ac();
        ad setDigestResult = null;
        if(supportedAlgorithm == SupportedDigestAlgorithm.SHA1)
        {
            TaggedValue issuingatomvalue = new TaggedValue(4, paramCert.e().d());
            setDigestResult = new ad();
            setDigestResult.a(issuingatomvalue);
            IssuerAndSerial issuerAndSerial = new IssuerAndSerial(setDigestResult, paramCert.e().b());
            byte rgbDigest[] = (new PublicProvider()).hashMessage(org.mozilla.jss.asn1.i.a(paramCert), SupportedDigestAlgorithm.SHA1);
            DigestAttribute signingCertValue = new DigestAttribute(new V(rgbDigest), issuerAndSerial);
            ad setSigningCertValue = new ad();
            setSigningCertValue.a(signingCertValue);
            DigestSetValue digestSetValue = new DigestSetValue(setSigningCertValue);
            seqDigestData.a(digestSetValue);
            signedAttrs.a(new org.mozilla.jss.c.a(new T(strings[12]), seqDigestData));
        }
        // Without a password only the SHA1 attribute is added; otherwise this one follows as well
        if(supportedAlgorithm != SupportedDigestAlgorithm.SHA1 || password != null)
        {
            ad setSigningValue = new ad();
            setSigningValue.a(DigestInfoBuilder.build(paramCert, supportedAlgorithm));
            DigestAlgorithmValue digAlgorithmValue = new DigestAlgorithmValue(setSigningValue);
            seqDigestData.a(digAlgorithmValue);
            signedAttrs.a(new org.mozilla.jss.c.a(new T(strings[5]), seqDigestData));
        }
        ac seqTypeValue = new ac();
        T typeValueOid = new T(strings[0]);
        seqTypeValue.a(new ContentTypeValue(typeValueOid));
        signedAttrs.a(new org.mozilla.jss.c.a(new T(strings[10]), seqTypeValue));
        ConsoleLog.log(MessageManager.getMessage(strings[9]));
        return signedAttrs;
    }

    
    public byte[] buildContentInfo(Settings2 paramXMLSignedDocument)
            throws PasswordException, Exception
    {
        org.mozilla.jss.d.a.a paramCert = signingProperties.getKeyCertInfo().getCertDecoded();
        SupportedDigestAlgorithm digestAlgorithm = signingProperties.getDigestAlgorithm();

        // Content Info

        org.mozilla.jss.c.c eci = new org.mozilla.jss.c.c(new T(strings[1]), paramXMLSignedDocument);

        // Hash Algorithms for Signer

        org.mozilla.jss.d.c.d digestAlgId = new org.mozilla.jss.d.c.d(digestAlgorithm.getOid(), new R());
        ac digestAlgorithms = new ac();
        digestAlgorithms.a(digestAlgId);

        String password = CmsSigner.getPassword();

        // Signer info

        org.mozilla.jss.d.c.d signerDigestAlg = createDigestAlgorithmIdentifier(signingProperties);

        byte rgbSignDigest[] = signingProperties.getPublicProvider().hashMessage(org.mozilla.jss.asn1.i.a(paramXMLSignedDocument), digestAlgorithm);

        ac signedAttrs = buildSignedAttributes(rgbSignDigest, paramCert, paramXMLSignedDocument.getSignerInfo().getSigningTime(), digestAlgorithm);

        ByteArrayOutputStream byteArrayoutputstream = new ByteArrayOutputStream();
        signedAttrs.a(byteArrayoutputstream);

        byte finalHashedData[] = signingProperties.getPublicProvider().hashMessage(byteArrayoutputstream.toByteArray(), digestAlgorithm);

        ad signerInfo = new ad();
        signerInfo.a(new ay(1L));
        signerInfo.a(new o(paramCert.e().d(), paramCert.e().b()));
        signerInfo.a(digestAlgId);
        signerInfo.a(new ai(0L), signedAttrs);
        signerInfo.a(signerDigestAlg);

        // Sign now

        setStep(1);

        ConsoleLog.log(MessageManager.getMessage(strings[13]));

        byte rgbSignature[] = signingProperties.getKeyCertInfo().getPrivateProvider().signData(finalHashedData, digestAlgorithm, signingProperties.getKeyCertInfo(), passwordProtected);

        ConsoleLog.log(MessageManager.getMessage(strings[4]));

        resetStep(1);

        signerInfo.a(new V(rgbSignature));

        // SignerInfos (one element only)

        ac signerInfos = new ac();
        signerInfos.a(signerInfo);

        // Signed Data

        org.mozilla.jss.c.u signedData = new org.mozilla.jss.c.u(digestAlgorithms,
                eci,
                null,
                null,
                signerInfos);

        // Fill ContentInfo struct

        org.mozilla.jss.c.c ci = new org.mozilla.jss.c.c(signedData);

        ByteArrayOutputStream bafos = new ByteArrayOutputStream();

        try
        {
            ci.a(bafos);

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
