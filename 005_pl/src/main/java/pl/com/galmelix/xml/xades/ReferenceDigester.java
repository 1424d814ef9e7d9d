/*
 * Works out the digest of each XML-signature reference during verification, either as returned
 * bytes (computeReferenceDigest) or by feeding a caller's MessageDigest (updateDigest). Both entry
 * points look at the reference URI and the caller's payload, then take one of three paths. A
 * same-document reference goes to dereferenceNode, which finds the target node and passes it to
 * hashReference or updateDigestWithReference. External data is opened by openDataStream and
 * openResolvedStream and then digested by hashStream. Bytes supplied by the caller are digested
 * directly. The transform methods walk the reference's transforms in order, replacing a working
 * node until one transform produces final bytes. The only shared state is the STRINGS table, built
 * once at class load, whose entries serve as messages and as algorithm identifiers.
 */
package pl.com.galmelix.xml.xades;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.LogDispatcher;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.elements2.AbstractSigner;
import pl.com.galmelix.xml.elements2.CanonicalizationMethod;
import pl.com.galmelix.xml.elements2.DigestingEngine;
import pl.com.galmelix.xml.elements2.ElementGroup;
import pl.com.galmelix.xml.elements2.Reference;
import pl.com.galmelix.xml.elements2.ReferenceDigest;
import pl.com.galmelix.xml.elements2.SignatureDocument;
import pl.com.galmelix.xml.elements2.XmlCanonicalEngine;
import pl.com.galmelix.xml.elements2.XmlTransformEngine;

/**
 * Stateless holder of static helpers; it has no fields apart from STRINGS, so any thread can call
 * any method without setup.
 */
public class ReferenceDigester {
   /**
    * Text constants read by index (0 to 22) across the class, both for log and exception messages
    * and for comparison with transform algorithm identifiers.
    */
   private static final String[] STRINGS;

   // decodes the string table
   static {
      // The array has 23 slots and count advances once per decoded part, so both passes together
      // must produce at most 23 parts or the store throws ArrayIndexOutOfBoundsException.
      String[] strings = new String[23];
      int count = 0;
      String encoded = "";
      int length = encoded.length();
      // Each part's length is read from the character just before it, except the first part of
      // each pass, whose length is set here and at the restart below.
      int partLength = 2;
      int position = -1;
      int key = 17;
      boolean lastBlock = false;
      while (true) {
         // The pre-increment skips the length character, and Java evaluates the end index after
         // it; for example, position -1 with partLength 2 gives substring(0, 2).
         String part = encoded.substring(++position, position + partLength);
         char[] chars = part.toCharArray();
         int i = 0;
         do {
            int mask;
            // The mask cycles with period seven over the character index, so character 7 reuses
            // the mask of character 0.
            switch (i % 7) {
               case 0:
                  mask = 103;
                  break;
               case 1:
                  mask = 68;
                  break;
               case 2:
                  mask = 50;
                  break;
               case 3:
                  mask = 100;
                  break;
               case 4:
                  mask = 41;
                  break;
               case 5:
                  mask = 56;
                  break;
               default:
                  mask = 3;
                  break;
            }
            // Each character is XORed with key XOR mask; because XOR undoes itself, applying the
            // same step again would restore the input.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
         } while (i < chars.length);
         strings[count++] = new String(chars).intern();
         // Position now points at the next length character, whose char code becomes the next part
         // length; the next iteration's pre-increment steps past it.
         if ((position += partLength) < length) {
            partLength = encoded.charAt(position);
            continue;
         }
         // The first time the source runs out, the loop restarts on a second source with a new
         // first length and key; the second time it stops.
         if (lastBlock) {
            break;
         }
         lastBlock = true;
         encoded = "";
         length = encoded.length();
         partLength = 'L';
         position = -1;
         key = 50;
      }
      STRINGS = strings;
   }

   /**
    * Returns the digest of the node a reference points at, walking its transforms in list order
    * and returning as soon as a transform yields final bytes. A match on the STRINGS[11] algorithm
    * is checked before any class test, so it wins over the transform's type. ReferenceDigest and
    * XmlTransformEngine replace the working node and let the loop go on. XmlCanonicalEngine, and a
    * DigestingEngine in the last position, hash and return. If nothing returns, the node is
    * resolved by URI and canonicalized. nodeOnly only changes how ReferenceDigest is applied.
    */
   public static byte[] hashReference(Reference reference, Node node, boolean nodeOnly) throws ParserConfigurationException,
         NoSuchAlgorithmException, CanonicalizationException, EngineException {
      PublicProvider p = new PublicProvider();
      String res = reference.getDigestMethod().getAlgorithm();
      // The digest algorithm is resolved once from the reference's DigestMethod and shared by
      // every branch below.
      SupportedDigestAlgorithm dg = SupportedDigestAlgorithm.fromUri(res);
      URI uri = reference.getUri();
      ElementGroup els = reference.getTransforms();
      // A missing or empty transform list skips the loop and goes straight to the default
      // canonical digest at the end.
      if (els != null && !els.getItems().isEmpty()) {
         AbstractSigner[] ses = els.getItemArray();
         for (int i = 0; i < ses.length; i++) {
            if (STRINGS[11].equals(ses[i].getAlgorithm())) {
               // the first text child holds base64 content to be digested
               NodeList children = node.getChildNodes();
               for (int index = 0; index < children.getLength(); index++) {
                  Node child = children.item(index);
                  // Only a child with a null local name, such as a text node, qualifies; if none
                  // is found, the loop moves on to the next transform without returning.
                  if (child.getLocalName() == null) {
                     byte[] hash = p.hashMessage(p.b64ToBin(child.getNodeValue()), dg);
                     KeyInfoBuilder.logDigest(STRINGS[2] + (uri != null ? uri.toASCIIString() : ""), hash);
                     return hash;
                  }
               }
            } else if (ses[i] instanceof ReferenceDigest) {
               ReferenceDigest enc = (ReferenceDigest) ses[i];
               try {
                  // With nodeOnly the transform gets just the node; otherwise the whole reference
                  // is passed too.
                  if (nodeOnly) {
                     node = enc.transformNode(node);
                  } else {
                     node = enc.transform(node, reference);
                  }
               } catch (XPathExpressionException e) {
                  // An XPath failure is printed and the working node stays as it was, so later
                  // transforms run on the untransformed node.
                  e.printStackTrace();
               }
            } else if (ses[i] instanceof XmlTransformEngine) {
               XmlTransformEngine c14n = (XmlTransformEngine) ses[i];
               PublicProvider transformProvider = new PublicProvider();
               // An empty URI string means the whole document, so the owner document is used when
               // one exists; a node with no owner, such as a Document itself, is used as it is.
               Node doc = uri.toString().isEmpty() && node.getOwnerDocument() != null ? node.getOwnerDocument() : node;
               try {
                  node = c14n.transform(doc);
               } catch (Exception e) {
                  // If the transform cannot produce a node, the same transform's byte output for
                  // the same input is hashed instead, which ends the walk.
                  return transformProvider.hashMessage(c14n.transformToBytes(doc), dg);
               }
            } else if (ses[i] instanceof XmlCanonicalEngine) {
               // A canonicalizing transform always ends the walk: its output is hashed and logged
               // with the reference URI.
               byte[] hash = p.hashMessage(((XmlCanonicalEngine) ses[i]).canonicalize(node), dg);
               KeyInfoBuilder.logDigest(STRINGS[22] + (uri != null ? uri.toASCIIString() : ""), hash);
               return hash;
            } else if (ses[i] instanceof DigestingEngine) {
               DigestingEngine engine = (DigestingEngine) ses[i];
               try {
                  Node resolved = XmlUtils.resolveReferencedNode(node, uri);
                  // Example: with transforms [DigestingEngine, X] the engine sits at index 0 of 2,
                  // so its output is parsed into a new document and the first child becomes X's
                  // input; as the last transform it hashes the resolved node directly.
                  if (i < ses.length - 1) {
                     // not the last transform: feed the output to the next one
                     node = XmlUtils.parseDocument(engine.transformToBytes(resolved)).getFirstChild();
                  } else {
                     byte[] hash = engine.digest(resolved, dg);
                     KeyInfoBuilder.logDigest(STRINGS[22] + (uri != null ? uri.toASCIIString() : ""), hash);
                     return hash;
                  }
               } catch (Exception e) {
                  // A failure is printed and the loop continues with the current working node; if
                  // it was the last transform, control reaches the default digest below.
                  e.printStackTrace();
               }
            }
         }
      }

      // Fallback when no transform returned: the node is resolved against the URI and digested
      // with the C14N_OMMIT_COMMENTS canonicalization.
      Node resolved = XmlUtils.resolveReferencedNode(node, uri);
      byte[] hash = XmlUtils.digestCanonical(CanonicalizationMethods.C14N_OMMIT_COMMENTS, resolved, dg);
      KeyInfoBuilder.logDigest(STRINGS[22] + (uri == null ? "" : uri.toASCIIString()), hash);
      return hash;
   }

   /**
    * Follows the same transform walk as hashReference but returns the bytes that would be digested
    * rather than their hash; hashStream uses it when streaming into a caller's digest.
    * Differences: ReferenceDigest always receives the reference, and a DigestingEngine returns its
    * output at any position in the list.
    */
   public static byte[] readDigestValue(Reference reference, Node node) throws ParserConfigurationException, CanonicalizationException,
         UnsupportedEncodingException, EngineException {
      PublicProvider p = new PublicProvider();
      URI uri = reference.getUri();
      ElementGroup els = reference.getTransforms();
      if (els != null && els.getItems().size() > 0) {
         AbstractSigner[] ses = reference.getTransforms().getItemArray();
         for (int i = 0; i < ses.length; i++) {
            if (ses[i].getAlgorithm().equals(STRINGS[11])) {
               NodeList children = node.getChildNodes();
               for (int index = 0; index < children.getLength(); index++) {
                  Node elem = children.item(index);
                  if (elem.getLocalName() == null) {
                     // Returns the decoded content of the first child with a null local name,
                     // without hashing it.
                     return p.b64ToBin(elem.getNodeValue());
                  }
               }
            } else if (ses[i] instanceof ReferenceDigest) {
               ReferenceDigest enc = (ReferenceDigest) ses[i];
               try {
                  node = enc.transform(node, reference);
               } catch (XPathExpressionException e) {
                  e.printStackTrace();
               }
            } else if (ses[i] instanceof XmlTransformEngine) {
               XmlTransformEngine c14n = (XmlTransformEngine) ses[i];
               // An empty URI selects the owner document when present, the same rule hashReference
               // uses.
               Node doc = uri.toString().equals("") && node.getOwnerDocument() != null ? node.getOwnerDocument() : node;
               try {
                  node = c14n.transform(doc);
               } catch (Exception e) {
                  // On failure the transform's byte output replaces the node result and is
                  // returned as it is.
                  return c14n.transformToBytes(doc);
               }
            } else if (ses[i] instanceof XmlCanonicalEngine) {
               return ((XmlCanonicalEngine) ses[i]).canonicalize(node);
            } else if (ses[i] instanceof DigestingEngine) {
               DigestingEngine engine = (DigestingEngine) ses[i];
               try {
                  Node doc;
                  // The engine input is the owner document for an empty URI; otherwise it is the
                  // node whose id is the URI string minus its first character, for example "#obj1"
                  // becomes "obj1".
                  if (uri.toString().equals("")) {
                     doc = node.getOwnerDocument();
                  } else {
                     doc = XmlUtils.findNodeInDocument(uri.toString().substring(1), node.getOwnerDocument());
                  }
                  return engine.transformToBytes(doc);
               } catch (Exception e) {
                  // A failure is printed and the walk continues with the remaining transforms.
                  e.printStackTrace();
               }
            }
         }
      }

      // Without a terminal transform, the owner document (or the node itself if it has no owner)
      // is canonicalized with C14N_OMMIT_COMMENTS; unlike hashReference, there is no URI
      // resolution here.
      Node doc = uri.toString().equals("") && node.getOwnerDocument() != null ? node.getOwnerDocument() : node;
      return XmlUtils.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS, doc);
   }

   /**
    * Returns the digest for one reference using three routes. Same-document references are
    * dereferenced and hashed. External data with no caller payload is opened and hashed through
    * hashStream, and the URI is recorded on resultWrapper. A caller-supplied detached payload is
    * either parsed and canonicalized, hashed raw, or streamed through hashStream. null comes back
    * only from the last line, after a failure in the payload branch has been printed or when no
    * branch returned.
    */
   public static byte[] computeReferenceDigest(SignatureDocument signatureDocument, Reference reference, byte[] detachedPayload,
         VerifyingResultWrapper resultWrapper, VerifyingProperties properties, boolean nodeOnly) throws CanonicalizationException,
         ParserConfigurationException, SAXException, NoSuchFieldException, URISyntaxException, IOException,
         TransformerFactoryConfigurationError, TransformerException, NoSuchAlgorithmException, EngineException {
      PublicProvider p = new PublicProvider();
      String algorithmUri = reference.getDigestMethod().getAlgorithm();
      SupportedDigestAlgorithm dg = SupportedDigestAlgorithm.fromUri(algorithmUri);
      // The SignedInfo canonicalization method is used only by the branch below that parses the
      // detached payload as XML.
      CanonicalizationMethod method = signatureDocument.getSignedInfo().getCanonicalizationMethod();
      URI uri = reference.getUri();
      if (uri.toString().startsWith("") || uri.toString().equals("")) {
         // same-document reference
         byte[] hash = dereferenceNode(signatureDocument, reference, null, nodeOnly);
         // The log entry combines the digest algorithm URI with the reference URI.
         KeyInfoBuilder.logDigest(STRINGS[14] + algorithmUri + STRINGS[1] + (uri != null ? uri.toASCIIString() : ""), hash);
         return hash;
      }

      // External data: the stream comes from openDataStream and is closed by try-with-resources;
      // hashStream gets a null digest, so it returns the hash bytes.
      if (uri.toString() != "" && detachedPayload == null) {
         byte[] plain;
         try (InputStream is = openDataStream(uri, properties)) {
            plain = hashStream(is, reference, uri, null);
            KeyInfoBuilder.logDigest(STRINGS[20] + (uri != null ? uri.toASCIIString() : ""), plain);
         }
         // The resolved external URI is recorded as the signed data so the verification result can
         // report it.
         if (resultWrapper != null) {
            resultWrapper.setSignedData(uri);
         }
         return plain;
      }

      if (detachedPayload != null) {
         InputStream in = null;
         try {
            if (uri.toString().equals("")) {
               // The payload is decoded as XML, canonicalized to a string with the SignedInfo
               // method, and the string's bytes in the STRINGS[19] charset are hashed.
               Document doc = new XMLDecoder().decode(detachedPayload);
               String canoString = XmlUtils.canonicalizeToString(CanonicalizationMethods.fromAlgorithm(method.getAlgorithm()), doc);
               PublicProvider canonicalProvider = new PublicProvider();
               byte[] hash = canonicalProvider.hashMessage(canoString.getBytes(STRINGS[19]), dg);
               KeyInfoBuilder.logDigest(STRINGS[21] + (uri != null ? uri.toASCIIString() : ""), hash);
               return hash;
            }
            if (uri.toString() == "") {
               byte[] hash = p.hashMessage(detachedPayload, dg);
               KeyInfoBuilder.logDigest(STRINGS[21] + (uri != null ? uri.toASCIIString() : ""), hash);
               return hash;
            }
            in = new ByteArrayInputStream(detachedPayload);
            byte[] hash = hashStream(in, reference, uri, null);
            KeyInfoBuilder.logDigest(STRINGS[21] + (uri != null ? uri.toASCIIString() : ""), hash);
            return hash;
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if (in != null) {
               in.close();
            }
         }
      }
      return null;
   }

   /**
    * Streams the canonical form of node's subtree straight into digest through a
    * DigestOutputStream, so no intermediate byte array is built. If XmlUtils has no canonicalizer
    * for the method, the method returns with the digest untouched.
    */
   public static void updateDigestWithCanonical(MessageDigest digest, CanonicalizationMethods canonical, Node node)
         throws CanonicalizationException, UnsupportedEncodingException, NoSuchAlgorithmException {
      DigestOutputStream dos = new DigestOutputStream(digest);
      CanonicalizerBase canonicalizer = XmlUtils.createCanonicalizer(canonical);
      if (canonicalizer == null) {
         return;
      }
      canonicalizer.setWriter(dos);
      canonicalizer.engineCanonicalizeSubTree(node);
   }

   /**
    * Streaming counterpart of hashReference: it runs the same kind of transform walk but feeds
    * bytes into the caller's digest and returns nothing. Here the identifier compared is
    * STRINGS[18], and DigestingEngine is tested before XmlTransformEngine. ReferenceDigest and
    * XmlTransformEngine replace the working node. The base-decoding branch, DigestingEngine and
    * XmlCanonicalEngine update the digest and return.
    */
   public static void updateDigestWithReference(MessageDigest digest, Reference reference, Node node)
         throws ParserConfigurationException, CanonicalizationException, UnsupportedEncodingException, NoSuchAlgorithmException,
         EngineException {
      PublicProvider p = new PublicProvider();
      URI uri = reference.getUri();
      ElementGroup els = reference.getTransforms();
      if (els != null && els.getItems().size() > 0) {
         AbstractSigner[] ses = reference.getTransforms().getItemArray();
         for (int i = 0; i < ses.length; i++) {
            if (ses[i].getAlgorithm().equals(STRINGS[18])) {
               NodeList children = node.getChildNodes();
               for (int index = 0; index < children.getLength(); index++) {
                  Node elem = children.item(index);
                  if (elem.getLocalName() == null) {
                     // The decoded content of the first child with a null local name is the digest
                     // input, and the walk stops there.
                     digest.update(p.b64ToBin(elem.getNodeValue()));
                     return;
                  }
               }
            } else if (ses[i] instanceof ReferenceDigest) {
               ReferenceDigest enc = (ReferenceDigest) ses[i];
               try {
                  node = enc.transform(node, reference);
               } catch (XPathExpressionException e) {
                  e.printStackTrace();
               }
            } else if (ses[i] instanceof DigestingEngine) {
               DigestingEngine engine = (DigestingEngine) ses[i];
               try {
                  Node doc;
                  // Node selection matches readDigestValue: the owner document for an empty URI,
                  // otherwise the node whose id is the URI string without its first character.
                  if (uri.toString().equals("")) {
                     doc = node.getOwnerDocument();
                  } else {
                     doc = XmlUtils.findNodeInDocument(uri.toString().substring(1), node.getOwnerDocument());
                  }
                  byte[] transformed = engine.transformToBytes(doc);
                  // The transformed bytes are logged before they are fed, so the log shows the
                  // exact digest input.
                  KeyInfoBuilder.logDigest(STRINGS[8] + (uri == null ? "" : uri.toASCIIString()) + STRINGS[0], transformed);
                  digest.update(transformed);
                  return;
               } catch (Exception e) {
                  // A failure is printed and the walk continues, so a later transform or the tail
                  // below may still update the digest.
                  e.printStackTrace();
               }
            } else if (ses[i] instanceof XmlTransformEngine) {
               XmlTransformEngine c14n = (XmlTransformEngine) ses[i];
               Node doc = uri.toString().equals("") && node.getOwnerDocument() != null ? node.getOwnerDocument() : node;
               try {
                  node = c14n.transform(doc);
               } catch (Exception e) {
                  // on failure the node stays untransformed
               }
            } else if (ses[i] instanceof XmlCanonicalEngine) {
               digest.update(((XmlCanonicalEngine) ses[i]).canonicalize(node));
               return;
            }
         }
      }

      if (uri.toString() != "") {
         // Streams the current node's subtree canonicalized with C14N_OMMIT_COMMENTS, without an
         // intermediate buffer.
         updateDigestWithCanonical(digest, CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
         return;
      }
      Node doc = uri.toString().equals("") ? node.getOwnerDocument() : node;
      // Otherwise the owner document is canonicalized to bytes and fed in one update.
      digest.update(XmlUtils.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS, doc));
   }

   /**
    * Streaming counterpart of computeReferenceDigest. Same-document references are dereferenced
    * into the digest, and external data is streamed through hashStream with the digest (recording
    * the URI on resultWrapper). A detached payload is fed raw, with none of the parsing or
    * canonicalization that computeReferenceDigest applies.
    */
   public static void updateDigest(MessageDigest digest, SignatureDocument signatureDocument, Reference reference,
         byte[] detachedPayload, VerifyingResultWrapper resultWrapper, VerifyingProperties properties) throws CanonicalizationException,
         ParserConfigurationException, SAXException, NoSuchFieldException, URISyntaxException, IOException,
         TransformerFactoryConfigurationError, TransformerException, NoSuchAlgorithmException, EngineException {
      URI uri = reference.getUri();
      if (uri.toString().startsWith("") || uri.toString().equals("")) {
         // same-document reference
         dereferenceNode(signatureDocument, reference, digest, false);
         return;
      }

      if (uri.toString() != "" && detachedPayload == null) {
         // The stream is closed by try-with-resources once hashStream has fed the digest.
         try (InputStream is = openDataStream(uri, properties)) {
            hashStream(is, reference, uri, digest);
         }
         if (resultWrapper != null) {
            resultWrapper.setSignedData(uri);
         }
         return;
      }

      if (detachedPayload != null) {
         digest.update(detachedPayload);
      }
   }

   /**
    * Finds the node a same-document reference targets, in the document that XmlUtils.copyDocument
    * returns. It then either feeds digest (when non-null, returning null) or hashes the node with
    * hashReference. An empty URI or STRINGS[3] selects the element named like the signature's
    * parent. A STRINGS[13] prefix, or any other URI, is treated as an id lookup that is also
    * registered on the document.
    */
   private static byte[] dereferenceNode(SignatureDocument signatureDocument, Reference reference, MessageDigest digest,
         boolean nodeOnly) throws CanonicalizationException, NoSuchFieldException, NoSuchAlgorithmException, ParserConfigurationException,
         UnsupportedEncodingException, EngineException {
      URI uri = reference.getUri();
      String referenceId = reference.getId();
      byte[] plain = null;
      Document doc = XmlUtils.copyDocument(signatureDocument.getElement().getOwnerDocument());
      Node node;
      if (uri.toString().equals("") || uri.toString().equals(STRINGS[3])) {
         // whole-document reference: use the element enclosing the signature
         String rootName = signatureDocument.getElement().getParentNode().getLocalName();
         // The lookup runs in the working document; if nothing matches, the signature's actual
         // parent node is used instead.
         node = XmlUtils.findNodeByLocalName(rootName, doc);
         if (node == null) {
            node = signatureDocument.getElement().getParentNode();
         }
      } else if (uri.toString().startsWith(STRINGS[13])) {
         int start = uri.toString().indexOf("");
         int end = uri.toString().lastIndexOf("");
         // The id is taken from between the two positions computed above, then looked up and
         // registered as an ID on the working document.
         String id = uri.toString().substring(start + 1, end);
         node = XmlUtils.findNodeInDocument(id, doc);
         XmlUtils.registerId(id, doc);
      } else {
         String location = uri.toString();
         // Any other URI drops its first character to form the id, for example "#data" becomes
         // "data".
         String id = location.substring(1, location.length());
         node = XmlUtils.findNodeInDocument(id, doc);
         XmlUtils.registerId(id, doc);
      }

      if (node == null) {
         // If URI-based lookup fails, the reference's own Id attribute is tried as a last resort
         // before giving up.
         node = XmlUtils.findNodeInDocument(referenceId, doc);
      }
      if (node == null) {
         throw new NoSuchFieldException(STRINGS[12] + uri);
      }

      if (digest != null) {
         updateDigestWithReference(digest, reference, node);
      } else {
         plain = hashReference(reference, node, nodeOnly);
      }
      // In streaming mode plain is still null here, so the log entry carries no digest value.
      KeyInfoBuilder.logDigest(STRINGS[16] + (uri != null ? uri.toASCIIString() : ""), plain);
      return plain;
   }

   /**
    * Opens the data stream for an external reference, trying sources in a fixed order: first an
    * entry in the ASiC-S container; then a rebuilt URI when a dependencies folder is set; then
    * scheme checks (unsupported, remote, local); and finally a remote location from a matching
    * ReferenceWrapper. If nothing applies it throws FileNotFoundException. The caller owns and
    * must close the returned stream.
    */
   private static InputStream openDataStream(URI uri, VerifyingProperties properties) throws URISyntaxException,
         TransportException, IOException {
      if (properties.getSignatureType() != null && properties.getSignatureType().isASICSXAdES()) {
         // The container is opened from the signature file's path and the entry name is the URI
         // URL-decoded with the STRINGS[15] charset; if the entry is missing, the container is
         // closed and the other sources are tried.
         ZipFile container = new ZipFile(properties.getSignatureFileURI().getPath());
         ZipEntry entry = container.getEntry(URLDecoder.decode(uri.toString(), STRINGS[15]));
         if (entry != null) {
            return container.getInputStream(entry);
         }
         container.close();
      }

      List dataReferences = properties.getReferenceWrappers();
      ReferenceWrapper dataReference = null;
      if (dataReferences != null) {
         // A single configured wrapper is taken for any URI; with several, the first whose raw
         // data-key path equals the URI's raw path, ignoring case, is chosen.
         if (dataReferences.size() == 1) {
            dataReference = (ReferenceWrapper) dataReferences.get(0);
         } else {
            for (ReferenceWrapper ref : (List<ReferenceWrapper>) dataReferences) {
               if (uri.getRawPath().equalsIgnoreCase(ByteUtils.toRawPath(ref.getDataKey()))) {
                  dataReference = ref;
                  break;
               }
            }
         }
      }

      InputStream stream = null;
      if (properties.getDocumentDependenciesFolder() != null && !uri.isAbsolute()) {
         URI baseUri = properties.getDocumentDependenciesFolder();
         // A relative URI is rebuilt from the dependencies folder string and its raw path before
         // the scheme checks below.
         uri = new URI(baseUri.toString() + "" + uri.getRawPath());
      }

      if (ByteUtils.isUnsupported(uri)) {
         return DataReader.openStream(uri);
      }
      if (ByteUtils.isRemote(uri)) {
         return DataReader.openConnection(uri).getInputStream();
      }
      if (ByteUtils.isLocal(uri)) {
         // An absolute local URI is opened directly and any wrapper is ignored.
         if (uri.isAbsolute()) {
            return DataReader.openStream(uri);
         }
         if (dataReference != null && (dataReference.getDataLocation() != null || dataReference.getDataValue() != null)) {
            URI dataLocation = dataReference.getDataLocation();
            // The outer check guarantees that a location or a value exists, so with no location
            // the in-memory value is wrapped and returned.
            if (dataLocation == null) {
               if (dataReference.getDataValue() != null) {
                  stream = new ByteArrayInputStream(dataReference.getDataValue());
               }
               return stream;
            }
            // A non-remote wrapper location is read as a plain file path; a remote one is opened
            // as a connection.
            if (!ByteUtils.isRemote(dataLocation)) {
               return new FileInputStream(new File(dataLocation.getPath()));
            }
            return DataReader.openConnection(dataLocation).getInputStream();
         }
         // With no usable wrapper, the relative URI is resolved against the signature file's
         // location.
         return openResolvedStream(uri, properties.getSignatureFileLocation(), properties.getSignatureFileURI());
      }

      // Non-local URIs fall back to the wrapper's location, but only when that location is remote.
      URI dataLocation = dataReference != null ? dataReference.getDataLocation() : null;
      if (dataLocation != null && ByteUtils.isRemote(dataLocation)) {
         return DataReader.openConnection(dataLocation).getInputStream();
      }
      throw new FileNotFoundException(STRINGS[9]);
   }

   /**
    * Opens uri relative to baseUri. A null base opens the URI as given. Otherwise the resolved URI
    * is opened as a connection if remote, or as an existing file. Failing that, the path from
    * resolveLocalPath is tried. For example, base file:/data/sig.xml with uri a.xml resolves to
    * file:/data/a.xml. Any exception is printed and ends with FileNotFoundException naming the
    * URI.
    */
   private static InputStream openResolvedStream(URI uri, URI baseUri, URI signatureFileUri) throws TransportException,
         IOException {
      if (baseUri == null) {
         return DataReader.openStream(uri);
      }
      try {
         URI resolved = baseUri.resolve(uri);
         if (ByteUtils.isRemote(resolved)) {
            return DataReader.openConnection(resolved).getInputStream();
         }
         File file = new File(resolved.getPath());
         if (file.exists()) {
            return Files.newInputStream(file.toPath());
         }
         if (signatureFileUri != null) {
            // The signature file URI is resolved against the base before its parent is looked up.
            Optional<Path> localPath = resolveLocalPath(baseUri.resolve(signatureFileUri));
            if (localPath.isPresent()) {
               return Files.newInputStream(localPath.get());
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      throw new FileNotFoundException(STRINGS[7] + uri);
   }

   /**
    * Cuts the URI's ASCII form at the position lastIndexOf returns, if that position is above
    * zero, and returns the shorter URI as a Path when it names an existing file. new File(URI)
    * throws IllegalArgumentException for a non-file or relative URI, which the catch in
    * openResolvedStream absorbs. Otherwise it returns empty.
    */
   private static Optional<Path> resolveLocalPath(URI uri) throws URISyntaxException, IOException {
      if (uri != null) {
         String location = uri.toASCIIString();
         if (location != null) {
            int separator = location.lastIndexOf("");
            if (separator > 0) {
               location = location.substring(0, separator);
               URI parent = new URI(location);
               if (new File(parent).exists()) {
                  LogDispatcher.log(STRINGS[17] + parent.getPath());
                  // Besides LogDispatcher, the chosen path is printed to standard output with the
                  // current thread and time.
                  System.out.println(STRINGS[5] + Thread.currentThread().toString() + " " + new Date().toString()
                        + STRINGS[10] + parent.getPath());
                  return Optional.of(Paths.get(parent.getPath()));
               }
            }
         }
      }
      return Optional.empty();
   }

   /**
    * Digests stream data for a reference in one of two modes: with a null digest it returns the
    * hash bytes; otherwise it feeds digest and returns null. Data with no transforms and no URI
    * fragment is digested raw. All other data is parsed as XML and goes through the transform
    * methods. Exceptions are printed and the current digestValue is returned, so failures appear
    * as null. The caller closes is.
    */
   private static byte[] hashStream(InputStream is, Reference reference, URI uri, MessageDigest digest) {
      byte[] digestValue = null;
      byte[] plain = null;
      String algorithmUri = reference.getDigestMethod().getAlgorithm();
      SupportedDigestAlgorithm dg = SupportedDigestAlgorithm.fromUri(algorithmUri);
      KeyInfoBuilder.log(STRINGS[4] + (uri != null ? uri.toASCIIString() : STRINGS[6] + algorithmUri));
      try {
         ElementGroup els = reference.getTransforms();
         if ((els == null || els.getItems().isEmpty()) && uri.getFragment() == null) {
            // no transforms and no fragment: digest the raw stream
            if (digest == null) {
               // Returning mode hashes the whole stream through PublicProvider in one call.
               return new PublicProvider().hashMessage(is, dg);
            }
            // The 4 * 1024 * 1024 = 4,194,304-byte buffer is allocated on each call; each read
            // feeds only the bytes actually read.
            byte[] chunk = new byte[4 * 1024 * 1024];
            BufferedInputStream in = new BufferedInputStream(is);
            int read;
            while ((read = in.read(chunk)) != -1) {
               digest.update(chunk, 0, read);
            }
            // digestValue is still null here, so streaming callers get null.
            return digestValue;
         }

         // Data with transforms or a fragment must parse as XML; a parse failure is printed and
         // null is returned.
         Document doc = XmlUtils.createDocumentBuilder().parse(is);
         if (doc != null) {
            Node node = null;
            if (uri.getFragment() != null) {
               // The fragment is looked up as an id; if it is absent or not found, the whole
               // document is used instead.
               node = XmlUtils.findNodeInDocument(uri.getFragment(), doc);
            }
            if (node == null) {
               if (digest == null) {
                  digestValue = hashReference(reference, doc, false);
               } else {
                  // Streaming mode asks readDigestValue for the pre-digest bytes, which are fed
                  // once the branches below finish.
                  plain = readDigestValue(reference, doc);
               }
            } else if (digest != null) {
               plain = readDigestValue(reference, node);
            } else {
               digestValue = hashReference(reference, node, false);
            }
            if (digest == null) {
               return digestValue;
            }
            // Bytes are fed in one update after the transform walk; a failure there is caught
            // below and printed.
            digest.update(plain);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return digestValue;
   }
}
