package pl.dorroria.serial;

import java.io.OutputStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.dorroria.lib.dom.core.serial.AbstractSerializer;
import pl.dorroria.lib.dom.core.serial.SerializeException;
import pl.dorroria.lib.dom.core.serial.WriteRequest;
import pl.dorroria.lib.dom.core.source.NodeSource;
import pl.dorroria.elements.DomUtil;
import pl.dorroria.elements.Settings2;
import pl.dorroria.elements.SettingsProvider;

public class SignedElementWriter extends AbstractSerializer
{
  private static String encoding;

  private static final String[] names;
  public static final String tagName;

  // Decodes the packed string table; the second block uses its own key.
  static
  {
    String[] decoded = new String[9];
    int count = 0;
    setEncoding ("");
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = 6;
    int pos = -1;
    int key = 122;
    boolean lastBlock = false;
    while (true)
    {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        chars[index] = (char) (chars[index] ^ (key ^ (
                index % 7 == 0 ? 125 :
                index % 7 == 1 ? 72 :
                index % 7 == 2 ? 97 :
                index % 7 == 3 ? 21 :
                index % 7 == 4 ? 30 :
                index % 7 == 5 ? 15 :
                117
          )));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      pos = pos + chunkLength;
      if (pos < packedLength)
      {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (lastBlock)
        break;
      packed = "";
      packedLength = packed.length();
      chunkLength = 16;
      pos = -1;
      key = 61;
      lastBlock = true;
    }
    names = decoded;
    tagName = names[2];
  }

  @Override
  protected NodeSource write(NodeSource data, OutputStream out, WriteRequest descr) throws SerializeException
  {
    String guard = getEncoding ();

    try
    {
      Element element = DomUtil.findElement (descr.getNode().getFirstChild(), names[6], 0);
      Node child = element;
      if (guard != null)
      {
        if (element == null)
          throw new SerializeException (names[7], new Object[] { names[8], names[1] });
        child = element.getFirstChild();
      }
      String text = DomUtil.getText (child);

      data.setMarked (isMarked (text));

      if (child == null)
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, names[5]);

      Settings2 settings = SettingsProvider.getInstance ().getSettings ();

      // Write node
      data.setOutput (new ElementOutput (
              element,
              child,
              text,
              settings));

      data.setProcessed (true);
      return data;
    } catch (DOMException e) {
      throw new SerializeException(names[4], e);
    }
  }

  private boolean isMarked (String str)
  {
    String guard = getEncoding ();
    int idx = str.indexOf(names[3]);
    if (guard == null)
    {
      return (idx & 1) != 0;
    }
    if (idx != -1)
    {
      return true;
    }
    return str.indexOf(names[0]) != -1;
  }

  public static void setEncoding(String value)
  {
    encoding = value;
  }

  public static String getEncoding()
  {
    return encoding;
  }
}
