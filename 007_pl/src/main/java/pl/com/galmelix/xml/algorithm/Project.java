/*
 * Reads and writes a project element that holds a title attribute, a CanonicalizationMethod child,
 * a SignatureMethod child and a list of Enclosure children. parseNode walks the element's child
 * nodes and hands each one, by local name, to the matching parse method, collecting enclosures
 * into the files list. serialize writes the same parts back through an XmlWriter, appending the
 * serialized bytes of each child object. Both methods call BaseXmlProcessor.getDefaults(): when it
 * returns non-null, parsing scans no children and serialization skips title, options and extras
 * and stops after the first file. Element and attribute names come from the string table built in
 * the static initializer.
 */
package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.document.CanonicalizationMethod;
import pl.com.galmelix.xml.document.SignatureMethod;

/**
 * Class represents a project.
 */
public class Project extends XmlNodeBase{

    /**
     * Assigned from the string table at the end of the static initializer; serialize joins it to
     * the Defaults prefix for the tag it writes last.
     */
    public static final String ELEMENT_NAME;

    private String title=null;

    private CanonicalizationMethod options=null;

    private SignatureMethod extras=null;

    /**
     * Starts as an empty list so parseNode can append to it directly; getFiles returns this same
     * list, so changes made through it are what serialize writes.
     */
    private ArrayList<Enclosure> files=new ArrayList<Enclosure>();


    /**
     * Obtains the options for this project.
     * @return Options for this project.
     */
    public CanonicalizationMethod getOptions(){
        return this.options;
    }

    /**
     * Sets options of this project.
     * @param options Options for this project.
     */
    public void setOptions(CanonicalizationMethod options){
        this.options=options;
    }

    /**
     * Obtains title of this project.
     * @return Title of this projects.
     */
    public String getTitle(){
        return this.title;
    }

    /**
     * Sets title of this project.
     * @param title Sets title of this project.
     */
    public void setTitle(String title){
        this.title=title;
    }

    /**
     * @return Attached files.
     */
    public ArrayList<Enclosure> getFiles(){
        return this.files;
    }

    /**
     * @return Attached files as an array.
     */
    public Enclosure[] getFileArray() {

        // Sized exactly to the list, so toArray fills and returns this array instead of allocating
        // a new one.
        final Enclosure dummy[] = new Enclosure[this.files.size()];
        return this.files.toArray(dummy);
    }

    /**
     * @param files Attached files.
     */
    public void setFiles(ArrayList<Enclosure> files){
        this.files=files;
    }

    /**
     * @return Extras of this project.
     */
    public SignatureMethod getExtras(){
        return this.extras;
    }

    /**
     * @param extras Extras of this project.
     */
    public void setExtras(SignatureMethod extras){
        this.extras=extras;
    }

    /**
     * Serializes the project to byte representation.
     * @param namespace Namespace
     * @param cacheBuster Cacherbuster parameter.
     * @return Object as byte representation.
     */
    public byte[] serialize(String namespace, String cacheBuster){

        // A null result selects the full output; a non-null one leaves out title, options and
        // extras and returns after the first enclosure.
        String L[]=BaseXmlProcessor.getDefaults();

        XmlWriter w=new XmlWriter(namespace, cacheBuster);
        String nodename=Defaults.getPrefix()+strings[1];
        w.writeIndented(nodename);

        // Options and extras are dereferenced without a null check here, so both must be set
        // before serialize runs on this path.
        if (L==null){
            if (this.title!=null){
                w.writeAttribute(strings[0], this.title);
            }

            w.writeBlankLine(valid);

            w.writeRawBytes(this.options.serialize(namespace+"", cacheBuster));
            w.writeRawBytes(this.extras.serialize(namespace+"", cacheBuster));
        }

        // Enclosures are written in list order, each as the raw bytes of its own serialize call.
        for(int i=0;i<this.files.size();i++){
            w.writeRawBytes(this.files.get(i).serialize(namespace+"", cacheBuster));

            // On the shortened path the method returns here, so the final tag below is never
            // written; if the list is empty the loop is skipped and the final tag is still
            // written.
            if (L!=null){ return w.getOutput();}
        }

        nodename=Defaults.getPrefix()+ELEMENT_NAME;

        w.writeOpenTag(nodename);

        return w.getOutput();
    }

    /**
     * Parses projects.
     * @param node Starting node.
     * @return Parsed
     * @throws XmlException When <code>node</code> has no child nodes
     * or a file URL cannot be resolved.
     */
    public static Project parseNode(Node node) throws XmlException {


        // The new project keeps a reference to the DOM node it was read from through setNode.
        Project p=new Project();

        String L[]=BaseXmlProcessor.getDefaults();

        p.setNode(node);
        NamedNodeMap attributes=node.getAttributes();

        Node title=attributes.getNamedItem(strings[5]);

        // The title is set only when this attribute is present on the element.
        if (title!=null){
            p.setTitle(attributes.getNamedItem(strings[0]).getNodeValue());
        }

        // The dependencies folder from Settings is what relative enclosure URLs are joined to;
        // while it stays null, URLs are kept as parsed.
        Settings settings=Settings.getInstance();
        URI cacheBuster=null;
        if ((L!=null)||(settings!=null)){
            cacheBuster=settings.getDocumentDependenciesFolder();
        }

        NodeList nodes=node.getChildNodes();

        // Enclosures keep document order in files, while a later options or extras element
        // replaces one set earlier.
        for(int i=0;i<nodes.getLength();i++){

            if (L!=null){ break;}

            String nodeName=nodes.item(i).getLocalName();

            // getLocalName returns null for nodes such as text or comments, and skipping them
            // keeps the equals calls below from failing.
            if (nodeName==null){
                continue;
            }

            if (nodeName.equals(strings[4])){

                Enclosure enclosure=Enclosure.parse(nodes.item(i));

                URI url=enclosure.getUrl();

                // Relative file paths are resolved against the dependencies folder
                if ((cacheBuster!=null)&&(url!=null)){
                    if (!(url.toString().equals(""))){
                        if (!(url.toString().startsWith(""))){
                            File f=new File(url.toString());

                            if (!f.isAbsolute()){
                                try
                                {
                                    // The folder and path are joined as plain strings, so the
                                    // folder needs its own trailing separator: "file:/deps/" with
                                    // "a.xml" gives "file:/deps/a.xml". A URISyntaxException is
                                    // rethrown wrapped in an XmlException.
                                    enclosure.setUrl(new URI(cacheBuster.toString()+""+url.toString()));
                                }
                                catch (URISyntaxException e)
                                {
                                    throw new XmlException(e.getMessage(), e);
                                }
                            }
                        }
                    }
                }

                p.files.add(enclosure);
            }

            // These checks are not chained with else, so every child is tested against each name.
            if (nodes.item(i).getLocalName().equals(strings[2])){
                p.setOptions(CanonicalizationMethod.parse(nodes.item(i)));
            }


            if (nodes.item(i).getLocalName().equals(strings[6])){
                p.setExtras(SignatureMethod.parse(nodes.item(i)));
            }
        }

        // Checked only after the loop, so just an element with no child nodes at all is rejected;
        // one holding only whitespace passes with an empty files list and null options and extras.
        if (nodes.getLength()==0){
            throw new XmlException(strings[7]);
        }

        return p;
    }


    /**
     * Filled once by the static block below; the rest of the class reads names from it by index.
     */
    private static final String strings[];
    static{
        // Decodes the string table
        String[] strs = new String[8];
        // Each block is split into chunks in sequence: the first chunk's length comes from
        // firstLengths, and every later chunk is preceded by one char giving its length. Each char
        // is XORed with the block's seed XORed with keys[k % 7], and the results are interned into
        // strs in order.
        int i = 0;
        String[] blocks = { "", "" };
        int[] firstLengths = { 2, 15 };
        int[] seeds = { 65, 100 };
        int[] keys = { 85, 77, 44, 82, 78, 83, 14 };
        for (int block = 0; block < blocks.length; block++) {
            String data = blocks[block];
            int pos = 0;
            int len = firstLengths[block];
            while (true) {
                char[] chars = data.substring(pos, pos + len).toCharArray();
                int k = 0;
                do {
                    chars[k] = (char) (chars[k] ^ (seeds[block] ^ keys[k % 7]));
                    k++;
                } while (k < chars.length);
                strs[i++] = new String(chars).intern();
                pos += len;
                if (pos >= data.length()) {
                    break;
                }
                len = data.charAt(pos);
                pos++;
            }
        }
        strings = strs;
        ELEMENT_NAME = strings[3];
    }
}
