/*
 * Maps PDFFont values to iText BaseFont objects backed by TrueType files found on disk. The first
 * getInstance call builds the singleton, which starts a background thread that walks the user data
 * folder and then the Windows font folders, recording in fontFileMap each font whose file name
 * matches and loads. The shared volatile flag process is true while that scan runs. getBaseFont
 * waits for it to clear, then creates each BaseFont and caches it in fontMap, falling back to
 * embedded Helvetica when no file was found.
 */
package pl.com.galmelix.szafir.util.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.BaseFont;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import pl.com.galmelix.szafir.util.TextBuilder;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.util.SimpleFileFilter;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.Timer;

public class PDFBaseFontFactory
{

	/**
	 * Searched in this order, and the scan moves to the next folder only while some font is still
	 * unmatched.
	 */
	private static final String[] FOLDER_ARRAY = new String[]{ApplicationFolderManager.getInstance().getUserDataPath(), "C:\\Windows\\Fonts\\", "C:\\Windows\\"};

	private static PDFBaseFontFactory instance = null;

	private final Map<PDFFont, File> fontFileMap = new TreeMap<PDFFont, File>();
	private final Map<PDFFont, BaseFont> fontMap = new TreeMap<PDFFont, BaseFont>();

	/**
	 * Set before the thread starts, so getBaseFont cannot read the maps until the scan has
	 * finished.
	 */
	private static volatile boolean process = false;

	private PDFBaseFontFactory()
	{
		process = true;
		new FindFontFileThread().start();
	}

	/**
	 * Synchronized so that concurrent first calls create one instance and start one scan thread.
	 */
	public synchronized static PDFBaseFontFactory getInstance()
	{
		if (instance == null)
		{
			instance = new PDFBaseFontFactory();
		}
		return instance;
	}

	/**
	 * Returns null for a null font. Otherwise it polls every 50 ms until the scan ends, so the
	 * first call may wait for the whole folder walk.
	 */
	public BaseFont getBaseFont(PDFFont font) throws DocumentException, IOException
	{
		BaseFont result = null;
		if (font != null)
		{
			while (process)
			{
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException ex)
				{
				}
			}
			result = fontMap.get(font);
			if (result == null)
			{
				File fontFile = fontFileMap.get(font);
				if (fontFile != null)
				{
					result = BaseFont.createFont(fontFile.getAbsolutePath(), font.getEncoding(), BaseFont.EMBEDDED);
				}
				else
				{
					result = BaseFont.createFont(BaseFont.HELVETICA, "Cp1250", BaseFont.EMBEDDED);
				}
				// The fallback is cached under the requested font too, so later calls skip
				// creation even though no file matched.
				fontMap.put(font, result);
			}
		}
		return result;
	}

	/**
	 * Does not wait for the scan, so this can return null for a font whose file has not been found
	 * yet.
	 */
	public File getBaseFontFile(PDFFont font)
	{
		return fontFileMap.get(font);
	}

	private class FindFontFileThread extends Thread
	{

		private Map<String, PDFFont> workMap = new TreeMap<String, PDFFont>();
		private final SimpleFileFilter folderFilter = new SimpleFileFilter(true, false, true);
		private final SimpleFileFilter fileFilter = new SimpleFileFilter(false, true, true);

		public FindFontFileThread()
		{
		}

		@Override
		public void run()
		{
			if (process)
			{
				process = true;
				Timer timer = null;
				if (TechConfigManager.getInstance().isDebugMode())
				{
					timer = new Timer();
					timer.start();
				}
				try
				{

					workMap = new TreeMap<String, PDFFont>();
					for (int i = 0; i < PDFFont.values().length; i++)
					{
						PDFFont pdfFont = PDFFont.values()[i];
						// Keys are lower-cased file names, so matching ignores case. PDFFont
						// values that share a file name keep only the last one.
						workMap.put(pdfFont.getFileName().toLowerCase(), pdfFont);
					}
					for (int i = 0; !workMap.isEmpty() && i < FOLDER_ARRAY.length; i++)
					{
						findFontFile(new File(FOLDER_ARRAY[i]));
					}
				}
				finally
				{
					// Cleared in finally so that waiting getBaseFont callers are released even if
					// the scan throws.
					process = false;
				}
				if (TechConfigManager.getInstance().isDebugMode())
				{
					TextBuilder builder = new TextBuilder();
					builder.appendLine("Szukanie plik\u00f3w z fontami");
					builder.appendHR160Line();
					if (!fontFileMap.isEmpty())
					{
						for (int i = 0; i < PDFFont.values().length; i++)
						{
							PDFFont font = PDFFont.values()[i];
							File fontFile = fontFileMap.get(font);
							builder.append(StringUtil.fillRight(font.name() + " [" + font.getEncoding() + "]", 50, ' '));
							builder.append(" -> ");
							builder.appendLine((fontFile != null ? fontFile.getAbsolutePath() : "null"));
						}
					}
					timer.stop();
					builder.appendLine();
					builder.appendLine("Czas szukania: " + timer.getTimeString());
					builder.appendHR160Line();
					System.out.println(builder.toString());
				}
			}
		}

		/**
		 * A file counts only if iText can load it with the font's encoding. Any load error makes
		 * it a non-match, so the search goes on elsewhere.
		 */
		private boolean check(File fontFile, String encoding)
		{
			boolean result = false;
			try
			{
				if (fontFile.exists())
				{
					BaseFont.createFont(fontFile.getAbsolutePath(), encoding, BaseFont.EMBEDDED);
					result = true;
				}
			}
			catch (Exception ex)
			{
				result = false;
			}
			return result;
		}

		/**
		 * Depth-first: a folder's files are checked before its subfolders, and the walk ends once
		 * workMap is empty or process is cleared.
		 */
		private void findFontFile(File folder)
		{
			if (process && workMap.size() > 0)
			{
				if (folder.exists())
				{
					File[] listFiles = folder.listFiles(fileFilter);
					for (int i = 0; process && (listFiles != null) && (i < listFiles.length); i++)
					{
						File file = listFiles[i];
						String name = file.getName();
						if (name.toLowerCase().endsWith(".ttf"))
						{
							if (workMap.containsKey(name.toLowerCase()))
							{
								PDFFont pdfFont = workMap.get(name.toLowerCase());
								if (check(file, pdfFont.getEncoding()))
								{
									// Removing the name means later copies of the same file in
									// deeper folders are ignored, so the first loadable one wins.
									workMap.remove(name.toLowerCase());
									fontFileMap.put(pdfFont, file);
									if (workMap.isEmpty())
									{
										return;
									}
								}
							}
						}
					}
					File[] listDirs = folder.listFiles(folderFilter);
					for (int i = 0; process && (listDirs != null) && (i < listDirs.length); i++)
					{
						findFontFile(listDirs[i]);
					}
				}
			}
		}
	}

	/**
	 * Only triggers the singleton and its scan. The JVM stays up until the non-daemon scan thread
	 * finishes, and results print only in debug mode.
	 */
	public static void main(String[] args)
	{
		try
		{
			getInstance();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
