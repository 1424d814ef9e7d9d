package pl.dorroria.serial;

import java.io.OutputStream;

import pl.talrolor.core.xml.dom.codec.CodecException;
import pl.talrolor.core.xml.dom.codec.impl.Transform1;
import pl.talrolor.core.xml.dom.source.NodeSource;
import pl.talrolor.core.xml.dom.transform.AbstractSerializer;
import pl.talrolor.core.xml.dom.transform.WriteRequest;

public class TransformStepOne extends AbstractSerializer
{
   @Override
   protected NodeSource write(NodeSource nodeSource, final OutputStream os, final WriteRequest context)
         throws CodecException
   {
      String encoding = SignedElementWriter.getEncoding();
      Transform1 transform1 = new Transform1();
      {
         if (encoding != null)
         {
            transform1.setTransformOption(transformOption);
            if (os != null)
            {
               transform1.setWriter(os);
            }
         }
         else
         {
            transform1.setWriter(os);
         }
      }
      byte[] res = transform1.transform(nodeSource);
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
