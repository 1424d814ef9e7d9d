package pl.com.galmelix.crypto.library.simple;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;

public class SimpleUtils {
	
	private static int flag = 0;

	private final static String[] uriPrefixes;
	
	static {
		setFlag(0);
		String[] decoded = new String[4];
		int count = decodeStrings("", '\u0004', 38, decoded, 0);
		decodeStrings("", '\u0004', 109, decoded, count);
		uriPrefixes = decoded;
	}

	/**
	 * Decodes a chain of length-prefixed segments into target, starting at count.
	 * The first segment's length is given, each following one is read from the char before it.
	 * Returns the new count.
	 */
	private static int decodeStrings(String encoded, int firstLength, int seed, String[] target, int count) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (seed ^ keyAt(index)));
				index++;
			} while (index < chars.length);
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= encoded.length()) {
				return count;
			}
			length = encoded.charAt(pos);
			pos++;
		}
	}

	private static int keyAt(int index) {
		switch (index % 7) {
		case 0:
			return 21;
		case 1:
			return 124;
		case 2:
			return 103;
		case 3:
			return 14;
		case 4:
			return 123;
		case 5:
			return 126;
		default:
			return 122;
		}
	}
	
	public static pl.com.galmelix.xml.tasks.URI createOutputURI(String xmlFileName) {
		int _f_ = getFlag();
		pl.com.galmelix.xml.tasks.URI fl = new pl.com.galmelix.xml.tasks.URI();
		String xmlFileNameUpper = xmlFileName.toUpperCase();
		if(_f_ == 0) {
			if(xmlFileNameUpper.startsWith(uriPrefixes[0]) || xmlFileNameUpper.startsWith(uriPrefixes[2])) {
				fl.setValue(xmlFileName);
				return fl;
			}
		}
		
		File xmlFile = new File(xmlFileName);
		String xmlFilePath = xmlFile.toURI().toASCIIString();
		fl.setValue(xmlFilePath);
		return fl; 
	}
	
	public static pl.com.galmelix.xml.tasks.URI createInputURI(String xmlFileName) {
		int _f_ = getInputFlag();
		pl.com.galmelix.xml.tasks.URI fl = new pl.com.galmelix.xml.tasks.URI();
		String xmlFileNameUpper = xmlFileName.toUpperCase();
		if(_f_ != 0) {
			if(xmlFileNameUpper.startsWith(uriPrefixes[1]) || xmlFileNameUpper.startsWith(uriPrefixes[3])) {
				fl.setValue(xmlFileName);
				return fl;
			}
		}
		
		File xmlFile = new File(xmlFileName);
		boolean exists = xmlFile.exists();
		
		if(_f_ != 0) {
			if(exists) {
				fl.setValue(xmlFile.toURI().toASCIIString());
				return fl;
			}
			
			if(xmlFileName.indexOf("") == -1) {
				fl.setValue(xmlFile.toURI().toASCIIString());
				return fl;
			}
		}
		
		// the part after the separator is appended to the URI of the part before it
		String xmlFilePath = xmlFileName.substring(0, xmlFileName.indexOf(""));
		String xmlFileNameExtension = xmlFileName.substring(xmlFileName.indexOf("") + 1, xmlFileName.length());
		
		xmlFile = new File(xmlFilePath);
		
		fl.setValue(xmlFile.toURI().toASCIIString() + "" + xmlFileNameExtension);
		
		if(_f_ != 0) {
			return fl;
		}
		
		fl.setValue(xmlFile.toURI().toASCIIString());
		return fl; 
	}
	
	public static URI createNetURI(String xmlFileName) throws URISyntaxException {
		int _f_ = getInputFlag();
		String xmlFileNameUpper = xmlFileName.toUpperCase();
		
		if(xmlFileNameUpper.startsWith(uriPrefixes[1]) || (_f_ != 0 && xmlFileNameUpper
				.startsWith(uriPrefixes[3]))) {
			return new URI(xmlFileName);
		}
		
		File xmlFile = new File(xmlFileName);
		boolean exists = xmlFile.exists();
		
		if(_f_ != 0) {
			if(exists) {
				return xmlFile.toURI();
			}
			
			if(xmlFileName.indexOf("") == -1) {
				return xmlFile.toURI();
			}
		}
		
		// the part after the separator is appended to the URI of the part before it
		String xmlFilePath = xmlFileName.substring(0, xmlFileName.indexOf(""));
		String xmlFileNameExtension = xmlFileName.substring(xmlFileName.indexOf("") + 1, xmlFileName.length());
		
		xmlFile = new File(xmlFilePath);
		
		xmlFileName = xmlFile.toURI().toASCIIString() + "" + xmlFileNameExtension;
		return new URI(xmlFileName);
	}

	public static String getSignatureId(SignatureWrapper[] signatureWrappers) {
		int _f_ = getFlag();
		int i = 0;
		if(_f_ == 0) {
			if(i >= signatureWrappers.length) {
				return "";
			}
			SignatureWrapper[] childWrappers = signatureWrappers[i].getChilds();
			if(childWrappers.length > 0) {
				return getSignatureId(signatureWrappers[i].getChilds());
			}
		}
		return signatureWrappers[i].getSignatureValueId();
	}

	public static void setFlag(int flag) {
		SimpleUtils.flag = flag;
	}

	public static int getFlag() {
		return flag;
	}
	
	public static int getInputFlag() {
		return SimpleUtils.getFlag() == 0 ? 71 : 0;
	}
}
