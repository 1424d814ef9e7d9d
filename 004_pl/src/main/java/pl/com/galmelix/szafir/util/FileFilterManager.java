/*
 * Builds, once per process, the ordered list of file-type categories a file dialog filters by, and
 * answers name, match and lookup queries against it by index. Index 0 is a built-in category with
 * no extensions, so it accepts every file; the constructor labels it from the ALL_FILES resource
 * in each language that has one. The remaining categories come from an XML file validated against
 * an XSD, both taken from the config folder, and are read by an inner SAX handler that turns
 * Category, Name and FilenameExtension elements into Category objects. If loading fails, the error
 * is printed and only the built-in category remains.
 */
package pl.com.galmelix.szafir.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.LanguageCode;
import pl.com.galmelix.szafir.resources.ResourceFileHelper;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.file.IFileFilterManager;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class FileFilterManager implements IFileFilterManager {

	private static FileFilterManager instance = null;
	
	protected List<Category> categoryList = null;

	/****************************************************************/
	/* Konstruktory. */
	/****************************************************************/

	protected FileFilterManager() {
		categoryList = new ArrayList<Category>();
		
		Category category = new Category();
		
		LanguageCode[] langArray = LanguageCode.values();
		for(int i = 0; i < langArray.length; i++) {
			// The locale and the stored name key both come from the enum constant's name; a
			// language whose label comes back empty gets no entry.
			Locale locale = new Locale(langArray[i].name());
			String label = ResourceManager.getString(FileFilterManager.class, "ALL_FILES", locale);
			if(! StringUtil.isEmpty(label)) {
				category.setName(langArray[i].name(), label);
			}
		}
		
		categoryList.add(category);
		
		try {
			SAXParser parser = XMLSAXParserFactory.getSaxParserWithSchemaInstance(getXSDFile());
			
			FileCategoryListAnalizer analizer = new FileCategoryListAnalizer();
			// Categories are appended only after the whole parse succeeds, so a file that fails
			// part way adds none of them; the handler rethrows every parser warning and error, so
			// XSD violations also end up in the catch below.
			parser.parse(new FileInputStream(getXMLFile()), analizer);
			
			categoryList.addAll(analizer.getCategoryList());
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	

	/****************************************************************/
	/* Metody. */
	/****************************************************************/

	public synchronized static FileFilterManager getInstance() {
		// Creation is lazy and runs under the class lock, so concurrent first calls build one
		// instance and parse the XML once.
		if(instance == null) {
			instance = new FileFilterManager();
		}
		return instance;
	}


	protected File getXMLFile() throws IOException {
		String configPath = ApplicationFolderManager.getInstance().getConfigPath();
		// The file name is appended with no separator, so the config path must already end in one.
		// If the file is absent, resource initialisation runs and the same File is returned
		// whether or not it now exists; a file that is still missing makes the constructor's
		// stream open fail.
		File result = new File(configPath + "FileCategoryList.xml");
		if(! result.exists()) {
			ResourceFileHelper.initResourceFiles();
		}
		return result;
	}

	protected File getXSDFile() throws IOException {
		String configPath = ApplicationFolderManager.getInstance().getConfigPath();
		// Same lookup as getXMLFile, for the schema that the constructor's parser validates
		// against.
		File result = new File(configPath + "FileCategoryList.xsd");
		if(! result.exists()) {
			ResourceFileHelper.initResourceFiles();
		}
		return result;
	}

	/****************************************************************/
	/* Metody publiczne. */
	/****************************************************************/

	@Override
	public int getCategoryCount()  {
		return categoryList.size();
	}

	@Override
	public String getCategoryName(int index) {
		return categoryList.get(index).getName();
	}

	public boolean isAccept(int categoryIndex, String fileName) {
		// Only the lower bound is checked here; an index at or above getCategoryCount() still
		// fails, with the list's IndexOutOfBoundsException.
		ParameterValidator.assertRange("categoryIndex", categoryIndex, 0, Integer.MAX_VALUE);
		ParameterValidator.assertNotEmpty("fileName", fileName);
		
		return categoryList.get(categoryIndex).isAccept(fileName);
	}

	@Override
	public boolean isAccept(int categoryIndex, File file) {
		// Only the last path element is matched, so the file need not exist.
		return isAccept(categoryIndex, file.getName());
	}


	@Override
	public int getCategoryIndexForExt(String ext) {
		int result = -1;
		if(! StringUtil.isEmpty(ext))
		{
			// The loop stops at the first match, so when two categories list the same extension
			// the lower index wins. Entries are stored lower-case, so only a lower-case ext can
			// match; a null or empty ext gives -1, and the built-in category, having no
			// extensions, never matches.
			for(int i = 0; (result < 0) && (i < categoryList.size()); i++) 
			{
				Category category = categoryList.get(i);
				if(category.extSet.contains(ext))
				{
					result = i;
				}
			}
		}
		return result;
	}

	/**
	 * A single filter entry holds display names keyed by upper-case language code and a set of
	 * lower-case extensions, where an empty set means every file is accepted.
	 */
	protected class Category {

		private Map<String, String> nameMap = new TreeMap<String, String>();
		private Set<String> extSet = new TreeSet<String>();

		private Category() {
			super();
		}

		public String getName() {
			// Example: with default locale en_US the key is EN; if no EN name was loaded the PL
			// name is used, and null is returned when neither exists.
			String lang = Locale.getDefault().getLanguage().toUpperCase();
			String result = nameMap.get(lang);
			if(result == null) {
				result = nameMap.get("PL");
			}
			return result;
		}
		
		public void setName(String lang, String name) {
			ParameterValidator.assertNotEmpty("lang", lang);
			ParameterValidator.assertNotEmpty("name", name);

			nameMap.put(lang.toUpperCase(), name);
		}
		
		public void addExt(String ext) {
			ParameterValidator.assertNotEmpty("ext", ext);
			
			extSet.add(ext.toLowerCase());
		}
		
		public boolean isAccept(String fileName) {
			if(extSet.isEmpty()) {
				return true;
			}
			else {
				// The extension is compared exactly as FileUtil.getExtension returns it against
				// the lower-case entries; a null extension is rejected.
				String ext = FileUtil.getExtension(fileName);
				if((ext != null) && extSet.contains(ext)) {
					return true;
				}
				else {
					return false;
				}
			}
		}

	}
	
	/****************************************************************/
	/* Klasa prywatna. */
	/****************************************************************/

	private class FileCategoryListAnalizer extends DefaultHandler {

		private String startElement = null;
		private StringBuffer elementValue = null;
		private ArrayList<Category> categoryList = new ArrayList<Category>();
		private Category category = null;
		private String lang = null;
		
		public FileCategoryListAnalizer() { }
		
		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void endDocument() throws SAXException {
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes atts) throws SAXException {
			try {
				if("Category".equals(qName)) {
					category = new Category();
				}
				else if("Name".equals(qName)) {
					lang = atts.getValue("language");
					if(lang != null) {
						// Only the first two letters are kept and upper-cased, so pl-PL becomes
						// PL; a value shorter than two characters throws, and the throw is
						// rewrapped below as a RuntimeException.
						lang = lang.substring(0, 2).toUpperCase();
					}
					
				}
				startElement = qName;
				// The buffer is reset on every opening tag and cleared on every closing one, so
				// the text read at a Name or FilenameExtension end is only what followed its own
				// start tag; text between elements is dropped.
				elementValue = new StringBuffer();
			}
			catch (Throwable thr) {
				throw new RuntimeException("Problem z definicją formularzy", thr);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if(elementValue != null) {
				elementValue.append(new String(ch, start, length));
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if("Category".equals(qName)) {
				categoryList.add(category);
				category = null;
			}
			else if("Name".equals(qName)) {
				// Uses the lang from the latest Name start tag and the category opened by the
				// enclosing Category element.
				category.setName(lang, elementValue.toString());
			}
			else if("FilenameExtension".equals(qName)) {
				category.addExt(elementValue.toString());
			}
			startElement = null;
			elementValue = null;
		}

		@Override
		public void ignorableWhitespace(char[] ch, int start, int length)
				throws SAXException {
		}

		@Override
		public void processingInstruction(String target, String data)
				throws SAXException {
		}

		@Override
		public void skippedEntity(String name) throws SAXException {
		}

		@Override
		public void warning(SAXParseException exception) throws SAXException {
			// Warnings, errors and fatal errors are all rethrown, so any validation issue ends the
			// parse and the constructor keeps no XML categories.
			throw exception;
		}

		@Override
		public void error(SAXParseException exception) throws SAXException {
			throw exception;
		}

		@Override
		public void fatalError(SAXParseException exception) throws SAXException {
			throw exception;
		}

		public List<Category> getCategoryList() {
			return categoryList;
		}


	}

}
