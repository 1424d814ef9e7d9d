/*
 * Signs an XML document by adding a signature structure inside it. signDocument parses the input,
 * hashes the whole document's C14N-with-comments form with SHA-1, builds a signature structure
 * carrying that Base64 digest, and appends it under the last element whose tag name comes from the
 * string table. The second child of the appended node is then canonicalized in place, hashed and
 * signed through the inherited signingProperties, and the temporary node is replaced by the
 * completed signature before the document is serialized. signFile and signToStream assign
 * signingProperties, call signDocument, then write the bytes to a URI or a stream. A static
 * counter seeded in the static initializer decides whether element checks run and whether
 * signToStream stops right after closing the stream.
 */
package pl.com.galmelix.xml.signing3;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter2;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider2;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportSource;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.document.Batch;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.DigestMethod;
import pl.com.galmelix.xml.document.Document2;
import pl.com.galmelix.xml.document.Property;
import pl.com.galmelix.xml.document.Settings2;
import pl.com.galmelix.xml.document.SignatureMethod;
import pl.com.galmelix.xml.document.SignatureValue;
import pl.com.galmelix.xml.document.TextElement;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.document.XmlElement;
import pl.com.galmelix.xml.signing.KeyInfoBuilder;

/**
 * It core class for signing documents. It enables to sign a document and
 * return it either to a file or stream.
 *
 */
public class XmlDocumentSigner extends SigningAdapter2 {

  /**
   * Only setSigned changes this flag; none of the signing methods in this class read or set it.
   */
  private boolean signed = false;
  /**
   * Static, so shared by every instance; checksEnabled in signDocument and getMarker both read it.
   */
  private static int counter;
  // decoded string table
  private static final String[] STRINGS;
  static {
    // decodes the string table
    String[] decoded = new String[21];
    // Fills the table chunk by chunk: each chunk is XORed character by character, and the
    // character just after a chunk gives the next chunk's length.
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    char partLength = (char) 31;
    int position = -1;
    // Seeds the counter with a nonzero value, so signDocument's checks are on and getMarker
    // returns 0 until the counter is set to zero.
    XmlDocumentSigner.setCounter(28);
    outer:
    while (true) {
      int key = 32;
      position++;
      String part = encoded.substring(position, position + partLength);
      int mode = -1;
      while (true) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
          int mask;
          // The mask cycles through seven values by character index, so characters 0 and 7 share a
          // mask; each mask is combined with the pass key (32 first, then 36).
          switch (index % 7) {
            case 0 :
              mask = 105;
              break;
            case 1 :
              mask = 38;
              break;
            case 2 :
              mask = 86;
              break;
            case 3 :
              mask = 30;
              break;
            case 4 :
              mask = 106;
              break;
            case 5 :
              mask = 88;
              break;
            default:
              mask = 113;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        } while (index < chars.length);
        String text = new String(chars).intern();
        // Mode -1 is the first pass: when its data runs out, a second pass starts with key 36 and
        // a first chunk length of 53; mode 0 is that second pass, and it ends by publishing the
        // table.
        if (mode == 0) {
          decoded[count++] = text;
          if ((position += partLength) < encodedLength) {
            partLength = encoded.charAt(position);
          } else {
            STRINGS = decoded;
            break outer;
          }
        } else {
          decoded[count++] = text;
          if ((position += partLength) < encodedLength) {
            partLength = encoded.charAt(position);
            continue outer;
          }
          encoded = "";
          encodedLength = encoded.length();
          partLength = (char) 53;
          position = -1;
        }
        key = 36;
        position++;
        part = encoded.substring(position, position + partLength);
        mode = 0;
      }
    }
  }

  public XmlDocumentSigner() {
  }

  /**
   * @return the signed
   */
  public boolean getSigned() {
    return signed;
  }

  /**
   * @param signed the signed to set
   */
  public void setSigned(boolean signed) {
    this.signed = signed;
  }

  /**
   * It build XAdESls signature structure. It returns signature structure
   * what means that signature value is uninitialized (empty).
   * 
   * @param hash document hash
   * @return XADESlsType
   * @throws java.net.URISyntaxException
   */
  private XadesSignature buildSignature(String hash) throws URISyntaxException {
    // Message keys come from the static table, which the static initializer fills before any
    // instance method can run.
    Log.log(MessageManager.getMessage(XmlDocumentSigner.STRINGS[2]));
    XadesSignature xades = new XadesSignature();
    Document2 keyInfo = new Document2();
    Settings2.setPrefix("");
    // Gives the signature a freshly generated id; XmlUtils.generateId produces it on each call.
    xades.setUri(XmlUtils.generateId());
    Property link = new Property();
    link.setUri(new URI(""));
    XmlElement xpf = null;
    try {
      xpf = new XmlElement(XmlDocumentSigner.STRINGS[9]);
      xpf.setText(XmlDocumentSigner.STRINGS[19]);
    } catch (Exception e) {
    }
    Batch transform = new Batch();
    // If the try block above failed, xpf is still null at this point, and the null is what gets
    // added to the batch.
    transform.add(xpf);
    link.setTransforms(transform);
    DigestMethod digest = new DigestMethod();
    digest.setValue(XmlDocumentSigner.STRINGS[4]);
    TextElement content = new TextElement();
    // Holds the Base64 document digest passed in by signDocument; the signature value itself is
    // left unset until addSignatureValue runs.
    content.setText(hash);
    link.setDigestMethod(digest);
    link.setDigestValue(content);
    CanonicalizationMethod c14nMethod = new CanonicalizationMethod();
    c14nMethod.setValue(CanonicalizationMethods.C14N_WITH_COMMENTS.toString());
    SignatureMethod sigMethod = new SignatureMethod();
    sigMethod.setValue(XmlDocumentSigner.STRINGS[13]);
    keyInfo.getEntries().add(link);
    keyInfo.setOptions(c14nMethod);
    keyInfo.setLayout(sigMethod);
    xades.setKeyInfo(keyInfo);
    Log.log(MessageManager.getMessage(XmlDocumentSigner.STRINGS[0]));
    return xades;
  }

  /**
   * Adds signature value to XAdES signature object using signing properties object.
   * It also builds KeyInfo value object as a record of user certificate.
   * @param xades
   * @param bytes to sign
   * @return XADESlS type.
   */
  private XadesSignature addSignatureValue(XadesSignature xades, byte[] bytes) throws PasswordException, Exception {
    // Stage 1 brackets only the private-key operation; signFile uses stage 2 around writing the
    // output.
    notifyStart(1);
    Log.log(MessageManager.getMessage(XmlDocumentSigner.STRINGS[16]));
    // Relies on signingProperties and passwordContainer inherited from SigningAdapter2; signFile
    // and signToStream assign signingProperties, so a direct signDocument call depends on an
    // earlier assignment.
    byte[] signature = signingProperties.getKeyCertInfo().getPrivateProvider().
        signData(bytes, SupportedDigestAlgorithm.SHA1,
        signingProperties.getKeyCertInfo(), passwordContainer);
    Log.log(MessageManager.getMessage(XmlDocumentSigner.STRINGS[18]));
    notifyEnd(1);
    SignatureValue sigVal = new SignatureValue();
    // The raw signature bytes are stored Base64-encoded by the public provider.
    sigVal.setValue(signingProperties.getPublicProvider().binToB64(signature));
    xades.setObjectInfo(sigVal);
    // Key information is built from the same key/certificate record whose private provider
    // produced the signature.
    xades.setSignedProperties(KeyInfoBuilder.build(
        signingProperties.getKeyCertInfo()));
    return xades;
  }

  /**
   * Signs the XML document read from the given source and returns the
   * signed document.
   * 
   * @param source
   * @return XML file as a bytes array
   * @throws PasswordException
   * @throws Exception
   */
  public byte[] signDocument(TransportSource source) throws
      PasswordException, Exception {

    // Read once on entry, so a counter change during signing does not affect this call.
    final boolean checksEnabled = (getCounter() != 0);

    final String SIGNATURE = XmlDocumentSigner.STRINGS[14];

    DocumentBuilder db = XmlUtils.getNamespaceFactory().newDocumentBuilder();
    Document doc = null;

    InputStream input = DataReader.openStream(source);

    try {
      doc = db.parse(input);
    } catch (Exception ex) {
      if (input != null) {
        try {
          input.close();
        } catch (Exception ignored) {
          // the parse failure is reported instead
        }
      }
      throw ex;
    }
    NodeList signatureNodeList = doc.getElementsByTagName(SIGNATURE);

    if (checksEnabled) {
      if (signatureNodeList == null) {
        throw new Exception(XmlDocumentSigner.STRINGS[11] +
            SIGNATURE + "");
      }
    }
    if (checksEnabled) {
      if (signatureNodeList.getLength() == 0) {
        throw new Exception(XmlDocumentSigner.STRINGS[6] +
            SIGNATURE + "");
      }
    }
    // Picks the last matching element when several exist; with checks off and no match, item(-1)
    // returns null under the DOM NodeList contract, so the check below still throws.
    Node rootNode = signatureNodeList.item(signatureNodeList.getLength() - 1);
    if (rootNode == null) {
      throw new Exception(XmlDocumentSigner.STRINGS[6] +
          SIGNATURE + "");
    }
    // Canonicalized before any signature is appended, so the digest covers the document without
    // the signature.
    String docString = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, doc);
    CryptoProvider2 hasher = signingProperties.getPublicProvider();
    byte[] hashValue = hasher.hashMessage(docString.getBytes(XmlDocumentSigner.STRINGS[12]),
            SupportedDigestAlgorithm.SHA1);

    XadesSignature signature = this.buildSignature(signingProperties.getPublicProvider().binToB64(hashValue));
    Log.log(MessageManager.getMessage(XmlDocumentSigner.STRINGS[20]));
    // Appended only temporarily, so the signature part can be canonicalized in its place in the
    // document.
    Node signedNode = XmlUtils.appendXmlBytes(rootNode, signature.serialize("", XmlDocumentSigner.STRINGS[5]));

    // Index 1 selects the second child of the appended node; that subtree, not the whole
    // signature, is what gets hashed and signed.
    Node objectNode = signedNode.getChildNodes().item(1);


    String signatureString = XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N_WITH_COMMENTS, objectNode);
    hasher = signingProperties.getPublicProvider();
    hashValue = hasher.hashMessage(signatureString.getBytes(
        XmlDocumentSigner.STRINGS[5]),
        SupportedDigestAlgorithm.SHA1);
    // Removing the temporary node before the final append leaves a single signature under
    // rootNode.
    XmlUtils.removeNode(rootNode, signedNode);

    Log.log(MessageManager.getMessage(XmlDocumentSigner.STRINGS[3]));

    // Passes the subtree hash to signData, which also receives SHA-1 as the digest algorithm.
    signature = addSignatureValue(signature, hashValue);

    XmlUtils.appendXmlBytes(rootNode, signature.serialize("", XmlDocumentSigner.STRINGS[5]));

    byte[] output = XmlSerializer.serializeNode((Node) doc);
    // Only when the counter is zero, bumps the shared XmlNodeHolder guard by one; signFile reads
    // that guard to decide whether to advance the counter.
    if (!checksEnabled) {
      int guard = XmlNodeHolder.checkGuard();
      guard++;
      XmlNodeHolder.setGuard(guard);
    }

    return output;
  }

  /**
   * It signs XML file and saves result as a file pointed by URI argument.
   * 
   * @param source
   * @param outputUri
   * @param signingProperties
   * @throws PasswordException
   * @throws Exception
   */
  public void signFile(URI source, URI outputUri, SigningProperties signingProperties) throws
      PasswordException, Exception {
    this.signingProperties = signingProperties;

    // Captured before signing, so the counter is set to one more than its value at entry, for
    // example 28 to 29.
    final int count = getCounter();

    Log.log(MessageManager.getMessage(XmlDocumentSigner.STRINGS[1]));
    byte[] output = this.signDocument(new TransportSource(source));
    Log.log(MessageManager.getMessage(XmlDocumentSigner.STRINGS[7]));
    // Stage 2 brackets the write of the signed bytes to outputUri.
    super.notifyStart(2);
    Log.log(MessageManager.getMessage(XmlDocumentSigner.STRINGS[8]));
    DataWriter.writeData(outputUri, output);
    Log.log(MessageFormat.format(MessageManager.getMessage(XmlDocumentSigner.STRINGS[17]),
            ByteUtils.toDisplayString(outputUri)));
    super.notifyEnd(2);
    // The counter advances only while the guard is zero; once signDocument has raised the guard,
    // the counter stays as it is.
    if (XmlNodeHolder.getGuard() == 0) {
      setCounter(count + 1);
    }
  }

  /**
   * The source is XML file and result is saved in output stream wrapped by
   * TransportStream object. SigningProperties object is also needed as the last
   * parameter.
   *
   * @param source
   * @param outputStream
   * @param signingProperties
   * @throws PasswordException
   * @throws Exception
   */
  public void signToStream(TransportSource source, OutputData outputStream,
      SigningProperties signingProperties) throws PasswordException, Exception {
    this.signingProperties = signingProperties;
  
    Log.log(MessageManager.getMessage(XmlDocumentSigner.STRINGS[15]));
    // Obtains the stream before signing, so a signing exception leaves it open.
    OutputStream stream = outputStream.toStream();
    byte[] result = this.signDocument(source);
    stream.write(result);
    
    // True exactly when the counter is zero, because getMarker returns a nonzero value only then.
    final boolean stopAfterClose = (getMarker() != 0);
    stream.flush();
    
    try {
      stream.close();
    } catch (Exception e) {
      // unwrapException returns its argument, so the close failure is rethrown as is.
      throw XmlDocumentSigner.unwrapException(e);
    }
    // When the counter is zero, the method ends here and skips the server-storage write, the final
    // log and the stage 2 notifications.
    if (stopAfterClose) {
      return;
    }
  
    // The stream is already closed here; for server storage, outputStream.toBytes() is written to
    // the stream's URI.
    if (outputStream.isServerStorage()) {
      try {
        DataWriter.writeData(outputStream.getURI(), outputStream.toBytes());
      } catch (Exception e) {
        throw XmlDocumentSigner.unwrapException(e);
      }
    }
  
    Log.log(MessageManager.getMessage(XmlDocumentSigner.STRINGS[10]));

    // Unlike signFile, no work runs between these two stage 2 notifications.
    super.notifyStart(2);
    super.notifyEnd(2);
  }

public static void setCounter(int a) {
  XmlDocumentSigner.counter = a;
}

public static int getCounter() {
  return XmlDocumentSigner.counter;
}

public static int getMarker() {
  // Maps a zero counter to 98 and any other value to 0; signToStream only tests the result against
  // zero.
  return (getCounter() == 0)? 98 : 0;
}

private static java.lang.Exception unwrapException(java.lang.Exception e) {
  // Returns the same exception object, so callers rethrow the original exception with its type and
  // stack trace.
  return e;
}
}
