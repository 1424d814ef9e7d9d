/*
 * Holds one hardware entry of the crypto settings as an XML node with three children: an
 * EncryptionSettings3, a FileLocation and a SigningSettings. parse fills them from a DOM element,
 * and serialize writes the first two back as bytes between two entry tags. The tag names are built
 * once in the static initializer. How parse reads children depends on whether Settings.getFlags()
 * returns null.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.model.FileLocation;

@SuppressWarnings({"WeakerAccess", "TypeMayBeWeakened"})
public class HardwareSettings extends XmlNodeBase
{
	// Set once by the static initializer to the second built piece; ProviderSettings3.parse
	// matches child element names against it.
	public static String entryTag;

	private EncryptionSettings3 libraryPath = null;
	private FileLocation keyBuffer = null;
	private SigningSettings slot = null;

	// tags[0] is the child name that parse reads as the key buffer, and tags[1] becomes entryTag.
	private static final String[] tags;

	// Builds each tag by XORing every char of a slice of packed with 16 and with a mask picked by
	// its index mod 7, then interns the result.
	static
	{
		String[] decipherPieces = new String[2];
		int d = 0;
		String packed = "";
		int packedLength = packed.length();
		int pieceLength = 3;
		int pos = -1;

		// each piece is preceded by its length, the first one is 3 chars long
		while(true)
		{
			pos++;
			char[] keyBits = packed.substring(pos, pos + pieceLength).toCharArray();

			for(int j = 0; j < keyBits.length; j++)
			{
				int mask;

				switch(j % 7)
				{
					case 0: mask = 87; break;
					case 1: mask = 23; break;
					case 2: mask = 13; break;
					case 3: mask = 34; break;
					case 4: mask = 89; break;
					case 5: mask = 14; break;
					default: mask = 39; break;
				}

				// Example: the char at index 8 uses the mask for 8 % 7 = 1, which is 23, so it
				// becomes c ^ 16 ^ 23.
				keyBits[j] = (char) (keyBits[j] ^ 16 ^ mask);
			}

			decipherPieces[d++] = new String(keyBits).intern();

			// pos moves past the piece just read, and the loop ends at the end of packed.
			// Otherwise the char at pos gives the next length, and pos++ at the top of the loop
			// then steps over that length char.
			if((pos += pieceLength) >= packedLength) break;

			pieceLength = packed.charAt(pos);
		}

		tags = decipherPieces;
		entryTag = tags[1];
	}

	public SigningSettings getSlot()
	{
		return slot;
	}

	public void setSlot(SigningSettings slot)
	{
		this.slot = slot;
	}

	public EncryptionSettings3 getLibraryPath()
	{
		return libraryPath;
	}

	public void setLibraryPath(EncryptionSettings3 libraryPath)
	{
		this.libraryPath = libraryPath;
	}

	public FileLocation getKeyBuffer()
	{
		return keyBuffer;
	}

	public void setKeyBuffer(FileLocation keyBuffer)
	{
		this.keyBuffer = keyBuffer;
	}

	// Requires libraryPath and keyBuffer to be set, because a null one throws
	// NullPointerException. Their bytes go out in that order between the two entryTag writes.
	public byte[] serialize(String pass, String nameSpace)
	{
		XmlWriter out = new XmlWriter(pass, nameSpace);


		out.writePrefixed(entryTag, valid);

		out.writeRawBytes(libraryPath.encrypt(pass + "", nameSpace));

		out.writeRawBytes(keyBuffer.transform(pass + "", nameSpace));

		out.writeOpenTag(entryTag);

		return out.getOutput();
	}

	public static HardwareSettings parse(Node e) throws XmlException
	{
		HardwareSettings settings = new HardwareSettings();
		settings.setNode(e);

		final int[] sEE = Settings.getFlags();

		NodeList children = e.getChildNodes();

		// With flags, a later child of the same name replaces an earlier one through the setter.
		// Children that match no name, and non-element nodes whose local name is null, are
		// skipped.
		for(int i = 0; i < children.getLength(); i++)
		{
			String name = children.item(i).getLocalName();

			if(sEE == null)
			{
				// without flags a child named like the library entry is read as the slot and parsing stops
				if(name.equals(EncryptionSettings3.tagName))
				{
					settings.setSlot(SigningSettings.parse(children.item(i)));
				}

				break;
			}

			if(name != null)
			{
				if(name.equals(EncryptionSettings3.tagName))
				{
					settings.setLibraryPath(EncryptionSettings3.parse(children.item(i)));
				}
				else if(children.item(i).getLocalName().equals(tags[0]))
				{
					settings.setKeyBuffer(FileLocation.fromNode(children.item(i)));
				}
				else if(children.item(i).getLocalName().equals(SigningSettings.tagName))
				{
					settings.setSlot(SigningSettings.parse(children.item(i)));
				}
			}
		}

		return settings;
	}
}
