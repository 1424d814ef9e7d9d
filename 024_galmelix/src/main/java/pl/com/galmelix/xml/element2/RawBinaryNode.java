/*
 * Parses an element into a RawBinaryNode, requiring its local name to equal constants[1], which is
 * also typeName, while encodeWith passes constants[0] to encodeWithPrefix. All three strings come
 * from the static unpacking loop.
 */
package pl.com.galmelix.xml.element2;

public class RawBinaryNode extends pl.com.galmelix.xml.elements3.BaseCipher {
	@Override
	public byte[] encodeWith(java.lang.String header, java.lang.String xml, java.lang.String startTag) {
		return encodeWithPrefix(header, constants[0], xml, startTag);
	}

	public static final java.lang.String typeName;
	
	private static final java.lang.String[] constants;
	static {
		String[] decoded = new String[3];
		int constantsIndex = 0;
		int constantsCCIndex = -1;
		final String constantsCCS = "";
		final int constantsCCLength = constantsCCS.length();
		// The first chunk is ten characters long, and each later length comes from the character
		// that follows the previous chunk.
		int constantsCCIndexPlus = 10;
		
		// Each chunk is prefixed by its length and XOR-masked by position
		while (true) {
			constantsCCIndex++;
			final char[] rsArr = constantsCCS.substring(constantsCCIndex, constantsCCIndex + constantsCCIndexPlus).toCharArray();
			int resIndex = 0;
			final int m = 3;
			do {
				rsArr[resIndex] = (char) (rsArr[resIndex] ^ (m ^ new int[] {13,57,2,96,49,76,109}[resIndex % 7]));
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

	public static RawBinaryNode parse(org.w3c.dom.Node node, int id) throws pl.com.galmelix.xml.XmlException {
		// This follows Base64Node's shared flag. A node returned while the flag is disabled has
		// setNode and setIndex applied, but setHeader is never called.
		boolean search = Base64Node.isDisabled();
		
		if (true != node.getLocalName().equals(constants[1])) {
			throw new pl.com.galmelix.xml.XmlException(constants[2]);
		}
		
		RawBinaryNode result = new RawBinaryNode();
		result.setNode(node);
		result.setIndex(id);
		org.w3c.dom.Node keyNode = node.getChildNodes().item(0);
		java.lang.String header = "";
		if (search) {
			return result;
		}
		// A missing first child, or a null node value as an element child has, leaves the header
		// as the empty string.
		if (keyNode != null && keyNode.getNodeValue() != null) {
			header = pl.com.galmelix.xml.DomSerializer.identity(keyNode.getNodeValue());
		}
		result.setHeader(header);
		return result;
	}
}
