/*
 * A receiver for entries identified by a property key, a com.lowagie Rectangle and an index. Two
 * of its methods add an Integer seed, one of them also takes an image, and setEnabled switches the
 * receiver on or off.
 */
package pl.com.galmelix.crypto.library.gui.output;

import java.awt.image.BufferedImage;

import com.lowagie.text.Rectangle;

public interface ResultSink {
	void log(String propertyKey, Rectangle qualifier, int index);

	void logWithLimit(String propertyKey, Rectangle qualifier, int index, Integer seed);

	void logImage(String propertyKey, BufferedImage image, Rectangle qualifier, int index, Integer seed);

	void setEnabled(boolean enabled);
}
