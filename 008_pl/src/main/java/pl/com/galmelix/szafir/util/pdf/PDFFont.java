package pl.com.galmelix.szafir.util.pdf;

/**
 * The TrueType fonts the PDF views and stamps use: the file looked for in the font folders and
 * the encoding it is loaded with.
 */
public enum PDFFont
{
	/**
	 * Cp1250 is the Windows code page for Central European text, so the font can show Polish
	 * letters.
	 */
	DefaultCondensed("arialn.ttf", "Cp1250");

	private final String fileName;
	private final String encoding;

	private PDFFont(String fileName, String encoding)
	{
		this.fileName = fileName;
		this.encoding = encoding;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getEncoding()
	{
		return encoding;
	}
}
