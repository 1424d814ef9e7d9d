/*
 * Keeps an ordered list of resource descriptors, builds it from an XML document through a
 * namespace-aware DOM parser, and writes it back out as XML text. The element names, header,
 * footer, charset and error message all come from a string table built once in the static
 * initializer. The static flag checked is copied into a local at the start of each method. When it
 * is set, loops stop early, pruning removes nothing and parsing returns null.
 */
package pl.galmelix.sdkloader.xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.applet.CryptoApplet;
import pl.galmelix.sdkloader.descriptor.Arch;
import pl.galmelix.sdkloader.descriptor.ResourceDescriptor;

public class LibraryManifest {
	
	public static final String rootTag;
	/**
	 * Shared by all instances; toXml can flip it when CryptoApplet.controlFlag is set.
	 */
	public static boolean checked;
	/**
	 * Five table entries, taken in the order 7, 1, 9, 8, 3.
	 */
	public static final String[] keys;
	/**
	 * addEntry appends with no check for duplicates, so insertion order is kept.
	 */
	private List<ResourceDescriptor> entries = new ArrayList<ResourceDescriptor>();
	private static final String[] strings;
	

	public void addEntry(ResourceDescriptor resource) {
		entries.add(resource);
	}

	/**
	 * Copies the list into a new array of matching size, so changes to the returned array leave
	 * the list untouched.
	 */
	public ResourceDescriptor[] getEntries() {
		ResourceDescriptor[] array = new ResourceDescriptor[entries.size()];
		array = entries.toArray(array);
		return array;
	}

	// Drops entries that share a base name with an x86 entry and are neither x86 nor x64.
	private void retainPreferredEntries() {

		List<ResourceDescriptor> base = new ArrayList<ResourceDescriptor>();
		boolean cryptOpcode = checked;
		for (final ResourceDescriptor descriptor : entries) {
			if (descriptor.getType() == Arch.X86)
				base.add(descriptor);
			if (cryptOpcode) break;
		}

		List<ResourceDescriptor> toRemove = new ArrayList<ResourceDescriptor>();
		// The base name of each x86 entry is compared case-insensitively with every entry's full
		// file name; for example, an x86 base name "foo" removes a matching non-x86, non-x64 entry
		// named "FOO".
		for (final ResourceDescriptor descriptor : base) {
			final String name = descriptor.getBaseName();
			if (cryptOpcode) break;
			for (final ResourceDescriptor resource : entries) {
				
				if (resource.getFileName().equalsIgnoreCase(name))
					if (resource.getType() != Arch.X86
							&& resource.getType() != Arch.X64)
						toRemove.add(resource);
			}
		}
		// Removing after both loops avoids changing the list while it is being iterated.
		entries.removeAll(toRemove);
	}

	public String toXml() {
		// Pruning changes the stored list itself, so a later getEntries call also sees the reduced
		// list.
		retainPreferredEntries();

		final StringBuilder xml = new StringBuilder();
		boolean cryptOpcode = checked;
		xml.append(LibraryManifest.strings[0]);
		final ResourceDescriptor[] entries = getEntries();
		boolean interrupted = false;
		for (final ResourceDescriptor descriptor : entries) {
			xml.append(descriptor.toString2());
			if (cryptOpcode) {
				interrupted = true;
				break;
			}
		}

		// The footer is added only when every entry was written; with checked set, the output ends
		// after the first entry.
		if (!interrupted)
			xml.append(LibraryManifest.strings[4]);
		final String retval = xml.toString();
		// Stores the negation of the value read at the start, so repeated calls alternate the
		// flag.
		if(CryptoApplet.controlFlag) 
			checked = !cryptOpcode;
		return retval;
	}

	public static LibraryManifest parse2(final String xml) throws Exception {

		LibraryManifest manifest = null;

		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setIgnoringElementContentWhitespace(true);
		boolean cryptOpcode = checked;
		factory.setValidating(false);
		factory.setFeature(LibraryManifest.strings[6], true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		final DocumentBuilder builder = factory.newDocumentBuilder();
		final Document document = builder.parse(new ByteArrayInputStream(
				xml.getBytes(LibraryManifest.strings[11])));

		final NodeList nodes1 = document.getChildNodes();

		// Only top-level nodes whose local name is table entry 12 create a manifest; a later match
		// replaces an earlier one.
		for (int i = 0; i < document.getChildNodes().getLength(); ++i) {
			final Node node = nodes1.item(i);
			if (cryptOpcode) break;
			if (node.getLocalName() != null && node.getLocalName().equals(LibraryManifest.strings[12])) {

				manifest = new LibraryManifest();
				final NodeList nodes2 = node.getChildNodes();

				for (int j = 0; j < nodes2.getLength(); ++j) {
					// Text and comment nodes have no local name and are skipped.
					if (nodes2.item(j).getLocalName() == null)
						continue;
					Node node2 = nodes2.item(j);

					if (node2.getLocalName().equals(LibraryManifest.strings[10])) {
						final ResourceDescriptor resource = ResourceDescriptor
								.parse(node2);
						
						if (resource != null)
							manifest.addEntry(resource);
					}
				}
			}
		}

		// With checked set, the loop breaks before any assignment, so null is returned; otherwise
		// a missing root element throws.
		if (cryptOpcode)
			return manifest;
		if (manifest == null)
			throw new Exception(LibraryManifest.strings[2]);
		return manifest;
	}
	
	// Decodes the obfuscated string table from two length-prefixed blocks.
	static {
		
		// Each part is XORed with a seven-value key chosen by index mod 7. The character after a
		// part gives the next part's length, and the second block starts with a length of 5.
		String[] items = new String[13];
		int item = 0;
		String data = "";
		int len = "".length();
		char partLength = 11;
		int i = -1;
		boolean secondBlock = false;
		while (true) {
			final String part = data.substring(++i, i + partLength);
			
			char[] tmp = part.toCharArray();
			
			int xorIdx = 0;
			do {
				tmp[xorIdx] = (char)(tmp[xorIdx] ^ 	      
						((0 == xorIdx % 7) ? 0x62 :
						(1 == xorIdx % 7) ? 0x62 :	
						(2 == xorIdx % 7) ? 0x6f :
						(3 == xorIdx % 7) ? 0x4d :
						(4 == xorIdx % 7) ? 0x25 :
						(5 == xorIdx % 7) ? 0x47 :
						0x0b));
			} while (++xorIdx < tmp.length);
			
			items[item++] = new String(tmp).intern();
			if ((i += partLength) < len) {
				partLength = data.charAt(i);
				continue;
			}
			if (secondBlock)
				break;
			data = ""; len = "".length(); partLength = 5; i = -1;
			secondBlock = true;
		}
		strings = items;
		rootTag = strings[5]; 
		keys = new String[]{strings[7], strings[1], strings[9],	strings[8], strings[3]};
	}
}
