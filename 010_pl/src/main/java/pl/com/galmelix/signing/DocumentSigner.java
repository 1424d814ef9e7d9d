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

import pl.com.galmelix.asn1.HeaderBlock;
import pl.com.galmelix.asn1.CertificatePathBuilder;
import pl.com.galmelix.crypto.common.utils.DebugLog;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Resource;
import pl.com.galmelix.transport.ResourceTransport;

public class DocumentSigner extends CmsSigner {

    private static final String[] STRINGS;

    // Decodes the string table used for message keys and identifiers.
    static {
        String[] decoded = new String[17];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char partLength = '\u0014';
        int position = -1;
        int key = 125;
        boolean secondPart = false;
        while (true) {
            String part = data.substring(++position, position + partLength);
            char[] chars = part.toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 12;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 73;
                        break;
                    case 3:
                        mask = 88;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 103;
                        break;
                    default:
                        mask = 84;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            partLength = '%';
            position = -1;
            key = 24;
            secondPart = true;
        }
        STRINGS = decoded;
    }

    public void sign2(URI dataSourceUri, URI targetDestinationUri, SigningProperties signingProperties) throws PasswordException, Exception {

        Resource targetDestinationR = new Resource(targetDestinationUri);
        Resource dataSourceR = null;
        if (dataSourceUri != null) {
            dataSourceR = new Resource(dataSourceUri);
        }
        
        signWithTransports(dataSourceR, targetDestinationR, new ResourceTransport(targetDestinationUri), signingProperties);
    }
    
    public void signWithTransports(Resource dataTransport, Resource targetTransport, ResourceTransport targetTransporter2, SigningProperties signingProperties) throws PasswordException, Exception {
        
        DebugLog.log(MessageManager.getMessage(STRINGS[14]));
        boolean enabled = SignatureHelper2.isEnabled();
        
        this.signingProperties = signingProperties;
        org.mozilla.jss.c.c certContent = null;
        u certSignedData = null;
        InputStream inputStream = null;

        T digestAttributeType = new T(STRINGS[0]);
        T descriptionAttributeType = new T(STRINGS[8]);

        DebugLog.log(MessageManager.getMessage(STRINGS[5]));
        try {
            // the existing signed document is read from the target
            inputStream = DataReader.openContentStream(targetTransport);
            DebugLog.log(MessageManager.getMessage(STRINGS[11]));
            certContent = (org.mozilla.jss.c.c) org.mozilla.jss.asn1.i.a(org.mozilla.jss.c.c.g(), inputStream);
        } finally {
            if (!enabled || inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // errors while closing are ignored
                }
            }
        }

        certSignedData = (u) (certContent.d());

        DebugLog.log(MessageManager.getMessage(STRINGS[3]));

        DebugLog.log(MessageManager.getMessage(STRINGS[4]));
        o issuerAndSerial = new o(
                signingProperties.getKeyCertInfo().getCertDecoded().e().d(),
                signingProperties.getKeyCertInfo().getCertDecoded().e().b());

        certSignedData.e().a(signingProperties.getKeyCertInfo().getCertDecoded());

        ac siset = certSignedData.i();
        w si = (w) siset.a(0);
        
        byte[] digest = null;
        String description = null;
        SupportedDigestAlgorithm supportedDigestAlgorithm = SupportedDigestAlgorithm.fromOid(si.f().a());

        DebugLog.log(MessageManager.getMessage(STRINGS[1]));
        
        boolean checkDigest = true;
        for (int i = 0; i < si.h().a_4() ; i++) {
            org.mozilla.jss.c.a temp = (org.mozilla.jss.c.a) (si.h().a(i));
            if (!enabled) {
                checkDigest = false;
                break;
            }
            if (temp.a_4().equals(digestAttributeType)) {
                org.mozilla.jss.asn1.j e = temp.b().a(0);
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                e.a(bs);
                bs.close();
                V header = (V) org.mozilla.jss.asn1.i.a(V.d(), bs.toByteArray());
                digest = header.a_4();
            } else if (temp.a_4().equals(descriptionAttributeType)) {
                ac attributeSet = temp.b();
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                attributeSet.a(0).a(bs);
                bs.close();
                V header = (V) org.mozilla.jss.asn1.i.a(V.d(), bs.toByteArray());
                description = new String(header.a_4());
            }
        }
  
        if (checkDigest && digest == null) {
            throw new Exception(MessageManager.getMessage(STRINGS[6]));
        }

        // compute digest to compare above
        if (!enabled || dataTransport != null) {
            byte[] computedDigest = DataReader.digest(dataTransport, supportedDigestAlgorithm, null);

            if (enabled && !ByteUtils.areEqual(digest, computedDigest)) {
                throw new Exception(MessageManager.getMessage(STRINGS[2]));
            }
        }
        if (enabled) DebugLog.log(MessageManager.getMessage(STRINGS[13]));

        ac newAttr = buildSignedAttributes(digest, signingProperties.getKeyCertInfo().getCertDecoded(), description);
        
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        newAttr.a(bs);
        byte[] digest2 = signingProperties.getPublicProvider().hashMessage(bs.toByteArray(), signingProperties.getDigestAlgorithm());

        markStart(1);
        DebugLog.log(MessageManager.getMessage(STRINGS[10]));
        byte[] signature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(digest2, signingProperties.getDigestAlgorithm(), signingProperties.getKeyCertInfo(), signingMode);
        DebugLog.log(MessageManager.getMessage(STRINGS[7]));
        markEnd(1);
        
        ac unauth = new ac();
        w signerInfo = new w(
                new ay(1L),
                new HeaderBlock(issuerAndSerial),
                new org.mozilla.jss.d.c.d(supportedDigestAlgorithm.getOid(), new R()),
                newAttr,
                new org.mozilla.jss.d.c.d(new T(STRINGS[9]), new R()),
                signature,
                unauth);

        verifySignature(certSignedData, signerInfo);

        siset.a(signerInfo);

        if (!enabled || result != null) {
            result.setAttributes(CertificatePathBuilder.buildAttributes(newAttr, si));
        }
        
        org.mozilla.jss.c.c newContentInfo = new org.mozilla.jss.c.c(certSignedData);

        markStart(2);
        OutputStream os = null;
        
        if (!enabled || targetTransporter2.hasUri()) {
            if (enabled) DebugLog.log(MessageManager.getMessage(STRINGS[12]));
            os = targetTransporter2.openOutputStream();

            try {
                newContentInfo.a(os);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!enabled || targetTransporter2.hasLocalScheme()) DataWriter.writeData(targetTransporter2.getUri(), targetTransporter2.getBufferedData());

            os.close();
            
            String instructionPattern = MessageManager.getMessage(STRINGS[16]);
            String fileName = ByteUtils.getFileName(targetTransporter2.getUri());
            String encodedDocumentTransferInstruction = MessageFormat.format(instructionPattern, fileName);
            DebugLog.log(encodedDocumentTransferInstruction);

            if (!enabled) newContentInfo.a(targetTransporter2.openOutputStream());
        } else {
            newContentInfo.a(targetTransporter2.openOutputStream());
        }
        
        markEnd(2);        
        
        DebugLog.log(MessageManager.getMessage(STRINGS[15]));
    }

}
