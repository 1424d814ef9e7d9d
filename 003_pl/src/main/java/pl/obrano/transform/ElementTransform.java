package pl.obrano.transform;

import java.io.OutputStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.talrolor.xml.core.impl.dom.Config;
import pl.talrolor.xml.core.impl.dom.ConfigHolder;
import pl.talrolor.xml.core.impl.dom.DomHelper;
import pl.talrolor.xml.core.impl.output.ResultWriter;
import pl.talrolor.xml.core.impl.transform.SourceContext;
import pl.talrolor.xml.core.impl.transform.Transform;
import pl.talrolor.xml.core.impl.transform.TransformException;

public class ElementTransform
  extends Transform
{
  public static final String name;
  // Shared state read by the transforms; set to null when this class is initialised.
  private static String[] strings;
  private static final String[] messages;
  
  // Decodes the string table in two passes with different keys.
  static
  {
    String[] decoded = new String[9];
    int count = 0;
    String encoded = "";
    int length = "".length();
    char chunkLength = ',';
    setStrings((String[])null);
    int key = 118;
    boolean lastPart = false;
    int pos = -1;
    while (true)
    {
      pos++;
      char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do
      {
        int mask;
        switch (index % 7)
        {
        case 0: 
          mask = 114;
          break;
        case 1: 
          mask = 105;
          break;
        case 2: 
          mask = 87;
          break;
        case 3: 
          mask = 110;
          break;
        case 4: 
          mask = 111;
          break;
        case 5: 
          mask = 118;
          break;
        default: 
          mask = 93;
          break;
        }
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < length)
      {
        chunkLength = encoded.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      encoded = "";
      length = "".length();
      chunkLength = '\u0010';
      pos = -1;
      key = 79;
      lastPart = true;
    }
    messages = decoded;
    name = messages[0];
  }
  
  @Override
  protected ResultWriter write(ResultWriter writer, OutputStream output, SourceContext context)
    throws TransformException
  {
    String[] set = getStrings();
    try
    {
      Element element = DomHelper.findElement(context.getNode().getFirstChild(), messages[2], 0);
      Node child = element;
      if (set == null)
      {
        if (element == null) {
          throw new TransformException(messages[7], new Object[] { messages[3], messages[4] });
        }
        child = element.getFirstChild();
      }
      String content = DomHelper.getContent(child);
      writer.setContainsMarker(containsMarker(content));
      if (child == null) {
        throw new DOMException((short)3, messages[8]);
      }
      Config config = ConfigHolder.getInstance().getConfig();
      ElementSource fragment = new ElementSource(element, child, content, config);
      writer.setSource(fragment);
      writer.setProcessed(true);
      
      return writer;
    }
    catch (DOMException e)
    {
      throw new TransformException(messages[1], e);
    }
  }
  
  private boolean containsMarker(String s)
  {
    String[] set = getStrings();
    int index = s.indexOf(messages[5]);
    if (set != null) {
      return (index & 0x1) != 0;
    }
    if (index != -1) {
      return true;
    }
    index = s.indexOf(messages[6]);
    if (set != null) {
      return (index & 0x1) != 0;
    }
    return index != -1;
  }
  
  public static void setStrings(String[] set)
  {
    strings = set;
  }
  
  public static String[] getStrings()
  {
    return strings;
  }
}
