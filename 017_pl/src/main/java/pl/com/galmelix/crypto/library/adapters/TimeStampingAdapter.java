/*
 * Requests a timestamp token over a digest and then does one of three things with it: stores the
 * encoded token, embeds it in a XAdES signature's qualifying properties, or adds it as an
 * unauthenticated attribute of a CMS SignerInfo. The constructor builds the shared
 * TimeStampClient, hands the password handler to PasswordContainer.getInstance and installs the
 * logger through the static Log.setLogger. Each stamping method hashes its input with the
 * configured digest algorithm, asks a client for the token and returns a
 * TimeStampingResultWrapper. The write and get-bytes methods serialise the changed XML document or
 * the SignedData around the SignerInfo, bracketed by phase 2 progress events, while stamping uses
 * phase 0.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.timestamp.CmsHelper;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;

import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.interfaces.ExportCallback;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.timestamp.ErrorCodeException;
import pl.com.galmelix.timestamp.TimeStampClient;
import pl.com.galmelix.transport.ContentSource;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.ResponseBuffer;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XmlUtil;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.Part;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.elements.DigestValue;
import pl.com.galmelix.xml.elements.IncludeUri;
import pl.com.galmelix.xml.elements.QualifyingProperties;
import pl.com.galmelix.xml.elements.SectionDef;
import pl.com.galmelix.xml.elements.SignatureElement;
import pl.com.galmelix.xml.elements.SignedObject;
import pl.com.galmelix.xml.elements.XmlTemplate;
import pl.com.galmelix.xml.elements.entries.SectionItem;
import pl.com.galmelix.xml.elements.timestamp.TimeStampIncludes;

public class TimeStampingAdapter extends BaseSigningAdapter {

    /**
     * Client built once in the constructor and used by signTransport and signDocument;
     * signDataObject creates its own from the same properties.
     */
    private TimeStampClient signer;
    private TimeStampingProperties properties;
    private LocalStore store;

    /**
     * Filled once at class load; index 0 names the object identifier of the timestamp attribute in
     * signDataObject and index 1 is the charset name used to turn canonical XML into bytes in
     * signDocument.
     */
    private static final String[] strings;

    static {
        String[] encoded = { "", "" };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // Odszyfrowuje napis: każdy znak XOR z cyklicznym, pięcioelementowym kluczem
    private static String decode(String value) {
        // The key value is picked by i % 5, so index 7 gives 7 % 5 = 2 and is XORed with 19;
        // applying the same transform twice returns the input, because XOR undoes itself.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public TimeStampingAdapter(TimeStampingProperties properties,
                               LocalStore store,
                               IPasswordHandler passwordHandler,
                               ILogger logger) {
        this.properties = properties;
        this.store = store;

        signer = new TimeStampClient(properties);
        // The returned instance is discarded; the call is made for its effect of receiving the
        // password handler.
        PasswordContainer.getInstance(passwordHandler);
        Log.setLogger(logger);
    }

    /**
     * Only forwards to the inherited setListener, so both names register the same listener.
     */
    public void setListener2(ExportCallback longExportCallback) {
        super.setListener(longExportCallback);
    }

    /**
     * Kontrakt metody sygnującej plik
     *
     * @param documentUri URI dokumentu sygnowanego
     * @param outputUri   URI do jakiego zostanie zapisana zawartość wyniku podpisywania
     */
    public TimeStampingResultWrapper signUri(URI documentUri, URI outputUri) {
        // Wraps both URIs so that hashing, writing and error handling are exactly those of
        // signTransport.
        return signTransport(new ContentSource(documentUri), new ResponseBuffer(outputUri));
    }

    /**
     * Does not throw: every failure becomes a wrapper with result 1 plus the exception's message
     * and code, and exceptions without their own code are reported with 1999.
     */
    public TimeStampingResultWrapper signTransport(ContentSource transportSource, ResponseBuffer responseBuffer) {
        try {
            // The timestamp is requested over this hash of the content, not over the content
            // itself.
            byte[] hash = transportSource.digest(properties.getDigestAlgorithm(), null);

            ContentInfo timeStampToken = signer.requestTimeStamp(hash, properties.getDigestAlgorithm());

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            timeStampToken.encode(out);
            byte[] certFile = out.toByteArray();


            // jeżeli wskazano adres, to zapisujemy dokument pod tym adresem
            if (responseBuffer.hasUri()) {
                // With a target URI the token bytes go straight to that location; otherwise they
                // go to the buffer's stream, which is closed here, so the caller cannot write to
                // it afterwards.
                DataWriter.writeData(responseBuffer.getUri(), certFile);
            } else {

                OutputStream out2 = responseBuffer.getOutputStream();
                out2.write(certFile);
                out2.close();
            }

            // The same encoded bytes are parsed back, using the local store and the inherited
            // certInfoFactory, to build the success result.
            return CertificateUtils.parseTimeStamp(certFile, store, certInfoFactory);
        } catch (TransportException e) {
            TimeStampingResultWrapper result = new TimeStampingResultWrapper();
            result.setResult(1);
            result.setFailureString(e.getMessage(), e.getCode());

            return result;
        } catch (ProviderException e) {
            TimeStampingResultWrapper result = new TimeStampingResultWrapper();
            result.setResult(1);
            result.setFailureString(e.getMessage(), e.getCode());

            return result;
        } catch (ErrorCodeException e) {
            TimeStampingResultWrapper result = new TimeStampingResultWrapper();
            result.setResult(1);
            result.setFailureString(e.getMessage(), e.getCode());

            return result;
        } catch (CryptoException e) {
            TimeStampingResultWrapper result = new TimeStampingResultWrapper();
            result.setResult(1);
            result.setFailureString(e.getMessage(), e.getCode());

            return result;
        } catch (Exception e) {
            TimeStampingResultWrapper result = new TimeStampingResultWrapper();
            result.setResult(1);
            result.setFailureString(e.getMessage(), 1999);

            return result;
        }
    }

    /**
     * Unlike signTransport, failures propagate to the caller instead of being packed into the
     * result.
     */
    public TimeStampingResultWrapper signDocument(XadesSignature document)
            throws Exception {
        byte[] hash;

        // Hashes the object info node in canonical form without comments, so only that node's
        // content is covered by the timestamp.
        String input = XmlUtils.canonicalizeToString(
                CanonicalizationMethods.C14N_OMMIT_COMMENTS,
                document.getObjectInfo().getNode()
        );

        hash = properties.getPublicProvider().hashMessage(input.getBytes(strings[1]), properties.getDigestAlgorithm());

        // Phase 0 start and end events bracket only the timestamp request, which also fills the
        // result wrapper.
        reportProgress(0);
        TimeStampingResultWrapper result = new TimeStampingResultWrapper();
        ContentInfo timeStamp = signer.requestTimeStampInto(hash, properties.getDigestAlgorithm(), result, store, certInfoFactory);
        reportDone(0);

        SignedObject signedObject;
        // Index 1 produces a SectionItem with a single TimeStampIncludes; any other index produces
        // a SectionDef with a one-element IncludeUri list. Both carry a DigestValue with a freshly
        // generated id whose value is the Base64 of the encoded token.
        if(document.getIndex() == 1) {
            DigestValue digest = new DigestValue();
            digest.setId(XmlUtils.generateId());
            digest.setValue(properties.getPublicProvider().binToB64(CertificateUtils.encodeContentInfo(timeStamp)));

            TimeStampIncludes ref = new TimeStampIncludes();
            ref.setUri("" + document.getObjectInfo().getNode());

            SectionItem ts = new SectionItem();
            ts.setIncludes(ref);
            ts.setDigestValue(digest);

            signedObject = ts;

        }else{
            IncludeUri ref = new IncludeUri();
            ref.setUri(new URI("" + document.getObjectInfo().getNode()));

            DigestValue digest = new DigestValue();
            digest.setId(XmlUtils.generateId());
            digest.setValue(properties.getPublicProvider().binToB64(CertificateUtils.encodeContentInfo(timeStamp)));

            SectionDef ts = new SectionDef();
            ts.setDigestValue(digest);
            ArrayList<IncludeUri> refs = new ArrayList<IncludeUri>();
            refs.add(ref);
            ts.setIncludes(refs);

            signedObject = ts;
        }

        // The section is wrapped in a template and then in new qualifying properties; the outer
        // wrapper is used only when the signature has none yet.
        XmlTemplate tsSection = new XmlTemplate();
        ArrayList<SignedObject> signedObjects = new ArrayList<SignedObject>();
        signedObjects.add(signedObject);
        tsSection.setSections(signedObjects);

        QualifyingProperties qp = new QualifyingProperties();
        qp.setTemplate(tsSection);

        // pierwszy podpis znaleziony wśród referencji dokumentu
        SignatureElement se = null;
        for(int i = 0; i < document.getReferences().size(); i++)
        {
            se = ((Part) document.getReferences().get(i)).getSignature();
            if (se != null) break;
        }

        // Three cases follow. With no qualifying properties, the whole new block is rendered under
        // the signature. With no template, only the template is rendered. Otherwise only the new
        // section is appended to the existing template.
        if(se.getQualifyingProperties() == null)
        {
            // Rendered with the signature's namespace prefix and the owner document's XML
            // encoding, then parsed back from the inserted node so that the object model points at
            // the live DOM.
            Node cProperties = XmlUtils.appendNamespacedXml(se.getNode(),
                    qp.render(
                            se.getPrefix(),
                            "",
                            se.getNode().getOwnerDocument().getXmlEncoding()
                    ));
            se.setQualifyingProperties(QualifyingProperties.parse(cProperties));
            return result;
        }

        if(se.getQualifyingProperties().getTemplate() == null)
        {
            Node tsNode = XmlUtils.appendNamespacedXml(se.getQualifyingProperties().getNode(),
                    tsSection.render(
                            se.getPrefix(),
                            "",
                            se.getQualifyingProperties().getNode().getOwnerDocument().getXmlEncoding()
                    )
            );
            // The model gets the new template and then its DOM node, so a later call takes the
            // third case and appends to this node.
            se.getQualifyingProperties().setTemplate(tsSection);
            se.getQualifyingProperties().getTemplate().setNode(tsNode);

            return result;
        }

        // The model list is updated alongside the DOM; when the template had no list, the
        // one-element list built above becomes its list.
        ArrayList<SignedObject> tsSections = se.getQualifyingProperties().getTemplate().getSections();
        if(null == tsSections) {
            se.getQualifyingProperties().getTemplate().setSections(signedObjects);
        } else {
            tsSections.add(signedObject);
        }

        // Each section type is cast and rendered through its own class before being appended under
        // the template node.
        if(signedObject instanceof SectionDef)
        {

            SectionDef ts = (SectionDef) signedObject;
            XmlUtils.appendNamespacedXml(se.getQualifyingProperties().getTemplate().getNode(),
                    ts.render(se.getPrefix(), "", se.getQualifyingProperties().getTemplate().getNode().getOwnerDocument().getXmlEncoding()));
        }
        else
        {
            SectionItem ts = (SectionItem) signedObject;
            XmlUtils.appendNamespacedXml(se.getQualifyingProperties().getTemplate().getNode(),
                    ts.render(se.getPrefix(), "", se.getQualifyingProperties().getTemplate().getNode().getOwnerDocument().getXmlEncoding()));
        }

        return result;

    }

    /**
     * Timestamps the SignerInfo's encrypted digest: it hashes those bytes, requests a token and
     * attaches it to the SignerInfo in place, returning the result filled by the request.
     */
    public TimeStampingResultWrapper signDataObject(SignerInfo dataObject) throws PasswordException, ProviderException, ErrorCodeException {

        byte[] hash;

        TimeStampingResultWrapper result = new TimeStampingResultWrapper();

        reportProgress(0);

        byte[] rawData = dataObject.getEncryptedDigest();

        TimeStampClient client = new TimeStampClient(properties);
        hash = properties.getPublicProvider().hashMessage(rawData, properties.getDigestAlgorithm());

        ContentInfo timeStamp = client.requestTimeStampInto(hash, properties.getDigestAlgorithm(), result, store, certInfoFactory);

        SET unAuthAttrSet = null;

        // An existing unauthenticated attribute set is reused; otherwise a new set is attached
        // through CmsHelper before it is filled below.
        if (dataObject.getUnauthenticatedAttributes() != null) {
            unAuthAttrSet = dataObject.getUnauthenticatedAttributes();
        } else {
            // brak zbioru atrybutów - tworzymy nowy i dodajemy do signerInfo
            unAuthAttrSet = new SET();
            CmsHelper.setUnauthenticatedAttributes(dataObject, unAuthAttrSet);
        }
        // The token is wrapped in its own SET as the attribute's values; each call adds one more
        // attribute, so stamping twice leaves two timestamp attributes.
        SET timeStampCol = new SET();
        timeStampCol.addElement(timeStamp);

        Attribute attribute = new Attribute(new OBJECT_IDENTIFIER(strings[0]), timeStampCol);
        unAuthAttrSet.addElement(attribute);

        reportDone(0);

        return result;
    }

    /**
     * Serialises the whole owner document rather than only the signature node; phase 2 events
     * bracket just the write.
     */
    public void writeSignedDocument(XadesSignature document, URI urlStream) throws Exception {

        byte[] output = XmlUtil.serializeNode((Node) document.getNode().getOwnerDocument());

        reportProgress(2);
        DataWriter.writeData(urlStream, output);
        reportDone(2);
    }

    /**
     * Both phase 2 events fire back to back, so a listener sees the phase finish immediately and
     * the bytes are returned unwritten.
     */
    public byte[] getSignedDocumentBytes(XadesSignature document) throws Exception {

        byte[] output = XmlUtil.serializeNode((Node) document.getNode().getOwnerDocument());

        reportProgress(2);
        reportDone(2);
        return output;
    }

    /**
     * CmsHelper supplies the SignedData that holds this SignerInfo; it is wrapped in a ContentInfo
     * and encoded before being written.
     */
    public void writeSignedData(SignerInfo dataObject, URI urlStream) throws IOException, TransportException {
        SignedData contentInfo = CmsHelper.getSignedData(dataObject);

        // Tworzy wrapper dla contentInfo
        ContentInfo signedData = new ContentInfo(contentInfo);

        ByteArrayOutputStream out0 = new ByteArrayOutputStream();
        signedData.encode(out0);

        reportProgress(2);
        DataWriter.writeData(urlStream, out0.toByteArray());
        reportDone(2);
    }

    /**
     * Same encoding as writeSignedData, but it returns the bytes instead of writing them.
     */
    public byte[] getSignedDataBytes(SignerInfo dataObject) throws IOException {
        SignedData contentInfo = CmsHelper.getSignedData(dataObject);

        // Tworzy wrapper dla contentInfo
        ContentInfo signedData = new ContentInfo(contentInfo);

        ByteArrayOutputStream out0 = new ByteArrayOutputStream();
        signedData.encode(out0);

        reportProgress(2);
        reportDone(2);
        return out0.toByteArray();
    }
}
