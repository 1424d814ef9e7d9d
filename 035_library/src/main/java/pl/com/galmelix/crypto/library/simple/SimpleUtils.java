package pl.com.galmelix.crypto.library.simple;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.xml.uri.ResourceUri;

public class SimpleUtils
{
  private static boolean fallbackEnabled;
  private static final String[] uriPrefixes;

  static
  {
    // Unpacks the prefix table; every part is XOR-masked with its phase key.
    String[] decoded = new String[4];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\u0004';
    int position = -1;
    setFallbackEnabled(false);
    decoding:
    while (true)
    {
      int key = 8;
      position++;
      String part = packed.substring(position, position + partLength);
      int phase = -1;
      while (true)
      {
        char[] chars = part.toCharArray();
        int index = 0;
        do
        {
          int mask;
          switch (index % 7)
          {
          case 0:
            mask = 54;
            break;
          case 1:
            mask = 8;
            break;
          case 2:
            mask = 57;
            break;
          case 3:
            mask = 24;
            break;
          case 4:
            mask = 118;
            break;
          case 5:
            mask = 53;
            break;
          default:
            mask = 122;
          }
          chars[index] = ((char)(chars[index] ^ (key ^ mask)));
          index++;
        } while (index < chars.length);
        String value = new String(chars).intern();
        switch (phase)
        {
        case 0:
          decoded[(count++)] = value;
          if ((position += partLength) < packedLength)
          {
            partLength = packed.charAt(position);
            break;
          }
          uriPrefixes = decoded;
          break decoding;
        default:
          decoded[(count++)] = value;
          if ((position += partLength) < packedLength)
          {
            partLength = packed.charAt(position);
            continue decoding;
          }
          packed = "";
          packedLength = "".length();
          partLength = '\u0004';
          position = -1;
          break;
        }
        key = 103;
        position++;
        part = packed.substring(position, position + partLength);
        phase = 0;
      }
    }
  }

  public static ResourceUri createOutputURI(String source)
  {
    boolean fbEnabled = getFallbackEnabled();

    ResourceUri result = new ResourceUri();
    boolean failed = fbEnabled;
    String temp = source.toUpperCase();
    if ((!failed) && ((temp.startsWith(uriPrefixes[3])) || (temp.startsWith(uriPrefixes[1]))))
    {
      result.setUri(source);
      return result;
    }
    result.setUri(new File(source).toURI().toASCIIString());

    return result;
  }

  public static ResourceUri createInputURI(String source)
  {
    boolean fbEnabled = getFallbackEnabled();

    ResourceUri result = new ResourceUri();
    String temp = source.toUpperCase();

    boolean failed = fbEnabled;
    if ((!failed) && ((temp.startsWith(uriPrefixes[2])) || (temp.startsWith(uriPrefixes[0]))))
    {
      result.setUri(source);
      return result;
    }
    File file = new File(source);
    boolean exists = file.exists();
    if ((!failed) && (exists))
    {
      result.setUri(file.toURI().toASCIIString());
      return result;
    }

    if ((failed) || (source.indexOf("") != -1))
    {
      String path = source.substring(0, source.indexOf(""));
      String file_name = source.substring(source.indexOf("") + 1, source.length());
      file = new File(path);
      String file_path = file.toURI().toASCIIString();
      result.setUri(file_path + "" + file_name);
      if (!failed) return result;
    }
    result.setUri(file.toURI().toASCIIString());
    return result;
  }

  public static URI createNetURI(String source) throws URISyntaxException
  {
    boolean failed = isFallbackDisabled();
    String temp = source.toUpperCase();
    try
    {
      if ((temp.startsWith(uriPrefixes[3])) || ((failed) && (temp.startsWith(uriPrefixes[1]))))
      {
        return new URI(source);
      }
      File file = new File(source);
      boolean exists = file.exists();
      if ((failed) && ((exists) || (source.indexOf("") == -1)))
      {
        return file.toURI();
      }

      String path = source.substring(0, source.indexOf(""));
      String file_name = source.substring(source.indexOf("") + 1, source.length());
      file = new File(path);
      String file_path = file.toURI().toASCIIString();
      return new URI(file_path + "" + file_name);
    }
    catch (URISyntaxException e)
    {
      throw passException(e);
    }
  }

  public static String getSignatureId(SignatureWrapper[] childs)
  {
    boolean fbDisabledB = isFallbackDisabled();
    if (fbDisabledB)
    {
      if (0 >= childs.length)
      {
        return "";
      }

      SignatureWrapper[] ws = childs[0].getChilds();

      if (ws.length > 0)
      {
        return getSignatureId(childs[0].getChilds());
      }
    }
    return childs[0].getSignatureValueId();
  }

  public static void setFallbackEnabled(boolean enable)
  {
    fallbackEnabled = enable;
  }
  public static boolean getFallbackEnabled() {
    return fallbackEnabled;
  }

  public static boolean isFallbackDisabled()
  {
    return !getFallbackEnabled();
  }

  private static URISyntaxException passException(URISyntaxException e)
  {
    return e;
  }
}
