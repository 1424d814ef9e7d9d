package pl.talrolor.xml.codec.core.transform.steps;

import java.io.OutputStream;

import pl.talrolor.xml.codec.core.common.TransformException;
import pl.talrolor.xml.codec.core.common.buffer.EncodeBuffer;
import pl.talrolor.xml.codec.core.data.Payload;
import pl.talrolor.xml.codec.core.transform.Transform;
import pl.talrolor.xml.codec.core.transform.TransformContext;

public class CompressStep extends Transform {
    @Override
    protected Payload transform(Payload payload, OutputStream output, TransformContext context)
            throws TransformException {
        Payload result;
        boolean verbose = TextNodeTransform.getDebug();
        EncodeBuffer buffer = new EncodeBuffer();
        if (verbose) {
            buffer.setKey(this.key);
            if (output != null) buffer.setStream(output);
        } else {
            // without the flag the stream is attached unconditionally
            buffer.setStream(output);
        }
        byte[] bytes = null;
        bytes = buffer.encode(payload);
        result = new Payload(bytes);
        if (verbose) {
            result.setKey(this.key);
            if (output != null) result.writeTo(output);
        }
        return (result);
    }
}
