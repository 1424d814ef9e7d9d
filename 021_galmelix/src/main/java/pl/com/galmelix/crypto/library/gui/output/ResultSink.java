package pl.com.galmelix.crypto.library.gui.output;

import java.awt.image.BufferedImage;

import pl.com.galmelix.crypto.common.utils.Qualifier;

public interface ResultSink {
	void log(String propertyKey, Qualifier qualifier, int index);

	void logWithLimit(String propertyKey, Qualifier qualifier, int index, Integer seed);

	void logImage(String propertyKey, BufferedImage image, Qualifier qualifier, int index, Integer seed);

	void setEnabled(boolean enabled);
}
