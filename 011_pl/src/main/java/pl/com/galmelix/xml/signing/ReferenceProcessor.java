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
import java.util.Date;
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
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.signing2.CanonicalizationMethod;
import pl.com.galmelix.xml.signing2.DigestSigner;
import pl.com.galmelix.xml.signing2.Hyperlink;
import pl.com.galmelix.xml.signing2.PlainXmlSigner;
import pl.com.galmelix.xml.signing2.Signer;
import pl.com.galmelix.xml.signing2.TransformedXmlSigner;
import pl.com.galmelix.xml.signing2.XPathFilter;
import pl.com.galmelix.xml.signing2.XadesSignature;

public class ReferenceProcessor {
   private static final String[] strings;

   static {
      // Decodes the packed string table chunk by chunk
      String[] decoded = new String[22];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = 'N';
      int position = -1;
      int salt = 95;
      boolean secondPart = false;
      while (true) {
         position++;
         char[] chars = packed.substring(position, position + chunkLength).toCharArray();
         int index = 0;
         do {
            int key;
            switch (index % 7) {
               case 0:
                  key = 109;
                  break;
               case 1:
                  key = 20;
                  break;
               case 2:
                  key = 74;
                  break;
               case 3:
                  key = 106;
                  break;
               case 4:
                  key = 56;
                  break;
               case 5:
                  key = 40;
                  break;
               default:
                  key = 42;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (salt ^ key));
            index++;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < packedLength) {
            chunkLength = packed.charAt(position);
         } else if (secondPart) {
            break;
         } else {
            secondPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u000b';
            position = -1;
            salt = 1;
         }
      }
      strings = decoded;
   }

   public static byte[] computeReferenceDigest(Hyperlink reference, Node node, boolean pruneOnly) throws ParserConfigurationException, NoSuchAlgorithmException, CanonicalizationException, EngineException {
      PublicProvider provider = new PublicProvider();
      String algorithmName = reference.getContent().getAlgorithm();
      SupportedDigestAlgorithm algorithm = SupportedDigestAlgorithm.fromName(algorithmName);
      URI uri = reference.getUri();
      if (reference.getInfo() != null && !reference.getInfo().getItems().isEmpty()) {
         Signer[] transforms = reference.getInfo().getItemArray();
         for (int i = 0; i < transforms.length; i++) {
            if (strings[2].equals(transforms[i].getPassphrase())) {
               // Hashes the decoded content of the first text child
               NodeList children = node.getChildNodes();
               for (int k = 0; k < children.getLength(); k++) {
                  Node child = children.item(k);
                  if (child.getLocalName() == null) {
                     byte[] digest = provider.hashMessage(provider.b64ToBin(child.getNodeValue()), algorithm);
                     KeyInfoBuilder.logDigest(strings[19] + (uri != null ? uri.toASCIIString() : ""), digest);
                     return digest;
                  }
               }
            } else if (transforms[i] instanceof XPathFilter) {
               XPathFilter filter = (XPathFilter) transforms[i];
               try {
                  if (pruneOnly) {
                     node = filter.prune(node);
                  } else {
                     node = filter.pruneWith(node, reference);
                  }
               } catch (XPathExpressionException e) {
                  e.printStackTrace();
               }
            } else if (transforms[i] instanceof TransformedXmlSigner) {
               TransformedXmlSigner signer = (TransformedXmlSigner) transforms[i];
               PublicProvider signerProvider = new PublicProvider();
               Node target;
               if (uri.toString().isEmpty() && node.getOwnerDocument() != null) {
                  target = node.getOwnerDocument();
               } else {
                  target = node;
               }

               try {
                  node = signer.decodeNode(target);
               } catch (Exception e) {
                  return signerProvider.hashMessage(signer.encodeNode(target), algorithm);
               }
            } else if (transforms[i] instanceof PlainXmlSigner) {
               byte[] digest = provider.hashMessage(((PlainXmlSigner) transforms[i]).encodeNode(node), algorithm);
               KeyInfoBuilder.logDigest(strings[1] + (uri != null ? uri.toASCIIString() : ""), digest);
               return digest;
            } else if (transforms[i] instanceof DigestSigner) {
               DigestSigner digestSigner = (DigestSigner) transforms[i];
               try {
                  Node referenced = XmlUtils.getReferenceNodeFromDocument(node, uri);
                  if (i < transforms.length - 1) {
                     // Intermediate transform: continue with the transformed content
                     node = XmlUtils.getDocumentElement(digestSigner.serializeNode(referenced)).getFirstChild();
                     continue;
                  }

                  byte[] digest = digestSigner.digestNode(referenced, algorithm);
                  KeyInfoBuilder.logDigest(strings[1] + (uri != null ? uri.toASCIIString() : ""), digest);
                  return digest;
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      }

      Node referenced = XmlUtils.getReferenceNodeFromDocument(node, uri);
      byte[] digest = XmlUtils.digestCanonical(CanonicalizationMethods.C14N_OMMIT_COMMENTS, referenced, algorithm);
      String location;
      if (uri == null) {
         location = "";
      } else {
         location = uri.toASCIIString();
      }

      KeyInfoBuilder.logDigest((new StringBuilder()).append(strings[1]).append(location).toString(), digest);
      return digest;
   }

   public static byte[] getReferenceData(Hyperlink reference, Node node) throws ParserConfigurationException, CanonicalizationException, UnsupportedEncodingException, EngineException {
      PublicProvider provider = new PublicProvider();
      URI uri = reference.getUri();
      if (reference.getInfo() != null && reference.getInfo().getItems().size() > 0) {
         Signer[] transforms = reference.getInfo().getItemArray();
         for (int i = 0; i < transforms.length; i++) {
            if (transforms[i].getPassphrase().equals(strings[2])) {
               NodeList children = node.getChildNodes();
               for (int k = 0; k < children.getLength(); k++) {
                  Node child = children.item(k);
                  if (child.getLocalName() == null) {
                     return provider.b64ToBin(child.getNodeValue());
                  }
               }
            } else if (transforms[i] instanceof XPathFilter) {
               XPathFilter filter = (XPathFilter) transforms[i];
               try {
                  node = filter.pruneWith(node, reference);
               } catch (XPathExpressionException e) {
                  e.printStackTrace();
               }
            } else if (transforms[i] instanceof TransformedXmlSigner) {
               TransformedXmlSigner signer = (TransformedXmlSigner) transforms[i];
               Node target;
               if (uri.toString().equals("") && node.getOwnerDocument() != null) {
                  target = node.getOwnerDocument();
               } else {
                  target = node;
               }

               try {
                  node = signer.decodeNode(target);
               } catch (Exception e) {
                  return signer.encodeNode(target);
               }
            } else if (transforms[i] instanceof PlainXmlSigner) {
               return ((PlainXmlSigner) transforms[i]).encodeNode(node);
            } else if (transforms[i] instanceof DigestSigner) {
               DigestSigner digestSigner = (DigestSigner) transforms[i];
               try {
                  Node referenced;
                  if (uri.toString().equals("")) {
                     referenced = node.getOwnerDocument();
                  } else {
                     referenced = XmlUtils.findNodeInDocument(uri.toString().substring(1), node.getOwnerDocument());
                  }

                  return digestSigner.serializeNode(referenced);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      }

      Node target;
      if (uri.toString().equals("") && node.getOwnerDocument() != null) {
         target = node.getOwnerDocument();
      } else {
         target = node;
      }

      return XmlUtils.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS, target);
   }

   public static byte[] resolveReferenceData(XadesSignature signature, Hyperlink reference, byte[] data, VerifyingResultWrapper resultWrapper, VerifyingProperties properties, boolean pruneOnly) throws CanonicalizationException, ParserConfigurationException, SAXException, NoSuchFieldException, URISyntaxException, IOException, TransformerFactoryConfigurationError, TransformerException, NoSuchAlgorithmException, EngineException {
      PublicProvider provider = new PublicProvider();
      String algorithmName = reference.getContent().getAlgorithm();
      SupportedDigestAlgorithm algorithm = SupportedDigestAlgorithm.fromName(algorithmName);
      CanonicalizationMethod canonicalizationMethod = signature.getSignedInfo().getCanonicalizationMethod();
      URI uri = reference.getUri();
      if (uri.toString().startsWith("") || uri.toString().equals("")) {
         byte[] digest = dereferenceNode(signature, reference, null, pruneOnly);
         KeyInfoBuilder.logDigest(strings[11] + algorithmName + strings[15] + (uri != null ? uri.toASCIIString() : ""), digest);
         return digest;
      }

      if (uri.toString() != "" && data == null) {
         byte[] digest;
         try (InputStream stream = openReferenceStream(uri, properties)) {
            digest = digestStream(stream, reference, uri, null);
            KeyInfoBuilder.logDigest(strings[18] + (uri != null ? uri.toASCIIString() : ""), digest);
         }

         if (resultWrapper != null) {
            resultWrapper.setSignedData(uri);
         }

         return digest;
      }

      if (data != null) {
         InputStream stream = null;
         try {
            if (uri.toString().equals("")) {
               Document document = new XMLDecoder().decode(data);
               String canonical = XmlUtils.canonicalizeToString(CanonicalizationMethods.fromAlgorithm(canonicalizationMethod.getAlgorithm()), document);
               PublicProvider canonicalProvider = new PublicProvider();
               byte[] digest = canonicalProvider.hashMessage(canonical.getBytes(strings[12]), algorithm);
               KeyInfoBuilder.logDigest(strings[6] + (uri != null ? uri.toASCIIString() : ""), digest);
               return digest;
            }

            if (uri.toString() == "") {
               byte[] digest = provider.hashMessage(data, algorithm);
               KeyInfoBuilder.logDigest(strings[6] + (uri != null ? uri.toASCIIString() : ""), digest);
               return digest;
            }

            stream = new ByteArrayInputStream(data);

            byte[] digest = digestStream(stream, reference, uri, null);
            KeyInfoBuilder.logDigest(strings[6] + (uri != null ? uri.toASCIIString() : ""), digest);
            return digest;
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if (stream != null) {
               stream.close();
            }
         }
      }

      return null;
   }

   public static void updateDigestWithCanonical(MessageDigest digest, CanonicalizationMethods mode, Node node) throws CanonicalizationException, UnsupportedEncodingException, NoSuchAlgorithmException {
      DigestOutputStream output = new DigestOutputStream(digest);
      CanonicalizerBase serializer = XmlUtils.createCanonicalizer(mode);
      if (serializer == null) {
         return;
      }

      serializer.setWriter(output);
      serializer.engineCanonicalizeSubTree(node);
   }

   public static void updateDigestFromReference(MessageDigest digest, Hyperlink reference, Node node) throws ParserConfigurationException, CanonicalizationException, UnsupportedEncodingException, NoSuchAlgorithmException, EngineException {
      PublicProvider provider = new PublicProvider();
      URI uri = reference.getUri();
      if (reference.getInfo() != null && reference.getInfo().getItems().size() > 0) {
         Signer[] transforms = reference.getInfo().getItemArray();
         for (int i = 0; i < transforms.length; i++) {
            if (transforms[i].getPassphrase().equals(strings[13])) {
               NodeList children = node.getChildNodes();
               for (int k = 0; k < children.getLength(); k++) {
                  Node child = children.item(k);
                  if (child.getLocalName() == null) {
                     digest.update(provider.b64ToBin(child.getNodeValue()));
                     return;
                  }
               }
            } else if (transforms[i] instanceof XPathFilter) {
               XPathFilter filter = (XPathFilter) transforms[i];
               try {
                  node = filter.pruneWith(node, reference);
               } catch (XPathExpressionException e) {
                  e.printStackTrace();
               }
            } else if (transforms[i] instanceof DigestSigner) {
               DigestSigner digestSigner = (DigestSigner) transforms[i];
               try {
                  Node referenced;
                  if (uri.toString().equals("")) {
                     referenced = node.getOwnerDocument();
                  } else {
                     referenced = XmlUtils.findNodeInDocument(uri.toString().substring(1), node.getOwnerDocument());
                  }

                  byte[] serialized = digestSigner.serializeNode(referenced);
                  String location;
                  if (uri == null) {
                     location = "";
                  } else {
                     location = uri.toASCIIString();
                  }

                  KeyInfoBuilder.logDigest((new StringBuilder()).append(strings[4]).append(location).append(strings[5]).toString(), serialized);
                  digest.update(serialized);
                  return;
               } catch (Exception e) {
                  e.printStackTrace();
               }
            } else if (transforms[i] instanceof TransformedXmlSigner) {
               TransformedXmlSigner signer = (TransformedXmlSigner) transforms[i];
               Node target;
               if (uri.toString().equals("") && node.getOwnerDocument() != null) {
                  target = node.getOwnerDocument();
               } else {
                  target = node;
               }

               try {
                  node = signer.decodeNode(target);
               } catch (Exception e) {
                  // the node stays untransformed
               }
            } else if (transforms[i] instanceof PlainXmlSigner) {
               digest.update(((PlainXmlSigner) transforms[i]).encodeNode(node));
               return;
            }
         }
      }

      if (uri.toString() != "") {
         updateDigestWithCanonical(digest, CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
         return;
      }

      Node target = uri.toString().equals("") ? node.getOwnerDocument() : node;
      digest.update(XmlUtils.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS, target));
   }

   public static void updateDigestWithSignature(MessageDigest digest, XadesSignature signature, Hyperlink reference, byte[] data, VerifyingResultWrapper resultWrapper, VerifyingProperties properties) throws CanonicalizationException, ParserConfigurationException, SAXException, NoSuchFieldException, URISyntaxException, IOException, TransformerFactoryConfigurationError, TransformerException, NoSuchAlgorithmException, EngineException {
      URI uri = reference.getUri();
      if (uri.toString().startsWith("") || uri.toString().equals("")) {
         dereferenceNode(signature, reference, digest, false);
         return;
      }

      if (uri.toString() != "" && data == null) {
         try (InputStream stream = openReferenceStream(uri, properties)) {
            digestStream(stream, reference, uri, digest);
         }

         if (resultWrapper != null) {
            resultWrapper.setSignedData(uri);
         }

         return;
      }

      if (data != null) {
         digest.update(data);
      }
   }

   private static byte[] dereferenceNode(XadesSignature signature, Hyperlink reference, MessageDigest digest, boolean pruneOnly) throws CanonicalizationException, NoSuchFieldException, NoSuchAlgorithmException, ParserConfigurationException, UnsupportedEncodingException, EngineException {
      URI uri = reference.getUri();
      String type = reference.getType();
      byte[] result = null;
      Document document = XmlUtils.copyDocument(signature.getNode().getOwnerDocument());
      Node node;
      if (uri.toString().equals("") || uri.toString().equals(strings[14])) {
         // Uses the element enclosing the signature
         String localName = signature.getNode().getParentNode().getLocalName();
         node = XmlUtils.findNodeByLocalName(localName, document);
         if (node == null) {
            node = signature.getNode().getParentNode();
         }
      } else if (uri.toString().startsWith(strings[21])) {
         int start = uri.toString().indexOf("");
         int end = uri.toString().lastIndexOf("");
         String id = uri.toString().substring(start + 1, end);
         node = XmlUtils.findNodeInDocument(id, document);
         XmlUtils.findNodeInDocumentOrThrow(id, document);
      } else {
         String value = uri.toString();
         String id = value.substring(1, value.length());
         node = XmlUtils.findNodeInDocument(id, document);
         XmlUtils.findNodeInDocumentOrThrow(id, document);
      }

      if (node == null) {
         node = XmlUtils.findNodeInDocument(type, document);
      }

      if (node == null) {
         throw new NoSuchFieldException(strings[17] + uri);
      }

      if (digest != null) {
         updateDigestFromReference(digest, reference, node);
      } else {
         result = computeReferenceDigest(reference, node, pruneOnly);
      }

      KeyInfoBuilder.logDigest(strings[10] + (uri != null ? uri.toASCIIString() : ""), result);
      return result;
   }

   private static InputStream openReferenceStream(URI uri, VerifyingProperties properties) throws FileNotFoundException, URISyntaxException, TransportException, IOException, NoSuchFieldException {
      if (properties.getSignatureType() != null && properties.getSignatureType().isASICSXAdES()) {
         ZipFile file = new ZipFile(properties.getSignatureFileURI().getPath());
         ZipEntry entry = file.getEntry(URLDecoder.decode(uri.toString(), strings[7]));
         if (entry != null) {
            return file.getInputStream(entry);
         }
      }

      List referenceWrappers = properties.getReferenceWrappers();
      ReferenceWrapper wrapper = null;
      if (referenceWrappers != null) {
         if (referenceWrappers.size() == 1) {
            wrapper = (ReferenceWrapper) referenceWrappers.get(0);
         } else {
            for (ReferenceWrapper candidate : (List<ReferenceWrapper>) referenceWrappers) {
               if (uri.getRawPath().equalsIgnoreCase(ByteUtils.toRawPath(candidate.getDataKey()))) {
                  wrapper = candidate;
                  break;
               }
            }
         }
      }

      InputStream stream = null;
      if (properties.getDocumentDependenciesFolder() != null && !uri.isAbsolute()) {
         URI documentDependenciesFolder = properties.getDocumentDependenciesFolder();
         uri = new URI(documentDependenciesFolder.toString() + "" + uri.getRawPath());
      }

      if (ByteUtils.isUnsupported(uri)) {
         return DataReader.openStream(uri);
      }

      if (ByteUtils.isRemote(uri)) {
         return DataReader.openConnection(uri).getInputStream();
      }

      if (ByteUtils.isLocal(uri)) {
         if (uri.isAbsolute()) {
            return DataReader.openStream(uri);
         }

         if (wrapper == null || wrapper.getDataLocation() == null && wrapper.getDataValue() == null) {
            return resolveLocalStream(uri, properties.getSignatureFileLocation(), properties.getSignatureFileURI());
         }

         URI dataLocation = wrapper.getDataLocation();
         if (dataLocation == null) {
            if (wrapper.getDataValue() != null) {
               stream = new ByteArrayInputStream(wrapper.getDataValue());
            }

            return stream;
         }

         if (ByteUtils.isRemote(dataLocation)) {
            return DataReader.openConnection(dataLocation).getInputStream();
         }

         return new FileInputStream(new File(dataLocation.getPath()));
      }

      URI dataLocation = wrapper.getDataLocation();
      if (dataLocation != null && ByteUtils.isRemote(dataLocation)) {
         return DataReader.openConnection(dataLocation).getInputStream();
      }

      throw new FileNotFoundException(strings[16]);
   }

   private static InputStream resolveLocalStream(URI uri, URI signatureFileLocation, URI signatureFileUri) throws URISyntaxException, TransportException, IOException {
      if (signatureFileLocation == null) {
         return DataReader.openStream(uri);
      }

      URI resolved = null;
      try {
         resolved = signatureFileLocation.resolve(uri);
      } catch (Exception e) {
         e.printStackTrace();
      }

      if (ByteUtils.isRemote(resolved)) {
         return DataReader.openConnection(resolved).getInputStream();
      }

      File file = new File(resolved.getPath());
      if (file.exists()) {
         return new FileInputStream(file);
      }

      // Falls back to the location derived from the signature file
      resolved = signatureFileLocation.resolve(signatureFileUri);
      String location = resolved.toASCIIString();
      int lastIndexOf = location.lastIndexOf("");
      if (lastIndexOf <= 0) {
         return new FileInputStream(file);
      }

      location = location.substring(0, lastIndexOf);
      URI fallback = new URI(location);
      if (!new File(fallback).exists()) {
         return new FileInputStream(file);
      }

      Log.write((new StringBuilder()).append(strings[0]).append(fallback.getPath()).toString());
      System.out.println(strings[20] + Thread.currentThread().toString() + " " + (new Date()).toString() + strings[9] + fallback.getPath());
      return new FileInputStream(fallback.getPath());
   }

   private static byte[] digestStream(InputStream stream, Hyperlink reference, URI uri, MessageDigest digest) {
      byte[] result = null;
      byte[] referenceData = null;
      String algorithmName = reference.getContent().getAlgorithm();
      SupportedDigestAlgorithm algorithm = SupportedDigestAlgorithm.fromName(algorithmName);
      StringBuilder builder = (new StringBuilder()).append(strings[3]).append(uri);
      String message;
      if (builder.toString() != null) {
         message = uri.toASCIIString();
      } else {
         message = (new StringBuilder()).append(strings[8]).append(algorithmName).toString();
      }

      KeyInfoBuilder.logMessage(message);

      try {
         if ((reference.getInfo() == null || reference.getInfo().getItems().isEmpty()) && uri.getFragment() == null) {
            // Without transforms or fragment the raw content is digested
            if (digest == null) {
               return new PublicProvider().hashMessage(stream, algorithm);
            }

            byte[] buffer = new byte[4194304];
            BufferedInputStream input = new BufferedInputStream(stream);
            int read;
            while ((read = input.read(buffer)) != -1) {
               digest.update(buffer, 0, read);
            }

            return result;
         }

         Document document = XmlUtils.createDocumentBuilder().parse(stream);
         if (document != null) {
            Node node = null;
            if (uri.getFragment() != null) {
               node = XmlUtils.findNodeInDocument(uri.getFragment(), document);
            }

            if (node != null) {
               if (digest == null) {
                  result = computeReferenceDigest(reference, node, false);
               } else {
                  referenceData = getReferenceData(reference, node);
               }
            } else if (digest == null) {
               result = computeReferenceDigest(reference, document, false);
            } else {
               referenceData = getReferenceData(reference, document);
            }

            if (digest == null) {
               return result;
            }

            digest.update(referenceData);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }
}
