package pl.com.galmelix.xml.elements;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.document.CanonicalizationMethod;

/**
 * A time-stamp over the signature value (SignatureTimeStamp): what it covers, its canonicalization
 * method (none for the default) and the encapsulated token; read from the signature and written back so.
 */
public class SectionDef extends SignedObject {

    private ArrayList<IncludeUri> includes = new ArrayList<>();

    private CanonicalizationMethod canonicalizationMethod;

    public ArrayList<IncludeUri> getIncludes() {
        return includes;
    }

    public void setIncludes(ArrayList<IncludeUri> includes) {
        this.includes = includes;
    }

    public CanonicalizationMethod getCanonicalizationMethod() {
        return canonicalizationMethod;
    }

    public void setCanonicalizationMethod(CanonicalizationMethod canonicalizationMethod) {
        this.canonicalizationMethod = canonicalizationMethod;
    }

    @Override
    protected byte[][] getChildren(String namespace, String indent, String version) {
        // Two slots after the includes hold the method and the token. For example, 3 includes give
        // 5 entries: 0 to 2 are includes, 3 is the method and 4 is the token.
        byte[][] children = new byte[includes.size() + 2][];
        for (int i = 0; i < includes.size(); i++) {
            children[i] = includes.get(i).render(namespace, indent, version);
        }
        // Its own serialize takes no namespace prefix, unlike the other children.
        children[includes.size()] = canonicalizationMethod == null ? new byte[0]
                : canonicalizationMethod.serialize(indent, version);
        children[includes.size() + 1] = getDigestValue() == null ? new byte[0]
                : getDigestValue().render(namespace, indent, version);
        return children;
    }

    @Override
    protected String getElementName() {
        return "SignatureTimeStamp";
    }

    /**
     * The node, index and token are read first. Include children keep their document order. A
     * missing CanonicalizationMethod leaves the method null.
     */
    public static SectionDef parse(Node node, int index) throws URISyntaxException {
        SectionDef result = readToken(new SectionDef(), node, index);
        for (Node include : children(node, "Include")) {
            result.includes.add(IncludeUri.parse(include));
        }
        Node canonicalization = child(node, "CanonicalizationMethod");
        result.canonicalizationMethod = canonicalization == null ? null : CanonicalizationMethod.parse(canonicalization);
        return result;
    }
}
