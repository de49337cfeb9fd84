/*
 * Turns a string into a square QR code bitmap by painting a ZXing bit matrix pixel by pixel.
 */
package com.obtetor.common.zxing.encode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes QR code images.
 */
public class EncodingHandler {

	/**
	 * A black-on-white QR code of content (UTF-8), widthAndHeight px square; empty content can't
	 * be encoded.
	 */
	public static Bitmap createQRCode(String content, int widthAndHeight) throws WriterException {
		if (content.isEmpty()) {
			throw new WriterException("no content");
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// Lets non-ASCII text encode as UTF-8 rather than in the writer's default character set.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
				widthAndHeight, widthAndHeight, hints);
		// Sizes come from the matrix, which can be larger than requested when the code needs more
		// room.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Row-major: module (x=3, y=2) of a 200-wide matrix lands at index 403.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
