/*
 * Builds iText Font objects at a given size from PDFFont values, taking the base font from the
 * PDFBaseFontFactory singleton, so a first call can block until its font-file scan ends.
 */
package pl.com.galmelix.szafir.util.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;

import java.awt.Color;
import java.io.IOException;

public class PDFFontFactory
{

	private PDFFontFactory()
	{
	}

	public static Font getFont(PDFFont font, int size) throws DocumentException, IOException
	{
		return new Font(PDFBaseFontFactory.getInstance().getBaseFont(font), size);
	}

	/**
	 * Unlike the two-argument form, returns null for a null font. A null color leaves the Font's
	 * default color in place.
	 */
	public static Font getFont(PDFFont font, int size, Color color) throws DocumentException, IOException
	{
		Font result = null;
		if (font != null)
		{
			result = new Font(PDFBaseFontFactory.getInstance().getBaseFont(font), size);
			if (color != null)
			{
				result.setColor(PDFHelper.getBaseColor(color));
			}
		}
		return result;
	}
}
