/*
 * Obtains time-stamp tokens through a TimeStampProcessor and attaches them to data or signatures.
 * For raw data it reads the input, requests a token with the configured digest algorithm, writes
 * the DER-encoded response and turns it into a result wrapper. For XAdES and PKCS#7 signatures it
 * hashes the signature value, obtains a response, and embeds it into the XML tree or the signer's
 * unauthenticated attributes. The saveSignature overloads then serialize the modified structures.
 * setTimeStampingProperties has to be called before any time-stamping method, since each reads the
 * digest algorithm or provider from those properties. Listeners see action code 0 around time
 * stamping and code 2 around saving.
 */
package pl.com.galmelix.crypto.library.adapters;

import org.mozilla.jss.pkcs7.Attribute;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderFailure;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.x509.CodedException;
import pl.com.galmelix.x509.TimeStampProcessor;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.model3.BaseElement;
import pl.com.galmelix.xml.model3.Block4;
import pl.com.galmelix.xml.model3.ElementTemplate;
import pl.com.galmelix.xml.model3.Header;
import pl.com.galmelix.xml.model3.SecondaryProfile;
import pl.com.galmelix.xml.model3.UriElement;
import pl.com.galmelix.xml.model3.XmlElement;
import pl.com.galmelix.xml.parse.request.RequestEnvelope;
import pl.com.galmelix.xml.parse.request.RequestId;
import pl.com.galmelix.xml.document.XmlRecord;
import pl.com.galmelix.xml.document.XmlSignature;

/**
 * Time stamping adapter
 */
public class TimeStampingAdapter extends AbstractAdapter {

    /**
     * Built from the password container in each constructor; it gets its properties only through
     * setTimeStampingProperties.
     */
    private TimeStampProcessor timeStamper;

    private TimeStampingProperties timeStampingProperties;

    private LocalStore localStore;

    public TimeStampingProperties getTimeStampingProperties() {
        return timeStampingProperties;
    }

    /**
     * Updates the adapter and the processor together, so both use the same digest algorithm and
     * provider.
     */
    public void setTimeStampingProperties(TimeStampingProperties timeStampingProperties) {
        this.timeStampingProperties = timeStampingProperties;
        this.timeStamper.setProperties(timeStampingProperties);
    }

    public TimeStampingAdapter(LocalStore localStore, PasswordContainer passwordContainer, ILogger logger) {
        this.localStore = localStore;
        this.passwordContainer = passwordContainer;
        this.timeStamper = new TimeStampProcessor(this.passwordContainer);
        // The logger is installed through a static call on LogDispatcher, so it is not tied to
        // this adapter instance.
        LogDispatcher.setPrimary(logger);
    }

    /**
     * Takes its arguments in the reverse order from the other constructor and leaves logging
     * untouched.
     */
    public TimeStampingAdapter(PasswordContainer passwordContainer, LocalStore localStore) {
        this.localStore = localStore;
        this.passwordContainer = passwordContainer;
        this.timeStamper = new TimeStampProcessor(passwordContainer);
    }

    /**
     * Attach action listener
     * Action listener will be invoked before and after significant steps of execution
     * 
     * Listener should implement IAdapterActionListener interface
     */
    public void addActionListener(IAdapterActionListener listener) {
        // Only one listener is kept, so a second call replaces the first.
        setActionListener(listener);
    }

    /**
     * Get time stamp of the data
     * 
     * @param input input URI
     * @param output output URI
     */
    public TimeStampingResultWrapper getTimeStampForData(URI input, URI output) {
        return getTimeStampForData(new InputData(input), new OutputData(output));
    }

    /**
     * Get time stamp of the data
     * 
     * @param input InputData
     * @param output OutputData
     */
    public TimeStampingResultWrapper getTimeStampForData(InputData input, OutputData output) {

        try {

            // The input is read with the configured digest algorithm and a null third argument;
            // the bytes returned are sent to the processor with that same algorithm.
            byte[] message = DataReader.read(input, timeStampingProperties.getDigestAlgorithm(), null);
            ContentInfo response = timeStamper.requestTimeStamp(message, timeStampingProperties.getDigestAlgorithm());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Encoding into memory lets the same bytes be written to the output and also parsed
            // into the result wrapper.
            response.encode(baos);
            byte[] responseMessage = baos.toByteArray();
            DataWriter.writeData(output, responseMessage);

            return ASN1Utils.toResultWrapper(responseMessage, localStore, certificateInfoFactory);

        } catch (TransportException ex) {

            TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
            wrapper.setResult(1);
            wrapper.setFailureString(ex.getMessage(), ex.getCode());
            return wrapper;

        } catch (ProviderException ex) {

            TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
            wrapper.setResult(1);
            wrapper.setFailureString(ex.getMessage(), ex.getCode());
            return wrapper;

        } catch (CodedException ex) {

            TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
            wrapper.setResult(1);
            wrapper.setFailureString(ex.getMessage(), ex.getCode());
            return wrapper;

        } catch (CryptoException ex) {

            TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
            wrapper.setResult(1);
            wrapper.setFailureString(ex.getMessage(), ex.getCode());
            return wrapper;

        } catch (Exception ex) {

            // Any other exception has no code, so defaultErrorCode (2999) is used.
            TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
            wrapper.setResult(1);
            wrapper.setFailureString(ex.getMessage(), defaultErrorCode);
            return wrapper;

        }

    }

    /**
     * Get time stamp of XAdES XML signature Signature
     * 
     * @param xmlSignature XmlSignature
     * @return TimeStampingResultWrapper
     * @throws java.lang.Exception
     */
    public TimeStampingResultWrapper getTimeStampForXAdES(XmlSignature xmlSignature) throws Exception {

        // Canonicalizes only the SignatureValue element with comments omitted; the text is encoded
        // using the charset named by decodedStrings[1] and then hashed with the configured
        // algorithm.
        String xml = XMLUtils.toCanonVersionString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, xmlSignature.getSignatureValue().getElement());

        byte[] digest = timeStampingProperties.getPublicProvider().hashMessage(xml.getBytes(decodedStrings[1]), timeStampingProperties.getDigestAlgorithm());
        
        TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
        // Action 0 brackets only the processor call; the wrapper created above is handed to it and
        // is the object this method returns.
        beginAction(0);
        ContentInfo response = this.timeStamper.parseTimeStampResponse(digest, timeStampingProperties.getDigestAlgorithm(), wrapper, localStore, certificateInfoFactory);
        endAction(0);
        
        BaseElement block = null;

        // Mode 1 produces a RequestEnvelope whose RequestId references the signature value id. Any
        // other mode produces a SecondaryProfile holding a UriElement with that id. Both carry a
        // Header with a fresh UUID and the Base64 of the encoded response.
        if (xmlSignature.getMode() == 1) {
            
            Header h = new Header();
            h.setId(XMLUtils.generateUUID());
            h.setValue(this.timeStampingProperties.getPublicProvider().binToB64(ASN1Utils.encode(response)));

            RequestId requestId = new RequestId();
            // String concatenation turns the id into text; a null id would become the four
            // characters "null".
            requestId.setReference("" + xmlSignature.getSignatureValue().getId());

            RequestEnvelope requestEnvelope = new RequestEnvelope();
            requestEnvelope.setRequestId(requestId);
            requestEnvelope.setHeader(h);
            
            block = requestEnvelope;
            
        } else {       

            UriElement uriElement = new UriElement();
            uriElement.setUri(new URI("" + xmlSignature.getSignatureValue().getId()));

            Header h = new Header();
            h.setId(XMLUtils.generateUUID());
            h.setValue(this.timeStampingProperties.getPublicProvider().binToB64(ASN1Utils.encode(response)));

            SecondaryProfile secondaryProfile = new SecondaryProfile();
            secondaryProfile.setHeader(h);

            ArrayList<Object> entries = new ArrayList<>();
            entries.add(uriElement);

            secondaryProfile.setEntries(entries);

            block = secondaryProfile;

        }

        // The block is wrapped into a template and then a Block4; which of these levels gets
        // inserted depends on how much structure the target record already has.
        ElementTemplate template = new ElementTemplate();
        ArrayList<Object> groups = new ArrayList<>();

        groups.add(block);
        template.setGroups(groups);
        Block4 b4 = new Block4();
        b4.setGroup(template);

        //find the first record with content; the time stamp is added to it
        XmlElement parentElement = null;

        // The index advances only while content is null, so the loop stops at the first record
        // that has content.
        for (int i = 0; i < xmlSignature.getRecords().size(); ) {
            parentElement = ((XmlRecord) xmlSignature.getRecords().get(i)).getContent();

            if (parentElement != null) {
                break;
            }

            i++;
        }

        // Three cases. With no decoder, the whole Block4 is serialized under the content node.
        // With a decoder but no group, the template is appended. With an existing group, only the
        // block is added. Each insertion uses the owner document's XML encoding.
        if (parentElement.getDecoder() == null) {
            Node n = XMLUtils.addXMLChildToNode(parentElement.getNode(),
                    b4.serialize(parentElement.getName(), "", parentElement.getNode().getOwnerDocument().getXmlEncoding()));

            // Parsing the inserted node back gives the element a decoder bound to the new DOM
            // node, so the next call falls into one of the later branches.
            parentElement.setDecoder(Block4.fromNode(n, parentElement.getIndex()));
        } else if (parentElement.getDecoder().getGroup() == null) {
            Node n = XMLUtils.addXMLChildToNode(parentElement.getDecoder().getNode(),
                    template.toBytes(parentElement.getName(), "", parentElement.getDecoder().getNode().getOwnerDocument().getXmlEncoding()));

            parentElement.getDecoder().setGroup(template);
            // Recording the node on the new group lets later calls append further blocks under it.
            parentElement.getDecoder().getGroup().setNode(n);
        } else {
            if (parentElement.getDecoder().getGroup().getGroups() == null) {
                // The groups list built above already contains this block, so installing it adds
                // the block exactly once.
                parentElement.getDecoder().getGroup().setGroups(groups);
            } else {
                parentElement.getDecoder().getGroup().getGroups().add(block);
            }

            // The group node receives only the block's own encoding, matching the type chosen
            // earlier by mode.
            if (block instanceof SecondaryProfile) {

                SecondaryProfile secondaryProfile = (SecondaryProfile) block;
                XMLUtils.addXMLChildToNode(parentElement.getDecoder().getGroup().getNode(),
                        secondaryProfile.encode(parentElement.getName(), "", parentElement.getDecoder().getGroup().getNode().getOwnerDocument().getXmlEncoding()));

            } else {

                RequestEnvelope requestEnvelope = (RequestEnvelope) block;
                XMLUtils.addXMLChildToNode(parentElement.getDecoder().getGroup().getNode(),
                        requestEnvelope.encode(parentElement.getName(), "", parentElement.getDecoder().getGroup().getNode().getOwnerDocument().getXmlEncoding()));

            }
        }
        
        return wrapper;
    }



    /**
     * Get time stamp of PKCS7 Signature
     * 
     * @param pkcs7Data p
     * @return TimeStampingResultWrapper
     * @throws PasswordException
     * @throws ProviderException
     * @throws CodedException
     * @throws ProviderFailure
     */
    public TimeStampingResultWrapper getTimeStampForPKCS7(SignerInfo pkcs7Data)
            throws PasswordException,
            ProviderException,
            CodedException,
            ProviderFailure {

        TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
        // Unlike the XAdES path, action 0 starts here before hashing and ends only after the
        // attribute is attached.
        beginAction(0);
        // The signer's encrypted digest, which is its signature value, is what gets hashed and
        // stamped.
        byte[] signature = pkcs7Data.getEncryptedDigest();
        byte[] digest = timeStampingProperties.getPublicProvider().hashMessage(signature, timeStampingProperties.getDigestAlgorithm());

        ContentInfo response = this.timeStamper.parseTimeStampResponse(digest, timeStampingProperties.getDigestAlgorithm(), wrapper, localStore, certificateInfoFactory);

        SET signerInfos = pkcs7Data.getUnauthenticatedAttributes();
        
        // When the signer has no unauthenticated attributes yet, an empty SET is created and
        // passed to the signer info, so the attribute added below lands in a set reachable from
        // it.
        if (signerInfos == null) {
            signerInfos = new SET();
            pkcs7Data.b(signerInfos);
        }
   
        // The response becomes the single value of a new attribute whose type identifier comes
        // from decodedStrings[0]. Adding it modifies pkcs7Data in place, so a later saveSignature
        // call on it includes the token.
        SET unauthAttrs = new SET();
        unauthAttrs.addElement(response);
        Attribute unauthAttr = new Attribute(new OBJECT_IDENTIFIER(decodedStrings[0]), unauthAttrs);

        signerInfos.addElement(unauthAttr);
    
        endAction(0);
        return wrapper;
        
    }

    /**
     * Save XAdES XML Signature to a file defined by URI
     * 
     * @param xmlSignature XmlSignature
     * @param output URI
     * @throws java.lang.Exception
     */
    public void saveSignature(XmlSignature xmlSignature, URI output) throws Exception {
        
        // The whole owner document is serialized, not just the signature node, so content inserted
        // by getTimeStampForXAdES is included.
        byte[] data = XmlSerializer.serializeNode((Node) xmlSignature.getNode().getOwnerDocument());
        
        // Action 2 brackets only the write, not the serialization.
        beginAction(2);
        DataWriter.writeData(output, data);
        endAction(2);
    }

    /**
     * Get XAdES XML Signature as byte array
     * 
     * @param xmlSignature XmlSignature
     * @return byte[]
     * @throws java.lang.Exception
     */
    public byte[] saveSignature(XmlSignature xmlSignature) throws Exception {
        
        byte[] data = XmlSerializer.serializeNode((Node) xmlSignature.getNode().getOwnerDocument());
        // No write happens here, yet listeners are still notified with action 2 for consistency
        // with the URI variant.
        beginAction(2);
        endAction(2);
        return data;
        
    }

    /**
     * Save PKCS7 Signature to a file defined by URI
     * 
     * @param pkcs7Data p
     * @param output URI
     * @throws java.io.IOException
     * @throws pl.com.galmelix.transport.TransportException
     */
    public void saveSignature(SignerInfo pkcs7Data, URI output) throws IOException, TransportException {
        
        // The signed data obtained from the signer info is wrapped in a ContentInfo and
        // DER-encoded, producing the full PKCS#7 structure.
        SignedData sd = pkcs7Data.p();
        ContentInfo ci = new ContentInfo(sd);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        ci.encode(baos);
        
        beginAction(2);
        DataWriter.writeData(output, baos.toByteArray());
        endAction(2);
    }

    /**
     * Get PKCS7 Signature as byte array
     * 
     * @param pkcs7Data p
     * @return byte[]
     * @throws java.io.IOException
     */
    public byte[] saveSignature(SignerInfo pkcs7Data)
            throws IOException {

        // Builds the same encoding as the URI variant but returns the bytes instead of writing
        // them.
        SignedData sd = pkcs7Data.p();
        ContentInfo ci = new ContentInfo(sd);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        ci.encode(baos);
        beginAction(2);
        endAction(2);
        return baos.toByteArray();
    }
    
    /**
     * Filled once by the static block; index 0 supplies the attribute type identifier in
     * getTimeStampForPKCS7, and index 1 the charset name in getTimeStampForXAdES.
     */
    private static final String[] decodedStrings;

    // decodes the string table used by this class
    static {
        String s = "";
        String[] out = new String[2];
        int j = 0;
        int length = s.length();
        // The first entry is 26 characters long; each later entry's length is read from the single
        // character that follows the previous entry.
        int chunk = 26;
        int n = -1;
        while (true) {
            // The pre-increment steps past the length character, so each substring starts just
            // after it.
            char[] decoded = s.substring(++n, n + chunk).toCharArray();
            for (int k = 0; k < decoded.length; k++) {
                // Each character is XORed with 79 combined with one of seven constants, chosen by
                // its position k modulo 7, so the mask pattern restarts every seven characters.
                decoded[k] = (char) (decoded[k] ^ (79 ^ (k % 7 == 0 ? 18 : (k % 7 == 1 ? 43 : (k % 7 == 2 ? 88 : (k % 7 == 3 ? 42 : (k % 7 == 4 ? 12 : (k % 7 == 5 ? 38 : 46))))))));
            }
            // Each result is interned and stored in order; the array has room for two entries.
            out[j++] = new String(decoded).intern();
            // The loop ends once the position after the current entry reaches the end of the
            // source string.
            if ((n += chunk) >= length) {
                break;
            }
            chunk = s.charAt(n);
        }
        // Assigned only after every entry is built.
        decodedStrings = out;
    }    
    
}
