/*
 * Holds one shared string constant, LABEL, cut from a fixed literal.
 */
package pl.com.galmelix.xml.parse;

public class Constants {

	public static final String LABEL = "=$<`;7,be".substring(0, 9);
}
