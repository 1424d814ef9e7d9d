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

import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import org.apache.xml.security.c14n.CanonicalizationException;
import pl.com.galmelix.crypto.common.utils.ByteUtils;
import pl.com.galmelix.crypto.common.utils.Log;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.common.utils.EngineException;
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
import pl.com.galmelix.xml.elements3.CanonicalizationMethod;
import pl.com.galmelix.xml.elements3.Channel;
import pl.com.galmelix.xml.elements3.DigestEncryptionMethod;
import pl.com.galmelix.xml.elements3.Header2;
import pl.com.galmelix.xml.elements3.SignatureDocument;
import pl.com.galmelix.xml.elements3.XPathFilter;
import pl.com.galmelix.xml.elements3.XmlDecryptor;
import pl.com.galmelix.xml.elements3.XmlEncryptionMethod;
import pl.com.galmelix.xml.elements3.XmlEncryptor;

public class ReferenceDigester
{
  private static final String[] STRINGS;
  
  public static byte[] digestReferenceNode(Channel channel, Node node, boolean prune)
    throws ParserConfigurationException, NoSuchAlgorithmException, CanonicalizationException, EngineException
  {
    PublicProvider provider = new PublicProvider();
    SupportedDigestAlgorithm algorithm = SupportedDigestAlgorithm.fromUri(channel.getDigestMethod().getAlgorithm());
    URI uri = channel.getUri();
    if ((channel.getTransforms() != null) && (channel.getTransforms().getList().size() > 0))
    {
      XmlEncryptionMethod[] transforms = channel.getTransforms().toArray();
      for (int index = 0; index < transforms.length; index++)
      {
        if (transforms[index].getAlgorithm().equals(STRINGS[15]))
        {
          NodeList children = node.getChildNodes();
          for (int childIndex = 0; childIndex < children.getLength(); childIndex++)
          {
            Node child = children.item(childIndex);
            if (child.getLocalName() == null)
            {
              String nodeValue = child.getNodeValue();
              MessageDigest messageDigest = MessageDigest.getInstance(algorithm.toString());
              DigestOutputStream digestStream = new DigestOutputStream(messageDigest);
              CanonicalizerBase canonicalizer = XmlUtils.createCanonicalizer(CanonicalizationMethods.C14N_WITH_COMMENTS);
              canonicalizer.setWriter(digestStream);
              canonicalizer.engineCanonicalizeSubTree(node);
              digestStream.flush();
              digestStream.close();
              digestStream.digest();
              byte[] hash = provider.hashMessage(provider.b64ToBin(nodeValue), algorithm);
              String trace = STRINGS[2] + uri;
              trace = trace != null ? uri.toASCIIString() : "";
              DigestTrace.traceDigest(trace, hash);
              return hash;
            }
          }
          continue;
        }
        if (transforms[index] instanceof XPathFilter)
        {
          XPathFilter filter = (XPathFilter)transforms[index];
          try
          {
            if (prune) {
              node = filter.pruneNode(node);
            } else {
              node = filter.selectNode(node, channel);
            }
          }
          catch (XPathExpressionException e)
          {
            e.printStackTrace();
          }
          continue;
        }
        if (transforms[index] instanceof XmlEncryptor)
        {
          XmlEncryptor encryptor = (XmlEncryptor)transforms[index];
          PublicProvider encryptorProvider = new PublicProvider();
          Node target;
          if ((uri.toString().equals("")) && (node.getOwnerDocument() != null)) {
            target = node.getOwnerDocument();
          } else {
            target = node;
          }
          try
          {
            node = encryptor.decodeNode(target);
          }
          catch (Exception e)
          {
            return encryptorProvider.hashMessage(encryptor.toBytes(target), algorithm);
          }
          continue;
        }
        if (transforms[index] instanceof XmlDecryptor)
        {
          byte[] hash = provider.hashMessage(((XmlDecryptor)transforms[index]).encodeNode(node), algorithm);
          String trace = STRINGS[21] + uri;
          trace = trace != null ? uri.toASCIIString() : "";
          DigestTrace.traceDigest(trace, hash);
          return hash;
        }
        if (!(transforms[index] instanceof DigestEncryptionMethod)) {
          continue;
        }
        DigestEncryptionMethod digestMethod = (DigestEncryptionMethod)transforms[index];
        try
        {
          Node target;
          if (node.getOwnerDocument() == null)
          {
            if (uri.toString().equals("")) {
              target = node;
            } else {
              target = XmlUtils.findNodeByAttribute(uri.toString().substring(1), node);
            }
          }
          else if (uri.toString().equals("")) {
            target = node.getOwnerDocument();
          } else {
            target = XmlUtils.findNodeInDocument(uri.toString().substring(1), node.getOwnerDocument());
          }
          if (index < transforms.length - 1)
          {
            target = XmlUtils.parseDocumentBytes(digestMethod.canonicalize(target)).getFirstChild();
            continue;
          }
          byte[] hash = digestMethod.computeDigest(target, algorithm);
          String trace = STRINGS[21] + uri;
          trace = trace != null ? uri.toASCIIString() : "";
          DigestTrace.traceDigest(trace, hash);
          return hash;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    Node target;
    if ((uri.toString().equals("")) && (node.getOwnerDocument() != null)) {
      target = node.getOwnerDocument();
    } else {
      target = node;
    }
    byte[] hash = XmlUtils.digestCanonical(CanonicalizationMethods.C14N_OMMIT_COMMENTS, target, algorithm);
    String trace = STRINGS[21] + uri;
    trace = trace != null ? uri.toASCIIString() : "";
    DigestTrace.traceDigest(trace, hash);
    return hash;
  }
  
  public static byte[] digestReferenceValue(Channel channel, Node node)
    throws ParserConfigurationException, CanonicalizationException, UnsupportedEncodingException, EngineException
  {
    PublicProvider provider = new PublicProvider();
    URI uri = channel.getUri();
    if ((channel.getTransforms() != null) && (channel.getTransforms().getList().size() > 0))
    {
      XmlEncryptionMethod[] transforms = channel.getTransforms().toArray();
      for (int index = 0; index < transforms.length; index++)
      {
        if (transforms[index].getAlgorithm().equals(STRINGS[19]))
        {
          NodeList children = node.getChildNodes();
          for (int childIndex = 0; childIndex < children.getLength(); childIndex++)
          {
            Node child = children.item(childIndex);
            if (child.getLocalName() == null) {
              return provider.b64ToBin(child.getNodeValue());
            }
          }
          continue;
        }
        if (transforms[index] instanceof XPathFilter)
        {
          XPathFilter filter = (XPathFilter)transforms[index];
          try
          {
            node = filter.selectNode(node, channel);
          }
          catch (XPathExpressionException e)
          {
            e.printStackTrace();
          }
          continue;
        }
        if (transforms[index] instanceof XmlEncryptor)
        {
          XmlEncryptor encryptor = (XmlEncryptor)transforms[index];
          Node target;
          if ((uri.toString().equals("")) && (node.getOwnerDocument() != null)) {
            target = node.getOwnerDocument();
          } else {
            target = node;
          }
          try
          {
            node = encryptor.decodeNode(target);
          }
          catch (Exception e)
          {
            return encryptor.toBytes(target);
          }
          continue;
        }
        if (transforms[index] instanceof XmlDecryptor) {
          return ((XmlDecryptor)transforms[index]).encodeNode(node);
        }
        if (!(transforms[index] instanceof DigestEncryptionMethod)) {
          continue;
        }
        DigestEncryptionMethod digestMethod = (DigestEncryptionMethod)transforms[index];
        try
        {
          Node target;
          if (uri.toString().equals("")) {
            target = node.getOwnerDocument();
          } else {
            target = XmlUtils.findNodeInDocument(uri.toString().substring(1), node.getOwnerDocument());
          }
          return digestMethod.canonicalize(target);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    Node target;
    if ((uri.toString().equals("")) && (node.getOwnerDocument() != null)) {
      target = node.getOwnerDocument();
    } else {
      target = node;
    }
    return XmlUtils.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS, target);
  }
  
  public static byte[] verifyReferenceDigest(SignatureDocument signature, Channel channel, byte[] data, VerifyingResultWrapper resultWrapper, VerifyingProperties properties, boolean prune)
    throws CanonicalizationException, ParserConfigurationException, SAXException, NoSuchFieldException, URISyntaxException, IOException, TransformerFactoryConfigurationError, TransformerException, NoSuchAlgorithmException, EngineException
  {
    PublicProvider provider = new PublicProvider();
    String algorithmName = channel.getDigestMethod().getAlgorithm();
    SupportedDigestAlgorithm algorithm = SupportedDigestAlgorithm.fromName(algorithmName);
    CanonicalizationMethod canonicalizationMethod = signature.getSignedInfo().getCanonicalizationMethod();
    URI uri = channel.getUri();
    if ((uri.toString().startsWith("")) || (uri.toString().equals("")))
    {
      byte[] hash = resolveAndDigest(signature, channel, null, prune);
      String trace = STRINGS[16] + algorithmName + STRINGS[8] + uri;
      trace = trace != null ? uri.toASCIIString() : "";
      DigestTrace.traceDigest(trace, hash);
      return hash;
    }
    String uriText = uri.toString();
    String empty = "";
    if ((uriText != empty) && (data == null))
    {
      byte[] hash;
      try (InputStream stream = openReferenceStream(uri, properties))
      {
        hash = hashReferenceStream(stream, channel, uri, null);
        String trace = STRINGS[3] + uri;
        trace = trace != null ? uri.toASCIIString() : "";
        DigestTrace.traceDigest(trace, hash);
      }
      if (resultWrapper != null) {
        resultWrapper.setSignedData(uri);
      }
      return hash;
    }
    if (data != null)
    {
      InputStream stream = null;
      try
      {
        String dataUriText = uri.toString();
        if (dataUriText.equals(""))
        {
          Document document = new XMLDecoder().decode(data);
          String canonical = XmlUtils.canonicalizeToString(CanonicalizationMethods.fromAlgorithm(canonicalizationMethod.getAlgorithm()), document);
          PublicProvider documentProvider = new PublicProvider();
          byte[] hash = documentProvider.hashMessage(canonical.getBytes(STRINGS[12]), algorithm);
          String trace = STRINGS[5] + uri;
          trace = trace != null ? uri.toASCIIString() : "";
          DigestTrace.traceDigest(trace, hash);
          return hash;
        }
        dataUriText = uri.toString();
        if (dataUriText == "")
        {
          byte[] hash = provider.hashMessage(data, algorithm);
          String trace = STRINGS[5] + uri;
          trace = trace != null ? uri.toASCIIString() : "";
          DigestTrace.traceDigest(trace, hash);
          return hash;
        }
        stream = new ByteArrayInputStream(data);
        byte[] hash = hashReferenceStream(stream, channel, uri, null);
        String trace = STRINGS[5] + uri;
        trace = trace != null ? uri.toASCIIString() : "";
        DigestTrace.traceDigest(trace, hash);
        return hash;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        if (stream != null) {
          stream.close();
        }
      }
    }
    return null;
  }
  
  public static void updateDigestCanonical(MessageDigest digest, CanonicalizationMethods canonicalizationAlgorithm, Node node)
    throws CanonicalizationException, UnsupportedEncodingException, NoSuchAlgorithmException
  {
    DigestOutputStream digestStream = new DigestOutputStream(digest);
    CanonicalizerBase canonicalizer = XmlUtils.createCanonicalizer(canonicalizationAlgorithm);
    if (canonicalizer == null) {
      return;
    }
    canonicalizer.setWriter(digestStream);
    canonicalizer.engineCanonicalizeSubTree(node);
  }
  
  public static void updateDigestReference(MessageDigest digest, Channel channel, Node node)
    throws ParserConfigurationException, CanonicalizationException, UnsupportedEncodingException, NoSuchAlgorithmException, EngineException
  {
    PublicProvider provider = new PublicProvider();
    URI uri = channel.getUri();
    if ((channel.getTransforms() != null) && (channel.getTransforms().getList().size() > 0))
    {
      XmlEncryptionMethod[] transforms = channel.getTransforms().toArray();
      for (int index = 0; index < transforms.length; index++)
      {
        if (transforms[index].getAlgorithm().equals(STRINGS[19]))
        {
          NodeList children = node.getChildNodes();
          for (int childIndex = 0; childIndex < children.getLength(); childIndex++)
          {
            Node child = children.item(childIndex);
            if (child.getLocalName() == null)
            {
              digest.update(provider.b64ToBin(child.getNodeValue()));
              return;
            }
          }
          continue;
        }
        if (transforms[index] instanceof XPathFilter)
        {
          XPathFilter filter = (XPathFilter)transforms[index];
          try
          {
            node = filter.selectNode(node, channel);
          }
          catch (XPathExpressionException e)
          {
            e.printStackTrace();
          }
          continue;
        }
        if (transforms[index] instanceof DigestEncryptionMethod)
        {
          DigestEncryptionMethod digestMethod = (DigestEncryptionMethod)transforms[index];
          try
          {
            Node target;
            if (uri.toString().equals("")) {
              target = node.getOwnerDocument();
            } else {
              target = XmlUtils.findNodeInDocument(uri.toString().substring(1), node.getOwnerDocument());
            }
            byte[] canonical = digestMethod.canonicalize(target);
            String trace = STRINGS[6] + (uri == null ? "" : uri.toASCIIString()) + STRINGS[14];
            DigestTrace.traceDigest(trace, canonical);
            digest.update(canonical);
            return;
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          continue;
        }
        if (transforms[index] instanceof XmlEncryptor)
        {
          XmlEncryptor encryptor = (XmlEncryptor)transforms[index];
          Node target;
          if ((uri.toString().equals("")) && (node.getOwnerDocument() != null)) {
            target = node.getOwnerDocument();
          } else {
            target = node;
          }
          try
          {
            node = encryptor.decodeNode(target);
          }
          catch (Exception e) {}
          continue;
        }
        if (transforms[index] instanceof XmlDecryptor)
        {
          digest.update(((XmlDecryptor)transforms[index]).encodeNode(node));
          return;
        }
      }
    }
    String uriText = uri.toString();
    String empty = "";
    if (uriText != empty)
    {
      updateDigestCanonical(digest, CanonicalizationMethods.C14N_OMMIT_COMMENTS, node);
      return;
    }
    uriText = uri.toString();
    Node target = uriText.equals(empty) ? node.getOwnerDocument() : node;
    digest.update(XmlUtils.canonicalize(CanonicalizationMethods.C14N_OMMIT_COMMENTS, target));
  }
  
  public static void updateDigestFromReference(MessageDigest digest, SignatureDocument signature, Channel channel, byte[] data, VerifyingResultWrapper resultWrapper, VerifyingProperties properties)
    throws CanonicalizationException, ParserConfigurationException, SAXException, NoSuchFieldException, URISyntaxException, IOException, TransformerFactoryConfigurationError, TransformerException, NoSuchAlgorithmException, EngineException
  {
    URI uri = channel.getUri();
    if ((uri.toString().startsWith("")) || (uri.toString().equals("")))
    {
      resolveAndDigest(signature, channel, digest, false);
      return;
    }
    String uriText = uri.toString();
    String empty = "";
    if ((uriText != empty) && (data == null))
    {
      try (InputStream stream = openReferenceStream(uri, properties))
      {
        hashReferenceStream(stream, channel, uri, digest);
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
  
  private static byte[] resolveAndDigest(SignatureDocument signature, Channel channel, MessageDigest digest, boolean prune)
    throws CanonicalizationException, NoSuchFieldException, NoSuchAlgorithmException, ParserConfigurationException, UnsupportedEncodingException, EngineException
  {
    URI uri = channel.getUri();
    String id = channel.getId();
    byte[] hash = null;
    Document document = XmlUtils.copyDocument(signature.getElement().getOwnerDocument());
    Node node;
    if ((uri.toString().equals("")) || (uri.toString().equals(STRINGS[20])))
    {
      String localName = signature.getElement().getParentNode().getLocalName();
      node = XmlUtils.findNodeByLocalName(localName, document);
      if (node == null) {
        node = signature.getElement().getParentNode();
      }
    }
    else if (uri.toString().startsWith(STRINGS[13]))
    {
      int start = uri.toString().indexOf("");
      int end = uri.toString().lastIndexOf("");
      String elementId = uri.toString().substring(start + 1, end);
      node = XmlUtils.findNodeInDocument(elementId, document);
      XmlUtils.registerId(elementId, document);
    }
    else
    {
      String uriText = uri.toString();
      String elementId = uriText.substring(1, uriText.length());
      node = XmlUtils.findNodeInDocument(elementId, document);
      XmlUtils.registerId(elementId, document);
    }
    if (node == null) {
      node = XmlUtils.findNodeInDocument(id, document);
    }
    if (node == null) {
      throw new NoSuchFieldException(STRINGS[1] + uri);
    }
    if (digest != null) {
      updateDigestReference(digest, channel, node);
    } else {
      hash = digestReferenceNode(channel, node, prune);
    }
    String trace = STRINGS[18] + uri;
    trace = trace != null ? uri.toASCIIString() : "";
    DigestTrace.traceDigest(trace, hash);
    return hash;
  }
  
  private static InputStream openReferenceStream(URI uri, VerifyingProperties properties)
    throws FileNotFoundException, URISyntaxException, TransportException, IOException, NoSuchFieldException
  {
    if ((properties.getSignatureType() != null) && (properties.getSignatureType().isASICSXAdES()))
    {
      ZipFile zipFile = new ZipFile(properties.getSignatureFileURI().getPath());
      ZipEntry entry = zipFile.getEntry(URLDecoder.decode(uri.toString(), STRINGS[9]));
      if (entry != null) {
        return zipFile.getInputStream(entry);
      }
    }
    List referenceWrappers = properties.getReferenceWrappers();
    ReferenceWrapper wrapper = null;
    if (referenceWrappers != null) {
      if (referenceWrappers.size() == 1) {
        wrapper = (ReferenceWrapper)referenceWrappers.get(0);
      } else {
        for (ReferenceWrapper candidate : (List<ReferenceWrapper>)referenceWrappers) {
          if (uri.getRawPath().equalsIgnoreCase(ByteUtils.toRawPath(candidate.getDataKey())))
          {
            wrapper = candidate;
            break;
          }
        }
      }
    }
    InputStream stream = null;
    if ((properties.getDocumentDependenciesFolder() != null) && (!uri.isAbsolute()))
    {
      URI dependenciesFolder = properties.getDocumentDependenciesFolder();
      uri = new URI(dependenciesFolder.toString() + "" + uri.getRawPath());
    }
    if (ByteUtils.isUnsupported(uri)) {
      return DataReader.openStream(uri);
    }
    if (ByteUtils.isRemote(uri)) {
      return DataReader.openConnection(uri).getInputStream();
    }
    if (!ByteUtils.isLocal(uri))
    {
      URI dataLocation = wrapper.getDataLocation();
      if ((dataLocation != null) && (ByteUtils.isRemote(wrapper.getDataLocation()))) {
        return DataReader.openConnection(wrapper.getDataLocation()).getInputStream();
      }
      throw new FileNotFoundException(STRINGS[11]);
    }
    if (uri.isAbsolute()) {
      return DataReader.openStream(uri);
    }
    if ((wrapper == null) || ((wrapper.getDataLocation() == null) && (wrapper.getDataValue() == null))) {
      return resolveSignatureStream(uri, properties.getSignatureFileLocation(), properties.getSignatureFileURI());
    }
    URI dataLocation = wrapper.getDataLocation();
    if (dataLocation == null)
    {
      if (wrapper.getDataValue() != null) {
        stream = new ByteArrayInputStream(wrapper.getDataValue());
      }
      return stream;
    }
    if (!ByteUtils.isRemote(dataLocation)) {
      return new FileInputStream(new File(dataLocation.getPath()));
    }
    return DataReader.openConnection(dataLocation).getInputStream();
  }
  
  private static InputStream resolveSignatureStream(URI uri, URI signatureLocation, URI signatureUri)
    throws URISyntaxException, TransportException, IOException
  {
    if (signatureLocation == null) {
      return DataReader.openStream(uri);
    }
    URI resolved = null;
    try
    {
      resolved = signatureLocation.resolve(uri);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (ByteUtils.isRemote(resolved)) {
      return DataReader.openConnection(resolved).getInputStream();
    }
    File file = new File(resolved.getPath());
    if (file.exists()) {
      return new FileInputStream(file);
    }
    resolved = signatureLocation.resolve(signatureUri);
    String location = resolved.toASCIIString();
    int separator = location.lastIndexOf("");
    if (separator <= 0) {
      return new FileInputStream(file);
    }
    location = location.substring(0, separator);
    URI folder = new URI(location);
    if (!new File(folder).exists()) {
      return new FileInputStream(file);
    }
    Log.log(STRINGS[7] + folder.getPath());
    System.out.println(STRINGS[17] + Thread.currentThread().toString() + " " + new Date().toString() + STRINGS[10] + folder.getPath());
    return new FileInputStream(folder.getPath());
  }
  
  private static byte[] hashReferenceStream(InputStream stream, Channel channel, URI uri, MessageDigest digest)
  {
    byte[] hash = null;
    byte[] value = null;
    String algorithmName = channel.getDigestMethod().getAlgorithm();
    SupportedDigestAlgorithm algorithm = SupportedDigestAlgorithm.fromName(algorithmName);
    String message = new StringBuilder().append(STRINGS[4]).append(uri).toString();
    message = message != null ? uri.toASCIIString() : new StringBuilder().append(STRINGS[0]).append(algorithmName).toString();
    DigestTrace.trace(message);
    try
    {
      Header2 transforms = channel.getTransforms();
      // Without transforms and fragment the stream is hashed as raw bytes.
      if (((transforms == null) || (channel.getTransforms().getList().size() <= 0)) && (uri.getFragment() == null))
      {
        if (digest == null) {
          return new PublicProvider().hashMessage(stream, algorithm);
        }
        byte[] buffer = new byte[4194304];
        BufferedInputStream bufferedStream = new BufferedInputStream(stream);
        int read;
        while ((read = bufferedStream.read(buffer)) != -1) {
          digest.update(buffer, 0, read);
        }
        return hash;
      }
      Document document = XmlUtils.createDocumentBuilder().parse(stream);
      if (document != null)
      {
        Node node = null;
        if (uri.getFragment() != null) {
          node = XmlUtils.findNodeInDocument(uri.getFragment(), document);
        }
        if (node != null)
        {
          if (digest == null) {
            hash = digestReferenceNode(channel, node, false);
          } else {
            value = digestReferenceValue(channel, node);
          }
        }
        else if (digest == null) {
          hash = digestReferenceNode(channel, document, false);
        } else {
          value = digestReferenceValue(channel, document);
        }
        if (digest == null) {
          return hash;
        }
        digest.update(value);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return hash;
  }
  
  // Decodes the string table used by this class.
  static
  {
    String[] strings = new String[22];
    int count = 0;
    String blob = "";
    int blobLength = "".length();
    char partLength = '\u0005';
    int position = -1;
    int key = 79;
    boolean lastBlob = false;
    while (true)
    {
      position++;
      char[] chars = blob.substring(position, position + partLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0: 
          mask = 93;
          break;
        case 1: 
          mask = 42;
          break;
        case 2: 
          mask = 48;
          break;
        case 3: 
          mask = 23;
          break;
        case 4: 
          mask = 63;
          break;
        case 5: 
          mask = 13;
          break;
        default: 
          mask = 5;
          break;
        }
        chars[index] = ((char)(chars[index] ^ (key ^ mask)));
        index++;
      } while (index < chars.length);
      strings[(count++)] = new String(chars).intern();
      if ((position += partLength) < blobLength)
      {
        partLength = blob.charAt(position);
        continue;
      }
      if (lastBlob) {
        break;
      }
      blob = "";
      blobLength = "".length();
      partLength = '\f';
      position = -1;
      key = 71;
      lastBlob = true;
    }
    STRINGS = strings;
  }
}
