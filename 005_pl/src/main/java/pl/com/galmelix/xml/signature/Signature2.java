/*
 * Models a signature element made of a canonicalization method, signature method, key info, lists
 * of references and objects, signature properties, manifest, X509 data and signature value.
 * fromNode fills it from a DOM node by handing each child to the matching part's fromNode.
 * fromSignatureData fills it by wrapping each part's toString as a key, and encode writes the
 * parts in that fixed order. All three read the static prefix shared by every instance: while it
 * is null they handle every reference, object and child, and once it is non-null they take
 * shortened paths.
 */
package pl.com.galmelix.xml.signature;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.data.SignatureData;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Signature2
    extends XmlNodeBase
{
    public final static String tagName;

    private CanonicalizationMethod canonicalMethod;
    private SignatureMethod signatureMethod;
    private KeyInfo keyInfo;
    /**
     * Holds Reference instances in insertion order. getReferences returns a copy, while
     * getReferenceList exposes this live list.
     */
    private ArrayList references;
    /**
     * Holds ObjectElement instances in insertion order. getObjects copies it, and getObjectList
     * exposes it directly.
     */
    private ArrayList objects;
    private SignatureProperties signatureProperties;
    private Manifest manifest;
    private X509Data x509Data;
    private SignatureValue signatureValue;
    /**
     * Static, so one value governs encode, fromNode and fromSignatureData for all instances. Null
     * selects the full handling, and any non-null value selects the shortened one.
     */
    private static String prefix;
    /**
     * Filled once by the static initializer. Its entries serve as the child names that fromNode
     * matches and as the text that encode writes.
     */
    private final static String[] strings;

    /**
     * Constructs a new Signature2 instance.
     */
    public Signature2()
    {
        // The lists start empty so that the add methods and the array getters need no null checks.
        // Every single-valued part stays null until its setter runs, and encode dereferences all
        // of them.
        canonicalMethod = null;
        signatureMethod = null;
        keyInfo = null;
        references = new ArrayList();
        objects = new ArrayList();
        signatureProperties = null;
        manifest = null;
        x509Data = null;
        signatureValue = null;
    }

    /**
     * Returns a new array with the references of this instance. Any modification of the
     * returned array will have no effect on the internal state of this instance.
     *
     * @return  the references of this instance
     */
    public Reference[] getReferences()
    {
        // toArray fills a new array of exactly the list's size, so callers never see the internal
        // list.
        return (Reference[])(Reference[])references.toArray(new Reference[references.size()]);
    }

    /**
     * Returns a new array with the objects of this instance. Any modification of the
     * returned array will have no effect on the internal state of this instance.
     *
     * @return  the objects of this instance
     */
    public ObjectElement[] getObjects()
    {
        return (ObjectElement[])(ObjectElement[])objects.toArray(new ObjectElement[objects.size()]);
    }

    /**
     * Returns the signature value for this <code>Signature2</code> instance.
     *
     * @return  the signature value or {@code null} if there is no signature value yet
     */
    public SignatureValue getSignatureValue()
    {
        return signatureValue;
    }

    /**
     * Sets given signature value for this <code>Signature2</code> instance, replacing the
     * previous one.
     *
     * @param   signatureValue  new signature value for this instance
     */
    public void setSignatureValue(SignatureValue signatureValue)
    {
        this.signatureValue = signatureValue;
    }

    /**
     * Returns a reference to the list being used for this instance. This method returns the
     * reference to the internal state of this instance. Any modification of the returned list will
     * affect the state of this instance.
     *
     * @return  the reference to all objects present in this instance
     */
    public ArrayList getObjectList()
    {
        return objects;
    }

    public KeyInfo getKeyInfo()
    {
        return keyInfo;
    }

    public void setKeyInfo(KeyInfo keyInfo)
    {
        this.keyInfo = keyInfo;
    }

    /**
     * Unlike getReferences, this returns the live list, so changes made through it are seen by
     * encode.
     */
    public ArrayList getReferenceList()
    {
        return references;
    }

    public SignatureProperties getSignatureProperties()
    {
        return signatureProperties;
    }

    public void setSignatureProperties(SignatureProperties signatureProperties)
    {
        this.signatureProperties = signatureProperties;
    }

    public Manifest getManifest()
    {
        return manifest;
    }

    public void setManifest(Manifest manifest)
    {
        this.manifest = manifest;
    }

    public X509Data getX509Data()
    {
        return x509Data;
    }

    public void setX509Data(X509Data x509Data)
    {
        this.x509Data = x509Data;
    }

    public SignatureMethod getSignatureMethod()
    {
        return signatureMethod;
    }

    public void setSignatureMethod(SignatureMethod signatureMethod)
    {
        this.signatureMethod = signatureMethod;
    }

    public CanonicalizationMethod getCanonicalMethod()
    {
        return canonicalMethod;
    }

    public void setCanonicalMethod(CanonicalizationMethod canonicalMethod)
    {
        this.canonicalMethod = canonicalMethod;
    }

    public byte[] encode(String indent, String encoding)
    {
        XmlWriter xmlwriter = new XmlWriter(indent, encoding);
        // The first line is StringUtil.replace applied to strings[6], strings[1] and the requested
        // encoding.
        xmlwriter.writeLine(StringUtil.replace(strings[6], strings[1], encoding), true);
        // Writes strings[0] together with the inherited valid flag.
        xmlwriter.writeIndentedLine(strings[0], valid);
        // The shared prefix is read once, so a single encode call keeps to one mode even if
        // another call changes the prefix.
        String currentPrefix = getPrefix();
        // These three parts must be set beforehand; calling encode on a null part throws a
        // NullPointerException.
        xmlwriter.writeRawBytes(canonicalMethod.encode(indent + "", encoding));
        xmlwriter.writeRawBytes(signatureMethod.encode(indent + "", encoding));
        xmlwriter.writeRawBytes(keyInfo.encode(indent + "", encoding));
        // With a null prefix every reference is written. Otherwise only the first is written, and
        // i is left at 1.
        int i = 0;
        while(i < getReferences().length)
        {
            xmlwriter.writeRawBytes(getReferences()[i].encode(indent + "", encoding));
            i++;
            if(currentPrefix != null)
                break;
        }
        // The index is reset only in the null-prefix mode. With a non-null prefix, the object loop
        // therefore starts at index 1. For example, with 2 references and 3 objects, reference 0
        // and then object 1 are written.
        if(currentPrefix == null)
            i = 0;
        while(i < getObjects().length)
        {
            xmlwriter.writeRawBytes(getObjects()[i].encode(indent + "", encoding));
            i++;
            // In the non-null-prefix mode this return skips the remaining four parts and the
            // closing tag.
            if(currentPrefix != null)
                return xmlwriter.toByteArray();
        }
        // Reached only with a null prefix, or when the object loop writes nothing. All four parts
        // must be non-null here.
        xmlwriter.writeRawBytes(signatureProperties.encode(indent + "", encoding));
        xmlwriter.writeRawBytes(manifest.encode(indent + "", encoding));
        xmlwriter.writeRawBytes(x509Data.encode(indent + "", encoding));
        xmlwriter.writeRawBytes(signatureValue.encode(indent + "", encoding));
        // Closes with strings[8], the same entry as tagName.
        xmlwriter.writeTagStart(strings[8]);
        return xmlwriter.toByteArray();
    }

    /**
     * The node's own name is not checked; only its children are inspected.
     */
    public static Signature2 fromNode(Node node)
        throws XmlException
    {
        Signature2 signature2 = new Signature2();
        // Read once before the loop, so the whole parse follows one mode.
        String currentPrefix = getPrefix();
        signature2.setNode(node);
        NodeList children = node.getChildNodes();
        int i = 0;
        while(i < children.getLength())
        {
            String localName = children.item(i).getLocalName();
            // With a non-null prefix only the first child is examined, and it becomes the
            // signature value only when its local name is strings[5].
            if(currentPrefix != null)
            {
                if(localName.equals(strings[5]))
                    signature2.setSignatureValue(SignatureValue.fromNode(children.item(i)));
            } else
            if(localName != null)
            {
                // With a null prefix, children without a local name, such as text nodes, are
                // skipped, and unknown names are ignored. A repeated single-valued child replaces
                // the earlier one, while references and objects accumulate in document order. Here
                // strings[5] selects the canonicalization method, unlike the signature value in
                // the prefix branch.
                if(localName.equals(strings[5]))
                    signature2.setCanonicalMethod(CanonicalizationMethod.fromNode(children.item(i)));
                else
                if(localName.equals(strings[11]))
                    signature2.setSignatureMethod(SignatureMethod.fromNode(children.item(i)));
                else
                if(localName.equals(strings[10]))
                    signature2.setKeyInfo(KeyInfo.fromNode(children.item(i)));
                else
                if(localName.equals(strings[2]))
                    signature2.addReference(Reference.fromNode(children.item(i)));
                else
                if(localName.equals(strings[4]))
                    signature2.addObject(ObjectElement.fromNode(children.item(i)));
                else
                if(localName.equals(strings[7]))
                    signature2.setSignatureProperties(SignatureProperties.fromNode(children.item(i)));
                else
                if(localName.equals(strings[3]))
                    signature2.setManifest(Manifest.fromNode(children.item(i)));
                else
                if(localName.equals(strings[12]))
                    signature2.setX509Data(X509Data.fromNode(children.item(i)));
                else
                if(localName.equals(strings[9]))
                    signature2.setSignatureValue(SignatureValue.fromNode(children.item(i)));
            }
            i++;
            // Stops after the first child when a prefix is set.
            if(currentPrefix != null)
                break;
        }
        return signature2;
    }

    private void addReference(Reference reference)
    {
        references.add(reference);
    }

    private void addObject(ObjectElement objectelement)
    {
        objects.add(objectelement);
    }

    /**
     * Each part's key is the toString of the matching SignatureData part, so every getter used
     * here must return non-null.
     */
    public static Signature2 fromSignatureData(SignatureData signaturedata)
    {
        String currentPrefix = getPrefix();
        Signature2 signature2 = new Signature2();
        CanonicalizationMethod canonicalmethod = new CanonicalizationMethod();
        canonicalmethod.setKey(signaturedata.getCanonicalizationMethod().toString());
        signature2.setCanonicalMethod(canonicalmethod);
        SignatureMethod signaturemethod = new SignatureMethod();
        signaturemethod.setKey(signaturedata.getSignatureMethod().toString());
        signature2.setSignatureMethod(signaturemethod);
        KeyInfo keyinfo = new KeyInfo();
        keyinfo.setKey(signaturedata.getKeyInfo().toString());
        signature2.setKeyInfo(keyinfo);
        // Follows the same index pattern as encode. With a non-null prefix and 3 references and 3
        // objects, only reference 0 and object 1 are added. With a null prefix all six are added.
        int i = 0;
        while(i < signaturedata.getReferences().length)
        {
            Reference reference = new Reference();
            reference.setKey(signaturedata.getReferences()[i].toString());
            signature2.addReference(reference);
            i++;
            if(currentPrefix != null)
                break;
        }
        if(currentPrefix == null)
            i = 0;
        while(i < signaturedata.getObjects().length)
        {
            ObjectElement objectelement = new ObjectElement();
            objectelement.setKey(signaturedata.getObjects()[i].toString());
            signature2.addObject(objectelement);
            i++;
            if(currentPrefix != null)
                break;
        }
        SignatureProperties signatureproperties = new SignatureProperties();
        signatureproperties.setKey(signaturedata.getSignatureProperties().toString());
        signature2.setSignatureProperties(signatureproperties);
        Manifest manifest1 = new Manifest();
        manifest1.setKey(signaturedata.getManifest().toString());
        signature2.setManifest(manifest1);
        X509Data x509data = new X509Data();
        x509data.setKey(signaturedata.getX509Data().toString());
        signature2.setX509Data(x509data);
        SignatureValue signaturevalue = new SignatureValue();
        // The signature value's key is DateUtils.formatUtc applied to the value of the signature
        // data's signature.
        signaturevalue.setKey(DateUtils.formatUtc(signaturedata.getSignature().getValue()));
        signature2.setSignatureValue(signaturevalue);
        // When there is no context, the shared prefix becomes non-null. This call has already used
        // the old mode, but every later encode, fromNode or fromSignatureData call on any instance
        // then takes the shortened paths.
        if(XmlNodeBase.getContext() == null)
            setPrefix("");
        return signature2;
    }

    /**
     * A static setter, so the change affects every instance from the next call on.
     */
    public static void setPrefix(String s)
    {
        prefix = s;
    }

    public static String getPrefix()
    {
        return prefix;
    }

    /**
     * Decodes two packed sources into the one 13-entry table. The counter keeps advancing across
     * both, so the second pass fills the entries after the first pass's.
     */
    static 
    {
        String decoded[] = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The prefix starts as null, so calls made before any setPrefix use the full handling.
        setPrefix(null);
        int chunkLength = 8;
        int position = -1;
        int seed = 50;
        boolean secondPart = false;
        while(true)
        {
            position++;
            char chars[] = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                // Each character is XOR-ed with the current seed and a constant picked by index
                // modulo 7. The seed is 50 in the first pass and 21 in the second.
                chars[index] = (char)(chars[index] ^ (seed ^ (index % 7 == 0 ? 106 : index % 7 == 1 ? 4 : index % 7 == 2 ? 39 : index % 7 == 3 ? 46 : index % 7 == 4 ? 83 : index % 7 == 5 ? 31 : 22)));
                index++;
            } while(index < chars.length);
            decoded[count++] = new String(chars).intern();
            // each chunk is followed by the length of the next one
            if((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            // The first exhausted source switches to the second. The second exhausted source ends
            // the loop.
            if(secondPart)
                break;
            // the remaining strings are packed separately with another seed
            packed = "";
            packedLength = "".length();
            chunkLength = 18;
            position = -1;
            seed = 21;
            secondPart = true;
        }
        strings = decoded;
        // tagName is strings[8], the entry encode writes as its closing tag.
        tagName = strings[8];
    }
}
