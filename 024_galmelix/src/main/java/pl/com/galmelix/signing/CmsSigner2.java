package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.R;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.c.o;
import org.mozilla.jss.c.u;
import org.mozilla.jss.c.w;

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
        org.mozilla.jss.c.c lSigCi = null;
        u lSig = null;

        String lAtaC = null;

        T lAk = new T (messageKeys[7]);
        T lAEc = new T (messageKeys[12]);
        V lC = null;
        w lSi = null;

        ConsoleLog.log (MessageManager.getMessage (messageKeys[2]));
        try
        {
            lSigStr = DataReader.openStream (aSigI);
            ConsoleLog.log (MessageManager.getMessage (messageKeys[6]));
            lSigCi = (org.mozilla.jss.c.c) org.mozilla.jss.asn1.i.a (org.mozilla.jss.c.c.g (), lSigStr);
        }
        finally
        {
            try {if (lSigStr != null) lSigStr.close ();}
            catch (Exception e) {}
        }
        lSig = (u) lSigCi.d ();

        ConsoleLog.log (MessageManager.getMessage (messageKeys[14]));
        
        ConsoleLog.log (MessageManager.getMessage (messageKeys[15]));
        
        o lIas = new o (
                    aSigningProperties.getKeyCertInfo ().getCertDecoded ().e ().d (),
                    aSigningProperties.getKeyCertInfo ().getCertDecoded ().e ().b ());
        lSig.e ().a (aSigningProperties.getKeyCertInfo ().getCertDecoded ());
        
        ac Si = lSig.i ();
        lSi = (w) Si.a (0);
        
        SupportedDigestAlgorithm lDA = SupportedDigestAlgorithm.fromOid (lSi.f ().a ());

        ConsoleLog.log (MessageManager.getMessage (messageKeys[13]));
 
        // Take the message digest and the optional text attribute from the first signer's signed attributes
        for (int x = 0; x < lSi.h ().a_4 (); x++) 
        {
            org.mozilla.jss.c.a lCAttr = (org.mozilla.jss.c.a) lSi.h ().a (x);
 
            if (lCAttr.a_4 ().equals (lAk) ) 
            {
                ac lCVs = lCAttr.b ();
                ByteArrayOutputStream baos = new ByteArrayOutputStream ();
                org.mozilla.jss.asn1.j ae = lCVs.a (0);
                ae.a (baos);
                baos.close ();
                V cv = (V) org.mozilla.jss.asn1.i.a ( V.d (), baos.toByteArray ());
                lC = cv;
            } 
            else if (lCAttr.a_4 ().equals (lAEc) ) 
            {
                ac lCVs = lCAttr.b ();
                ByteArrayOutputStream baos = new ByteArrayOutputStream ();
                lCVs.a (0).a (baos);
                baos.close ();
                V cv = (V) org.mozilla.jss.asn1.i.a ( V.d (), baos.toByteArray ());
                lAtaC = new String (cv.a_4 ());
            }
        }
 
        if (lC == null) throw new Exception (MessageManager.getMessage (messageKeys[3]));
        
        if (aDataS != null)
        {
            byte[] sdg = DataReader.digest (aDataS, lDA, null);
            if (!ByteUtils.areEqual (lC.a_4 (), sdg)) throw new Exception (MessageManager.getMessage (messageKeys[9]));
        }
        ConsoleLog.log (MessageManager.getMessage (messageKeys[10]));

        ac lSa = buildSignedAttributes (lC.a_4 (), aSigningProperties.getKeyCertInfo ().getCertDecoded (), lAtaC);

        ByteArrayOutputStream b = new ByteArrayOutputStream ();
        lSa.a (b);
        
        byte[] sd = aSigningProperties.getPublicProvider ().hashMessage (b.toByteArray (), aSigningProperties.getDigestAlgorithm ());

        beginStep (1);
        ConsoleLog.log (MessageManager.getMessage (messageKeys[8]));
        
        byte[] signedData = aSigningProperties.getKeyCertInfo ().getPrivateProvider ().signData(sd, 
                                                                                                              aSigningProperties.getDigestAlgorithm (), 
                                                                                                              aSigningProperties.getKeyCertInfo (),
                                                                                                              passwordCallback);
        ConsoleLog.log (MessageManager.getMessage (messageKeys[16]));
        endStep (1);

        ac lUSa = new ac ();
        w lCSi = new w (
                        new ay (1L),
                        new CertificateWrapper (lIas),
                        new org.mozilla.jss.d.c.d (lDA.getOid (), new R ()),
                        lSa,
                        new org.mozilla.jss.d.c.d (new T (messageKeys[1]), new R ()),
                        signedData,
                        lUSa);
      
        verifySignature (lSig, lCSi);
        
        Si.a (lCSi);
    
        if (signingResult != null) signingResult.setAttributes (AttributeBuilder.build (lSa, lSi));
        
        org.mozilla.jss.c.c lNSi = new org.mozilla.jss.c.c (lSig);

        beginStep (2);
        if (aSigO.isFileTarget ())
        {
            ConsoleLog.log (MessageManager.getMessage (messageKeys[4]));

            OutputStream os = aSigO.getOutputStream ();

            try
            {
                lNSi.a (os);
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
            lNSi.a (aSigO.getOutputStream ());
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
