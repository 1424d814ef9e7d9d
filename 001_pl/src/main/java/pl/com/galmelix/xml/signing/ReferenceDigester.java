/*
 * Computes and feeds digests for the references of an XML signature being verified. It locates the
 * data each reference points at: a node in the signature's own document, an archive entry, a local
 * or remote resource, a reference wrapper, or bytes supplied by the caller. It then walks the
 * reference's transform list in order and either returns a digest or byte array, or pushes the
 * result into a caller-owned MessageDigest. Every method first asks SignatureUtils.resolveBases()
 * and takes a separate path when it returns non-null. String literals come from the constants
 * table, which the static initializer fills before any method runs.
 */
package pl.com.galmelix.xml.signing;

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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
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
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.signature.ItemGroup;
import pl.com.galmelix.xml.signature.Resource;
import pl.com.galmelix.xml.signature.SignatureMethod;
import pl.com.galmelix.xml.signature.Signer;
import pl.com.galmelix.xml.signature.DigestSigner;
import pl.com.galmelix.xml.document.XadesSignature;
import pl.com.galmelix.xml.signature.XmlSealer;
import pl.com.galmelix.xml.signature.XPathNodeFilter;
import pl.com.galmelix.xml.signature.XmlUnsealer;

/**
 * Stateless helper. Every member is static, and the only shared state is the constants table,
 * which is written once during class initialization.
 */
public class ReferenceDigester {
   /**
    * Holds eight strings filled in by the static initializer. Methods compare transform algorithm
    * names against them and use them for charsets, URI tests and exception messages.
    */
   private static final String[] constants;

   /**
    * Returns the digest of the node after the reference's transforms, using the algorithm named in
    * the reference body. Transforms run in header order. A filter replaces node and the walk moves
    * on, while the first terminal transform returns at once. If no transform returns, the fallback
    * hashes the C14N form without comments of either the owner document or the node itself.
    */
   public static byte[] computeTransformedDigest(Resource osobaReferences, Node node, boolean giapUnderMessage) throws ParserConfigurationException, NoSuchAlgorithmException, CanonicalizationException, EngineException {
      PublicProvider provider = new PublicProvider();
      XmlBase[] bases = SignatureUtils.resolveBases();
      SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromName(osobaReferences.getBody().getAlgorithmName());
      URI uri = osobaReferences.getUri();
      boolean useOwnerDocument;
      // When bases is non-null the transform walk is skipped, and the owner document is digested
      // whenever the header lists any items.
      if(bases != null) {
         useOwnerDocument = osobaReferences.getHeader().getItems().size() != 0;
      } else {
         if(osobaReferences.getHeader() != null && osobaReferences.getHeader().getItems().size() > 0) {
            Signer[] transforms = osobaReferences.getHeader().getItemArray();

            for(int index = 0; index < transforms.length; ++index) {
               Signer transform = transforms[index];
               // A transform whose name equals constants[6] hashes the base64-decoded value of the
               // first child with a null local name, such as a text node. If there is no such
               // child, the walk goes on to the next transform.
               if(transform.getAlgorithmName().equals(constants[6])) {
                  // the first child without a local name holds the base64 content
                  NodeList children = node.getChildNodes();

                  for(int child = 0; child < children.getLength(); ++child) {
                     Node item = children.item(child);
                     if(item.getLocalName() == null) {
                        return provider.hashMessage(provider.b64ToBin(item.getNodeValue()), digestAlgorithm);
                     }
                  }

                  continue;
               }

               if(transform instanceof XPathNodeFilter) {
                  XPathNodeFilter filter = (XPathNodeFilter)transform;

                  try {
                     // giapUnderMessage selects which filter operation runs. On an XPath error the
                     // stack trace is printed and the node is left as it was, so later transforms
                     // see the unfiltered node.
                     if(giapUnderMessage) {
                        node = filter.removeMatchingChildren(node);
                     } else {
                        node = filter.removeMatchingNodes(node, osobaReferences);
                     }
                  } catch (XPathExpressionException e) {
                     e.printStackTrace();
                  }

                  continue;
               }

               if(transform instanceof XmlSealer) {
                  XmlSealer sealer = (XmlSealer)transform;
                  // Serializing through the sealer ends the walk, so any transforms listed after
                  // it are not applied.
                  return (new PublicProvider()).hashMessage(sealer.serializeNode(node), digestAlgorithm);
               }

               if(transform instanceof XmlUnsealer) {
                  return provider.hashMessage(((XmlUnsealer)transform).transformNode(node), digestAlgorithm);
               }

               if(transform instanceof DigestSigner) {
                  DigestSigner keystore = (DigestSigner)transform;

                  try {
                     // An empty URI means the whole owner document. Otherwise the URI text without
                     // its first character is the id looked up, e.g. "#obj1" looks up "obj1". If
                     // the digest throws, the trace is printed and the walk continues with the
                     // next transform.
                     Node target = uri.toString().equals("") ? node.getOwnerDocument() : XmlUtils.findNodeInDocument(uri.toString().substring(1), node.getOwnerDocument());
                     return keystore.digest(target, digestAlgorithm);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         }

         // Reached when no transform returned, or when the header is null or empty. Only an empty
         // URI widens the digest to the owner document.
         useOwnerDocument = uri.toString().equals("");
      }

      Node target = useOwnerDocument ? node.getOwnerDocument() : node;
      return XmlUtils.digestCanonical(CanonicalizationMethods.C14N_OMMIT_COMMENTS, target, digestAlgorithm);
   }

   /**
    * Mirrors computeTransformedDigest but returns the bytes that would be hashed instead of their
    * digest. The base64 transform is matched against constants[7]. An XmlSealer here rewrites the
    * node and the walk continues rather than ending. XPath filtering always uses
    * removeMatchingNodes.
    */
   public static byte[] computeNodeDigest(Resource osobaReferences, Node node) throws ParserConfigurationException, CanonicalizationException, UnsupportedEncodingException, EngineException {
      XmlBase[] bases = SignatureUtils.resolveBases();
      PublicProvider provider = new PublicProvider();
      URI uri = osobaReferences.getUri();
      boolean useOwnerDocument;
      if(bases != null) {
         useOwnerDocument = osobaReferences.getHeader().getItems().size() != 0;
      } else {
         if(osobaReferences.getHeader() != null && osobaReferences.getHeader().getItems().size() > 0) {
            Signer[] transforms = osobaReferences.getHeader().getItemArray();

            for(int index = 0; index < transforms.length; ++index) {
               Signer transform = transforms[index];
               if(transform.getAlgorithmName().equals(constants[7])) {
                  // the first child without a local name holds the base64 content
                  NodeList children = node.getChildNodes();

                  for(int child = 0; child < children.getLength(); ++child) {
                     Node item = children.item(child);
                     if(item.getLocalName() == null) {
                        // Returns the decoded base64 bytes themselves, with no hashing.
                        return provider.b64ToBin(item.getNodeValue());
                     }
                  }

                  continue;
               }

               if(transform instanceof XPathNodeFilter) {
                  XPathNodeFilter filter = (XPathNodeFilter)transform;

                  try {
                     node = filter.removeMatchingNodes(node, osobaReferences);
                  } catch (XPathExpressionException e) {
                     e.printStackTrace();
                  }

                  continue;
               }

               if(transform instanceof XmlSealer) {
                  node = ((XmlSealer)transform).transformNode(node);
                  continue;
               }

               if(transform instanceof XmlUnsealer) {
                  // The unsealer's output is returned as the final byte array, and any transforms
                  // after it are ignored.
                  return ((XmlUnsealer)transform).transformNode(node);
               }

               if(transform instanceof DigestSigner) {
                  DigestSigner keystore = (DigestSigner)transform;

                  try {
                     Node target = uri.toString().equals("") ? node.getOwnerDocument() : XmlUtils.findNodeInDocument(uri.toString().substring(1), node.getOwnerDocument());
                     // Canonical bytes of the target found the same way as in
                     // computeTransformedDigest. A failure is printed and the walk continues.
                     return keystore.canonicalize(target);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         }

         useOwnerDocument = uri.toString().equals("");
      }

      Node target = useOwnerDocument ? node.getOwnerDocument() : node;
      // Fallback bytes are the C14N form without comments, taken from the owner document only for
      // an empty URI.
      return XmlUtils.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS, target);
   }

   /**
    * Produces the digest for one reference during verification. An in-document reference is
    * resolved as a node. An external reference with no supplied data is opened and streamed.
    * Supplied data is either parsed and canonicalized, hashed raw, or streamed through the
    * transforms. Null is returned when no branch yields a digest.
    */
   public static byte[] resolveReferenceData(XadesSignature osobaSignature, Resource osobaReferences, byte[] data, VerifyingResultWrapper result, VerifyingProperties params, boolean giapUnderMessage) throws CanonicalizationException, ParserConfigurationException, SAXException, NoSuchFieldException, URISyntaxException, IOException, TransformerFactoryConfigurationError, TransformerException, NoSuchAlgorithmException, EngineException {
      PublicProvider provider = new PublicProvider();
      SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromName(osobaReferences.getBody().getAlgorithmName());
      XmlBase[] bases = SignatureUtils.resolveBases();
      SignatureMethod signatureMethod = osobaSignature.getSignatureValue().getAlgorithm();
      URI uri = osobaReferences.getUri();
      boolean inDocument = uri.toString().startsWith("");
      if(bases == null && !inDocument) {
         inDocument = uri.toString().equals("");
      }

      if(inDocument) {
         // Passing a null MessageDigest makes resolveReferenceNode return the computed digest
         // instead of updating a digest object.
         return resolveReferenceNode(osobaSignature, osobaReferences, null, giapUnderMessage);
      }

      String uriText = uri.toString();
      // External reference with no caller data: the stream is opened by openReferenceStream. The
      // finally block closes it even if digesting fails, and only after success is the URI
      // recorded as signed data in the result.
      if(uriText != "" && bases == null && data == null) {
         InputStream stream = null;
         byte[] digestValue;

         try {
            stream = openReferenceStream(uri, params);
            digestValue = digestStream(stream, osobaReferences, uri, null);
         } finally {
            if(stream != null) {
               stream.close();
            }
         }

         if(result != null) {
            result.setSignedData(uri);
         }

         return digestValue;
      }

      if(data != null) {
         InputStream stream = null;

         try {
            String text = uri.toString();
            // An empty URI with supplied data means the bytes are a whole XML document. It is
            // parsed and canonicalized with the method derived from the signature method's
            // algorithm name, then encoded with the charset named by constants[4] before hashing.
            if(bases == null && text.equals("")) {
               Document document = (new XMLDecoder()).decode(data);
               String canonical = XmlUtils.canonicalizeToString(CanonicalizationMethods.fromAlgorithm(signatureMethod.getAlgorithmName()), document);
               return (new PublicProvider()).hashMessage(canonical.getBytes(constants[4]), digestAlgorithm);
            }

            if(text == "") {
               return provider.hashMessage(data, digestAlgorithm);
            }

            // Otherwise the bytes go through digestStream, so the reference's transforms and any
            // URI fragment apply to them.
            stream = new ByteArrayInputStream(data);
            return digestStream(stream, osobaReferences, uri, null);
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if(bases != null || stream != null) {
               stream.close();
            }
         }
      }

      return null;
   }

   /**
    * Canonicalizes the subtree under node and sends the output to messageDigest. The
    * canonicalizer's writer is a DigestOutputStream built on messageDigest. When bases is null and
    * no canonicalizer exists for the method, it returns without updating the digest.
    */
   public static void updateDigestWithCanonical(MessageDigest messageDigest, CanonicalizationMethods canonicalizationMethod, Node node) throws CanonicalizationException, UnsupportedEncodingException, NoSuchAlgorithmException {
      DigestOutputStream digestoutputstream = new DigestOutputStream(messageDigest);
      XmlBase[] bases = SignatureUtils.resolveBases();
      CanonicalizerBase nodeserializer = XmlUtils.createCanonicalizer(canonicalizationMethod);
      if(bases == null) {
         if(nodeserializer == null) {
            return;
         }

         nodeserializer.setWriter(digestoutputstream);
      }

      nodeserializer.engineCanonicalizeSubTree(node);
   }

   /**
    * Feeds the transformed reference data into messageDigest instead of returning it, using the
    * same transform walk as computeNodeDigest. When no transform returns early, the fallback uses
    * C14N without comments for a reference that has a URI, and otherwise C14N 1.1 text encoded
    * with the platform default charset.
    */
   public static void updateDigestWithNode(MessageDigest messageDigest, Resource osobaReferences, Node node) throws ParserConfigurationException, CanonicalizationException, UnsupportedEncodingException, NoSuchAlgorithmException, EngineException {
      PublicProvider provider = new PublicProvider();
      XmlBase[] bases = SignatureUtils.resolveBases();
      URI uri = osobaReferences.getUri();
      ItemGroup header = osobaReferences.getHeader();
      if(bases != null || header != null && osobaReferences.getHeader().getItems().size() > 0) {
         if(bases == null) {
            header = osobaReferences.getHeader();
         }

         Signer[] transforms = header.getItemArray();
         // With bases null every pass checks the array bound. With bases non-null the first pass
         // skips the check, and later passes are bounded by the array length.
         boolean checkBounds = bases == null;

         for(int index = 0; !checkBounds || index < transforms.length; ++index) {
            checkBounds = true;
            Signer transform = transforms[index];
            boolean matches = transform.getAlgorithmName().equals(constants[7]);
            // On the non-null bases path only a transform matching constants[7] has an effect: it
            // is cast to XmlUnsealer and its output ends the update. Every other transform is
            // skipped.
            if(bases != null) {
               if(matches) {
                  messageDigest.update(((XmlUnsealer)transform).transformNode(node));
                  return;
               }

               continue;
            }

            if(matches) {
               // the first child without a local name holds the base64 content
               NodeList children = node.getChildNodes();

               for(int child = 0; child < children.getLength(); ++child) {
                  Node item = children.item(child);
                  if(item.getLocalName() == null) {
                     messageDigest.update(provider.b64ToBin(item.getNodeValue()));
                     return;
                  }
               }

               continue;
            }

            if(transform instanceof XPathNodeFilter) {
               XPathNodeFilter filter = (XPathNodeFilter)transform;

               try {
                  node = filter.removeMatchingNodes(node, osobaReferences);
               } catch (XPathExpressionException e) {
                  e.printStackTrace();
               }

               continue;
            }

            if(transform instanceof DigestSigner) {
               DigestSigner keystore = (DigestSigner)transform;

               try {
                  // Same target rule as the other walks. If canonicalization throws, the trace is
                  // printed and the next transform is tried, so the digest may still be updated
                  // later.
                  Node target = uri.toString().equals("") ? node.getOwnerDocument() : XmlUtils.findNodeInDocument(uri.toString().substring(1), node.getOwnerDocument());
                  messageDigest.update(keystore.canonicalize(target));
                  return;
               } catch (Exception e) {
                  e.printStackTrace();
               }

               continue;
            }

            if(transform instanceof XmlSealer) {
               node = ((XmlSealer)transform).transformNode(node);
               continue;
            }

            if(transform instanceof XmlUnsealer) {
               messageDigest.update(((XmlUnsealer)transform).transformNode(node));
               return;
            }
         }
      }

      // The canonical subtree is streamed into the digest. With bases null this ends the method;
      // otherwise execution continues and the C14N 1.1 bytes are added as well.
      if(uri.toString() != "") {
         updateDigestWithCanonical(messageDigest, CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
         if(bases == null) {
            return;
         }
      }

      messageDigest.update(XmlUtils.canonicalizeToString(CanonicalizationMethods.C14N11_OMMIT_COMMENTS, node).getBytes());
   }

   /**
    * Feeds one reference into messageDigest during verification, as the counterpart of
    * resolveReferenceData. When bases is non-null the digest is left untouched. Caller data is
    * added raw, without transforms, and only when the URI is not handled by the earlier branches.
    */
   public static void updateDigestWithData(MessageDigest messageDigest, XadesSignature osobaSignature, Resource osobaReferences, byte[] data, VerifyingResultWrapper result, VerifyingProperties params) throws CanonicalizationException, ParserConfigurationException, SAXException, NoSuchFieldException, URISyntaxException, IOException, TransformerFactoryConfigurationError, TransformerException, NoSuchAlgorithmException, EngineException {
      XmlBase[] bases = SignatureUtils.resolveBases();
      URI uri = osobaReferences.getUri();
      if(bases != null) {
         return;
      }

      if(uri.toString().startsWith("") || uri.toString().equals("")) {
         resolveReferenceNode(osobaSignature, osobaReferences, messageDigest, false);
         return;
      }

      // The opened stream is closed in finally. The result records the URI only after digestStream
      // returns.
      if(uri.toString() != "" && data == null) {
         InputStream stream = null;

         try {
            stream = openReferenceStream(uri, params);
            digestStream(stream, osobaReferences, uri, messageDigest);
         } finally {
            if(stream != null) {
               stream.close();
            }
         }

         if(result != null) {
            result.setSignedData(uri);
         }

         return;
      }

      if(data != null) {
         messageDigest.update(data);
      }
   }

   /**
    * Locates the node a reference points at, in the DOM that XmlUtils.transformToDom returns for
    * the signature's owner document. With a null digest and null bases it returns the transformed
    * digest. Otherwise it updates digest and returns null. If no node is found, it throws
    * NoSuchFieldException whose message is constants[5] followed by the URI.
    */
   private static byte[] resolveReferenceNode(XadesSignature osobaSignature, Resource osobaReferences, MessageDigest digest, boolean giapUnderMessage) throws CanonicalizationException, NoSuchFieldException, NoSuchAlgorithmException, ParserConfigurationException, UnsupportedEncodingException, EngineException {
      XmlBase[] bases = SignatureUtils.resolveBases();
      URI uri = osobaReferences.getUri();
      String name = osobaReferences.getName();
      byte[] digestValue = null;
      Document document = XmlUtils.transformToDom(osobaSignature.getNode().getOwnerDocument());
      Node node;
      if(bases != null) {
         node = XmlUtils.findNodeByLocalName(uri.toString(), document);
      } else {
         // An empty URI or one equal to constants[0] refers to the element enclosing the
         // signature. It is looked up by local name in the DOM, with the original parent node as
         // the fallback.
         if(uri.toString().equals("") || uri.toString().equals(constants[0])) {
            node = XmlUtils.findNodeByLocalName(osobaSignature.getNode().getParentNode().getLocalName(), document);
            if(node == null) {
               node = osobaSignature.getNode().getParentNode();
            }
         } else if(uri.toString().startsWith(constants[3])) {
            int start = uri.toString().indexOf("");
            int end = uri.toString().lastIndexOf("");
            node = XmlUtils.findNodeInDocument(uri.toString().substring(start + 1, end), document);
         } else {
            String text = uri.toString();
            // Any other URI has its first character dropped before the id lookup, as with "#obj1"
            // becoming "obj1".
            node = XmlUtils.findNodeInDocument(text.substring(1, text.length()), document);
         }

         if(node == null) {
            // As a last resort the reference's own name is tried as an id.
            node = XmlUtils.findNodeInDocument(name, document);
         }
      }

      if(node != null) {
         if(bases == null && digest == null) {
            return computeTransformedDigest(osobaReferences, node, giapUnderMessage);
         }

         updateDigestWithNode(digest, osobaReferences, node);
         if(bases == null) {
            return digestValue;
         }
      }

      throw new NoSuchFieldException(new StringBuilder(constants[5]).append(uri).toString());
   }

   /**
    * Opens the bytes behind an external reference, trying sources in this order: an entry in the
    * signature archive, the dependencies folder for relative URIs, the data reader for unsupported
    * or remote URIs, and then local resolution. Local resolution opens the URI directly, or
    * through a matching ReferenceWrapper, or relative to the signature file location. A non-local
    * URI must have a wrapper with a remote URI, or FileNotFoundException with constants[1] is
    * thrown.
    */
   private static InputStream openReferenceStream(URI uri, VerifyingProperties params) throws FileNotFoundException, URISyntaxException, TransportException, IOException, NoSuchFieldException {
      XmlBase[] bases = SignatureUtils.resolveBases();
      if(bases == null && params.getSignatureType() != null && params.getSignatureType().isArchive()) {
         // The archive is the signature file itself. The reference URI is URL-decoded with the
         // charset named by constants[2] before it is used as an entry name. A missing entry falls
         // through to the other sources.
         ZipFile archive = new ZipFile(params.getSignatureFileURI().getPath());
         ZipEntry entry = archive.getEntry(URLDecoder.decode(uri.toString(), constants[2]));
         if(entry != null) {
            return archive.getInputStream(entry);
         }
      }

      List referenceWrappers = params.getReferenceWrappers();
      ReferenceWrapper referenceWrapper = null;
      if(bases != null || referenceWrappers != null) {
         // A single wrapper is taken without checking its id. With several, the first whose id,
         // converted by ByteUtils.toRawPath, equals the URI's raw path ignoring case is chosen.
         if(bases == null && referenceWrappers.size() == 1) {
            referenceWrapper = (ReferenceWrapper)referenceWrappers.get(0);
         } else {
            Iterator iterator = referenceWrappers.iterator();
            boolean checkNext = bases == null;

            while(!checkNext || iterator.hasNext()) {
               checkNext = true;
               ReferenceWrapper candidate = (ReferenceWrapper)iterator.next();
               if(uri.getRawPath().equalsIgnoreCase(ByteUtils.toRawPath(candidate.getId()))) {
                  referenceWrapper = candidate;
                  break;
               }
            }
         }
      }

      InputStream stream = null;
      URI dependenciesFolder = params.getDocumentDependenciesFolder();
      boolean resolvable;
      if(bases != null) {
         resolvable = ByteUtils.isUnsupported(dependenciesFolder);
      } else {
         // relative references are looked up in the dependencies folder
         if(dependenciesFolder != null && !uri.isAbsolute()) {
            URI folder = params.getDocumentDependenciesFolder();
            // The folder text and raw path are joined with no separator added, so the folder must
            // already end with one, e.g. "file:/deps/" and "a.xml" give "file:/deps/a.xml".
            uri = new URI(String.valueOf(folder.toString()) + "" + uri.getRawPath());
         }

         if(ByteUtils.isUnsupported(uri)) {
            return DataReader.openStream(uri);
         }

         if(ByteUtils.isRemote(uri)) {
            return DataReader.openForUri(uri).getInputStream();
         }

         resolvable = ByteUtils.isLocal(uri);
      }

      if(resolvable) {
         if(bases != null || uri.isAbsolute()) {
            return DataReader.openStream(uri);
         }

         // Without a usable wrapper, the relative URI is resolved against the signature file
         // location.
         if(referenceWrapper == null || referenceWrapper.getUri() == null && referenceWrapper.getData() == null) {
            return openResolvedStream(uri, params.getSignatureFileLocation());
         }

         URI wrapperUri = referenceWrapper.getUri();
         if(wrapperUri == null) {
            // A wrapper with data but no URI is served from memory. A wrapper with neither yields
            // a null stream here.
            if(referenceWrapper.getData() != null) {
               stream = new ByteArrayInputStream(referenceWrapper.getData());
            }

            return stream;
         }

         if(ByteUtils.isRemote(wrapperUri)) {
            return DataReader.openForUri(wrapperUri).getInputStream();
         }

         // A non-remote wrapper URI is read as a file path from the local file system.
         return new FileInputStream(new File(wrapperUri.getPath()));
      }

      URI wrapperUri = referenceWrapper.getUri();
      if(bases == null) {
         if(wrapperUri == null) {
            throw new FileNotFoundException(constants[1]);
         }

         wrapperUri = referenceWrapper.getUri();
         if(!ByteUtils.isRemote(wrapperUri)) {
            throw new FileNotFoundException(constants[1]);
         }

         wrapperUri = referenceWrapper.getUri();
      }

      return DataReader.openForUri(wrapperUri).getInputStream();
   }

   /**
    * Opens uri resolved against base, the signature file location. A null base opens uri as given.
    * A remote result goes through the data reader and anything else is opened as a file, e.g. base
    * "file:/sig/doc.xml" and uri "data.bin" resolve to "file:/sig/data.bin".
    */
   private static InputStream openResolvedStream(URI uri, URI base) throws URISyntaxException, TransportException, IOException {
      XmlBase[] bases = SignatureUtils.resolveBases();
      URI target = base;
      if(bases == null) {
         if(base == null) {
            target = uri;
         } else {
            URI absoluteUri = null;

            try {
               // A resolution failure is printed and leaves absoluteUri null.
               absoluteUri = base.resolve(uri);
            } catch (Exception e) {
               e.printStackTrace();
            }

            if(ByteUtils.isRemote(absoluteUri)) {
               return DataReader.openForUri(absoluteUri).getInputStream();
            }

            File file = new File(absoluteUri.getPath());
            return new FileInputStream(file);
         }
      }

      return DataReader.openStream(target);
   }

   /**
    * Digests stream content for one reference. With no transforms and no URI fragment, the raw
    * bytes are hashed. Otherwise the stream is parsed as XML, the fragment node or whole document
    * is selected, and the transforms are applied. With a null digest it returns the computed
    * digest; otherwise it updates digest and returns null. Exceptions are printed and also lead to
    * a null return.
    */
   private static byte[] digestStream(InputStream isData, Resource osobaReferences, URI uri, MessageDigest digest) {
      XmlBase[] bases = SignatureUtils.resolveBases();
      byte[] content = null;
      byte[] canonical = null;
      SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.fromName(osobaReferences.getBody().getAlgorithmName());

      try {
         ItemGroup header = osobaReferences.getHeader();
         boolean hasTransforms;
         if(bases == null && header == null) {
            hasTransforms = false;
         } else {
            if(bases == null) {
               header = osobaReferences.getHeader();
            }

            hasTransforms = header.getItems().size() > 0;
         }

         if(!hasTransforms && uri.getFragment() == null) {
            // plain data: digest the raw bytes
            if(digest == null) {
               // With no MessageDigest given, the provider hashes the whole stream using the
               // reference's algorithm.
               return (new PublicProvider()).hashMessage(isData, digestAlgorithm);
            }

            // Reads in 4 MiB chunks (4194304 bytes) so large files reach the digest without
            // holding them in memory at once.
            byte[] buffer = new byte[4194304];
            int read = 0;
            BufferedInputStream input = new BufferedInputStream(isData);
            if(bases != null) {
               // Here read is still 0, so this update adds zero bytes.
               digest.update(buffer, 0, read);
            }

            while((read = input.read(buffer)) != -1) {
               digest.update(buffer, 0, read);
            }

            return content;
         }

         Document document = XmlUtils.createDocumentBuilder().parse(isData);
         if(document != null) {
            Node node = null;
            if(bases != null || uri.getFragment() != null) {
               // A fragment such as "#part" selects the element with that id. If no element is
               // found, the whole document is used.
               node = XmlUtils.findNodeInDocument(uri.getFragment(), document);
            }

            Node target = node != null ? node : document;
            if(digest == null) {
               content = computeTransformedDigest(osobaReferences, target, false);
            } else {
               // The transformed bytes, not their digest, are what the caller's MessageDigest
               // receives below.
               canonical = computeNodeDigest(osobaReferences, target);
            }

            if(bases != null || digest != null) {
               digest.update(canonical);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return content;
   }

   // Decodes the string table used by this class.
   static {
      // Splits the encoded data into chunks, each preceded by a length character, and decodes
      // every chunk into one interned entry of the table. There are two data segments. The first
      // uses key 38 with an initial chunk length of 12 ('\f'), and the second uses key 56 with an
      // initial length of 40 ('(').
      String[] decoded = new String[8];
      int count = 0;
      String data = "";
      int length = "".length();
      char chunkLength = '\f';
      int index = -1;
      int key = 38;
      boolean secondPart = false;

      while(true) {
         ++index;
         char[] array = data.substring(index, index + chunkLength).toCharArray();
         int i = 0;

         do {
            int mask;
            // The mask cycles through seven values by character position within the chunk.
            switch(i % 7) {
            case 0:
               mask = 90;
               break;
            case 1:
               mask = 50;
               break;
            case 2:
               mask = 25;
               break;
            case 3:
               mask = 122;
               break;
            case 4:
               mask = 93;
               break;
            case 5:
               mask = 119;
               break;
            default:
               mask = 67;
            }

            // Each character is XORed with key ^ mask. For example, position 8 gives 8 % 7 = 1, so
            // mask 50, and with key 38 the character is XORed with 38 ^ 50 = 20.
            array[i] = (char)(array[i] ^ (key ^ mask));
            ++i;
         } while(i < array.length);

         decoded[count++] = (new String(array)).intern();
         index += chunkLength;
         // While data remains, the character right after a chunk gives the next chunk's length.
         // When the first segment ends, the second segment's state replaces it. When the second
         // ends, the loop stops.
         if(index < length) {
            chunkLength = data.charAt(index);
            continue;
         }

         if(secondPart) {
            break;
         }

         data = "";
         length = "".length();
         chunkLength = '(';
         index = -1;
         key = 56;
         secondPart = true;
      }

      // Published only after both segments are decoded, so methods see the full table.
      constants = decoded;
   }
}
