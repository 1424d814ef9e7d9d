/*
 * Collects ArchiveEntry objects up to a byte budget and writes them into one in-memory ZIP. In
 * toBytes, each entry writes its own ZIP members and a matching XML fragment, which is wrapped in
 * an index element per entry; the finished XML is then added as the last ZIP member. The static
 * ArchiveSettings setup flag steers addEntry, setCompression and toBytes, and toBytes may invert
 * that flag after writing, so the order of calls across builders matters.
 */
package pl.com.galmelix.crypto.library.archive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.xml.XMLBuilder;
import pl.com.galmelix.xml.XmlNodeBase;

public class ArchiveBuilder {
	/**
	 * Names and text used by toBytes for the XML header, the tags, the separators, the index
	 * member name and the charset; filled once by the static block below.
	 */
	private static final String[] strings;
	
	static {
		final String[] str = new String[10];
		int count = 0;
		String str2 = "";
		int n = str2.length();
		int c = 4;
		int n2 = -1;
		int n3 = 115;
		boolean lastPart = false;
		// each chunk is preceded by its length; two packed parts with different seeds
		while (true) {
			n2++;
			char[] array = str2.substring(n2, n2 + c).toCharArray();
			int n5 = 0;
			do {
				int key;
				switch (n5 % 7) {
					case 0:
						key = 115;
						break;
					case 1:
						key = 126;
						break;
					case 2:
						key = 34;
						break;
					case 3:
						key = 99;
						break;
					case 4:
						key = 6;
						break;
					case 5:
						key = 32;
						break;
					default:
						key = 8;
						break;
				}
				// Each character is XORed with the part's seed combined with a key picked by its
				// position modulo 7, so the seven keys repeat along the chunk.
				array[n5] = (char) (array[n5] ^ (n3 ^ key));
				n5++;
			} while (n5 < array.length);
			str[count++] = new String(array).intern();
			if ((n2 += c) < n) {
				c = str2.charAt(n2);
				continue;
			}
			// The second pass ends the loop, and the first pass switches to the second part's
			// data, first length and seed.
			if (lastPart) {
				break;
			}
			str2 = "";
			n = str2.length();
			c = 11;
			n2 = -1;
			n3 = 89;
			lastPart = true;
		}
		strings = str;
	}
	
	private ArrayList<ArchiveEntry> entries = null;
	/**
	 * Byte budget checked in addEntry; totalSize is the running sum of getSize() over the accepted
	 * entries.
	 */
	private long maxSize = 0;
	private long totalSize = 0;
	private Status compression = Status.NONE;
	
	public ArchiveBuilder(long max) {
		this.maxSize = max;
		this.entries = new ArrayList<    >();
	}
	
	/**
	 * When setup is done, the first entry is always accepted even if it is larger than maxSize,
	 * and later ones are refused once the sum would exceed it. For example, with maxSize 100 and
	 * 60 bytes held, a 50-byte entry gives 110 and returns false. When
	 * ArchiveSettings.needsSetup() is true, nothing is added.
	 */
	public boolean addEntry (ArchiveEntry entry) {
		boolean needsSetup = ArchiveSettings.needsSetup();
		int bool = entries.size();
		if (!needsSetup) {
			if (bool != 0) {
				long newSize = totalSize + entry.getSize();
				if (newSize > maxSize) {
					return false;
				}
			}
			entries.add(entry);
			totalSize += entry.getSize();
			bool = 1;
		}
		return (bool & 1) != 0;
	}
	
	public long getTotalSize() {
		return totalSize;
	}
	
	public int getEntryCount() {
		return entries.size();
	}
	
	/**
	 * Pushes mode into each entry's ArchiveSettings and then records it. While setup is still
	 * needed and there is at least one entry, it stops after the first entry and does not record
	 * the mode.
	 */
	public void setCompression(Status mode) {
		boolean needsSetup = ArchiveSettings.needsSetup();
		for (int i = 0; i < entries.size(); i++) {
			entries.get(i).getUris().setMode(mode);
			if (needsSetup) {
				return;
			}
			if (needsSetup) {
				break;
			}
		}
		this.compression = mode;
	}
	
	/**
	 * Output layout: a group of ZIP members for each entry, named with a prefix from its 1-based
	 * position, followed by the XML index as the last member, encoded with the charset named in
	 * strings[9].
	 */
	public byte[] toBytes() throws IOException {
		boolean setupDone = ArchiveSettings.isSetupDone();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipOutputStream zos = null;
		byte[] buffer = null;
		try {
			zos = new ZipOutputStream(baos);
			XMLBuilder xml = new XMLBuilder();
			xml.openXML(strings[5], strings[1], true);
			xml.startOpenTag(strings[7]);
			xml.endOpenTag(true);
			entriesBlock: {
				for (int i = 0; i < entries.size(); i++) {
					ArchiveEntry entry = entries.get(i);
					// The 1-based position is padded to four characters with '0', so the third
					// entry gets 0003 and member names stay distinct between entries.
					String prefix = StringUtil.fillLeft(Integer.toString(i + 1), 4, '0');
					prefix = prefix + "";
					try {
						xml.addString(strings[2]);
						xml.openTag(strings[6], true);
						entry.writeEntry(zos, prefix, xml);
						xml.addString(strings[0]);
						xml.closeTag(strings[4], true);
					} catch (IOException e) {
						throw unwrapIOException(e);
					}
					// Without the setup flag, only the first entry is written, and the break out
					// of the labelled block also skips the closing tag at strings[3].
					if (!setupDone) {
						break entriesBlock;
					}
				}
				xml.closeTag(strings[3]);
			}
			String xmlString = xml.toXMLString();
			byte[] xmlData = xmlString.getBytes(strings[9]);
			ZipEntry ze = new ZipEntry(strings[8]);
			zos.putNextEntry(ze);
			zos.write(xmlData);
		} finally {
			if (setupDone) {
				if (zos != null) {
					zos.flush();
					zos.close();
				}
			} else {
				zos.close();
			}
		}
		// The buffer is read only after the finally block has closed the ZipOutputStream, which is
		// when the ZIP directory gets written.
		buffer = baos.toByteArray();
		// ArchiveEntry.writeEntry sets this registry when the flag was false. If the registry is
		// still null, the flag is inverted for the next call.
		if (XmlNodeBase.getRegistry() == null) {
			ArchiveSettings.setSetupDone(!setupDone);
		}
		return buffer;
	}

	private static IOException unwrapIOException(IOException e) {
		return e;
	}
}
