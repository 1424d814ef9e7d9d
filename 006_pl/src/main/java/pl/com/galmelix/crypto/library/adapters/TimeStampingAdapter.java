/*
 * Gets RFC 3161-style time stamps through a TimeStampClient and attaches them to data, XAdES
 * signatures or PKCS#7 signer infos, then serialises or saves the result. Callers build the
 * adapter with a password container and local store, then call setProperties before any stamping
 * method, because every path reads the digest algorithm and public provider from those properties.
 * Progress is reported through beginStep and endStep: step 0 brackets the time-stamp request and
 * step 2 brackets writing or serialising output. The shared static int array from AdapterBase is
 * read at the start of the XML and signer-info paths and picks which branches run.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderFailureException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.signing.CertificateDecodeException;
import pl.com.galmelix.signing.TimeStampClient;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResourceBuffer;
import pl.com.galmelix.transport.ResourceSource;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.DomSerializer;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.elements.Attribute2;
import pl.com.galmelix.xml.elements.Envelope2;
import pl.com.galmelix.xml.elements.ItemParser;
import pl.com.galmelix.xml.elements.NamedBlock;
import pl.com.galmelix.xml.elements.TemplateBlock;
import pl.com.galmelix.xml.elements.UriElement;
import pl.com.galmelix.xml.element4.ElementGroup;
import pl.com.galmelix.xml.element4.SignatureElement;
import pl.com.galmelix.xml.signature3.Page2;
import pl.com.galmelix.xml.signature3.XadesSignature;

/**
 *  Time-stamping adapter wrapping the crypto library classes
 */
public class TimeStampingAdapter extends AbstractAdapter
{
    /**
     * Filled once by the static block below; index 1 is used as the charset name when hashing
     * canonical XML and index 0 as the object identifier of the unsigned attribute that carries
     * the token.
     */
    private static final String[] strings;

    // Decodes the string table
    static {
        final String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u001a';
        int offset = -1;
        while (true) {
            offset++;
            final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 82;
                        break;
                    case 1:
                        key = 114;
                        break;
                    case 2:
                        key = 62;
                        break;
                    case 3:
                        key = 4;
                        break;
                    case 4:
                        key = 111;
                        break;
                    case 5:
                        key = 8;
                        break;
                    default:
                        key = 5;
                        break;
                }
                // Each character is XORed with 8 XOR a key that cycles over seven values by
                // position in the chunk.
                chars[index] = (char) (chars[index] ^ (8 ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a chunk, the character that follows it gives the next chunk's length; the loop
            // stops once the offset reaches the end of the packed text.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            strings = decoded;
            break;
        }
    }
    
    /**
     * Created in both constructors, so setProperties can forward the properties to it without a
     * null check.
     */
    private TimeStampClient timeStampClient;
    private TimeStampingProperties properties;
    private LocalStore localStore;
    
    public TimeStampingProperties getProperties() {
        return this.properties;
    }
    
    /**
     * Must run before timeStamp, timeStampXml or timeStampData; without it those paths reach a
     * null properties object.
     */
    public void setProperties(final TimeStampingProperties properties) {
        this.properties = properties;
        this.timeStampClient.setProperties(properties);
    }
    
    /**
     * Also installs the logger in the static Log holder, which changes logging for every user of
     * Log, not just this adapter.
     */
    public TimeStampingAdapter(final LocalStore localStore_, final PasswordContainer passwordContainer_, final ILogger logger) {
        this.localStore = localStore_;
        this.passwordContainer = passwordContainer_;
        this.timeStampClient = new TimeStampClient(passwordContainer_);
        Log.setLogger(logger);
    }
    
    /**
     * Leaves the static logger as it is.
     */
    public TimeStampingAdapter(final PasswordContainer passwordContainer_, final LocalStore localStore_) {
        this.localStore = localStore_;
        this.passwordContainer = passwordContainer_;
        this.timeStampClient = new TimeStampClient(passwordContainer_);
    }
    
    /**
     * Routes progress through the delegate mechanism of the superclass instead of a field kept
     * here.
     */
    public void setListener(final IProgressListener signatureListener) {
        this.setDelegate(signatureListener);
    }
    
    public TimeStampingResultWrapper timeStampUri(final URI uri, final URI uri2) {
        // Convenience form that wraps both URIs in resource objects; the response is written to
        // the second URI.
        return this.timeStamp(new ResourceSource(uri), new ResourceBuffer(uri2));
    }
    
    public TimeStampingResultWrapper timeStamp(final ResourceSource resourceSource, final ResourceBuffer resourceBuffer) {
        try {
            // Only the digest of the source content is sent, so the server never sees the data;
            // the same algorithm is passed to the request so the server knows the hash type.
            final byte[] digestContent = DataReader.digestContent(resourceSource, this.properties.getDigestAlgorithm(), null);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            this.timeStampClient.requestTimeStamp(digestContent, this.properties.getDigestAlgorithm()).a(byteArrayOutputStream);
            final byte[] bytes = byteArrayOutputStream.toByteArray();
            // The raw response is stored before decoding, so the output holds the token even if
            // decoding then throws and a failure wrapper is returned.
            DataWriter.writeData(resourceBuffer, bytes);
            return ASN1Utils.decode(bytes, this.localStore, certificateInfoFactory);
        }
        catch (TransportException ex) {
            // Each known exception type maps to result 1 with the exception's own code; the final
            // catch uses code 1999 for anything else, including a null-pointer failure when
            // properties were never set.
            final TimeStampingResultWrapper timeStampingResultWrapper = new TimeStampingResultWrapper();
            timeStampingResultWrapper.setResult(1);
            timeStampingResultWrapper.setFailureString(ex.getMessage(), ex.getCode());
            return timeStampingResultWrapper;
        }
        catch (ProviderException ex2) {
            final TimeStampingResultWrapper timeStampingResultWrapper2 = new TimeStampingResultWrapper();
            timeStampingResultWrapper2.setResult(1);
            timeStampingResultWrapper2.setFailureString(ex2.getMessage(), ex2.getCode());
            return timeStampingResultWrapper2;
        }
        catch (CertificateDecodeException ex3) {
            final TimeStampingResultWrapper timeStampingResultWrapper3 = new TimeStampingResultWrapper();
            timeStampingResultWrapper3.setResult(1);
            timeStampingResultWrapper3.setFailureString(ex3.getMessage(), ex3.getCode());
            return timeStampingResultWrapper3;
        }
        catch (EngineException ex4) {
            final TimeStampingResultWrapper timeStampingResultWrapper4 = new TimeStampingResultWrapper();
            timeStampingResultWrapper4.setResult(1);
            timeStampingResultWrapper4.setFailureString(ex4.getMessage(), ex4.getCode());
            return timeStampingResultWrapper4;
        }
        catch (Exception ex5) {
            final TimeStampingResultWrapper timeStampingResultWrapper5 = new TimeStampingResultWrapper();
            timeStampingResultWrapper5.setResult(1);
            timeStampingResultWrapper5.setFailureString(ex5.getMessage(), 1999);
            return timeStampingResultWrapper5;
        }
    }
    
    public TimeStampingResultWrapper timeStampXml(final XadesSignature xadesSignature) throws Exception {
        // The stamp covers the exclusive-comment C14N form of SignedInfo, so any later change to
        // SignedInfo invalidates it.
        final String serializeToString = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, xadesSignature.getSignedInfo().getElement());
        final int[] state = AdapterBase.getState();
        final byte[] hashMessage = this.properties.getPublicProvider().hashMessage(serializeToString.getBytes(TimeStampingAdapter.strings[1]), this.properties.getDigestAlgorithm());
        this.beginStep(0);
        final TimeStampingResultWrapper timeStampingResultWrapper = new TimeStampingResultWrapper();
        final org.mozilla.jss.pkcs7.ContentInfo requestTimeStampAndParse = this.timeStampClient.requestTimeStampAndParse(hashMessage, this.properties.getDigestAlgorithm(), timeStampingResultWrapper, this.localStore, certificateInfoFactory);
        this.endStep(0);
        Object o;
        // For type 1, the token becomes an ElementGroup keyed by the SignedInfo node text; for
        // other types, or when the shared state is null, it becomes an ItemParser that points at
        // that node by URI.
        if (xadesSignature.getType() == 1) {
            final Attribute2 attribute2 = new Attribute2();
            attribute2.setId(XmlUtils.generateId());
            attribute2.setValue(this.properties.getPublicProvider().binToB64(ASN1Utils.encode(requestTimeStampAndParse)));
            final SignatureElement signatureElement = new SignatureElement();
            signatureElement.setKey(xadesSignature.getSignedInfo().getNode() + "");
            final ElementGroup elementGroup = new ElementGroup();
            elementGroup.add(signatureElement);
            elementGroup.add(attribute2);
            o = elementGroup;
            if (state == null) {
                final UriElement uriElement = new UriElement();
                uriElement.setUri(new URI(xadesSignature.getSignedInfo().getNode() + ""));
                final Attribute2 attribute3 = new Attribute2();
                attribute3.setId(XmlUtils.generateId());
                attribute3.setValue(this.properties.getPublicProvider().binToB64(ASN1Utils.encode(requestTimeStampAndParse)));
                final ItemParser itemParser = new ItemParser();
                itemParser.setAttribute(attribute3);
                final ArrayList items = new ArrayList<UriElement>();
                items.add(uriElement);
                itemParser.setItems(items);
                o = itemParser;
            }
        }
        else {
            final UriElement uriElement2 = new UriElement();
            uriElement2.setUri(new URI(xadesSignature.getSignedInfo().getNode() + ""));
            final Attribute2 attribute4 = new Attribute2();
            attribute4.setId(XmlUtils.generateId());
            attribute4.setValue(this.properties.getPublicProvider().binToB64(ASN1Utils.encode(requestTimeStampAndParse)));
            final ItemParser itemParser2 = new ItemParser();
            itemParser2.setAttribute(attribute4);
            final ArrayList items2 = new ArrayList<UriElement>();
            items2.add(uriElement2);
            itemParser2.setItems(items2);
            o = itemParser2;
        }
        // The token item is wrapped in a TemplateBlock inside a NamedBlock, so the smallest
        // missing level can be appended below.
        final TemplateBlock templateBlock = new TemplateBlock();
        final ArrayList items3 = new ArrayList<Object>();
        items3.add(o);
        templateBlock.setItems(items3);
        final NamedBlock namedBlock = new NamedBlock();
        namedBlock.setChild(templateBlock);
        Envelope2 tmp = null;
        // Takes the first reference whose image is non-null; with the shared state null the loop
        // stops at the first reference whatever its image is.
        for (int n = 0; n < xadesSignature.getReferences().size(); ++n) {
            tmp = ((Page2) xadesSignature.getReferences().get(n)).getImage();
            if (state == null || tmp != null) {
                break;
            }
        }
        final Envelope2 tmp2 = tmp;
        final NamedBlock encryption = tmp2.getEncryption();
        // Three cases, from least to most existing structure: no encryption block yet, so the
        // whole NamedBlock is serialised and parsed back in at the image's index; a block without
        // a template child, so only the TemplateBlock is appended; or an existing template, so the
        // item is added to its list and only the item's XML is appended.
        if (state != null && encryption == null) {
            tmp.setEncryptionAt(NamedBlock.parse(XmlUtils.appendNamespacedXml(tmp.getNode(), namedBlock.toBytes(tmp.getKeyName(), "", tmp.getNode().getOwnerDocument().getXmlEncoding())), tmp.getIndex()));
        }
        else {
            final TemplateBlock child = encryption.getChild();
            if (state != null && child == null) {
                final Node node = XmlUtils.appendNamespacedXml(tmp2.getEncryption().getNode(), templateBlock.render(tmp.getKeyName(), "", tmp2.getEncryption().getNode().getOwnerDocument().getXmlEncoding()));
                // The model and DOM are kept in step: the child is set in the model and then bound
                // to the node just appended.
                tmp2.getEncryption().setChild(templateBlock);
                tmp2.getEncryption().getChild().setNode(node);
            }
            else {
                final ArrayList items4 = child.getItems();
                if (state != null && items4 == null) {
                    // Reuses items3, which already holds o, so the model list and the appended XML
                    // match.
                    tmp2.getEncryption().getChild().setItems(items3);
                }
                else {
                    items4.add(o);
                }
                // The cast in the else branch expects an ElementGroup, which holds for type 1 when
                // the state is set; other types produce an ItemParser and take the first branch.
                if (state != null && o instanceof ItemParser) {
                    final ItemParser itemParser3 = (ItemParser)o;
                    XmlUtils.appendNamespacedXml(tmp2.getEncryption().getChild().getNode(), itemParser3.encode(tmp.getKeyName(), "", tmp2.getEncryption().getChild().getNode().getOwnerDocument().getXmlEncoding()));
                }
                else {
                    final ElementGroup elementGroup2 = (ElementGroup)o;
                    XmlUtils.appendNamespacedXml(tmp2.getEncryption().getChild().getNode(), elementGroup2.encode(tmp.getKeyName(), "", tmp2.getEncryption().getChild().getNode().getOwnerDocument().getXmlEncoding()));
                }
            }
        }
        // Replaces the shared AdapterBase array with a new two-element array whenever the XML
        // layer has state, which changes what later calls to any adapter read.
        if (XmlNodeBase.getState() != null) {
            AdapterBase.setState(new int[2]);
        }
        // The wrapper was filled by requestTimeStampAndParse; the DOM changes above are the
        // method's other effect.
        return timeStampingResultWrapper;
    }
    
    public TimeStampingResultWrapper timeStampData(final SignerInfo signedData) throws PasswordException, ProviderException, CertificateDecodeException, ProviderFailureException {
        final TimeStampingResultWrapper timeStampingResultWrapper = new TimeStampingResultWrapper();
        final int[] state = AdapterBase.getState();
        this.beginStep(0);
        // The signature value (encrypted digest), not the content, is hashed and stamped, which is
        // what a signature time stamp covers.
        final org.mozilla.jss.pkcs7.ContentInfo requestTimeStampAndParse = this.timeStampClient.requestTimeStampAndParse(this.properties.getPublicProvider().hashMessage(signedData.getEncryptedDigest(), this.properties.getDigestAlgorithm()), this.properties.getDigestAlgorithm(), timeStampingResultWrapper, this.localStore, certificateInfoFactory);
        // attribute set of the signed data, created when missing
        SET attributes = signedData.getUnauthenticatedAttributes();
        // With the shared state set, a missing unsigned attribute set is created and attached
        // first so the token has somewhere to go; an existing set is reused and extended, keeping
        // earlier attributes.
        if (state == null) {
            signedData.b(attributes);
        }
        else if (attributes == null) {
            attributes = new SET();
            signedData.b(attributes);
        }
        else {
            attributes = signedData.getUnauthenticatedAttributes();
        }
        final SET set = new SET();
        set.addElement(requestTimeStampAndParse);
        // The token is wrapped in a single-element SET because a PKCS#7 attribute value is a set
        // of values.
        attributes.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(TimeStampingAdapter.strings[0]), set));
        // Step 0 ends only after the attribute is added, so listeners see the request and
        // attachment as one step.
        this.endStep(0);
        return timeStampingResultWrapper;
    }
    
    public void saveXml(final XadesSignature xadesSignature, final URI uri) throws Exception {
        // Serialises the whole owner document, not only the signature node, so everything around
        // the signature is written too.
        final byte[] serialize = DomSerializer.serialize((Node)xadesSignature.getNode().getOwnerDocument());
        this.beginStep(2);
        DataWriter.writeData(uri, serialize);
        this.endStep(2);
    }
    
    public byte[] serializeXml(final XadesSignature xadesSignature) throws Exception {
        final byte[] serialize = DomSerializer.serialize((Node)xadesSignature.getNode().getOwnerDocument());
        this.beginStep(2);
        // No output happens between these calls; step 2 is still reported so listeners see the
        // same sequence as saveXml.
        this.endStep(2);
        return serialize;
    }
    
    public void saveAsn1(final SignerInfo signedData, final URI uri) throws IOException, TransportException {
        // Wraps signedData.p() in a ContentInfo and DER-encodes it in memory before step 2, so an
        // encoding failure throws before any progress is reported.
        final org.mozilla.jss.pkcs7.ContentInfo timeStampToken = new org.mozilla.jss.pkcs7.ContentInfo(signedData.p());
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        timeStampToken.encode(byteArrayOutputStream);
        this.beginStep(2);
        DataWriter.writeData(uri, byteArrayOutputStream.toByteArray());
        this.endStep(2);
    }
    
    public byte[] serializeAsn1(final SignerInfo signedData) throws IOException {
        final org.mozilla.jss.pkcs7.ContentInfo timeStampToken = new org.mozilla.jss.pkcs7.ContentInfo(signedData.p());
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        timeStampToken.encode(byteArrayOutputStream);
        this.beginStep(2);
        // Step 2 is reported with nothing written, matching the step order that saveAsn1 reports.
        this.endStep(2);
        return byteArrayOutputStream.toByteArray();
    }
}
