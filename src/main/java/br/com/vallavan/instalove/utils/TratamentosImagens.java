package br.com.vallavan.instalove.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

public class TratamentosImagens {

	/**
	 * The EXIF orientation of the photo at imagePath, in degrees: 0, 90, 180 or 270. A file that
	 * can't be read counts as 0.
	 */
	public int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath) {
		try {
			ExifInterface exif = new ExifInterface(imagePath);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			Log.e("TratamentosImagens", "Orientação de " + imageUri, e);
			return 0;
		}
	}

	/** The middle square of the bitmap, its side the shorter side; null for null. */
	public static Bitmap cropCenterImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int lado = Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - lado) / 2, (bitmap.getHeight() - lado) / 2, lado, lado);
	}

	/** The bitmap turned a quarter turn clockwise. */
	public static Bitmap rotateImage(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
