package pl.dorroria.serial;

import java.io.OutputStream;

import pl.talrolor.core.xml.dom.codec.CodecException;
import pl.talrolor.core.xml.dom.codec.impl.Transform2;
import pl.talrolor.core.xml.dom.source.NodeSource;
import pl.talrolor.core.xml.dom.transform.AbstractSerializer;
import pl.talrolor.core.xml.dom.transform.WriteRequest;

public class TransformStepTwo extends AbstractSerializer
{
   @Override
   protected NodeSource write(NodeSource nodeSource, final OutputStream os, final WriteRequest context)
         throws CodecException
   {
      String encoding = SignedElementWriter.getEncoding();
      Transform2 transform2 = new Transform2();
      {
         if (encoding != null)
         {
            transform2.setTransformOption(transformOption);
            if (os != null)
            {
               transform2.setWriter(os);
            }
         }
         else
         {
            transform2.setWriter(os);
         }
      }
      byte[] res = transform2.transform(nodeSource);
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
}
