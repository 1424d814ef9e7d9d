package pl.com.galmelix.xml;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Written from its callers ({@code crypto.library.archive.SettingsXmlHandler} and 017's
 * {@code ResultParser}, which names it {@code BaseHandler}): the base of the library's SAX
 * handlers, handed to {@code SAXParser.parse}; each subclass overrides the events it reads.
 */
public abstract class SaxHandler extends DefaultHandler {
}
