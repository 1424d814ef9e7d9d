package pl.dorroria.serial;

import java.io.OutputStream;

import org.w3c.dom.Element;

import pl.talrolor.core.xml.dom.codec.CodecException;
import pl.talrolor.core.xml.dom.codec.impl.Transform4;
import pl.talrolor.core.xml.dom.error.XmlException;
import pl.talrolor.core.xml.dom.source.NodeSource;
import pl.talrolor.core.xml.dom.transform.AbstractSerializer;
import pl.talrolor.core.xml.dom.transform.WriteRequest;
import pl.talrolor.core.xml.dom.model.values.TokenListAttribute;
import pl.dorroria.elements.DomUtil;

public class ElementTransformStepB extends AbstractSerializer
{
   @Override
   protected NodeSource write(NodeSource nodeSource, final OutputStream os, final WriteRequest context)
         throws CodecException
   {
      String encoding = SignedElementWriter.getEncoding();
      try
      {
         String tokenList = null;
         {
            if (encoding == null || context.countElements(strings[2], strings[0]) == 1)
            {
               final Element tokenListElement = DomUtil.selectElement(
                     context.getNode().getFirstChild(), strings[4], strings[3], 0);
               tokenList = new TokenListAttribute(tokenListElement, context.getBase()).getTokens();
            }
         }
         Transform4 transform4 = new Transform4();
         {
            if (encoding != null)
            {
               transform4.setTransformOption(transformOption);
               if (os != null)
               {
                  transform4.setWriter(os);
               }
            }
         }
         byte[] res = transform4.transform(nodeSource, tokenList);
         nodeSource = new NodeSource(res);
         if (encoding != null)
         {
            nodeSource.setTransformOption(transformOption);
            if (os != null)
            {
               nodeSource.setOutputStream(os);
            }
         }
         return nodeSource;
      }
      catch (XmlException e)
      {
         throw new CodecException(strings[1], e);
      }
   }

   public static final String label;
   private static final String[] strings;

   static
   {
      String[] decoded = new String[5];
      int count = unpack("", 19, 28, decoded, 0);
      unpack("", 19, 24, decoded, count);
      strings = decoded;
      label = strings[4];
   }

   // Splits a packed string into length-prefixed chunks and decodes each chunk
   private static int unpack(String packed, int firstLength, int key, String[] target, int count)
   {
      int chunkLength = firstLength;
      int pos = 0;
      while (true)
      {
         target[count++] = decode(packed.substring(pos, pos + chunkLength), key);
         pos += chunkLength;
         if (pos >= packed.length())
         {
            return count;
         }
         chunkLength = packed.charAt(pos);
         pos++;
      }
   }

   private static String decode(String chunk, int key)
   {
      char[] chars = chunk.toCharArray();
      int i = 0;
      do
      {
         chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
         i++;
      }
      while (i < chars.length);
      return new String(chars).intern();
   }

   private static int mask(int index)
   {
      switch (index % 7)
      {
         case 0:
            return 33;
         case 1:
            return 60;
         case 2:
            return 105;
         case 3:
            return 94;
         case 4:
            return 79;
         case 5:
            return 11;
         default:
            return 71;
      }
   }
}
