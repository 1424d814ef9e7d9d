/*
 * Converts between HImg sample planes and java.awt BufferedImage. The from* methods build a gray
 * image or a 3-byte BGR image from 4:4:4, 4:2:0 or 4:2:2 planes. getAsYUV420 fills an existing
 * HImg's planes from an image's RGB pixels. The from* methods write directly into the raster's
 * backing byte array, one byte per pixel for gray or three bytes in B, G, R order. No state is
 * kept and every method is static.
 */
package com.fenrevia.image.heic.common;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

class YuvDisplay {
	/**
	 * Copies pixelsByte.length (w*h) values, so luma needs at least that many entries; the byte
	 * cast keeps only the low 8 bits.
	 */
	static BufferedImage fromMonoGray(int w, int h, int[] luma) {
		final BufferedImage res = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		final byte[] pixelsByte = ((DataBufferByte) res.getRaster().getDataBuffer()).getData();
		for (int i = 0; i < pixelsByte.length; i++)
			pixelsByte[i] = (byte) luma[i];
		return res;
	}

	static BufferedImage fromYUV444(HImg img) {
		final int[] luma = img.getImagePlane(0);
		final int[] chroma1 = img.getImagePlane(1);
		final int[] chroma2 = img.getImagePlane(2);
		final int w = img.getWidth(0);
		final int h = img.getHeight(0);
		final BufferedImage res = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
		final byte[] pixelsByte = ((DataBufferByte) res.getRaster().getDataBuffer()).getData();

		int Y1, U1, V1, R, G, B;
		int p = 0;
		final int yuvSize = luma.length;
		// Three bytes are written per luma sample, so luma must hold no more than w*h samples to
		// fit the 3*w*h-byte raster.
		for (int i = 0; i < yuvSize; i++) {
			Y1 = ((luma[i] & 0xFF) << 8) + 128;// add half to round rather than truncate
			U1 = (chroma1[i] & 0xFF) - 128;
			V1 = (chroma2[i] & 0xFF) - 128;
			// R = Y1 + r_v * V1 (r_v = 1.4);
			// G = Y1 + g_u * U1 + g_v * V1 (g_u=-0.343; g_v=-0.711);
			// B = Y1 + b_u * U1 (b_u = 1.765);
			R = (Y1 + ((359 * V1))) >> 8;
			G = (Y1 - ((88 * U1)) - ((183 * V1))) >> 8;
			B = (Y1 + ((454 * U1))) >> 8;
			R = Math.max(0, Math.min(255, R));
			G = Math.max(0, Math.min(255, G));
			B = Math.max(0, Math.min(255, B));
			pixelsByte[p++] = (byte) B; // B
			pixelsByte[p++] = (byte) G; // G
			pixelsByte[p++] = (byte) R; // R
		}
		return res;
	}

	static BufferedImage fromYUV420(HImg img) {
		final int[] luma = img.getImagePlane(0);
		final int[] chroma1 = img.getImagePlane(1);
		final int[] chroma2 = img.getImagePlane(2);
		final int w = img.getWidth(0);
		final int h = img.getHeight(0);
		final int cw = img.getWidth(1);
		final BufferedImage res = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
		final byte[] pixelsByte = ((DataBufferByte) res.getRaster().getDataBuffer()).getData();

		int Y1, U1, V1, R, G, B;
		int p = 0;
		int c = 0;
		int l = 0;
		for (int hh = 0; hh < h; hh++) {
			// Each chroma sample serves a 2x2 luma block: pixel ww 5, hh 3 reads chroma index 1*cw
			// + 2.
			final int cStart = (hh >> 1) * cw;
			for (int ww = 0; ww < w; ww++) {
				c = cStart + (ww >> 1);
				Y1 = ((luma[l++] & 0xFF) << 8) + 128;// add half to round rather than truncate
				U1 = (chroma1[c] & 0xFF) - 128;
				V1 = (chroma2[c] & 0xFF) - 128;
				// R = Y1 + r_v * V1;
				// G = Y1 + g_u * U1 + g_v * V1;
				// B = Y1 + b_u * U1;
				R = (Y1 + ((359 * V1))) >> 8;
				G = (Y1 - ((88 * U1)) - ((183 * V1))) >> 8;
				B = (Y1 + ((454 * U1))) >> 8;
				R = Math.max(0, Math.min(255, R));
				G = Math.max(0, Math.min(255, G));
				B = Math.max(0, Math.min(255, B));
				pixelsByte[p++] = (byte) B; // B
				pixelsByte[p++] = (byte) G; // G
				pixelsByte[p++] = (byte) R; // R
			}
		}
		return res;
	}

	// BufferedImageToYUV420
	static void getAsYUV420(BufferedImage bImg, HImg hImg) {
		final int h = hImg.Height;
		final int w = hImg.Width;
		int p, r, g, b;
		final int[] planY = hImg.planes[0];
		final int[] planCB = hImg.planes[1];
		final int[] planCR = hImg.planes[2];
		final int strideY = w;
		final int strideC = hImg.ChromaW;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				p = bImg.getRGB(x, y);
				r = (p >> 16) & 0xFF;
				g = (p >> 8) & 0xFF;
				b = (p >> 0) & 0xFF;
				// The shift binds looser than +, so the whole weighted sum including 128 is
				// shifted. The weights add to 256, so white gives 255, and after the -128 the
				// stored value spans -128 to 127.
				planY[y * strideY + x] = (128 + 77 * r + 150 * g + 29 * b >> 8) - 128;
			}
		// Chroma takes the top-left pixel of each 2x2 block without averaging. For gray the
		// weights cancel, leaving 128 >> 8, which is 0, so chroma is also stored centred on zero.
		for (int y = 0; y < h; y += 2)
			for (int x = 0; x < w; x += 2) {
				p = bImg.getRGB(x, y);
				r = (p >> 16) & 0xFF;
				g = (p >> 8) & 0xFF;
				b = (p >> 0) & 0xFF;
				p = y / 2 * strideC + x / 2;
				planCB[p] = 128 + 127 * b - 84 * g - 43 * r >> 8;
				planCR[p] = 128 + 127 * r - 106 * g - 21 * b >> 8;
			}
	}

	static BufferedImage fromYUV422(HImg img) {
		final int[] luma = img.getImagePlane(0);
		final int[] chroma1 = img.getImagePlane(1);
		final int[] chroma2 = img.getImagePlane(2);
		final int w = img.getWidth(0);
		final int h = img.getHeight(0);
		final int cw = img.getWidth(1);
		final BufferedImage res = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
		final byte[] pixelsByte = ((DataBufferByte) res.getRaster().getDataBuffer()).getData();
		int y, u, v, R, G, B;
		int p = 0;
		int c = 0, l = 0, cStart = 0;
		for (int hh = 0; hh < h; hh++) {
			// Chroma rows match luma rows here and only columns are halved; this converter uses
			// floating-point coefficients and does not mask samples to 8 bits.
			cStart = hh * cw;
			for (int ww = 0; ww < w; ww++) {
				c = cStart + (ww >> 1);
				y = (luma[l++]);
				u = (chroma1[c]);
				v = (chroma2[c]);
				R = (int) (y + 1.402 * (v - 128));
				G = (int) (y - 0.34414 * (u - 128) - 0.71414 * (v - 128));
				B = (int) (y + 1.772 * (u - 128));
				R = Math.max(0, Math.min(255, R));
				G = Math.max(0, Math.min(255, G));
				B = Math.max(0, Math.min(255, B));
				pixelsByte[p++] = (byte) B; // Blue
				pixelsByte[p++] = (byte) G; // Green
				pixelsByte[p++] = (byte) R; // Red
			}
		}
		return res;
	}
}
