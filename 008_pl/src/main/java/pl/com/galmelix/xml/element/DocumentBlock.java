/*
 * Holds the child elements of one XML block, reads them from a DOM node and writes them back as
 * bytes. parse walks the node's children, turns each known element into a typed object kept in a
 * list or a single field, and appends a tag for it to presentTags in the order first seen. toBytes
 * replays that tag list, so recorded elements come out in source order, then writes whatever was
 * never recorded. Setters and several getters also append tags, so the tag list is state that
 * reading, editing and writing all share. Most recording and writing is gated by Flags.isEnabled
 * or Flags.isDisabled, and parse reads no children when Flags.isEnabled is false.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.auth.Binding;
import pl.com.galmelix.xml.auth.Container;
import pl.com.galmelix.xml.document.element.Filter;
import pl.com.galmelix.xml.document.element.Mapping;
import pl.com.galmelix.xml.auth.Request;
import pl.com.galmelix.xml.signing.XmlSignatureReader;

/**
 * Element names come from TAG_NAMES by index. Variables, bindings and references are recorded as
 * composite tags, the base name followed by a per-element key, so each instance keeps its own
 * position; every other kind uses one tag for the whole kind.
 */
public class DocumentBlock extends XmlBase {
    /**
     * Outer element name, taken from slot 28 of the table; toBytes closes the block with the
     * prefixed form of that same slot.
     */
    public static final String ROOT_NAME;
    /**
     * Untyped list of Variable objects; toBytes and getVariableArray cast each entry to Variable.
     */
    private ArrayList variables;
    /**
     * Mixed list: parse fills it with Container objects when its index is 1 and with RowNode
     * objects otherwise, and toBytes chooses the writer for each entry by instanceof.
     */
    private ArrayList declarations;
    private ArrayList<Filter> filters;
    private ArrayList<Mapping> mappings;
    private ArrayList<Binding> bindings;
    /**
     * Request objects, recorded under their action or, when that is empty, under a name read from
     * their data.
     */
    private ArrayList<Request> references;
    /**
     * Single-valued parts: null means absent and is skipped on output, and a repeated element in
     * the source replaces the earlier one through its setter.
     */
    private Definitions definitions;
    private Environment environment;
    private Metadata metadata;
    private Parameters parameters;
    private ShapeRecord permissions;
    private Authentication resources;
    private ParamGroup options;
    private Extensions extensions;
    /**
     * Ordered record of which elements were read or set; toBytes writes in this order. Nothing in
     * this class removes entries, and contains checks before each add keep most entries unique.
     */
    private ArrayList<String> presentTags;
    /**
     * Thirty names filled once by the static block; the slot indexes are fixed throughout the
     * class, so moving a slot changes every method that uses that index.
     */
    private static final String[] TAG_NAMES;

    // Decodes the string table.
    static {
        // Room for thirty entries; count advances once per decoded chunk, across both passes.
        String[] decoded = new String[30];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Length of the first chunk; each later length is read from the character that follows the
        // previous chunk.
        char chunkLength = '\u0018';
        // Starts at -1 because each iteration increments it first, which also steps over the
        // length character in front of every chunk after the first.
        int position = -1;
        int key = 45;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the chunk, and each
                // character is XORed with the pass key XORed with that mask, so the pattern
                // repeats every seven characters.
                switch (index % 7) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    case 4:
                        mask = 125;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 39;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interned, so every use of a name shares one string instance.
            decoded[count++] = new String(chars).intern();
            // While data remains, the next chunk length is read here; when a pass runs out, the
            // loop is reset once to a second data block with its own first length and key, and
            // lastBlock ends the loop after that second pass.
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u001b';
            position = -1;
            key = 54;
            lastBlock = true;
        }
        TAG_NAMES = decoded;
        // Read after TAG_NAMES is assigned, so it holds the same instance as slot 28.
        ROOT_NAME = TAG_NAMES[28];
    }

    /**
     * Returns the live list, not a copy, so callers that change it change the order toBytes
     * writes.
     */
    public ArrayList<String> getPresentTags() {
        return this.presentTags;
    }

    public Authentication getResources() {
        return this.resources;
    }

    /**
     * Stores the value and, when Flags.isEnabled is true and the checked tag is absent, appends a
     * tag so the part is placed by the ordered pass of toBytes rather than the fallback pass.
     */
    public void setResources(Authentication resources) {
        boolean enabled = Flags.isEnabled();
        this.resources = resources;
        if (enabled && !this.presentTags.contains(TAG_NAMES[5])) {
            this.presentTags.add(TAG_NAMES[24]);
        }
    }

    public ArrayList getVariables() {
        return this.variables;
    }

    /**
     * The list replaces the previous one outright; toBytes calls size on it, so it must not be
     * null.
     */
    public void setVariables(ArrayList variables) {
        this.variables = variables;
        if (Flags.isEnabled() && !this.presentTags.contains(TAG_NAMES[29])) {
            this.presentTags.add(TAG_NAMES[29]);
        }
    }

    /**
     * Returns the variables as a new array when Flags.isEnabled is true, appending the plain
     * variable tag if the checked tag is absent; the array length comes from variables either way.
     */
    public Variable[] getVariableArray() {
        // Without the flag the tag list itself is converted.
        ArrayList list = this.presentTags;
        if (Flags.isEnabled()) {
            if (!this.presentTags.contains(TAG_NAMES[18])) {
                this.presentTags.add(TAG_NAMES[29]);
            }
            list = this.variables;
        }
        return (Variable[]) list.toArray(new Variable[this.variables.size()]);
    }

    /**
     * A getter with side effects: when Flags.isEnabled is true it records the declarations tag if
     * missing and returns the declarations list, otherwise it returns presentTags itself, so the
     * caller then holds the live tag list.
     */
    public ArrayList getDeclarations() {
        ArrayList list = this.presentTags;
        if (Flags.isEnabled()) {
            if (!this.presentTags.contains(TAG_NAMES[14])) {
                this.presentTags.add(TAG_NAMES[14]);
            }
            list = this.declarations;
        }
        return list;
    }

    /**
     * Same recording pattern as the other setters; the flag is sampled before the field is stored.
     */
    public void setDeclarations(ArrayList declarations) {
        boolean enabled = Flags.isEnabled();
        this.declarations = declarations;
        if (enabled && !this.presentTags.contains(TAG_NAMES[14])) {
            this.presentTags.add(TAG_NAMES[14]);
        }
    }

    public Definitions getDefinitions() {
        return this.definitions;
    }

    /**
     * The new value replaces any earlier one; recording happens only under Flags.isEnabled.
     */
    public void setDefinitions(Definitions definitions) {
        this.definitions = definitions;
        if (Flags.isEnabled() && !this.presentTags.contains(TAG_NAMES[21])) {
            this.presentTags.add(TAG_NAMES[2]);
        }
    }

    public Environment getEnvironment() {
        return this.environment;
    }

    /**
     * Gated on Flags.isDisabled being false instead of Flags.isEnabled, and the tag is appended
     * before the field is stored.
     */
    public void setEnvironment(Environment environment) {
        if (!Flags.isDisabled()) {
            if (!this.presentTags.contains(TAG_NAMES[3])) {
                this.presentTags.add(TAG_NAMES[3]);
            }
        }
        this.environment = environment;
    }

    public ShapeRecord getPermissions() {
        return this.permissions;
    }

    /**
     * Also gated on Flags.isDisabled; a null argument clears the part, and toBytes then writes
     * nothing for it.
     */
    public void setPermissions(ShapeRecord permissions) {
        boolean disabled = Flags.isDisabled();
        this.permissions = permissions;
        if (!disabled && !this.presentTags.contains(TAG_NAMES[4])) {
            this.presentTags.add(TAG_NAMES[22]);
        }
    }

    /**
     * Like getDeclarations, but gated on Flags.isDisabled being false; otherwise the tag list is
     * returned in place of the filters.
     */
    public ArrayList<Filter> getFilters() {
        ArrayList list = this.presentTags;
        if (!Flags.isDisabled()) {
            if (!this.presentTags.contains(TAG_NAMES[26])) {
                this.presentTags.add(TAG_NAMES[26]);
            }
            list = this.filters;
        }
        return list;
    }

    public void setFilters(ArrayList<Filter> filters) {
        this.filters = filters;
        boolean disabled = Flags.isDisabled();
        if (!disabled && !this.presentTags.contains(TAG_NAMES[11])) {
            this.presentTags.add(TAG_NAMES[26]);
        }
    }

    /**
     * Same pattern as getFilters for the mappings list, including the tag append on first call.
     */
    public ArrayList<Mapping> getMappings() {
        ArrayList list = this.presentTags;
        if (!Flags.isDisabled()) {
            if (!this.presentTags.contains(TAG_NAMES[20])) {
                this.presentTags.add(TAG_NAMES[8]);
            }
            list = this.mappings;
        }
        return list;
    }

    public void setMappings(ArrayList<Mapping> mappings) {
        boolean disabled = Flags.isDisabled();
        this.mappings = mappings;
        if (!disabled && !this.presentTags.contains(TAG_NAMES[8])) {
            this.presentTags.add(TAG_NAMES[8]);
        }
    }

    /**
     * Gated on Flags.isEnabled; when it is false the caller receives presentTags instead of the
     * bindings.
     */
    public ArrayList<Binding> getBindings() {
        ArrayList list = this.presentTags;
        if (Flags.isEnabled()) {
            if (!this.presentTags.contains(TAG_NAMES[16])) {
                this.presentTags.add(TAG_NAMES[16]);
            }
            list = this.bindings;
        }
        return list;
    }

    public void setBindings(ArrayList<Binding> bindings) {
        boolean enabled = Flags.isEnabled();
        this.bindings = bindings;
        if (enabled && !this.presentTags.contains(TAG_NAMES[1])) {
            this.presentTags.add(TAG_NAMES[16]);
        }
    }

    /**
     * Returns the references when Flags.isEnabled is true, after appending a tag if the checked
     * one is absent; otherwise returns presentTags.
     */
    public ArrayList<Request> getReferences() {
        ArrayList list = this.presentTags;
        if (Flags.isEnabled()) {
            if (!this.presentTags.contains(TAG_NAMES[23])) {
                this.presentTags.add(TAG_NAMES[25]);
            }
            list = this.references;
        }
        return list;
    }

    public void setReferences(ArrayList<Request> references) {
        this.references = references;
        if (Flags.isEnabled() && !this.presentTags.contains(TAG_NAMES[25])) {
            this.presentTags.add(TAG_NAMES[25]);
        }
    }

    public Metadata getMetadata() {
        return this.metadata;
    }

    /**
     * Stores the metadata and, unless Flags.isDisabled is true, appends a tag when the checked one
     * is missing.
     */
    public void setMetadata(Metadata metadata) {
        boolean disabled = Flags.isDisabled();
        this.metadata = metadata;
        if (!disabled && !this.presentTags.contains(TAG_NAMES[0])) {
            this.presentTags.add(TAG_NAMES[10]);
        }
    }

    public Parameters getParameters() {
        return this.parameters;
    }

    public void setParameters(Parameters parameters) {
        boolean enabled = Flags.isEnabled();
        this.parameters = parameters;
        if (enabled && !this.presentTags.contains(TAG_NAMES[19])) {
            this.presentTags.add(TAG_NAMES[12]);
        }
    }

    public ParamGroup getOptions() {
        return this.options;
    }

    public void setOptions(ParamGroup options) {
        boolean enabled = Flags.isEnabled();
        this.options = options;
        if (enabled && !this.presentTags.contains(TAG_NAMES[27])) {
            this.presentTags.add(TAG_NAMES[15]);
        }
    }

    public Extensions getExtensions() {
        return this.extensions;
    }

    /**
     * Gated on Flags.isDisabled; the extensions tag is appended only when absent.
     */
    public void setExtensions(Extensions extensions) {
        boolean disabled = Flags.isDisabled();
        this.extensions = extensions;
        if (!disabled && !this.presentTags.contains(TAG_NAMES[17])) {
            this.presentTags.add(TAG_NAMES[17]);
        }
    }

    /**
     * Builds the whole block as bytes: opening element, children in two passes, closing element.
     * prefix goes in front of every element name and is passed to each child serializer along with
     * indent and settings.
     */
    public byte[] toBytes(String prefix, String indent, String settings) {
        XmlWriter xmlWriter = new XmlWriter(indent, settings);
        // Opening element is prefix plus slot 6, with the dirty field from XmlBase passed to
        // writePrefixed.
        xmlWriter.writePrefixed(prefix + TAG_NAMES[6], this.dirty);
        // Each flag marks a kind already written by the ordered pass so the fallback pass skips
        // it; variables, bindings and references have no flag because the fallback checks each
        // element's composite tag instead.
        boolean declarationsWritten = false;
        boolean filtersWritten = false;
        boolean enabled = Flags.isEnabled();
        boolean mappingsWritten = false;
        boolean definitionsWritten = false;
        boolean environmentWritten = false;
        boolean metadataWritten = false;
        boolean parametersWritten = false;
        boolean permissionsWritten = false;
        boolean resourcesWritten = false;
        boolean optionsWritten = false;
        boolean extensionsWritten = false;
        if (enabled) {
            // Elements are written first in the order their tags were recorded.
            Iterator<String> iterator = this.presentTags.iterator();
            while (iterator.hasNext()) {
                String tag = iterator.next();
                // Composite tag: only a variable whose key, appended to the base name, matches
                // this tag ignoring case is written, so each recorded variable lands at its own
                // recorded position.
                if (tag.startsWith(TAG_NAMES[29])) {
                    for (int i = 0; i < this.variables.size(); i++) {
                        Variable variable = (Variable) this.variables.get(i);
                        if (tag.equalsIgnoreCase(TAG_NAMES[29] + variable.getRef().getKey())) {
                            xmlWriter.writeRawBytes(((Variable) this.variables.get(i)).serialize(prefix, indent + "", settings));
                        }
                    }
                } else if (tag.equals(TAG_NAMES[7])) {
                    for (int i = 0; i < this.declarations.size(); i++) {
                        if (this.declarations.get(i) instanceof RowNode) {
                            xmlWriter.writeRawBytes(((RowNode) this.declarations.get(i)).toBytes(prefix, indent + "", settings));
                        } else {
                            xmlWriter.writeRawBytes(((Container) this.declarations.get(i)).encode(prefix, indent + "", settings));
                        }
                    }
                    declarationsWritten = true;
                } else if (tag.equals(TAG_NAMES[26])) {
                    for (int i = 0; i < this.filters.size(); i++) {
                        xmlWriter.writeRawBytes(this.filters.get(i).serialize(prefix, indent + "", settings));
                    }
                    filtersWritten = true;
                } else if (tag.equals(TAG_NAMES[8])) {
                    for (int i = 0; i < this.mappings.size(); i++) {
                        xmlWriter.writeRawBytes(this.mappings.get(i).serialize(prefix, indent + "", settings));
                    }
                    mappingsWritten = true;
                } else if (tag.startsWith(TAG_NAMES[16])) {
                    for (int i = 0; i < this.bindings.size(); i++) {
                        Binding binding = this.bindings.get(i);
                        if (tag.equalsIgnoreCase(TAG_NAMES[16] + binding.getName().getValue())) {
                            xmlWriter.writeRawBytes(binding.serialize(prefix, indent + "", settings));
                        }
                    }
                } else if (tag.startsWith(TAG_NAMES[25])) {
                    for (int i = 0; i < this.references.size(); i++) {
                        Request reference = this.references.get(i);
                        String name = reference.getAuth().getName();
                        if (tag.equalsIgnoreCase(TAG_NAMES[25] + name)) {
                            xmlWriter.writeRawBytes(reference.buildMessage(prefix, indent + "", settings));
                        }
                    }
                } else if (tag.equals(TAG_NAMES[2])) {
                    if (this.definitions != null) {
                        xmlWriter.writeRawBytes(this.definitions.serialize(prefix, indent + "", settings));
                    }
                    definitionsWritten = true;
                } else if (tag.equals(TAG_NAMES[13])) {
                    if (this.environment != null) {
                        xmlWriter.writeRawBytes(this.environment.serialize(prefix, indent + "", settings));
                    }
                    environmentWritten = true;
                } else if (tag.equals(TAG_NAMES[10])) {
                    if (this.metadata != null) {
                        xmlWriter.writeRawBytes(this.metadata.serialize(prefix, indent + "", settings));
                    }
                    metadataWritten = true;
                } else if (tag.equals(TAG_NAMES[12])) {
                    if (this.parameters != null) {
                        xmlWriter.writeRawBytes(this.parameters.serialize(prefix, indent + "", settings));
                    }
                    parametersWritten = true;
                } else if (tag.equals(TAG_NAMES[22])) {
                    if (this.permissions != null) {
                        xmlWriter.writeRawBytes(this.permissions.serialize(prefix, indent + "", settings));
                    }
                    permissionsWritten = true;
                } else if (tag.equals(TAG_NAMES[24])) {
                    if (this.resources != null) {
                        xmlWriter.writeRawBytes(this.resources.serialize(prefix, indent + "", settings));
                    }
                    resourcesWritten = true;
                } else if (tag.equals(TAG_NAMES[15])) {
                    if (this.options != null) {
                        xmlWriter.writeRawBytes(this.options.serialize(prefix, indent + "", settings));
                    }
                    optionsWritten = true;
                } else if (tag.equals(TAG_NAMES[9])) {
                    if (this.extensions != null) {
                        xmlWriter.writeRawBytes(this.extensions.serialize(prefix, indent + "", settings));
                    }
                    extensionsWritten = true;
                }
            }
            // Then everything that has no recorded tag.
            for (int i = 0; i < this.variables.size(); i++) {
                Variable variable = (Variable) this.variables.get(i);
                if (!this.presentTags.contains(TAG_NAMES[29] + variable.getRef().getKey())) {
                    xmlWriter.writeRawBytes(((Variable) this.variables.get(i)).serialize(prefix, indent + "", settings));
                }
            }
            for (int i = 0; i < this.bindings.size(); i++) {
                Binding binding = this.bindings.get(i);
                if (!this.presentTags.contains(TAG_NAMES[16] + binding.getName().getValue())) {
                    xmlWriter.writeRawBytes(binding.serialize(prefix, indent + "", settings));
                }
            }
            // The reference fallback is keyed on getAction, while the ordered pass matched the
            // name from getAuth.
            for (int i = 0; i < this.references.size(); i++) {
                Request reference = this.references.get(i);
                if (!this.presentTags.contains(TAG_NAMES[25] + reference.getAction())) {
                    xmlWriter.writeRawBytes(reference.buildMessage(prefix, indent + "", settings));
                }
            }
            if (!declarationsWritten) {
                for (int i = 0; i < this.declarations.size(); i++) {
                    if (this.declarations.get(i) instanceof RowNode) {
                        xmlWriter.writeRawBytes(((RowNode) this.declarations.get(i)).toBytes(prefix, indent + "", settings));
                    } else {
                        xmlWriter.writeRawBytes(((Container) this.declarations.get(i)).encode(prefix, indent + "", settings));
                    }
                }
            }
            if (!filtersWritten) {
                for (int i = 0; i < this.filters.size(); i++) {
                    xmlWriter.writeRawBytes(this.filters.get(i).serialize(prefix, indent + "", settings));
                }
            }
            if (!mappingsWritten) {
                for (int i = 0; i < this.mappings.size(); i++) {
                    xmlWriter.writeRawBytes(this.mappings.get(i).serialize(prefix, indent + "", settings));
                }
            }
            if (!definitionsWritten && this.definitions != null) {
                xmlWriter.writeRawBytes(this.definitions.serialize(prefix, indent + "", settings));
            }
            if (!environmentWritten && this.environment != null) {
                xmlWriter.writeRawBytes(this.environment.serialize(prefix, indent + "", settings));
            }
            if (!metadataWritten && this.metadata != null) {
                xmlWriter.writeRawBytes(this.metadata.serialize(prefix, indent + "", settings));
            }
            if (!parametersWritten && this.parameters != null) {
                xmlWriter.writeRawBytes(this.parameters.serialize(prefix, indent + "", settings));
            }
            if (!permissionsWritten && this.permissions != null) {
                xmlWriter.writeRawBytes(this.permissions.serialize(prefix, indent + "", settings));
            }
            if (!resourcesWritten && this.resources != null) {
                xmlWriter.writeRawBytes(this.resources.serialize(prefix, indent + "", settings));
            }
            if (!optionsWritten && this.options != null) {
                xmlWriter.writeRawBytes(this.options.serialize(prefix, indent + "", settings));
            }
        }
        // Outside the enabled block, so extensions are written even when Flags.isEnabled is false,
        // as long as the field is set and the ordered pass has not already written them.
        if (!extensionsWritten && this.extensions != null) {
            xmlWriter.writeRawBytes(this.extensions.serialize(prefix, indent + "", settings));
        }
        // Closing element is prefix plus slot 28, the same value as ROOT_NAME.
        xmlWriter.writeBlankLine(prefix + TAG_NAMES[28]);
        return xmlWriter.getOutput();
    }

    /**
     * Builds a block from the node's children. index is stored on the block, passed to every child
     * parser and also decides how declarations are read.
     */
    public static DocumentBlock parse(Node node, int index) throws XmlException {
        boolean enabled = Flags.isEnabled();
        DocumentBlock documentBlock = new DocumentBlock();
        documentBlock.setNode(node);
        documentBlock.setIndex(index);
        NodeList childNodes = node.getChildNodes();
        // With the flag off, the node and index are still attached but no child is read, leaving
        // every list empty and every single part null.
        if (!enabled) {
            return documentBlock;
        }
        for (int i = 0; i < childNodes.getLength(); i++) {
            try {
                String localName = childNodes.item(i).getLocalName();
                // DOM gives null local names for children that are not elements, such as text and
                // comments, so those are skipped.
                if (localName == null) {
                    continue;
                }
                // The composite tag is added only while the bare base name is absent from the
                // list.
                if (localName.equals(TAG_NAMES[29])) {
                    Variable variable = Variable.parse(childNodes.item(i), index);
                    documentBlock.variables.add(variable);
                    if (!documentBlock.presentTags.contains(TAG_NAMES[29])) {
                        documentBlock.presentTags.add(TAG_NAMES[29] + variable.getRef().getKey());
                    }
                } else if (localName.equals(TAG_NAMES[14])) {
                    // Index 1 reads declarations as Container and any other index as RowNode;
                    // toBytes handles both by instanceof, so one list can hold either.
                    if (index == 1) {
                        documentBlock.declarations.add(Container.fromNode(childNodes.item(i), index));
                    } else {
                        documentBlock.declarations.add(RowNode.parse(childNodes.item(i), index));
                    }
                    if (!documentBlock.presentTags.contains(TAG_NAMES[14])) {
                        documentBlock.presentTags.add(TAG_NAMES[14]);
                    }
                } else if (localName.equals(TAG_NAMES[26])) {
                    Filter filter = Filter.parse(childNodes.item(i), index);
                    documentBlock.filters.add(filter);
                    if (!documentBlock.presentTags.contains(TAG_NAMES[26])) {
                        documentBlock.presentTags.add(TAG_NAMES[26]);
                    }
                } else if (localName.equals(TAG_NAMES[8])) {
                    Mapping mapping = Mapping.parse(childNodes.item(i), index);
                    documentBlock.mappings.add(mapping);
                    if (!documentBlock.presentTags.contains(TAG_NAMES[8])) {
                        documentBlock.presentTags.add(TAG_NAMES[8]);
                    }
                } else if (localName.equals(TAG_NAMES[16])) {
                    Binding binding = Binding.parse(childNodes.item(i), index);
                    documentBlock.bindings.add(binding);
                    // One tag per distinct binding name, so a second binding with the same name
                    // adds no tag and is written alongside the first.
                    if (!documentBlock.presentTags.contains(TAG_NAMES[16] + binding.getName().getValue())) {
                        documentBlock.presentTags.add(TAG_NAMES[16] + binding.getName().getValue());
                    }
                } else if (localName.equals(TAG_NAMES[25])) {
                    Request reference = Request.parse(childNodes.item(i), index);
                    documentBlock.references.add(reference);
                    String name;
                    // The tag suffix is the action when it is non-empty, otherwise the value
                    // XmlSignatureReader.read derives from the request data.
                    if (reference.getAction() != null && reference.getAction().length() > 0) {
                        name = reference.getAction();
                    } else {
                        name = XmlSignatureReader.read(reference.getData());
                    }
                    if (!documentBlock.presentTags.contains(TAG_NAMES[25] + name)) {
                        documentBlock.presentTags.add(TAG_NAMES[25] + name);
                    }
                } else if (localName.equals(TAG_NAMES[2])) {
                    Definitions definitions = Definitions.parse(childNodes.item(i), index);
                    // Single parts go through their setters, which may append a tag of their own;
                    // the check that follows makes sure this element's tag is also present.
                    documentBlock.setDefinitions(definitions);
                    if (!documentBlock.presentTags.contains(TAG_NAMES[2])) {
                        documentBlock.presentTags.add(TAG_NAMES[2]);
                    }
                } else if (localName.equals(TAG_NAMES[3])) {
                    Environment environment = Environment.parse(childNodes.item(i), index);
                    documentBlock.setEnvironment(environment);
                    if (!documentBlock.presentTags.contains(TAG_NAMES[3])) {
                        documentBlock.presentTags.add(TAG_NAMES[3]);
                    }
                } else if (localName.equals(TAG_NAMES[10])) {
                    Metadata metadata = Metadata.parse(childNodes.item(i), index);
                    documentBlock.setMetadata(metadata);
                    if (!documentBlock.presentTags.contains(TAG_NAMES[10])) {
                        documentBlock.presentTags.add(TAG_NAMES[10]);
                    }
                } else if (localName.equals(TAG_NAMES[12])) {
                    Parameters parameters = Parameters.parse(childNodes.item(i), index);
                    documentBlock.setParameters(parameters);
                    if (!documentBlock.presentTags.contains(TAG_NAMES[12])) {
                        documentBlock.presentTags.add(TAG_NAMES[12]);
                    }
                } else if (localName.equals(TAG_NAMES[22])) {
                    ShapeRecord permissions = ShapeRecord.parse(childNodes.item(i), index);
                    documentBlock.setPermissions(permissions);
                    if (!documentBlock.presentTags.contains(TAG_NAMES[22])) {
                        documentBlock.presentTags.add(TAG_NAMES[22]);
                    }
                } else if (localName.equals(TAG_NAMES[24])) {
                    Authentication resources = Authentication.parse(childNodes.item(i), index);
                    documentBlock.setResources(resources);
                    if (!documentBlock.presentTags.contains(TAG_NAMES[24])) {
                        documentBlock.presentTags.add(TAG_NAMES[24]);
                    }
                } else if (localName.equals(TAG_NAMES[15])) {
                    ParamGroup options = ParamGroup.parse(childNodes.item(i), index);
                    documentBlock.setOptions(options);
                    if (!documentBlock.presentTags.contains(TAG_NAMES[15])) {
                        documentBlock.presentTags.add(TAG_NAMES[15]);
                    }
                } else if (localName.equals(TAG_NAMES[17])) {
                    Extensions extensions = Extensions.parse(childNodes.item(i), index);
                    documentBlock.setExtensions(extensions);
                    if (!documentBlock.presentTags.contains(TAG_NAMES[17])) {
                        documentBlock.presentTags.add(TAG_NAMES[17]);
                    }
                } else if (!documentBlock.presentTags.contains(childNodes.item(i).getLocalName())) {
                    documentBlock.presentTags.add(childNodes.item(i).getLocalName());
                }
            } catch (XmlException e) {
                // The XmlException from a child parser propagates unchanged, so the first failing
                // child ends the parse and no block is returned.
                throw asException(e);
            }
        }
        return documentBlock;
    }

    /**
     * Returns its argument as is.
     */
    private static XmlException asException(XmlException xmlException) {
        return xmlException;
    }

    /**
     * Lists start empty and single parts null; parse and toBytes call add or size on every list
     * without a null check, so the lists must stay non-null.
     */
    public DocumentBlock() {
        this.presentTags = new ArrayList<>();
        this.variables = new ArrayList();
        this.declarations = new ArrayList();
        this.filters = new ArrayList();
        this.mappings = new ArrayList();
        this.bindings = new ArrayList();
        this.references = new ArrayList();
        this.definitions = null;
        this.environment = null;
        this.metadata = null;
        this.parameters = null;
        this.permissions = null;
        this.resources = null;
        this.options = null;
        this.extensions = null;
    }
}
