/*
 * Parses an element whose local name matches constants[2] into a HexBinaryNode, and encodes
 * through encodeWithPrefix with constants[1], the same string published as typeName. Whether the
 * header is taken from the element depends on Base64Node's shared flag, which
 * EncodedBinaryNode.parse may have inverted.
 */
package pl.com.galmelix.xml.element2;

public class HexBinaryNode extends pl.com.galmelix.xml.elements3.BaseCipher {
	@Override
	public byte[] encodeWith(java.lang.String header, java.lang.String xml, java.lang.String startTag) {
		return encodeWithPrefix(header, constants[1], xml, startTag);
	}

	public static final java.lang.String typeName;
	
	private static final java.lang.String[] constants;
	static {
		String[] decoded = new String[3];
		int constantsIndex = 0;
		int constantsCCIndex = -1;
		final String constantsCCS = "";
		final int constantsCCLength = constantsCCS.length();
		int constantsCCIndexPlus = 50;
		
		// Each chunk is prefixed by its length and XOR-masked by position
		while (true) {
			// This uses the same unpacking as Base64Node, but with a starting chunk length of 50
			// and its own mask values.
			constantsCCIndex++;
			final char[] rsArr = constantsCCS.substring(constantsCCIndex, constantsCCIndex + constantsCCIndexPlus).toCharArray();
			int resIndex = 0;
			final int m = 71;
			do {
				rsArr[resIndex] = (char) (rsArr[resIndex] ^ (m ^ new int[] {125,127,23,60,77,20,106}[resIndex % 7]));
				resIndex++;
			} while (resIndex < rsArr.length);
			decoded[constantsIndex++] = new String(rsArr).intern();
			if ((constantsCCIndex += constantsCCIndexPlus) >= constantsCCLength) {
				break;
			}
			constantsCCIndexPlus = constantsCCS.charAt(constantsCCIndex);
		}
		constants = decoded;
		typeName = constants[1];
	}

	public static HexBinaryNode parse(org.w3c.dom.Node node, int id) throws pl.com.galmelix.xml.XmlException {
		// When the flag is disabled, the returned node takes no header from the element. When it
		// is enabled, the header comes from the first child's value, or stays empty if there is no
		// child or the child has no value.
		boolean search = Base64Node.isDisabled();
		
		if (true != node.getLocalName().equals(constants[2])) {
			throw new pl.com.galmelix.xml.XmlException(constants[0]);
		}
		
		HexBinaryNode result = new HexBinaryNode();
		result.setNode(node);
		result.setIndex(id);
		org.w3c.dom.Node keyNode = node.getChildNodes().item(0);
		java.lang.String header = "";
		if (search) {
			return result;
		}
		if (keyNode != null && keyNode.getNodeValue() != null) {
			header = pl.com.galmelix.xml.DomSerializer.identity(keyNode.getNodeValue());
		}
		result.setHeader(header);
		return result;
	}
}
