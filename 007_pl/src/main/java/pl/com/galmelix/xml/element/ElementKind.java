package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.algorithm.BaseXmlProcessor;

public class ElementKind extends BaseXmlProcessor {

	public static final String keywordA;
	public static final String keywordB;
	public static final String keywordC;
	public static final String keywordD;
	public static final String keywordE;
	public static final String keywordF;
	public static final String keywordG;
	public static final String keywordH;
	public static final String keywordI;
	public static final String keywordJ;
	public static final String keywordK;
	public static final String keywordL;
	public static final String keywordM;
	public static final String keywordN;
	public static final String keywordO;
	public static final String keywordP;
	public static final String keywordQ;
	public static final String keywordR;
	public static final String keywordS;
	public static final String keywordT;
	public static final String keywordU;
	public static final String keywordV;
	public static final String keywordW;
	public static final String keywordX;
	public static final String keywordY;
	public static final String keywordZ;
	public static final String keywordAA;
	public static final String keywordAB;
	public static final String keywordAC;
	public static final String keywordAD;
	public static final String keywordAE;
	public static final String keywordAF;
	public static final String keywordAG;
	public static final String keywordAH;
	public static final String keywordAI;
	public static final String keywordAJ;
	public static final String keywordAK;
	public static final String keywordAL;

	private static final String[] keywordTable;

	// Decodes two encoded blocks of length-prefixed chunks into the keyword table.
	static {
		String[] table = new String[69];
		int count = 0;
		String block = "";
		int blockLength = block.length();
		int chunkLength = '\r';
		int pos = -1;
		boolean secondBlock = false;
		while (true) {
			pos++;
			char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
			int idx = 0;
			do {
				int mask;
				switch (idx % 7) {
					case 0:
						mask = 65;
						break;
					case 1:
						mask = 2;
						break;
					case 2:
						mask = 11;
						break;
					case 3:
						mask = 113;
						break;
					case 4:
						mask = 111;
						break;
					case 5:
						mask = 95;
						break;
					default:
						mask = 124;
						break;
				}
				chars[idx] = (char) (chars[idx] ^ (120 ^ mask));
				idx++;
			} while (idx < chars.length);
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < blockLength) {
				chunkLength = block.charAt(pos);
			} else if (!secondBlock) {
				block = "";
				blockLength = block.length();
				chunkLength = '\u0010';
				pos = -1;
				secondBlock = true;
			} else {
				break;
			}
		}
		keywordTable = table;
		keywordA = keywordTable[2];
		keywordB = keywordTable[36];
		keywordC = keywordTable[35];
		keywordD = keywordTable[48];
		keywordE = keywordTable[38];
		keywordF = keywordTable[16];
		keywordG = keywordTable[30];
		keywordH = keywordTable[13];
		keywordI = keywordTable[54];
		keywordJ = keywordTable[12];
		keywordK = keywordTable[40];
		keywordL = keywordTable[43];
		keywordM = keywordTable[25];
		keywordN = keywordTable[4];
		keywordO = keywordTable[67];
		keywordP = keywordTable[47];
		keywordQ = keywordTable[49];
		keywordR = keywordTable[32];
		keywordS = keywordTable[55];
		keywordT = keywordTable[23];
		keywordU = keywordTable[45];
		keywordV = keywordTable[1];
		keywordW = keywordTable[39];
		keywordX = keywordTable[60];
		keywordY = keywordTable[63];
		keywordZ = keywordTable[62];
		keywordAA = keywordTable[22];
		keywordAB = keywordTable[26];
		keywordAC = keywordTable[14];
		keywordAD = keywordTable[58];
		keywordAE = keywordTable[29];
		keywordAF = keywordTable[37];
		keywordAG = keywordTable[9];
		keywordAH = keywordTable[51];
		keywordAI = keywordTable[66];
		keywordAJ = keywordTable[65];
		keywordAK = keywordTable[17];
		keywordAL = keywordTable[6];
	}

	public byte[] toBytes(String enc, String eol) {
		return buildSignature(keywordTable[59],enc,eol);
	}

	public static ElementKind fromNode(Node node) throws XmlException {
		String[] flags = Defaults.getFlags();
		if (node.getLocalName().equals(keywordTable[2])) {
			final ElementKind item = new ElementKind();
			item.setNode(node);
			final Node kind = node.getChildNodes().item(0);
			if (flags == null && kind!=null) {
				item.setKeyName(XmlSerializer.passThrough(kind.getNodeValue()));
			} else {
				item.setKeyName("");
			}

			return item;
		} else {
			throw new XmlException(keywordTable[57]);
		}
	}

	public static boolean isFirstKeyword(String keyword) {
		String[] flags = Defaults.getFlags();
		boolean match = keyword.equalsIgnoreCase(keywordTable[3]);
		if (flags != null) {
			return match;
		}
		return match || keyword.equalsIgnoreCase(keywordTable[46]) ||
			keyword.equalsIgnoreCase(keywordTable[8]) || keyword.equalsIgnoreCase(keywordTable[34]) ||
			keyword.equalsIgnoreCase(keywordTable[19]) || keyword.equalsIgnoreCase(keywordTable[0]) ||
			keyword.equalsIgnoreCase(keywordTable[42]) || keyword.equalsIgnoreCase(keywordTable[33]) ||
			keyword.equalsIgnoreCase(keywordTable[41]) || keyword.equalsIgnoreCase(keywordTable[15]) ||
			keyword.equalsIgnoreCase(keywordTable[10]) || keyword.equalsIgnoreCase(keywordTable[52]);
	}

	public static boolean isSecondKeyword(String keyword) {
		String[] flags = Defaults.getFlags();
		boolean match = keyword.equalsIgnoreCase(keywordTable[28]);
		if (flags != null) {
			return match;
		}
		return match || keyword.equalsIgnoreCase(keywordTable[20]) ||
			keyword.equalsIgnoreCase(keywordTable[50]) || keyword.equalsIgnoreCase(keywordTable[68]) ||
			keyword.equalsIgnoreCase(keywordTable[44]) || keyword.equalsIgnoreCase(keywordTable[11]) ||
			keyword.equalsIgnoreCase(keywordTable[7]) || keyword.equalsIgnoreCase(keywordTable[31]);
	}

	public static boolean isThirdKeyword(String keyword) {
		String[] flags = Defaults.getFlags();
		boolean match = keyword.equalsIgnoreCase(keywordTable[24]);
		if (flags != null) {
			return match;
		}
		return match || keyword.equalsIgnoreCase(keywordTable[27]) ||
			keyword.equalsIgnoreCase(keywordTable[5]) || keyword.equalsIgnoreCase(keywordTable[64]) ||
			keyword.equalsIgnoreCase(keywordTable[18]);
	}

	public static boolean isFourthKeyword(String keyword) {
		String[] flags = Defaults.getFlags();
		boolean match = keyword.equalsIgnoreCase(keywordTable[61]);
		if (flags != null) {
			return match;
		}
		return match || keyword.equalsIgnoreCase(keywordTable[21]) ||
			keyword.equalsIgnoreCase(keywordTable[56]) || keyword.equalsIgnoreCase(keywordTable[53]);
	}

}
