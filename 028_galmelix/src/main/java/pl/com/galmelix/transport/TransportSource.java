/*
 * Supplies input from either a byte array or a URI and derives Base64 text, digests, canonical
 * XML, lengths and raw bytes from it. setUri records the URI, flags it as remote when its scheme
 * starts with strings[2], and derives a cache key. openStream fetches the two schemes in
 * strings[0] and strings[1] over a connection and opens every other URI as a local file. Each
 * URI-based method opens its own stream and closes it after use. getBytes keeps bytes read from a
 * remote source in the data field, so later getBytes calls do not fetch them again.
 */
package pl.com.galmelix.transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import pl.com.galmelix.certificate.CertificateChainUtil;
import pl.com.galmelix.crypto.common.utils.CryptoFileUtils;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SignatureDetector;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.ResultWriter;
import pl.com.galmelix.xml.SignatureUtils;

public class TransportSource
{
  /**
   * Null for sources built from a byte array; most methods branch on hasUri to choose between the
   * array and the URI.
   */
  private URI uri = null;
  private byte[] data = null;
  /**
   * Set by setUri from the scheme prefix and also forced true by openStream when it opens a
   * connection; getFile and getBytes depend on it.
   */
  private boolean remote = false;
  private HttpURLConnection connection = null;
  /**
   * Derived from the URI's file name by CryptoFileUtils.getFileName; it stays null for byte-array
   * sources.
   */
  private String cacheKey = null;
  private static final String[] strings;
  
  public boolean isRemote()
  {
    return this.remote;
  }
  
  private void setUri(URI uri)
  {
    this.uri = uri;
    // This is a case-sensitive prefix test, unlike the case-insensitive scheme comparisons in
    // openStream and openFileStream.
    if ((uri.getScheme() != null) && (uri.getScheme().startsWith(strings[2]))) {
      this.remote = true;
    } else {
      this.remote = false;
    }
    this.cacheKey = CryptoFileUtils.getFileName(uri);
  }
  
  public boolean hasUri()
  {
    if (this.uri != null) {
      return true;
    }
    return false;
  }
  
  /**
   * The URI must not be null, because setUri calls getScheme on it.
   */
  public TransportSource(URI uri)
  {
    setUri(uri);
  }
  
  /**
   * The array is stored as given, and no URI, remote flag or cache key is set.
   */
  public TransportSource(byte[] data)
  {
    this.data = data;
  }
  
  /**
   * Checks whether the local file behind the URI exceeds 5 MB.
   */
  public boolean isTooLarge()
  {
    try
    {
      FileInputStream sourceStream = openFileStream();
      if (sourceStream != null)
      {
        // 5242880 is 5 × 1024 × 1024; available on a freshly opened FileInputStream is used as the
        // file length. Remote URIs give a null stream, and any exception is swallowed; both cases
        // return false.
        boolean tooLarge = sourceStream.available() > 5242880;
        sourceStream.close();
        if (tooLarge) {
          return true;
        }
      }
    }
    catch (Exception e) {}
    return false;
  }
  
  public InputStream openStream()
    throws FileNotFoundException, TransportException
  {
    InputStream result = null;
    // Without a URI the result is null, so byte-array callers must branch on hasUri before
    // calling.
    if (hasUri())
    {
      // the two schemes in strings[0] and strings[1] are fetched over a connection, everything else is a local path
      if ((this.uri.getScheme() != null) && 
        ((this.uri.getScheme().equalsIgnoreCase(strings[0])) || 
        (this.uri.getScheme().equalsIgnoreCase(strings[1]))))
      {
        this.remote = true;
        try
        {
          HttpURLConnection connection = DataReader.openConnection(this.uri);
          InputStream inputStream = connection.getInputStream();
          result = new BufferedInputStream(inputStream);
        }
        catch (IOException e)
        {
          e.printStackTrace();
          // The IO failure is printed and rethrown as a TransportException with code 1999.
          throw new TransportException(e.getMessage(), 1999);
        }
      }
      else
      {
        // getPath drops the scheme, query and fragment, so "file:/tmp/a.xml#id" opens
        // "/tmp/a.xml".
        result = new BufferedInputStream(new FileInputStream(this.uri.getPath()));
      }
    }
    return result;
  }
  
  public FileInputStream openFileStream()
    throws FileNotFoundException, TransportException
  {
    FileInputStream result = null;
    if (hasUri()) {
      // Mirrors the scheme test in openStream: remote schemes return null instead of throwing,
      // which lets isTooLarge skip them.
      if ((this.uri.getScheme() == null) || ((!this.uri.getScheme().equalsIgnoreCase(strings[0])) && (!this.uri.getScheme().equalsIgnoreCase(strings[1])))) {
        result = new FileInputStream(this.uri.getPath());
      }
    }
    return result;
  }
  
  public byte[] getData()
  {
    // When a URI is present this always returns null, even after getBytes has cached remote bytes
    // in data.
    if (hasUri()) {
      return null;
    }
    return this.data;
  }
  
  public byte[] getBase64Bytes()
    throws ProviderException, IOException, TransportException
  {
    PublicProvider provider = new PublicProvider();
    if (!hasUri()) {
      return provider.binToB64Bytes(this.data);
    }
    InputStream streamFromUri = openStream();
    byte[] rv = provider.binToB64Bytes(streamFromUri);
    streamFromUri.close();
    return rv;
  }
  
  public String writeBase64ToFile(File destinationFile)
    throws ProviderException, IOException, TransportException {
    PublicProvider provider = new PublicProvider();
    // The ResultWriter is built for the destination file, and its string form is what this method
    // returns.
    ResultWriter resultWriter = new ResultWriter(1, destinationFile);
    InputStream streamFromUri;
    if (!hasUri()) {
      streamFromUri = new ByteArrayInputStream(this.data);
    } else {
      streamFromUri = openStream();
    }
    // The encoded output streams straight into the file, which FileOutputStream truncates first,
    // rather than being collected in memory.
    FileOutputStream fos = new FileOutputStream(destinationFile);
    provider.binToB64Bytes(streamFromUri, fos);
    streamFromUri.close();
    fos.close();
    return resultWriter.toString();
  }
  
  public int getLength()
    throws IOException, TransportException
  {
    long result = 0L;
    if (hasUri())
    {
      InputStream valueFromUri = openStream();
      result = valueFromUri.available();
      valueFromUri.close();
    }
    else
    {
      // In byte-array mode the length is exact; with a URI it comes from available on a newly
      // opened stream.
      result = this.data.length;
    }
    return (int)result;
  }
  
  public byte[] digestWithFragment(SupportedDigestAlgorithm algorithm, CanonicalizationMethods params)
    throws TransportException, ProviderException, IOException, NoSuchFieldException, ParserConfigurationException, SAXException, NoSuchAlgorithmException, org.apache.xml.security.c14n.CanonicalizationException
  {
    PublicProvider provider = new PublicProvider();
    if (!hasUri()) {
      return provider.hashMessage(this.data, algorithm);
    }
    // With a fragment, the whole resource is read and the selected part is parsed, canonicalized
    // with params and then digested. Without one, the raw bytes are hashed and params is ignored,
    // as it also is in byte-array mode.
    if ((this.uri.getFragment() != null) && (this.uri.getFragment().length() != 0))
    {
      InputStream fragmentStream = openStream();
      byte[] bytes = DataReader.readData(fragmentStream);
      fragmentStream.close();
      return SignatureUtils.digest(params, SignatureUtils.parseFragment(this.uri.getFragment(), bytes), algorithm);
    }
    InputStream streamFromUri = openStream();
    byte[] rv = provider.hashMessage(streamFromUri, algorithm);
    streamFromUri.close();
    return rv;
  }
  
  public byte[] digestSignature(CanonicalizationMethods params)
    throws TransportException, ProviderException, IOException, NoSuchFieldException, ParserConfigurationException, SAXException, NoSuchAlgorithmException, org.apache.xml.security.c14n.CanonicalizationException
  {
    // This returns canonicalized bytes, and no hashing happens here. Byte-array sources are always
    // parsed as a whole document, because fragment selection exists only for URIs.
    if (!hasUri()) {
      return SignatureUtils.canonicalize(params, SignatureUtils.parseDocument(this.data));
    }
    InputStream streamFromUri = openStream();
    byte[] sigBytes = DataReader.readData(streamFromUri);
    streamFromUri.close();
    if ((this.uri.getFragment() != null) && (this.uri.getFragment().length() != 0)) {
      return SignatureUtils.canonicalize(params, SignatureUtils.parseFragment(this.uri.getFragment(), sigBytes));
    }
    return SignatureUtils.canonicalize(params, SignatureUtils.parseDocument(sigBytes));
  }
  
  public String digestBase64(SupportedDigestAlgorithm algorithm)
    throws ProviderException, IOException, TransportException, NoSuchAlgorithmException, NoSuchFieldException, ParserConfigurationException, SAXException, org.apache.xml.security.c14n.CanonicalizationException
  {
    // The canonicalization argument is null, and the digest bytes are then Base64-encoded.
    return new PublicProvider().binToB64(digestWithFragment(algorithm, null));
  }
  
  protected void finalize()
    throws Throwable
  {
    super.finalize();
    if (this.connection != null)
    {
      this.connection.disconnect();
      this.connection = null;
    }
  }
  
  public String getCacheKey()
  {
    return this.cacheKey;
  }
  
  public URI getUri()
  {
    return this.uri;
  }
  
  public File getFile()
  {
    try
    {
      // Remote sources have no local file. A byte-array source has a null uri, so the exception
      // this raises is caught and null is returned.
      if (this.remote) {
        return null;
      }
      return new File(this.uri.getPath());
    }
    catch (Exception e) {}
    return null;
  }
  
  public byte[] getBytes()
    throws IOException, TransportException, ProviderException
  {
    // Covers both constructor data and remote bytes cached by an earlier call.
    if (this.data != null) {
      return this.data;
    }
    InputStream stream = openStream();
    byte[] bytes = DataReader.readData(stream);
    stream.close();
    // Local files are read again on every call; only remote results are stored in data.
    if (!this.remote) {
      return bytes;
    }
    this.data = bytes;
    return bytes;
  }
  
  public boolean isPkcs7Signature()
    throws Exception
  {
    boolean res = false;
    // Only URIs whose fragment equals strings[3], ignoring case, are inspected, and getBytes may
    // fetch remote content to do so.
    if ((hasUri()) && (this.uri.getFragment() != null) && (this.uri.getFragment().equalsIgnoreCase(strings[3])))
    {
      SignatureType sigType = SignatureDetector.detectType(getBytes());
      if (sigType.equals(SignatureType.PKCS7)) {
        res = true;
      } else if (sigType.equals(SignatureType.PKCS7)) {
        res = true;
      }
    }
    return res;
  }
  
  public byte[] getDecodedBytes()
    throws Exception
  {
    // The content is extracted by CertificateChainUtil from the full source bytes returned by
    // getBytes.
    return CertificateChainUtil.extractContent(getBytes());
  }
  
  // decodes the XOR-masked string constants
  static
  {
    // Four constants are built here: indices 0 and 1 are the connection schemes, 2 is the remote
    // prefix, and 3 is the fragment matched by isPkcs7Signature.
    String[] values = new String[4];
    String[] encoded = { "", "", "", "" };
    for (int n = 0; n < encoded.length; n++)
    {
      char[] chars = encoded[n].toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
        int mask;
        // The mask cycles with period five; for example, index 9 gives 9 % 5 = 4, which falls to
        // the default mask of 4.
        switch (i % 5)
        {
        case 0:
          mask = 108;
          break;
        case 1:
          mask = 103;
          break;
        case 2:
          mask = 22;
          break;
        case 3:
          mask = 21;
          break;
        default:
          mask = 4;
          break;
        }
        chars[i] = (char)(chars[i] ^ mask);
      }
      values[n] = new String(chars).intern();
    }
    strings = values;
  }
}
