/*
 * Models a form element made of up to three child parts (a SigPolicyIdentifier head, a
 * LastModified tail and a FormBody body) that parse reads from a DOM node and render writes back
 * out as bytes. Labels are XOR-decoded once in the static block, and tagName is labels[0]. Both
 * parse and render check BaseElement.getStringCache(): when it returns null, parse reads no
 * children and render leaves out the tail. Render emits the parts in the order head, tail, body,
 * and then writes the tagName label.
 */
package pl.com.galmelix.xml.model3;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Form extends NodeHolder {
    public static final String tagName;
    /**
     * The three parts stay null until parse or a setter assigns them.
     */
    private SigPolicyIdentifier head = null; // head element
    private LastModified tail = null; // tail element
    private FormBody body = null; // body element
    /**
     * Set by the static block; index 0 is tagName, and indexes 1, 3 and 5 are the child names that
     * parse matches.
     */
    private static final String[] labels;

    static {
        String[] strings = new String[6];
        int count = 0;
        String data = "";
        int size = data.length();
        char code = 16;
        int cursor = -1;
        char start = 124;
        boolean lastPart = false;

        // the labels are stored encoded in two parts, each with its own start value
        while (true) {
            cursor++;
            // The first chunk is code chars long; each later chunk length is read from the char
            // that follows the previous chunk.
            String fragment = data.substring(cursor, cursor + code);

            StringBuilder accumulator = new StringBuilder();
            char[] parsed = fragment.toCharArray();
            int total = parsed.length;

            int index = 0;
            do {
                char result;

                // The position-based key repeats every seven chars and is combined with the part's
                // start value, so each part decodes with a different mask.
                switch (index % 7) {
                    case 0: {
                        result = 83;
                        break;
                    }
                    case 1: {
                        result = 91;
                        break;
                    }
                    case 2: {
                        result = 62;
                        break;
                    }
                    case 3: {
                        result = 123;
                        break;
                    }
                    case 4: {
                        result = 107;
                        break;
                    }
                    case 5: {
                        result = 100;
                        break;
                    }

                    default: {
                        result = 22;
                        break;
                    }
                }
                char decode = (char) (parsed[index] ^ result ^ start);
                accumulator.append(decode);
                index++;
            } while (index < total);
            String resolved = accumulator.toString().intern();

            strings[count++] = resolved;
            cursor += code;

            if (cursor < size) {
                code = data.charAt(cursor);
                continue;
            }
            if (lastPart) {
                labels = strings;
                tagName = labels[0];

                break;
            }
            // Switches to the second part with a new initial length and start value; its results
            // are appended after those of the first part.
            data = "";
            size = data.length();
            code = 45;
            cursor = -1;
            start = 114;
            lastPart = true;
        }
    }

    public LastModified getTail() {
        return tail;
    }

    public void setTail(LastModified tail) {
        this.tail = tail;
    }

    public FormBody getBody() {
        return body;
    }

    public void setBody(FormBody body) {
        this.body = body;
    }

    public SigPolicyIdentifier getHead() {
        return head;
    }

    public void setHead(SigPolicyIdentifier head) {
        this.head = head;
    }

    public byte[] render(String tabs, String prefix, String suffix) {
        String[] cache = BaseElement.getStringCache();
        XmlWriter writer = new XmlWriter(prefix, suffix);

        // Writes the label at index 2 together with modified before any child output.
        writer.writePrefixed(tabs + labels[2], modified);

        // Head is rendered without a null check, so it must be set before render is called.
        writer.writeBytes(head.render(tabs, prefix + "", suffix));

        // The tail is written only when the string cache exists and a tail is present; the body
        // depends only on being non-null.
        if (cache != null) {
            if (tail != null) {
                writer.writeBytes(tail.render(tabs, prefix + "", suffix));
            }
        }

        if (body != null) {
            writer.writeBytes(body.render(tabs, prefix + "", suffix));
        }
        // Written last, after all child bytes.
        writer.writeOpenTag(tabs + labels[0]);

        return writer.getOutput();
    }

    public static Form parse(Node node, int modified) throws XmlException {
        Form function = new Form();
        // The node and the modified value are stored on the result before any child is read.
        function.setNode(node);
        String[] cache = BaseElement.getStringCache();
        function.setIndex(modified);

        // element children
        NodeList children = node.getChildNodes();
        int index = 0;

        // parse children
        while (index < children.getLength()) {
            // With no string cache the loop ends before looking at any child, leaving all three
            // parts null.
            if (cache == null) {
                break;
            }
            String name = children.item(index).getLocalName();

            // A null name marks a non-element child, which is skipped; the three checks are
            // independent, so if a name repeats, the later child replaces the earlier part.
            if (name != null) {
                if (name.equals(labels[5])) {
                    SigPolicyIdentifier object = SigPolicyIdentifier.parse(children.item(index), modified);
                    function.setHead(object);
                }

                if (children.item(index).getLocalName().equals(labels[1])) {
                    LastModified object = LastModified.parse(children.item(index), modified);
                    function.setTail(object);
                }

                if (children.item(index).getLocalName().equals(labels[3])) {
                    FormBody object = FormBody.parse(children.item(index), modified);
                    function.setBody(object);
                }
            }
            index++;
        }

        // a node without any child nodes is rejected
        if (children.getLength() == 0) {
            throw new XmlException(labels[4]);
        }
        // done parsing children

        return function;
    }
}
