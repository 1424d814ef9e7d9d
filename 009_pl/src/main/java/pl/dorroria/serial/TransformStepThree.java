package pl.dorroria.serial;

import java.io.OutputStream;

import pl.talrolor.core.xml.dom.codec.CodecException;
import pl.talrolor.core.xml.dom.codec.impl.Transform3;
import pl.talrolor.core.xml.dom.source.NodeSource;
import pl.talrolor.core.xml.dom.transform.AbstractSerializer;
import pl.talrolor.core.xml.dom.transform.WriteRequest;

public class TransformStepThree extends AbstractSerializer
{
   @Override
   protected NodeSource write(NodeSource nodeSource, final OutputStream os, final WriteRequest context)
         throws CodecException
   {
      Transform3 transform3 = new Transform3();
      String encoding = SignedElementWriter.getEncoding();
      {
         if (encoding != null)
         {
            transform3.setTransformOption(transformOption);
            if (os != null)
            {
               transform3.setWriter(os);
            }
         }
         else
         {
            transform3.setWriter(os);
         }
      }
      byte[] res = transform3.transform(nodeSource);
      nodeSource = new NodeSource(res);
      if (encoding == null)
      {
         return nodeSource;
      }
      nodeSource.setTransformOption(transformOption);
      if (os != null)
      {
         nodeSource.setOutputStream(os);
      }
      return nodeSource;
   }

   public static final String label;

   static
   {
      char[] chars = "".toCharArray();
      int i = 0;
      do
      {
         chars[i] = (char) (chars[i] ^ (19 ^ mask(i)));
         i++;
      }
      while (i < chars.length);
      label = new String(chars).intern();
   }

   private static int mask(int index)
   {
      switch (index % 7)
      {
         case 0:
            return 6;
         case 1:
            return 108;
         case 2:
            return 56;
         case 3:
            return 82;
         case 4:
            return 69;
         case 5:
            return 68;
         default:
            return 24;
      }
   }
}
