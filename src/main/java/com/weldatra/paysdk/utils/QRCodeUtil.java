/*
 * Renders text as a QR code with ZXing, can stamp a logo in its centre, and saves the result as a
 * PNG file. createQRImage checks its arguments and encodes a BitMatrix. It turns each module into
 * a black or white ARGB pixel and passes the bitmap to addLogo only when the logo has a positive
 * size, then writes the file. Any failure is logged and returned as false instead of being thrown.
 */
package com.weldatra.paysdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QRCodeUtil {

	private static final String TAG = "QRCodeUtil";

	/**
	 * Writes a QR code of content, widthPix x heightPix pixels, with logo (may be null) in the
	 * middle at a fifth of the width, as a PNG file at filePath (parent folders are made).
	 *
	 * @return true when the file was written
	 */
	public static boolean createQRImage(String content, int widthPix,
			int heightPix, Bitmap logo, String filePath) {
		// Zero or negative sizes and empty strings end here with false, before the encoder or the
		// pixel buffer sees them.
		if (TextUtils.isEmpty(content) || widthPix <= 0 || heightPix <= 0
				|| TextUtils.isEmpty(filePath)) {
			MCLog.e(TAG, "fun#createQRImage bad arguments");
			return false;
		}
		FileOutputStream out = null;
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// High correction keeps the code readable under the logo.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			// The margin is the quiet zone in modules around the code; the encoder scales the
			// symbol to fill widthPix x heightPix within it.
			hints.put(EncodeHintType.MARGIN, 2);
			BitMatrix matrix = new QRCodeWriter().encode(content,
					BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
			// Row-major buffer, so pixel (x, y) sits at y * widthPix + x; for x = 3, y = 2 in a
			// 200-wide image that is index 403. setPixels below must use the same widthPix as its
			// stride.
			int[] pixels = new int[widthPix * heightPix];
			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			// addLogo divides by the logo's width, so a zero-sized logo is skipped rather than
			// drawn.
			if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
				bitmap = addLogo(bitmap, logo);
			}
			File file = new File(filePath);
			File parent = file.getParentFile();
			// If mkdirs fails, the FileOutputStream constructor throws and the catch returns
			// false.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			MCLog.e(TAG, "fun#createQRImage " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// ignored
				}
			}
		}
	}

	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		int width = src.getWidth();
		int height = src.getHeight();
		// The logo is scaled to a fifth of the code's width and keeps its aspect ratio. For a
		// 500x500 code and a 120x60 logo, logoWidth is 100 and logoHeight is 100 * 60 / 120 = 50.
		int logoWidth = width / 5;
		int logoHeight = logoWidth * logo.getHeight() / logo.getWidth();
		// A Canvas needs a mutable bitmap, so drawing happens on a copy; the caller replaces its
		// reference with the returned bitmap.
		Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		// The logo is centred with integer division: (500 - 100) / 2 = 200 and (500 - 50) / 2 =
		// 225.
		int left = (width - logoWidth) / 2;
		int top = (height - logoHeight) / 2;
		// A null source rect draws the whole logo, stretched into the destination rect.
		canvas.drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top
				+ logoHeight), null);
		return result;
	}
}
