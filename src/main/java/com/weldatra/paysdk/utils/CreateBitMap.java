package com.weldatra.paysdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 账号密码图片
 * <p>
 * Draws the account and password on an image, writes it as a PNG into the app's pictures folder
 * and offers it to the system gallery.
 */
public class CreateBitMap {

	private static final String TAG = "CreateBitMap";
	private static final int WIDTH = 600;
	private static final int HEIGHT = 300;

	/**
	 * @return true when the image file was written
	 */
	public static boolean createBitmap(Context context, String account,
			String password) {
		if (context == null) {
			MCLog.e(TAG, "fun#createBitmap context is null");
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(36);
		canvas.drawText("账号: " + (account == null ? "" : account), 40, 120, paint);
		canvas.drawText("密码: " + (password == null ? "" : password), 40, 200, paint);

		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String name = "account_" + System.currentTimeMillis() + ".png";
		File file = new File(dir, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			MCLog.e(TAG, "fun#createBitmap " + e);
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
		try {
			MediaStore.Images.Media.insertImage(context.getContentResolver(),
					file.getAbsolutePath(), name, null);
		} catch (Exception e) {
			// The file stays in the app's folder when the gallery refuses it.
			MCLog.e(TAG, "fun#createBitmap gallery: " + e);
		}
		return true;
	}
}
