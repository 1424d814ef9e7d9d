package pl.com.galmelix.digitalsignature.util.render;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import pl.com.galmelix.util.html.HTMLBuilder;

public class JarViewer extends SignatureTreePanel {
	private static final long serialVersionUID = 1L;

	private static final String[] labels;
	
	public JarViewer(boolean showControlPanel) {
		super(showControlPanel);
	}

	@Override
	protected String readManifestHtml(String filePath) throws Exception {
		JarFile jarFile = new JarFile(new File(filePath));
		
		try {
			Manifest man = jarFile.getManifest();

			HTMLBuilder b = new HTMLBuilder();
			b.addText(labels[2]);
			b.addText(labels[0]);
			Attributes attrs = man.getMainAttributes();
			if (attrs.size() > 0) {
				b.openTABLE();
				for (Iterator it = attrs.keySet().iterator(); it.hasNext();) {
					Attributes.Name nam = (Attributes.Name)it.next();
					Object val = attrs.get(nam);
					
					b.openTR();
					b.addTD(nam.toString());
					b.addTD(labels[1]);
					b.addTD(val.toString());
					b.closeTR();
				}
				b.closeTABLE();
			}
			return b.toHTMLString();
		} finally {
			jarFile.close();
		}
	}
	
	/* (non-Javadoc)
	 * @see pl.com.galmelix.digitalsignature.util.render.SignatureTreePanel#readEntries(java.lang.String)
	 */
	@Override
	protected FileInfo[] readEntries(String filePath) throws Exception {
		List entries = new ArrayList();
		
		JarFile jarFile = new JarFile(new File(filePath));
		try {
			Enumeration en = jarFile.entries();
			while (en.hasMoreElements()) {
				JarEntry jv = (JarEntry)en.nextElement();
				FileInfo fi;
				if (jv.isDirectory()) {
					fi = new FileInfo(this, jv.getName());
				} else {
					fi = new FileInfo(this, jv.getName(), jv.getSize(), new Date(jv.getTime()));
				}
				entries.add(fi);
			}
		} finally {
			jarFile.close();
		}
		return (FileInfo[])entries.toArray(new FileInfo[entries.size()]);
	}
	
	static {
		// unpacks the encoded string table
		String[] textsTmp = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0004';
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 47;
					break;
				case 2:
					key = 22;
					break;
				case 3:
					key = 51;
					break;
				case 4:
					key = 95;
					break;
				case 5:
					key = 69;
					break;
				default:
					key = 63;
					break;
				}
				chars[j] = (char) (chars[j] ^ (14 ^ key));
				j++;
			} while (j < chars.length);
			textsTmp[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		labels = textsTmp;
	}

	@Override
	public void openFile(File file) throws Exception {
	}
}
