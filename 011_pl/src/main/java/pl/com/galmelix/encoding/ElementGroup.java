package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;

public class ElementGroup implements j {
    private ad elements;
    private ad encoded;
    private ay tag;

    public ElementGroup(ad elements, ay identifier) {
        super();
        if ((elements != null) && (identifier != null)) {
            encoded = new ad();
        }
        else {
            throw new IllegalArgumentException();
        }
        this.elements = elements;
        encoded.a(elements);
        tag = identifier;
        encoded.a(tag);
    }

    public ad getElements() {
        return elements;
    }

    public ay getTag() {
        return tag;
    }

    public AlgorithmId[] getItems() {
        AlgorithmId[] result = new AlgorithmId[elements.a_4()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (AlgorithmId)elements.a(i);
        }
        return result;
    }

    static ai elementTag = ad.e;

    @Override
    public ai a_3() {
        return elementTag;
    }

    @Override
    public void a(OutputStream ostream) throws IOException {
        a(elementTag, ostream);
    }

    @Override
    public void a(ai cTag, OutputStream ostream) throws IOException {
        encoded.a(cTag, ostream);
    }

    private static HeaderElement sharedNode = new HeaderElement();
    
    public static HeaderElement getSharedNode() {
        return sharedNode;
    }

}
