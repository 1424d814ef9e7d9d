/*
 * Scans one directory and writes an XML manifest of the recognised files into it, then reads
 * another file from that directory and parses it. Each file gets a descriptor whose version is its
 * size or a jar manifest value, plus an architecture type where its name allows, and a hash.
 * Constant strings come from a table that a static initializer decodes by fixed index before any
 * method runs.
 */
package pl.com.galmelix.crypto.applet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import pl.galmelix.sdkloader.descriptor.Arch;
import pl.galmelix.sdkloader.descriptor.ResourceDescriptor;
import pl.galmelix.sdkloader.hash.ManifestReader;
import pl.galmelix.sdkloader.xml.LibraryManifest;

public class ReportGenerator {

/**
 * Directory used by main when no argument is given.
 */
private static String defaultDir;

/**
 * Names are stored upper-cased and are compared against upper-cased file names, so matching
 * ignores case.
 */
private static List<String> exactFileNames;
private static List<String> exactDirNames;

private static final String[] strings;

	static {
		// Sized for indexes 0 to 14, which is every index the class reads.
		String[] decoded = new String[15];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = 4;
		int idx = -1;
		loop:
		while(true) {
			// Each entry is preceded by one character giving its length; idx starts at -1, so with
			// length 4 the chunk is chars 0 to 3, idx then becomes 4, and the char at 4 is the
			// next length.
			String chunk = data.substring(++idx, idx + chunkLength);
			int pass = -1;
			while(true) {
				char[] arr = chunk.toCharArray();
				int pos = 0;
				// every character is xor-ed with a repeating 7-value key
				do {
					int key;
					switch(pos % 7) {
						case 0:
							key = 15;
							break;
						case 1:
							key = 35;
							break;
						case 2:
							key = 121;
							break;
						case 3:
							key = 31;
							break;
						case 4:
							key = 7;
							break;
						case 5:
							key = 86;
							break;
						default:
							key = 120;
							break;
					}
					arr[pos] = (char) (arr[pos] ^ key);
					pos++;
				} while(pos < arr.length);
				String nstr = new String(arr).intern();

				// The first chunk of each table takes the default branch; when the first table
				// runs out it moves to the second, and running out again in case 0 ends the loop.
				switch(pass) {
					case 0:
						decoded[count++] = nstr;
						if((idx += chunkLength) < dataLength) {
							chunkLength = data.charAt(idx);
							break;
						}
						break loop;
					default:
						decoded[count++] = nstr;
						if((idx += chunkLength) < dataLength) {
							chunkLength = data.charAt(idx);
							continue loop;
						}
						// first table exhausted, continue with the second one
						data = "";
						dataLength = "".length();
						chunkLength = 5;
						idx = -1;
						break;
				}
				chunk = data.substring(++idx, idx + chunkLength);
				pass = 0;
			}
		}
		strings = decoded;
		defaultDir = strings[7];
		exactFileNames = new ArrayList<String>();
		exactDirNames = new ArrayList<String>();
		exactFileNames.add(strings[5].toUpperCase());
		exactDirNames.add(strings[2].toUpperCase());
	}

/**
 * Returns null for names that no rule accepts; checks run in order, so an exact name wins over a
 * suffix or architecture match.
 */
private ResourceDescriptor buildEntry(File f) throws IOException {
		ResourceDescriptor e = new ResourceDescriptor(f);
		
		String fileName = f.getName().toUpperCase();
		
		String version;
		if(exactFileNames.contains(fileName)) {
			version = String.valueOf(f.length()); 
			e.setVersion(version);
			e.setType(Arch.X86.toString());
		} else if(exactDirNames.contains(fileName)) {
			version = String.valueOf(f.length());
			e.setVersion(version);
			e.setType(Arch.X64.toString());
		} else if(fileName.endsWith(strings[4])) {
			version = ManifestReader.getJarManifestValue(f);
			if(version == null) {
				version = String.valueOf(f.length());
				e.setVersion(version);
			} else {
				// A manifest value found here is stored as the location, and no version is set.
				e.setLocation(version);
			}
		} else {
			Arch k = Arch.fromName(f.getName());
			if(k != Arch.UNKNOWN) {
				e.setVersion(String.valueOf(f.length()));
				e.setType(k.toString());
			} else {
				if(fileName.endsWith(strings[14]) || fileName.endsWith(strings[8]) || fileName.endsWith(strings[13]) || fileName.endsWith(strings[12])) {
					e.setVersion(String.valueOf(f.length()));
				} else
					return null;
			}
		}
		// Hashes only accepted entries.
		e.computeHash();
		return e;
	}
	
	public void writeReport(File dir) throws Exception {
		
		LibraryManifest m = new LibraryManifest();
		
		for(File f : dir.listFiles()) {
			// Skips entries whose lower-cased name starts with a table prefix.
			if(f.getName().toLowerCase().startsWith(strings[9]))
				continue;
			ResourceDescriptor e = buildEntry(f);
			if(e != null)
				m.addEntry(e);
		}
		PrintWriter pw = new PrintWriter(new FileOutputStream(new File(dir, strings[6])));
		// Header line wraps the SDK info between two table strings.
		pw.println(strings[10]+AppletSupport.getSdkInfo()+strings[0]);
		pw.print(m.toXml());
		pw.flush();
		pw.close();
	}
	
	public static void main(String args[]) throws Exception {
		String dir = args.length>0 ? args[0] : defaultDir;
		new ReportGenerator().writeReport(new File(dir));
		File schempath = new File(dir, strings[11]);
		FileInputStream fis = new FileInputStream(schempath);
		// Buffer size comes from available(), and a single read fills it.
		byte[] schemaBytes = new byte[fis.available()];
		fis.read(schemaBytes);
		String schema = new String(schemaBytes, strings[3]);
		try {
			// A parse failure propagates out of main; only success prints the path.
			LibraryManifest.parse2(schema);
			System.out.println(strings[1]+schempath.toString());
		} catch (Exception e) {
			throw e;
		}
	}
}
