/*
 * Collects the pixels an AWT image producer pushes through the ImageConsumer callbacks into a
 * BufferedImage, and lets another thread block until the producer signals the end. The image is
 * created once, as soon as both the dimensions and a color model have arrived, in either order.
 * Int pixel batches are stored as RGB values, while byte batches are first widened to unsigned
 * ints. imageComplete and getImage meet on the shared lock object.
 */
package pl.com.galmelix.g.image;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

class ImageBuffer implements ImageConsumer {
	final ImageResizer owner;

	public ImageBuffer(ImageResizer owner) {
		this.owner = owner;
		this.lock = new Object();
		this.width = -1;
		this.height = -1;
		this.complete = false;
	}

	@Override
	public void imageComplete(int status) {
		synchronized(this.lock) {
			this.complete = true;
			this.lock.notify();
		}

	}

	@Override
	public void setColorModel(ColorModel model) {
		this.colorModel = model;
		this.allocateImage();
	}

	@Override
	public void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
		this.allocateImage();
	}

	@Override
	public void setHints(int hint) {
	}

	@Override
	public void setPixels(int x, int y, int width,
			int height, ColorModel model, byte[] bytePixels,
			int off, int scansize) {
		// The int buffer is reused across calls and is replaced only when a longer byte batch
		// arrives.
		if (this.pixels == null
				|| bytePixels.length > this.pixels.length) {
			this.pixels = new int[bytePixels.length];
		}

		// Masking with 0xFF keeps each byte unsigned, so byte -1 becomes 255 rather than -1.
		for (int i = bytePixels.length - 1; i >= 0; i--) {
			this.pixels[i] = (bytePixels[i] & 0xFF);
		}

		this.raster.setPixels(x, y, width, height,
				this.pixels);
	}

	@Override
	public void setPixels(int x, int y, int width, int height, ColorModel model, int[] rgbPixels, int off, int scansize) {
		this.image.setRGB(x, y, width, height, rgbPixels, off, scansize);
	}

	@Override
	public void setProperties(Hashtable properties) {
		this.allocateImage();
	}

	public BufferedImage getImage() {
		if (!this.complete) {
			synchronized(this.lock) {
				try { 
					this.lock.wait();
				} catch (InterruptedException e) {
				}
			}

		}

		return this.image;
	}

	/**
	 * Returns early while width is still -1 or no color model is set; once the image exists, later
	 * calls do nothing.
	 */
	private void allocateImage() {
		if (this.image != null) {
			return;
		}

		if (this.width == -1) {
			return;
		}

		if (this.colorModel == null) {
			return;
		}

		this.image = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_RGB);
	}

	private ColorModel colorModel;

	private boolean complete;

	private int height;

	private BufferedImage image;

	private Object lock;

	private int[] pixels;
	private WritableRaster raster;
	private int width;

}
