/*
 * Produces a PAdES signature for a PDF. The document is loaded into a PdfSignatureManager and its
 * content to sign is hashed. A CMS SignedData with one SignerInfo is built over signed attributes
 * and signed with the private provider. The encoded structure is embedded back into the PDF, a
 * timestamp may be added, and the result goes to a URI or to the transport's stream before
 * temporary files are deleted. The signingProperties field is set by sign and read by signStream,
 * so sign must run first, and the static strings array supplies the message keys and the content
 * type identifier.
 */
package pl.com.galmelix.signing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.text.MessageFormat;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.attributes.AttributeExtractor;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.PdfSignatureManager;
import pl.com.galmelix.crypto.common.utils.SigningOptions;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crl.TimeStampClient;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Resource;
import pl.com.galmelix.transport.ResourceTransport;
import pl.com.galmelix.xml.XmlElement;

/**
 * Relies on members inherited from CmsSigner: signingProperties, wrapperFactory,
 * certificateInfoWrapperFactory, result, and the setTotal/setDone progress calls.
 */
public class PadesSigner extends CmsSigner {
    
    
    
    /**
     * Stores props in the field that signStream reads, then logs a message before and after
     * signFile.
     */
    @Override
    public void sign(URI input, URI output, SigningProperties props) throws PasswordException, Exception {
        signingProperties = props;
        LogDispatcher.log(MessageManager.getMessage(strings[5])); // NOI18N
        signFile(input, output);
        LogDispatcher.log(MessageManager.getMessage(strings[2])); // NOI18N
    }
    
    
    @Override
    public void signFile(URI uri, URI out) throws PasswordException, Exception {
        // The input URI becomes the source Resource and the output URI the ResourceTransport, and
        // the file name taken from the input URI is passed on for the signed attributes.
        Resource resource = new Resource(uri);
        ResourceTransport transport = new ResourceTransport(out);
        signStream(resource, ByteUtils.getFileName(uri), transport);
    }
    
    
    @Override
    public void signStream(Resource resource, String name,ResourceTransport transport) throws PasswordException, Exception {
        SigningOptions.setFlag(false);
        // The value of enabled decides when a timestamp is applied, how the output is routed and
        // which temporary files the finally block deletes.
        boolean enabled = SignatureHelper2.isEnabled();
        
        LogDispatcher.log(MessageManager.getMessage(strings[3])); // NOI18N
        
        SignedData signedData = null;
        File tempFile = null;
        File xTempFile;
        File tsFile = null;
        
        PdfSignatureManager pdfSM = null;
        org.mozilla.jss.pkix.cert.Certificate crtInfo = signingProperties.getKeyCertInfo().getCertDecoded();
        
        // Stream resources are handed to the manager as a stream together with their size, while
        // other resources are first read fully into a byte array.
        if(resource.isStream()){
            InputStream in = null;
            try {
                in = DataReader.openStream(resource);
                pdfSM = new PdfSignatureManager(DataReader.openStream(resource),resource.getSize());
            } finally {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
            
        } else {
            pdfSM = new PdfSignatureManager(DataReader.readBytes(resource));
        }
        
        try {
            
            InputStream bais = pdfSM.getContentToSign(signingProperties);
            
            // This digest of the PDF content becomes the message digest that
            // createSignedAttributes puts into the signed attributes.
            byte[] sign = signingProperties.getPublicProvider().hashMessage(bais,
                    signingProperties.getDigestAlgorithm());
            
            // The ContentInfo carries no content, so the signature is detached and the PDF bytes
            // are never copied into the CMS structure.
            ContentInfo contentVals = new ContentInfo(new OBJECT_IDENTIFIER(strings[0]), null);
            
            LogDispatcher.log(MessageManager.getMessage(strings[8])); // NOI18N
            
            //Issuer and Serial
            IssuerAndSerialNumber isSeral =
                    new IssuerAndSerialNumber(crtInfo.getInfo().getIssuer(),
                    crtInfo.getInfo().getSerialNumber());
            
            SET signCerts = new SET();
            signCerts.elementAt(signingProperties.getKeyCertInfo().getCertDecoded());
            
            // The same identifier object, with NULL parameters, is used both in the SignerInfo and
            // in the digestAlgorithms set of SignedData.
            AlgorithmIdentifier dai = new AlgorithmIdentifier(signingProperties.getDigestAlgorithm().b(), new NULL());
            SET daiSet = new SET();
            daiSet.addElement(dai);
            
            AlgorithmIdentifier encAlg = getEncryptionAlgorithm(signingProperties);
            
            SET atributes = createSignedAttributes(sign, signingProperties.getKeyCertInfo().getCertDecoded(), name);
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The signature covers the DER encoding of the signed attribute set, so the attributes
            // are encoded and hashed again and that second digest is what gets signed.
            atributes.encode(baos);
            
            byte[] signataruses = signingProperties.getPublicProvider().hashMessage(baos.toByteArray(), signingProperties.getDigestAlgorithm());
            
            // Progress is reported as step 1 of 1 while signing and later as step 2 of 2 while
            // writing the output.
            setTotal(1);
            
            LogDispatcher.log(MessageManager.getMessage(strings[7])); // NOI18N
            
            
            byte[] signtaResultB = signingProperties.getKeyCertInfo().getPrivateProvider().signData(signataruses, signingProperties.
                    getDigestAlgorithm(),signingProperties.getKeyCertInfo(),wrapperFactory);
            
            SET uns = new SET(); // no unsigned attributes
            
            SignerInfo signerInfo = new SignerInfo();
            
            // Version 1 matches identifying the signer by issuer and serial number.
            signerInfo.a(new INTEGER(1L)); // v1
            
            
            signerInfo.a(isSeral);
            
            signerInfo.a(dai); //digestAlgorithm, algorithm used to compute the digest
            
            signerInfo.b(encAlg); //algorithm used to compute the signature
            
            signerInfo.a(atributes);
            
            signerInfo.b(uns);
            
            signerInfo.a(new OCTET_STRING(signtaResultB));
            
            LogDispatcher.log(MessageManager.getMessage(strings[1])); // NOI18N
            
            setDone(1);
            
            
            
            SET sigData = new SET();
            
            sigData.addElement(signerInfo);
            
            // The arguments are the digest algorithms, the empty content, the certificates, no
            // CRLs and the single SignerInfo.
            signedData = new SignedData(daiSet, contentVals, signCerts,null, sigData);
            
    
            
            // This runs before encoding, so anything it adds to signedData ends up in the embedded
            // bytes.
            buildCertificatePath(signedData, signerInfo);
            
            ContentInfo content = new ContentInfo(signedData);
            
            ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
            
            content.encode(baos1);
            
            sign = baos1.toByteArray();
            
            
            // embedSignature returns bytes that replace sign, and applyTimestamp then receives
            // those bytes rather than the bare CMS encoding.
            sign = pdfSM.embedSignature(sign);
            
            tempFile = pdfSM.getOutputFile();
            
            
            tsFile = null;
            
            
            // When enabled is false a timestamp is always requested. Otherwise one is requested
            // only when the signature type is a parent of PAdES_T.
            if (!enabled || signingProperties.getSignatureType().isParentThan(SignatureType.PAdES_T)) {
                
                tsFile = applyTimestamp(tempFile, signingProperties, sign);
                
                
            }
            
            xTempFile = tsFile;
            
            // When enabled and no timestamp was made, the output is the signed file as embedded.
            if (enabled && xTempFile == null){
                xTempFile = tempFile;
            }
            
            setTotal(2);
            
            boolean toUri = transport.hasUri();
            
            // Routing by case: enabled with a remote URI only calls writeData; enabled with a
            // local URI only writes to the URI path; enabled without a URI skips this block. When
            // not enabled and a URI is set, both writes run.
            if(!enabled || toUri){
                boolean remote = toUri;
                
                if(enabled){
                    LogDispatcher.log(MessageManager.getMessage(strings[6])); // NOI18N
                    
                    remote = transport.isRemote();
                }
                
                if(remote){
                    DataWriter.writeData(transport.getUri(), xTempFile);
                    if(!enabled){
                        XmlElement.run(new String[1]);
                    }
                }
                
                if(!remote || !enabled){
                    DataWriter.writeToFile(new File(transport.getUri().getPath()), xTempFile);
                }
                
                LogDispatcher.log(MessageFormat.format(MessageManager.getMessage(strings[4]), ByteUtils.toDisplayString(transport.getUri()))); // NOI18N
            }
            
            // without a target URI the result goes to the transport's stream
            if(!enabled || !toUri){
                // The buffer is sized from available() and filled by a single read before the
                // bytes are copied to the transport's output stream.
                FileInputStream in = new FileInputStream(xTempFile);
                byte [] buff = new byte[in.available()];
                in.read(buff);
                transport.getOutputStream().write(buff);
                in.close();
            }
            
            setDone(2);
            // result may be null, and in that case no attributes are extracted.
            if(result != null){
                result.setAttributes(AttributeExtractor.extract(atributes, signerInfo));
            }
            
        } finally {
            // When enabled, the manager is closed and its output, the signed temp file and any
            // timestamped file are deleted. Otherwise only the manager's output file is deleted.
            if(enabled){
                if(pdfSM != null){
                    pdfSM.close();
                    if(pdfSM.getOutputFile() != null){
                        pdfSM.getOutputFile().delete();
                    }
                }
                if(tempFile != null){
                    tempFile.delete();
                }
                if(tsFile != null){
                    tsFile.delete();
                }
            } else {
                pdfSM.getOutputFile().delete();
            }
        }
    }
    
    /**
     * Opens the signed file in a new manager and gets the content to timestamp from the signer
     * certificate, the local store and the embedded signature bytes. That content is hashed with
     * the timestamping digest algorithm, and a token is requested for the hash. The encoded token
     * is embedded into the file, the manager is closed, and the new output file is returned, which
     * the caller deletes.
     */
    public File applyTimestamp(File tempFile,SigningProperties props,byte[] sign) throws Exception{
        
        
        PdfSignatureManager pdfMgr = new PdfSignatureManager(tempFile.getAbsolutePath());
        
        InputStream bais = pdfMgr.getContentToTimestamp(props.getKeyCertInfo().getCertDecoded(), props.getLocalStore(), sign);
        
        byte[] signTsp = props.getPublicProvider().hashMessage(bais,
                props.getTimeStampingProperties().getDigestAlgorithm());
        
        
        TimeStampClient tspc = new TimeStampClient(props.getTimeStampingProperties(), wrapperFactory);
        
        TimeStampingResultWrapper tspResultWrapper = new TimeStampingResultWrapper();
        
        ContentInfo tsTimeToken = tspc.requestAndFill(signTsp, props.getTimeStampingProperties().getDigestAlgorithm(), tspResultWrapper,props.getLocalStore(),certificateInfoWrapperFactory);
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        tsTimeToken.encode(baos);
        
        pdfMgr.embedSignature(baos.toByteArray());
        
        pdfMgr.close();
        
        File tsFile = pdfMgr.getOutputFile();
        
        return tsFile;
    }
    
    
    /**
     * Holds nine values that are filled once by the static initializer and used as message keys
     * and as the content type identifier.
     */
    private static final String[] strings;
    
    static {
        
        String[] decoded = new String[9];
        // count keeps advancing across both blocks, so the entries of the second block follow
        // those of the first in the array.
        int count = 0;
        
        // two encoded blocks of length-prefixed chunks, each with its own first chunk length and key
        String[] blocks = {"", ""};
        // Only the first chunk length of each block is given here. Every later length is read from
        // the character that follows the previous chunk.
        char[] firstLengths = {20, 15};
        int[] keys = {79, 101};
        
        for (int block = 0; block < blocks.length; block++) {
            String p = blocks[block];
            int length = p.length();
            char ch = firstLengths[block];
            int i = -1;
            
            while (true) {
                // The increment steps past the length character. For example, a first chunk of 20
                // taken at i=0 sets i to 20, reads the next length at index 20, and the next chunk
                // starts at index 21.
                i++;
                char[] chars = p.substring(i, i + ch).toCharArray();
                
                int j = 0;
                do {
                    // Each character is XORed with the block key and with one of seven values
                    // chosen by j % 7, so the pattern repeats every seven characters.
                    chars[j] ^= keys[block] ^ ((j % 7 == 0) ? 87 : (j % 7 == 1) ? 23 : (j % 7 == 2) ? 17 : (j % 7 == 3) ? 25 : (j % 7 == 4) ? 38 : (j % 7 == 5) ? 65 : 66);
                    j++;
                } while (j < chars.length);
                
                decoded[count++] = new String(chars).intern();
                
                // The loop stops once the index reaches or passes the end of the block. Otherwise
                // the character at the new index gives the length of the next chunk.
                if ((i += ch) >= length) {
                    break;
                }
                ch = p.charAt(i);
            }
        }
        
        // The array is assigned to the final field only after both blocks have been processed.
        strings = decoded;
    }
}
