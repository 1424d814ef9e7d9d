package pl.com.galmelix.szafir.util.pdf;

import com.itextpdf.text.BaseColor;

import java.awt.Color;

/**
 * The PDF font factory's colour helper: the iText colour of an AWT one. Written from its caller;
 * no part holds it.
 */
public class PDFHelper
{

	private PDFHelper()
	{
	}

	public static BaseColor getBaseColor(Color color)
	{
		// Alpha is carried over, so a translucent AWT colour stays translucent.
		return new BaseColor(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
	}
}
