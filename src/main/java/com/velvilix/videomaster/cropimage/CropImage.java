/*
 * Crops the picture named by the intent's data to a requested size and returns the saved file.
 * onCreate reads the extras, decode opens the Uri through the content resolver, crop draws the
 * centred region onto a new ARGB bitmap, and save writes that bitmap as PNG. The activity calls
 * finish inside onCreate, so it never shows a screen. The result is set before finish so that the
 * caller receives it.
 */
package com.velvilix.videomaster.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;

import com.velvilix.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪头像：从 data 的 Uri 读图，居中裁成 aspectX x aspectY 大小（circleCrop 为 "true" 时裁成圆形），
 * 存到 StorageUtil.getRootDir() + AvatarPathConstants.AVATAR_FILE，结果的 data 是这个文件的 Uri。
 * 读图或保存失败时返回 RESULT_CANCELED，不带 data。
 */
public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Missing extras read as 0, and crop divides by both values, so a caller has to supply
		// positive sizes.
		int width = intent.getIntExtra("aspectX", 0);
		int height = intent.getIntExtra("aspectY", 0);
		boolean circle = "true".equals(intent.getStringExtra("circleCrop"));
		File file = new File(StorageUtil.getRootDir() + AvatarPathConstants.AVATAR_FILE);
		try {
			Bitmap source = decode(intent.getData());
			// A null bitmap (the stream did not decode as an image) and a failed compress both
			// fall through to RESULT_CANCELED.
			if (source != null && save(crop(source, width, height, circle), file)) {
				setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			} else {
				setResult(RESULT_CANCELED);
			}
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private Bitmap decode(Uri uri) throws IOException {
		InputStream stream = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(stream);
		} finally {
			stream.close();
		}
	}

	/**
	 * 取图片中间最大的 width:height 区域，缩放到 width x height
	 */
	private static Bitmap crop(Bitmap source, int width, int height, boolean circle) {
		int cropWidth = source.getWidth();
		int cropHeight = source.getHeight();
		// Compares the aspect ratios by cross-multiplying in long, so large sizes cannot overflow.
		// For example, a 400x300 source and a 100x100 target give 40000 > 30000, so the width
		// shrinks to 300 and left becomes 50, taking the middle 300x300 region.
		if ((long) cropWidth * height > (long) cropHeight * width) {
			cropWidth = cropHeight * width / height;
		} else {
			cropHeight = cropWidth * height / width;
		}
		int left = (source.getWidth() - cropWidth) / 2;
		int top = (source.getHeight() - cropHeight) / 2;
		Rect from = new Rect(left, top, left + cropWidth, top + cropHeight);
		Rect to = new Rect(0, 0, width, height);

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		if (circle) {
			// 先画圆，再只在圆内画图，圆外保持透明
			canvas.drawOval(new RectF(to), paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}
		canvas.drawBitmap(source, from, to, paint);
		return result;
	}

	private static boolean save(Bitmap bitmap, File file) throws IOException {
		// Creates the root directory when needed; if the file still cannot be opened, the
		// FileNotFoundException is an IOException and onCreate turns it into RESULT_CANCELED.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			// PNG 保留圆形以外的透明
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
