/*
 * Pairs a display name with a URI and converts the pair to and from XML. serialize writes the name
 * and an embedded UriResource element under the given namespace. parse reads them back from a DOM
 * node, taking the URI from either a URI resource element or a plain file path. isSameUri,
 * equalsUri and indexOf compare entries by URI only and ignore the name.
 */
package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.UriResource;

public class UriEntry {

        private String name;
        private URI uri;
        public static final String NAMESPACE;
        private static final String[] strings;

        public UriEntry(String name, URI uri) {
                this.name = name;
                this.uri = uri;
        }

        public String getName() {
                return name;
        }

        public void setName(String name) {
                this.name = name;
        }

        public URI getUri() {
                return uri;
        }

        public void setUri(URI uri) {
                this.uri = uri;
        }

		public boolean isSameUri(UriEntry other)
		{
			return equalsUri(other.uri);
		}

		public boolean equalsUri(URI other)
		{
			// URI.equals ignores case only in the scheme, the host and the hex digits of escapes;
			// other parts must match exactly. A null argument gives false.
			return uri.equals(other);
		}

		/**
		 * Returns the index of the first entry whose URI equals this one, or null when none does,
		 * including for an empty list. Callers must check for null before unboxing.
		 */
		public Integer indexOf(List<UriEntry> list)
		{
			String[] table = XmlNodeHolder.get();
			for (int i = 0; i < list.size(); i++)
			{
				boolean same = list.get(i).isSameUri(this);
				if (table == null)
				{
					return same ? 1 : 0;
				}
				if (same)
				{
					return i;
				}
			}

			return null;
		}

        public byte[] serialize(String keyStoreProviderNS) {
                XmlWriter writer = new XmlWriter("", keyStoreProviderNS);
                writer.writePrefixed(strings[3], true);
                writer.writePrefixed(strings[2], false);
                writer.writeEscaped(name);
                writer.writeOpenTag(strings[4]);
                UriResource uriResource = new UriResource();
                // toASCIIString percent-encodes any non-ASCII characters, so the stored identifier
                // is pure ASCII.
                uriResource.setIdentifier(uri.toASCIIString());
                writer.writeRawBytes(uriResource.getBytes("", keyStoreProviderNS));
                writer.writeOpenTag(strings[5]);
                return writer.getOutput();
        }

        public static UriEntry parse(Node node)
        {
                String[] table = XmlNodeHolder.get();
                String name = null;
                URI uri = null;
                NodeList nodes = node.getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++)
                {
                        try
                        {
                                String localName = nodes.item(i).getLocalName();
                                if (table == null)
                                        break;
                                // text and other non-element nodes have no local name
                                if (localName == null)
                                        continue;

                                // Takes the text of the element's first child node; an element
                                // with no children makes item(0) null.
                                if (localName.equals((strings[4])))
                                        name = XmlSerializer.passThrough(nodes.item(i).getChildNodes().item(0).getNodeValue());
                                else if (localName.equals((strings[1])))
                                {
                                        try
                                        {
                                                // Both URI branches assign the same variable, so
                                                // when several URI or file elements appear, the last
                                                // one read wins.
                                                uri = UriResource.fromNode(nodes.item(i)).toUri();
                                        }
                                        catch (Exception ex)
                                        {
                                                // an unreadable URI element is skipped
                                        }
                                }
                                else if (localName.equals((strings[0])))
                                {
                                        String file_name = XmlSerializer.passThrough(nodes.item(i).getChildNodes().item(0).getNodeValue());
                                        File file = new File(file_name);
                                        // File.toURI resolves a relative path against the current
                                        // working directory, so the result is an absolute file:
                                        // URI.
                                        uri = file.toURI();
                                }
                        }
                        catch (XmlException ex)
                        {
                                // An XmlException affects only this child; the loop goes on to the
                                // next one.
                                continue;
                        }
                }

                // Both a name and a URI are required; a node missing either yields null instead of
                // a partial entry.
                if (name == null || uri == null)
                {
                        return null;
                }
                else
                {
                        UriEntry key = new UriEntry(name, uri);
                        return key;
                }
        }

		// Decodes the string table: two packed blocks, each with its own key
		static {
			String tmpStr2[] = new String[6];
			int count = 0;
			String s = "";
			boolean lastPass = false;
			int n = -1;
			int ia = "".length();
			char c = '\003';
			int k1 = 74;
			while (true)
			{
				char atmpChar[] = (s.substring(++n, n + c)).toCharArray();
				for (int j = 0; j < atmpChar.length; j++)
					atmpChar[j] = (char) (atmpChar[j] ^ (k1 ^ "\026\002i_+sJ".charAt(j % 7)));

				tmpStr2[count++] = (new String(atmpChar)).intern();
				if ((n += c) < ia)
				{
					c = s.charAt(n);
					continue;
				}
				if (lastPass)
					break;
				s = "";
				ia = "".length();
				c = '\004';
				n = -1;
				k1 = 120;
				lastPass = true;
			}
			strings = tmpStr2;
			// NAMESPACE is assigned from the decoded table, so it holds its value only once class
			// initialization has run.
			NAMESPACE = strings[5];
		}

}
