package pl.com.galmelix.xml.element;

import org.w3c.dom.Node;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.signing2.SignatureBase;

public class XmlValueCodec extends SignatureBase {

	public byte[] encrypt(String profileRef, String appId) {
		return signBytes(constantTable[21], profileRef, appId);
	}

	public static XmlValueCodec fromXml(Node node)
		      throws XmlException {
		    try {
		      boolean enabled = RuntimeFlags.isEnabled();
		      if (node.getLocalName().equals(constantTable[63])) {
		        XmlValueCodec xsi = new XmlValueCodec();
		        xsi.setNode(node);
		        Node firstChild = node.getChildNodes().item(0);
		        try {
		          if (enabled && firstChild != null) {
		            xsi.setIdentifier(XmlSerializer.passThrough(firstChild.getNodeValue()));
		            return xsi;
		          }
		          xsi.setIdentifier("");
		        } catch (XmlException ex1) {
		          throw unwrapException(ex1);
		        } 
		        return xsi;
		      } 
		      throw new XmlException(constantTable[3]);
		    } catch (XmlException ex) {
		      throw unwrapException(ex);
		    } 
		  }

		  public static boolean isAffirmative(String r) {
		    boolean enabled = RuntimeFlags.isEnabled();
		    // with the flag off only the first entry is compared
		    return r.equalsIgnoreCase(constantTable[64]) || (enabled && (
		        r.equalsIgnoreCase(constantTable[29]) || 
		        r.equalsIgnoreCase(constantTable[68]) || 
		        r.equalsIgnoreCase(constantTable[54]) || 
		        r.equalsIgnoreCase(constantTable[52]) || 
		        r.equalsIgnoreCase(constantTable[56]) || 
		        r.equalsIgnoreCase(constantTable[40]) || 
		        r.equalsIgnoreCase(constantTable[65]) || 
		        r.equalsIgnoreCase(constantTable[61]) || 
		        r.equalsIgnoreCase(constantTable[30]) || 
		        r.equalsIgnoreCase(constantTable[31]) || 
		        r.equalsIgnoreCase(constantTable[70])));
		  }

		  public static boolean isPositive(String r) {
		    boolean disabled = RuntimeFlags.isDisabled();
		    // with the flag set only the first entry is compared
		    return r.equalsIgnoreCase(constantTable[26]) || (!disabled && (
		        r.equalsIgnoreCase(constantTable[48]) || 
		        r.equalsIgnoreCase(constantTable[8]) || 
		        r.equalsIgnoreCase(constantTable[55]) || 
		        r.equalsIgnoreCase(constantTable[53]) || 
		        r.equalsIgnoreCase(constantTable[67]) || 
		        r.equalsIgnoreCase(constantTable[62]) || 
		        r.equalsIgnoreCase(constantTable[20])));
		  }

		  public static boolean isDenied(String r) {
		    boolean enabled = RuntimeFlags.isEnabled();
		    // with the flag off only the first entry is compared
		    return r.equalsIgnoreCase(constantTable[0]) || (enabled && (
		        r.equalsIgnoreCase(constantTable[13]) || 
		        r.equalsIgnoreCase(constantTable[25]) || 
		        r.equalsIgnoreCase(constantTable[12]) || 
		        r.equalsIgnoreCase(constantTable[23])));
		  }

		  public static boolean isNegative(String r) {
		    boolean disabled = RuntimeFlags.isDisabled();
		    // with the flag set only the first entry is compared
		    return r.equalsIgnoreCase(constantTable[39]) || (!disabled && (
		        r.equalsIgnoreCase(constantTable[69]) || 
		        r.equalsIgnoreCase(constantTable[4]) || 
		        r.equalsIgnoreCase(constantTable[46])));
		  }

		  private static XmlException unwrapException(XmlException ex) {
		    return ex;
		  }
		
		  
	public static final String tableEntry21;

	public static final String tableEntry22;

	public static final String tableEntry44;

	public static final String tableEntry45;

	public static final String tableEntry6;

	public static final String tableEntry27;

	public static final String tableEntry18;

	public static final String tableEntry51;

	public static final String tableEntry33;

	public static final String tableEntry10;

	public static final String tableEntry11;

	public static final String tableEntry17;

	public static final String tableEntry49;

	public static final String tableEntry15;

	public static final String tableEntry14;

	public static final String tableEntry35;

	public static final String tableEntry59;

	public static final String tableEntry16;

	public static final String tableEntry41;

	public static final String tableEntry9;

	public static final String tableEntry32;

	public static final String tableEntry19;

	public static final String tableEntry60;

	public static final String tableEntry24;

	public static final String tableEntry2;

	public static final String tableEntry66;

	public static final String tableEntry5;

	public static final String tableEntry57;

	public static final String tableEntry36;

	public static final String tableEntry28;

	public static final String tableEntry34;

	public static final String tableEntry50;

	public static final String tableEntry7;

	public static final String tableEntry37;

	public static final String tableEntry43;

	public static final String tableEntry58;

	public static final String tableEntry38;

	public static final String tableEntry42;

	public static final String tableEntry1;

	public static final String tableEntry47;

	private static final String[] constantTable;

	// Decodes the string table from two encoded blocks of length-prefixed chunks.
	static {
		String[] tempConstantTable = new String[71];
		int tableIndex = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkSize = '\u0005';
		int pos = -1;
		int key = 40;
		boolean lastBlock = false;
		for (;;) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkSize).toCharArray();
			int charIndex = 0;
			do {
				int bits;
				switch (charIndex % 7) {
				case 0: bits = 112; break;
				case 1: bits = 76; break;
				case 2: bits = 98; break;
				case 3: bits = 41; break;
				case 4: bits = 6; break;
				case 5: bits = 61; break;
				default: bits = 12; break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ bits));
				charIndex++;
			} while (charIndex < chars.length);
			tempConstantTable[tableIndex++] = new String(chars).intern();
			if ((pos += chunkSize) < encodedLength) {
				chunkSize = encoded.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkSize = '\u000e';
			pos = -1;
			key = 11;
			lastBlock = true;
		}
		constantTable = tempConstantTable;
		String[] table = constantTable;
		tableEntry57 = table[57];
		tableEntry10 = table[10];
		tableEntry33 = table[33];
		tableEntry36 = table[36];
		tableEntry14 = table[14];
		tableEntry34 = table[34];
		tableEntry58 = table[58];
		tableEntry45 = table[45];
		tableEntry41 = table[41];
		tableEntry43 = table[43];
		tableEntry17 = table[17];
		tableEntry42 = table[42];
		tableEntry38 = table[38];
		tableEntry37 = table[37];
		tableEntry9 = table[9];
		tableEntry11 = table[11];
		tableEntry51 = table[51];
		tableEntry27 = table[27];
		tableEntry19 = table[19];
		tableEntry44 = table[44];
		tableEntry6 = table[6];
		tableEntry28 = table[28];
		tableEntry47 = table[47];
		tableEntry24 = table[24];
		tableEntry1 = table[1];
		tableEntry22 = table[22];
		tableEntry5 = table[5];
		tableEntry18 = table[18];
		tableEntry59 = table[59];
		tableEntry49 = table[49];
		tableEntry15 = table[15];
		tableEntry21 = table[21];
		tableEntry2 = table[2];
		tableEntry16 = table[16];
		tableEntry7 = table[7];
		tableEntry32 = table[32];
		tableEntry66 = table[66];
		tableEntry50 = table[50];
		tableEntry35 = table[35];
		tableEntry60 = table[60];
	}
}
