/*
 * Holds one iText developer-extension descriptor that is built once at class load. An extension
 * name is decoded from character data, wrapped in a PdfName, and paired with base version PDF 1.7
 * and extension level 5. The constructor only forwards to PdfDeveloperExtension; callers use the
 * static pdfExtension field.
 */
package pl.com.galmelix.crypto.common.utils;

import com.itextpdf.text.pdf.PdfDeveloperExtension;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfWriter;

class PdfExtensionConstants extends PdfDeveloperExtension
{
	public final static PdfDeveloperExtension pdfExtension;

	static
	{
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 35;
					break;
				case 1:
					mask = 93;
					break;
				case 2:
					mask = 126;
					break;
				case 3:
					mask = 72;
					break;
				case 4:
					mask = 124;
					break;
				case 5:
					mask = 77;
					break;
				default:
					mask = 26;
					break;
			}
			chars[i] = (char) (chars[i] ^ (94 ^ mask));
		}
		String name = new String(chars).intern();
		pdfExtension = new PdfDeveloperExtension(
				new PdfName(name), PdfWriter.PDF_VERSION_1_7, 5);
	}

	PdfExtensionConstants(PdfName prefix, PdfName baseVersion,
			int extensionLevel)
	{
		super(prefix, baseVersion, extensionLevel);
	}
}
