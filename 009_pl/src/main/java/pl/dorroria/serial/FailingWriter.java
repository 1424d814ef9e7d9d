package pl.dorroria.serial;

import java.io.OutputStream;

import pl.dorroria.lib.dom.core.serial.AbstractSerializer;
import pl.dorroria.lib.dom.core.serial.SerializeException;
import pl.dorroria.lib.dom.core.serial.WriteRequest;
import pl.dorroria.lib.dom.core.source.NodeSource;

public class FailingWriter extends AbstractSerializer
{
  private static final String[] messages;
  public static final String tagName;

  // Decodes the packed string table.
  static
  {
    String[] decoded = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = 42;
    int pos = -1;
    int key = 44;
    while (true)
    {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        chars[index] = (char) (chars[index] ^ (key ^ (
                index % 7 == 0 ? 47 :
                index % 7 == 1 ? 86 :
                index % 7 == 2 ? 42 :
                index % 7 == 3 ? 36 :
                index % 7 == 4 ? 10 :
                index % 7 == 5 ? 119 :
                125
          )));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      pos = pos + chunkLength;
      if (pos >= packedLength)
        break;
      chunkLength = packed.charAt(pos);
    }
    messages = decoded;
    tagName = messages[0];
  }

  @Override
  protected NodeSource write(NodeSource data, OutputStream out, WriteRequest descr) throws SerializeException
  {
    throw new SerializeException (messages[2], new Object[] { messages[1] });
  }
}
