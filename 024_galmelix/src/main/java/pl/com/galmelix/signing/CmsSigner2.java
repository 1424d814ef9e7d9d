package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.cms.AttributeBuilder;
import pl.com.galmelix.cms.CertificateWrapper;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.ConsoleLog;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.TransportTarget;

public class CmsSigner2 extends CmsSigner
{
    public void sign (URI aDataURI, URI aSigURI, SigningProperties aSigningProperties)
                                        throws PasswordException, Exception
    {
        TransportResource sigSrc = new TransportResource (aSigURI);
        TransportResource dataSrc = aDataURI != null ? new TransportResource (aDataURI) : null;
        TransportTarget sigTgt = new TransportTarget (aSigURI);

        signDocument (dataSrc, sigSrc, sigTgt, aSigningProperties);
    }

    public void signDocument (TransportResource aDataS, TransportResource aSigI, TransportTarget aSigO,
                                                                SigningProperties aSigningProperties)
                                                                    throws PasswordException, Exception
    {

        ConsoleLog.log (MessageManager.getMessage (messageKeys[11]));
        signingProperties = aSigningProperties;

        InputStream lSigStr = null;
        org.mozilla.jss.pkcs7.ContentInfo lSigCi = null;
        SignedData lSig = null;

        String lAtaC = null;

        OBJECT_IDENTIFIER lAk = new OBJECT_IDENTIFIER (messageKeys[7]);
        OBJECT_IDENTIFIER lAEc = new OBJECT_IDENTIFIER (messageKeys[12]);
        OCTET_STRING lC = null;
        SignerInfo lSi = null;

        ConsoleLog.log (MessageManager.getMessage (messageKeys[2]));
        try
        {
            lSigStr = DataReader.openStream (aSigI);
            ConsoleLog.log (MessageManager.getMessage (messageKeys[6]));
            lSigCi = (org.mozilla.jss.pkcs7.ContentInfo) org.mozilla.jss.asn1.ASN1Util.a (org.mozilla.jss.pkcs7.ContentInfo.getTemplate (), lSigStr);
        }
        finally
        {
            try {if (lSigStr != null) lSigStr.close ();}
            catch (Exception e) {}
        }
        lSig = (SignedData) lSigCi.getInterpretedContent ();

        ConsoleLog.log (MessageManager.getMessage (messageKeys[14]));
        
        ConsoleLog.log (MessageManager.getMessage (messageKeys[15]));
        
        IssuerAndSerialNumber lIas = new IssuerAndSerialNumber (
                    aSigningProperties.getKeyCertInfo ().getCertDecoded ().e ().d (),
                    aSigningProperties.getKeyCertInfo ().getCertDecoded ().e ().b ());
        lSig.getCertificates ().elementAt (aSigningProperties.getKeyCertInfo ().getCertDecoded ());
        
        SET Si = lSig.getSignerInfos ();
        lSi = (SignerInfo) Si.elementAt (0);
        
        SupportedDigestAlgorithm lDA = SupportedDigestAlgorithm.fromOid (lSi.getDigestAlgorithm ().toOID ());

        ConsoleLog.log (MessageManager.getMessage (messageKeys[13]));
 
        // Take the message digest and the optional text attribute from the first signer's signed attributes
        for (int x = 0; x < lSi.getAuthenticatedAttributes ().size (); x++) 
        {
            org.mozilla.jss.pkcs7.Attribute lCAttr = (org.mozilla.jss.pkcs7.Attribute) lSi.getAuthenticatedAttributes ().elementAt (x);
 
            if (lCAttr.getType ().equals (lAk) ) 
            {
                SET lCVs = lCAttr.getValues ();
                ByteArrayOutputStream baos = new ByteArrayOutputStream ();
                org.mozilla.jss.asn1.ASN1Value ae = lCVs.elementAt (0);
                ae.encode (baos);
                baos.close ();
                OCTET_STRING cv = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode ( OCTET_STRING.getTemplate (), baos.toByteArray ());
                lC = cv;
            } 
            else if (lCAttr.getType ().equals (lAEc) ) 
            {
                SET lCVs = lCAttr.getValues ();
                ByteArrayOutputStream baos = new ByteArrayOutputStream ();
                lCVs.elementAt (0).encode (baos);
                baos.close ();
                OCTET_STRING cv = (OCTET_STRING) org.mozilla.jss.asn1.ASN1Util.decode ( OCTET_STRING.getTemplate (), baos.toByteArray ());
                lAtaC = new String (cv.toByteArray ());
            }
        }
 
        if (lC == null) throw new Exception (MessageManager.getMessage (messageKeys[3]));
        
        if (aDataS != null)
        {
            byte[] sdg = DataReader.digest (aDataS, lDA, null);
            if (!ByteUtils.areEqual (lC.toByteArray (), sdg)) throw new Exception (MessageManager.getMessage (messageKeys[9]));
        }
        ConsoleLog.log (MessageManager.getMessage (messageKeys[10]));

        SET lSa = buildSignedAttributes (lC.toByteArray (), aSigningProperties.getKeyCertInfo ().getCertDecoded (), lAtaC);

        ByteArrayOutputStream b = new ByteArrayOutputStream ();
        lSa.encode (b);
        
        byte[] sd = aSigningProperties.getPublicProvider ().hashMessage (b.toByteArray (), aSigningProperties.getDigestAlgorithm ());

        beginStep (1);
        ConsoleLog.log (MessageManager.getMessage (messageKeys[8]));
        
        byte[] signedData = aSigningProperties.getKeyCertInfo ().getPrivateProvider ().signData(sd, 
                                                                                                              aSigningProperties.getDigestAlgorithm (), 
                                                                                                              aSigningProperties.getKeyCertInfo (),
                                                                                                              passwordCallback);
        ConsoleLog.log (MessageManager.getMessage (messageKeys[16]));
        endStep (1);

        SET lUSa = new SET ();
        SignerInfo lCSi = new SignerInfo (
                        new INTEGER (1L),
                        new CertificateWrapper (lIas),
                        new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier (lDA.getOid (), new NULL ()),
                        lSa,
                        new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier (new OBJECT_IDENTIFIER (messageKeys[1]), new NULL ()),
                        signedData,
                        lUSa);
      
        verifySignature (lSig, lCSi);
        
        Si.addElement (lCSi);
    
        if (signingResult != null) signingResult.setAttributes (AttributeBuilder.build (lSa, lSi));
        
        org.mozilla.jss.pkcs7.ContentInfo lNSi = new org.mozilla.jss.pkcs7.ContentInfo (lSig);

        beginStep (2);
        if (aSigO.isFileTarget ())
        {
            ConsoleLog.log (MessageManager.getMessage (messageKeys[4]));

            OutputStream os = aSigO.getOutputStream ();

            try
            {
                lNSi.encode (os);
            }
            catch (Exception e)
            {
                e.printStackTrace ();
            }

            if (aSigO.isBuffered ()) DataWriter.writeData (aSigO.getPath (), aSigO.getData ());

            os.close ();
            ConsoleLog.log (MessageFormat.format (MessageManager.getMessage (messageKeys[5]), ByteUtils.toDisplayString (aSigO.getPath ())));
        }
        else
        {
            lNSi.encode (aSigO.getOutputStream ());
        }
        endStep (2);
        ConsoleLog.log (MessageManager.getMessage (messageKeys[0]));
    }

	private static final String[] messageKeys = new String[] {
            "vRGMWQ==",
            "/+hTQ==",
            "XvOLC60K",
            "L/+CJC43/ihzL6lgzBykBPyq6bXVJ2f0dOO5RPi3/N0=",
            "XvOLC60KI/+CJC43/ihzL6lgzBykBPyq6bXVJw==",
            "L+NaW9/dKHMyqgX/+VD8Y1biie4hnUwr",
            "Lw==",
            "XMvLC7UEM9/2O0Ek6LVk+w==",
            "L+NEa0DQNXMvt0An+Koev8AY2gVRSGT41aTwtdB/25T4"
            +"zTL0oO8q8IwDo3XKLCXfVA==",
            "w8gSL+NaW/6XN0pOpoQRoDodFJd41804lOqk0ZRw9HM="
            +"7znZ/5I4eU8=",
            "w8gSLbMUMdX8Jw==",
            "1ulEawtoNW+zx1Y=",
            "VNzWKo0UItlMjSaccEesY/wdJ7U82j0Qb6XkfKNLjP+2"
            +"b6ctVX48GgUdXO4ucQ==",
            "XNBELbkUOw==",
            "8ONEa0PTK3+1",
            "/+VIekXmOXMlslYQpfkOqUNM0TPqjDw+",
            "4Nd1UpMAKFO1ontVuGOTweFkxxfmkiAW"
    };
}
