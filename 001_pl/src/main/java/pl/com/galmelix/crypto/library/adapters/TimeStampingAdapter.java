/*
 * Gets timestamp tokens from a TimeStampingClient and stores them in three ways. timeStampStreams
 * digests raw input, writes the DER token to a destination and builds a result from it.
 * timeStampXml hashes the canonical signed properties of a XAdES signature and appends the Base64
 * token as XML under the signature's object. timeStampAsn1 hashes a SignerInfo's encrypted digest
 * and adds the token as an unauthenticated attribute. The save and serialize methods then write
 * the changed document out. Construct first, then call setProperties before any timestamp method,
 * because properties stays null until then and supplies the digest algorithm and provider.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.certificate2.CodedEngineException;
import pl.com.galmelix.certificate2.TimeStampingClient;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.interfaces.IProgressListener;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.ErrorCodeException;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.transport.TransportResource;
import pl.com.galmelix.transport.UriDataSource;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.element4.Body;
import pl.com.galmelix.xml.element4.Category;
import pl.com.galmelix.xml.element4.ComplexItem;
import pl.com.galmelix.xml.element4.RegistryElement;
import pl.com.galmelix.xml.element4.Signature2;
import pl.com.galmelix.xml.element4.Template;
import pl.com.galmelix.xml.element4.UriReference;
import pl.com.galmelix.xml.element5.Envelope;
import pl.com.galmelix.xml.element4.envelope.EnvelopeSignature;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.signature.XmlItem;

public class TimeStampingAdapter extends BaseAdapter {

  private TimeStampingProperties properties;

  private TimeStampingClient engine;
  private LocalStore localStore;
  /**
   * Filled once by the static block at the end of the class; entry 0 is used as a charset name and
   * entry 1 as an attribute object identifier.
   */
  private static final String[] strings;
  
  public TimeStampingProperties getProperties() {
    return properties;
  }

  /**
   * Pushes the same properties into the engine, which both constructors create, so this must not
   * run before construction.
   */
  public void setProperties(TimeStampingProperties properties) {
    this.properties = properties;
    engine.setProperties(properties);
  }

  /**
   * Also installs the logger through the static Log.setLogger, so it is shared rather than held
   * per instance; the other constructor leaves logging unchanged.
   */
  public TimeStampingAdapter(LocalStore localStore, PasswordContainer passwordContainer,  ILogger logger) {
    super();
    this.localStore = localStore;
    this.passwordContainer = passwordContainer;
    this.engine = new TimeStampingClient(passwordContainer);
    Log.setLogger(logger);
  }

  public TimeStampingAdapter(PasswordContainer passwordContainer, LocalStore localStore) {
    super();
    this.localStore = localStore;
    this.passwordContainer = passwordContainer;
    this.engine = new TimeStampingClient(passwordContainer);
  }
  
  public void attachListener(IProgressListener listener) {
    super.setListener(listener);
  }

  public TimeStampingResultWrapper timeStampUris(URI srcUri, URI destUri){
    return timeStampStreams(new TransportResource(srcUri), new UriDataSource(destUri));
  }

  /**
   * Digests the input with the configured algorithm, sends only that digest to the timestamp
   * service, DER-encodes the returned ContentInfo, writes it to destUri and then builds a result
   * from the same bytes. Every exception becomes a wrapper with result 1. The four coded exception
   * types keep their own code, and any other exception gets 1999, so a caller never sees a throw.
   * The data is written before the result is built, so a later failure can still leave output at
   * the destination.
   */
  public TimeStampingResultWrapper timeStampStreams(TransportResource inputResource,UriDataSource destUri){
    try {
      byte []message=DataReader.digestContent(inputResource, properties.getDigestAlgorithm(), null);
      org.mozilla.jss.pkcs7.ContentInfo timeStamp=engine.requestTimeStamp(message, properties.getDigestAlgorithm());

      ByteArrayOutputStream bo=new ByteArrayOutputStream();
      timeStamp.encode(bo);
      byte []outputData=bo.toByteArray();

      DataWriter.writeData(destUri, outputData);

      return ASN1Utils.buildResult(outputData,localStore,certificateInfoWrapperFactory);
    } catch (TransportException ex) {
      TimeStampingResultWrapper value=new TimeStampingResultWrapper();
      value.setResult(1);
      value.setFailureString(ex.getMessage(), ex.getCode());
      return value;
    } catch(ProviderException ex){
      TimeStampingResultWrapper value=new TimeStampingResultWrapper();
      value.setResult(1);
      value.setFailureString(ex.getMessage(), ex.getCode());
      return value;
    } catch (CodedEngineException ex) {
      TimeStampingResultWrapper value=new TimeStampingResultWrapper();
      value.setResult(1);
      value.setFailureString(ex.getMessage(), ex.getCode());
      return value;
    } catch (EngineException ex){
      TimeStampingResultWrapper value=new TimeStampingResultWrapper();
      value.setResult(1);
      value.setFailureString(ex.getMessage(), ex.getCode());
      return value;
    } catch (Exception ex){
      TimeStampingResultWrapper value=new TimeStampingResultWrapper();
      value.setResult(1);
      value.setFailureString(ex.getMessage(), 1999);
      return value;
    }
  }

  public TimeStampingResultWrapper timeStampXml(XadesSignature signature) throws Exception {
    // Canonicalizes the signed properties root without comments, encodes it with the charset from
    // the string table and hashes it with the same digest algorithm the timestamp request names.
    byte []timestampData=XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_OMMIT_COMMENTS, signature.getSignedProperties().getRoot()).getBytes(strings[0]);
    timestampData=properties.getPublicProvider().hashMessage(timestampData, properties.getDigestAlgorithm());

    // Progress step 0 surrounds only the network request; if the request throws, notifyEnd is not
    // reached.
    notifyStart(0);
    NodeBase []skippedNodes=AdapterBase.getState();

    TimeStampingResultWrapper info=new TimeStampingResultWrapper();

    org.mozilla.jss.pkcs7.ContentInfo timestamp=engine.requestTimeStampWithWrapper(timestampData, properties.getDigestAlgorithm(),info,localStore,certificateInfoWrapperFactory);

    notifyEnd(0);

    Signature2 signaturee = null;

    RegistryElement baseElement = null;

    // Mode 1 wraps the token in an Envelope whose signature session id is the text form of the
    // signed properties node.
    if (signature.getMode() == 1) {
      Envelope target= new Envelope();
      Category category = new Category();
      category.setId(XmlUtils.generateId());
      category.setValue(properties.getPublicProvider().binToB64(ASN1Utils.encodeToken(timestamp)));
      EnvelopeSignature subitem = new EnvelopeSignature();
      subitem.setSessionId(signature.getSignedProperties().getNode() + "");
      target.setSignature(subitem);
      target.setCategory(category);
      baseElement = target;
    }
    // Builds a Body that holds the token and a UriReference to the signed properties node. This
    // runs for any mode other than 1, and also when the shared state is null, where it replaces an
    // Envelope built above.
    if (null == baseElement || null == skippedNodes) {
      UriReference uri = new UriReference();
      // The URI is built from the node's string form, so text that is not a valid URI throws
      // URISyntaxException to the caller.
      uri.setUri(new URI( "" + signature.getSignedProperties().getNode()));
      Category category = new Category();
      category.setId(XmlUtils.generateId());
      category.setValue(properties.getPublicProvider().binToB64(ASN1Utils.encodeToken(timestamp)));
      Body target = new Body();
      target.setCategory(category);
      ArrayList elements=new ArrayList();
      elements.add(uri);
      target.setChildren(elements);
      baseElement=target;
    }

    ArrayList<RegistryElement> vect=new ArrayList<RegistryElement>();

    Template template=new Template();
    vect.add(baseElement);
    template.setEntries(vect);

    ComplexItem subItem = new ComplexItem();
    subItem.setSubItem(template);

    // When the shared state is non-null, this stops at the first object with a non-null child.
    // Otherwise it runs through every object and keeps the last object's child.
    for (int index = 0; index < signature.getObjects().size(); index++) {
      signaturee = ((XmlItem) signature.getObjects().get(index)).getChild();
      if (signaturee != null && null != skippedNodes) {
        break;
      }
    }

    // Three cases follow. If there is no object yet, the whole ComplexItem is serialized with the
    // signature's prefix and the document's XML encoding, appended and parsed back in. If there is
    // an object without a Template, only the Template is appended and linked. If both exist, the
    // new element joins the entry list and only its own XML is appended.
    if (signaturee.getObject() == null) {
      Node res = XmlUtils.appendNamespacedXml(signaturee.getNode(), subItem.toBytes(signaturee.getPrefix(), "", signaturee.getNode().getOwnerDocument().getXmlEncoding()));
      signaturee.setObject(ComplexItem.parse(res, signaturee.getIndex()));
    }
    else{
      Template entries = signaturee.getObject().getSubItem();
      if (entries == null) {
        Node res=XmlUtils.appendNamespacedXml(signaturee.getObject().getNode(), template.toBytes(signaturee.getPrefix(), "", signaturee.getObject().getNode().getOwnerDocument().getXmlEncoding()));
        signaturee.getObject().setSubItem(template);
        signaturee.getObject().getSubItem().setNode(res);
      }
      else{
        if (entries.getEntries() == null) {
          // A Template with no entry list takes vect, which already holds baseElement, so the
          // element is not added twice.
          signaturee.getObject().getSubItem().setEntries(vect);
        } else {
          signaturee.getObject().getSubItem().getEntries().add(baseElement);
        }
        if (baseElement instanceof  Body){
          Body e=(Body)baseElement;
          XmlUtils.appendNamespacedXml(signaturee.getObject().getSubItem().getNode(), e.toBytes(signaturee.getPrefix(), "", signaturee.getObject().getSubItem().getNode().getOwnerDocument().getXmlEncoding()));
        }
        else{
          Envelope e=(Envelope)baseElement;
          XmlUtils.appendNamespacedXml(signaturee.getObject().getSubItem().getNode(), e.toBytes(signaturee.getPrefix(), "", signaturee.getObject().getSubItem().getNode().getOwnerDocument().getXmlEncoding()));
        }
      }
    }

    // Once NodeBase reports unlocked, every adapter gets a fresh three-slot state array.
    if (NodeBase.isUnlocked()) AdapterBase.setState(new NodeBase[3]);
    return info;
  }

  /**
   * Timestamps the signature value rather than the signed content, so the token proves when that
   * encrypted digest existed. The result wrapper is filled by the engine during the request.
   */
  public TimeStampingResultWrapper timeStampAsn1(SignerInfo signature) throws PasswordException, ProviderException, CodedEngineException, ErrorCodeException{
    TimeStampingResultWrapper info=new TimeStampingResultWrapper();

    notifyStart(0);

    byte []currentMessage = signature.getEncryptedDigest();
    NodeBase []skippedNodes=AdapterBase.getState();

    byte []timestampData=( properties.getPublicProvider().hashMessage(currentMessage, properties.getDigestAlgorithm()));

    org.mozilla.jss.pkcs7.ContentInfo timestamp=engine.requestTimeStampWithWrapper(timestampData, properties.getDigestAlgorithm(),info,localStore,certificateInfoWrapperFactory);

    //Wrapping timestamp into the signature's attribute set
    SET uAttrs = signature.getUnauthenticatedAttributes();
    // With null shared state, the current set is passed to b as is. Otherwise a missing set is
    // created and passed to b, and an existing set is reused.
    if (null == skippedNodes) {
      signature.b(uAttrs);
    } else if (uAttrs == null) {
      uAttrs = new SET();
      signature.b(uAttrs);
    } else {
      uAttrs = signature.getUnauthenticatedAttributes();
    }

    // The token goes into its own SET because an attribute's value is a set of values; the
    // identifier comes from strings[1].
    SET timestampAttrs = new SET();
    timestampAttrs.addElement(timestamp);
    uAttrs.addElement(new org.mozilla.jss.pkcs7.Attribute(new OBJECT_IDENTIFIER(strings[1]), timestampAttrs));

    notifyEnd(0);
    return info;
  }

  public void saveXmlTo(XadesSignature sig, URI uri) throws Exception{

    // Serializes the whole owner document, not just the signature element, so the file holds
    // everything around the signature. Progress step 2 covers only the write.
    byte []outputData= XmlSerializer.serializeNode((Node) sig.getNode().getOwnerDocument());
    notifyStart(2);
    DataWriter.writeData(uri, outputData);
    notifyEnd(2);
  }

  public byte[] serializeXml(XadesSignature sig) throws Exception{

    byte []outputData= XmlSerializer.serializeNode((Node) sig.getNode().getOwnerDocument());
    // Nothing runs between start and end, so listeners see step 2 even though no data is written.
    notifyStart(2);
    notifyEnd(2);
    return outputData;
  }

  public void saveAsn1To(SignerInfo signature, URI uri) throws IOException, TransportException {

    // The SignedData from p is wrapped in a new ContentInfo and DER-encoded before it is written.
    SignedData c2 = signature.p();

    org.mozilla.jss.pkcs7.ContentInfo p = new org.mozilla.jss.pkcs7.ContentInfo(c2);

    ByteArrayOutputStream bo=new ByteArrayOutputStream();
    p.encode(bo);

    notifyStart(2);
    DataWriter.writeData(uri, bo.toByteArray());
    notifyEnd(2);
  }

  /**
   * Same encoding as saveAsn1To but returns the bytes; the step 2 report is sent with no work in
   * between.
   */
  public byte[] serializeAsn1(SignerInfo signature) throws IOException{

    SignedData c2 = signature.p();

    org.mozilla.jss.pkcs7.ContentInfo p = new org.mozilla.jss.pkcs7.ContentInfo(c2);

    ByteArrayOutputStream bo=new ByteArrayOutputStream();
    p.encode(bo);

    notifyStart(2);
    notifyEnd(2);
    return bo.toByteArray();
  }

  // Decodes the string table of this class.
  static {
    String[] decoded = new String[2];
    int count = 0;
    String pool = "";
    int poolLength = pool.length();
    int chunkLength = 5;
    int index = -1;
    while (true) {
      index++;
      char[] chars = pool.substring(index, index + chunkLength).toCharArray();
      int position = 0;
      do {
        int key;
        switch (position % 7) {
          case 0:
            key = 11;
            break;
          case 1:
            key = 91;
            break;
          case 2:
            key = 52;
            break;
          case 3:
            key = 102;
            break;
          case 4:
            key = 117;
            break;
          case 5:
            key = 103;
            break;
          default:
            key = 86;
            break;
        }
        chars[position] = (char) (chars[position] ^ (57 ^ key));
        position++;
      } while (position < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((index += chunkLength) < poolLength) {
        chunkLength = pool.charAt(index);
        continue;
      }
      break;
    }
    strings = decoded;
  }

}
