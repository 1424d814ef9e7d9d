package pl.com.galmelix.x509.signing;

import org.mozilla.jss.pkcs7.Attribute;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;

import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.signing.DocumentSigner;

/**
 * CMS(PKCS7) signer.
 * In the case of CMS signing operation, it is necessary to distinguish
 * between initial signing and signing the existing signature, which is known
 * as a counter-signature.
 */
public class CmsSigner extends DocumentSigner {
    
    /**
     *  Creates a counter-signer info over the digest of the given signer
     *  info's content and adds it to the matching attribute of that signer
     *  info, adding a new attribute when none was filled.
     *
     *  @param   si   signer info to be countersigned
     *
     *  @return       the new counter-signer info, or null on failure
     */
    SignerInfo addDigestAttribute(SignerInfo si) {
        String log = getMode() == 0 ? "" : null;

        try  {
            byte []content = si.getEncryptedDigest();
            SignerInfo ci = createSignature(signingProperties.getPublicProvider().hashMessage(content, signingProperties.getDigestAlgorithm()), null);
            SET signerAttrs = si.getUnauthenticatedAttributes();
            
            boolean found = false;
           
            for (int i = 0; i < signerAttrs.size(); i++) {
                Attribute attr =
                        (Attribute)signerAttrs.elementAt(i);
                if (log == null) {
                    break;
                }
                if (attr.getType().equals(new OBJECT_IDENTIFIER(keys[7]))) {
                    attr.getValues().addElement(ci);
                    found = true;
                }
            }
            if(!found) {
                SET values = new SET();
                values.addElement(ci);
                signerAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER(keys[3]), values));
            }
            return ci;
            
        } catch (ProviderException spex) {
            // any failure yields null
        } catch (Exception e) {
            // any failure yields null
        }
        return null;
    }

    /**
     *  Countersigns the CMS/PKCS7 message read from the input and writes the
     *  result to the output.
     *
     *  @param  input   source of the signed message
     *  @param  output  destination of the countersigned message
     *  @param  sp      signing properties
     *
     *  @throws PasswordException
     *  @throws Exception
     */
    public void sign(InputData input, OutputData output, SigningProperties sp)
            throws PasswordException, Exception {

        LogDispatcher.log(MessageManager.getMessage(keys[2]));

        signingProperties = sp;

        String log = getMode() == 0 ? "" : null;

        InputStream in = null;
        OutputStream out = null;
        
        SignerInfo signerInfo = null;
        SignerInfo counterSignerInfo = null;

        SET certs = null;

        SignedData sd = null;
        ContentInfo info;
        // Read and decode original PKCS#7 data.
        LogDispatcher.log(MessageManager.getMessage(keys[0]));
        try {
            in = DataReader.openStream(input.isURI() ? new TransportResource(input.getInputURI()) : new TransportResource(input.getInputBytes()));
            info = (ContentInfo)ContentInfo.getTemplate().decode(in);
        } finally { 
            try {in.close();} catch (Exception ign){}
        }
        sd = (SignedData)info.getInterpretedContent();
        
        // Find existing signer info which we are going to countersign.
        LogDispatcher.log(MessageManager.getMessage(keys[4]));

       
        // Add digest attribute to the signer's info for future use when
        // signing the final message.
        LogDispatcher.log(MessageManager.getMessage(keys[5]));

        signerInfo = findSignerInfo(sd, signingProperties.getCounterSignatureSigId());
       
        counterSignerInfo = addDigestAttribute(signerInfo);
        
        certs = sd.getCertificates();

        certs.addElement(signingProperties.getKeyCertInfo().getCertDecoded());

        processSignature(sd, counterSignerInfo);
        
        
        if (signingResult != null) {
            signingResult.setAttributes(CertificateUtils.getAttributes(signerInfo.getAuthenticatedAttributes()));
        }
        
        ContentInfo cinfo = new ContentInfo(sd);
        
        notifyStart(2);
        
        // write the new file
       
        if(log == null || output.isURI()) {
            if(log != null) {
                LogDispatcher.log(MessageManager.getMessage(keys[6]));
            }
            out = output.toStream();
            try {
                cinfo.encode(out);
            }catch(Exception ignore) {
                ignore.printStackTrace();
            }
            if(log == null || output.isServerStorage()) {
                DataWriter.writeData(output.getURI(), output.toBytes());
            }
            out.close();
            
            String ss = MessageFormat.format(MessageManager.getMessage(keys[1]), ByteUtils.toDisplayString(output.getURI()));
            LogDispatcher.log(ss);
            if(log == null) {
                cinfo.encode(output.toStream());
            }
        } else {
            cinfo.encode(output.toStream());
        }
        notifyEnd(2);
    }

    /**
     *  Countersigns the CMS/PKCS7 message read from the given URI and writes
     *  the result to the other given URI.
     *
     *  @param  abs    source of the signed message
     *  @param  rPath  destination of the countersigned message
     *  @param  sp     signing properties
     *
     *  @throws PasswordException
     *  @throws Exception
     */
    public void sign(URI abs, URI rPath, SigningProperties sp)
    throws PasswordException, Exception {
        sign(new InputData(abs), new OutputData(rPath), sp);
    }

    private static final String []keys;

    // Message keys, stored encoded and decoded at class load.
    static {
        String []m = new String[8];
        int mi = 0;
        String em = "";
        int es = em.length();
        int st = 14;
        int s = -1;
        int key = 123;
        boolean firstGroup = true;
        for ( ; ; )
        {
            s++;
            String n = em.substring(s, s + st);
            char []chars = n.toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 7;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    case 4:
                        mask = 86;
                        break;
                    case 5:
                        mask = 1;
                        break;
                    default:
                        mask = 90;
                        break;
                }
                chars[i] = (char)(chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            m[mi++] = new String(chars).intern();
            s += st;
            if (s < es) {
                st = em.charAt(s);
                continue;
            }
            if (!firstGroup) break;
            em = "";
            es = em.length();
            st = 23;
            s = -1;
            key = 15;
            firstGroup = false;
        }
        keys = m;
    }

}
