package com.belsaro.android.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.belsaro.android.lib.GulliverLib;
import com.belsaro.android.lib.log.Logger;

public class BitmapUtils {

	private static final String	TAG							= "GLIB_BITMAP_UTILS";

	/**
	 * Scaling con crop
	 */
	public static final int		SCALING_CROP				= 1;

	/**
	 * Scaling con percentuale su width o heigh
	 */
	public static final int		SCALING_FIT					= 2;

	private Bitmap colorize(Bitmap bmpOriginal, int color) {

		Bitmap bmpMask = Bitmap.createBitmap(bmpOriginal, 0, 0, bmpOriginal.getWidth() - 1, bmpOriginal.getHeight() - 1);
		Paint paint = new Paint();
		ColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
		paint.setColorFilter(colorFilter);
		Canvas canvas = new Canvas(bmpMask);
		canvas.drawBitmap(bmpMask, 0, 0, paint);

		return bmpMask;
	}

	/**
	 * Crea un nuovo bitmap scalato.
	 *
	 * @param source
	 *            il bitmap di origine
	 * @param dstWidth
	 *            la larghezza in pixel del bitmap di destinazione
	 * @param dstHeight
	 *            l'altezza in pixel del bitmap di destinazione
	 * @param mode
	 *            @see SCALING_CROP
	 *            @see SCALING_FIT
	 *
	 * @return un nuovo bitmap di dimensioni <i>dstWidth</i> x <i>dstHeight</i>
	 */
	public static Bitmap createScaledBitmap(Bitmap source, int dstWidth, int dstHeight, int mode) {
		// In CROP mode the source is cut to the target aspect and the output fills dstWidth x
		// dstHeight. For example, 400x200 into 100x100 crops to (100,0,300,200). In FIT mode the
		// whole source is used, and the output can be smaller on one side: 400x200 into 100x100
		// gives 100x50.
		Rect srcRect = calculateSrcRect(source.getWidth(), source.getHeight(), dstWidth, dstHeight, mode);
		Rect dstRect = calculateDstRect(source.getWidth(), source.getHeight(), dstWidth, dstHeight, mode);
		Bitmap output = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(source, srcRect, dstRect, paint);
		return output;
	}

	/**
	 * Ritorna il bitmap, gestendo l'orientazione di scatto
	 */
	public static Bitmap decodeBitmapFromPath(String path) {
		// decodeFile can return null for an unreadable file. The getWidth call below then throws,
		// the exception is logged, and null is returned.
		Bitmap scaledImage = BitmapFactory.decodeFile(path);
		try {
			ExifInterface exif = new ExifInterface(path);

			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			int degree = 0;
			// Flipped or unknown orientations leave degree at 0, so only a copy is made and no
			// mirroring is undone.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}

			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			scaledImage = Bitmap.createBitmap(scaledImage, 0, 0, scaledImage.getWidth(), scaledImage.getHeight(), matrix, true);
		} catch (Exception ex) {
			Logger.e(TAG, ex);
		}
		return scaledImage;
	}

	/**
	 * Ritorna il bitmap scalato in base al parametro <i>mode</i>, ottenuto dal path. Viene gestita l'orientazione
	 * dell'immagine.
	 *
	 * @param path
	 *            il path del file da cui caricare l'immagine
	 * @param reqWidth
	 *            la larghezza richiesta (pixels)
	 * @param reqHeight
	 *            l'altezza richiesta (pixels)
	 * @param mode
	 *            il tipo di scaling
	 *
	 * @return il bitmap scalato o null in caso di errore
	 *
	 * @see SCALING_CROP
	 * @see SCALING_FIT
	 */
	public static Bitmap decodeScaledBitmapFromPath(String path, int reqWidth, int reqHeight) {
		return decodeScaledBitmapFromPath(path, reqWidth, reqHeight, BitmapUtils.SCALING_CROP);
	}

	public static Bitmap decodeScaledBitmapFromPath(String path, int reqWidth, int reqHeight, int mode) {
		Bitmap bmp = null;
		try {
			// Decodifico il bitmap da file, gestendo la rotazione
			bmp = decodeBitmapFromPath(path);
			bmp = createScaledBitmap(bmp, reqWidth, reqHeight, mode);
		} catch (Exception e) {
			bmp = null;
			if (GulliverLib.isLogEnabled()) {
				Logger.e(TAG, "decodeSampledBitmapFromPath()", e);
			}
		}

		return bmp;
	}

	private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, int mode) {
		if (mode == SCALING_CROP) {
			// The division is done in floats, so a zero height gives an infinite or NaN aspect
			// instead of throwing. The later createBitmap call then fails on a zero size.
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			if (srcAspect > dstAspect) {
				final int srcRectWidth = (int) (srcHeight * dstAspect);
				final int srcRectLeft = (srcWidth - srcRectWidth) / 2;
				return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
			} else {
				final int srcRectHeight = (int) ((float) srcWidth / dstAspect);
				final int scrRectTop = (srcHeight - srcRectHeight) / 2;
				return new Rect(0, scrRectTop, srcWidth, scrRectTop + srcRectHeight);
			}
		} else {
			return new Rect(0, 0, srcWidth, srcHeight);
		}
	}

	private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, int mode) {
		if (mode == SCALING_FIT) {
			final float srcAspect = (float) srcWidth / (float) srcHeight;
			final float dstAspect = (float) dstWidth / (float) dstHeight;

			if (srcAspect > dstAspect) {
				// The longer relative side is fitted to the box and the other side is shrunk to
				// keep the aspect. For example, 400x200 into 100x100 gives srcAspect 2 > 1, so the
				// result is 100x50.
				return new Rect(0, 0, dstWidth, (int) ((float) dstWidth / srcAspect));
			} else {
				return new Rect(0, 0, (int) ((float) dstHeight * srcAspect), dstHeight);
			}
		} else {
			return new Rect(0, 0, dstWidth, dstHeight);
		}
	}

	/**
	 * <p>
	 * Resizes a bitmap to constraint maxWidth and maxHeight values.
	 * </p>
	 *
	 * <p>
	 * When a bitmap is resized, its aspect ratio is conserved.
	 * If needed, its dimensions will be adapted to fit the maxWidth
	 * and maxHeight constraints.
	 * </p>
	 *
	 * <p>
	 * This utility method is useful to save memory and disk space
	 * by loading into memory resized copies of original bitmaps
	 * instead of the originals themselves.
	 * </p>
	 *
	 * @param original
	 *            The bitmap to resize
	 * @param maxWidth
	 *            The maximum width allowed for the resized bitmap
	 * @param maxHeight
	 *            The maximum height allowed for the resized bitmap
	 * @return A resized copy of the original bitmap
	 */
	public static Bitmap resizeBitmap(Bitmap original, int maxWidth, int maxHeight)
			throws OutOfMemoryError {
		return resizeBitmap(original, maxWidth, maxHeight, 0);
	}

	/**
	 * Ridimensiona il bitmap e ne imposta la larghezza al valore passato al
	 * metodo, senza considerare l'altezza
	 */
	public static Bitmap resizeBitmap(Bitmap original, int maxWidth) throws OutOfMemoryError {
		// For example, 800x600 with maxWidth 400 gives factor 2 and maxHeight 300. A smaller
		// original gives a factor below 1, and the result stays within bounds, so the bitmap is
		// never enlarged.
		double factor = (double) original.getWidth() / (double) maxWidth;
		int maxHeight = (int) (original.getHeight() / factor);
		return resizeBitmap(original, maxWidth, maxHeight, 0);
	}

	/**
	 * <p>
	 * Resizes a bitmap to constraint maxWidth and maxHeight values.
	 * </p>
	 *
	 * <p>
	 * When a bitmap is resized, its aspect ratio is conserved.
	 * If needed, its dimensions will be adapted to fit the maxWidth
	 * and maxHeight constraints.
	 * </p>
	 *
	 * <p>
	 * Optionally the bitmap can be rotated by a given angle (may only
	 * be a 90 or 270 degrees variation should be used). When a bitmap
	 * is rotated by 90 or 270 degrees the maxWidth and maxHeight
	 * values are swapped.
	 * </p>
	 *
	 * <p>
	 * This utility method is useful to save memory and disk space
	 * by loading into memory resized copies of original bitmaps
	 * instead of the originals themselves.
	 * </p>
	 *
	 * @param original
	 *            The bitmap to resize
	 * @param maxWidth
	 *            The maximum width allowed for the resized bitmap
	 * @param maxHeight
	 *            The maximum height allowed for the resized bitmap
	 * @param rotation
	 *            The angle, in degrees, to rotate the resized bitmap
	 * @return A resized copy of the original bitmap
	 */
	public static Bitmap resizeBitmap(Bitmap original, int maxWidth, int maxHeight, int rotation) throws OutOfMemoryError {

		int originalWidth = original.getWidth();
		int originalHeight = original.getHeight();

		// Swaps width and height values when the bitmap will be rotated by
		// 90 or 270 degrees
		if (rotation == 90 || rotation == 270) {
			int temp = maxHeight;
			maxHeight = maxWidth;
			maxWidth = temp;
		}

		// The limits are swapped before this test, so a 90 or 270 rotation is measured against the
		// box the rotated image must fit.
		boolean resizeNeeded = originalWidth > maxWidth || originalHeight > maxHeight;

		// Resize needed
		if (originalWidth > maxWidth || originalHeight > maxHeight) {
			// The tighter limit decides the scale: 1000x500 into 400x400 is scaled by width and
			// becomes 400x200, while 500x1000 into 400x400 is scaled by height and becomes
			// 200x400.
			if ((float) maxWidth / (float) originalWidth < (float) maxHeight / (float) originalHeight) {
				float factor = (float) maxWidth / (float) originalWidth;
				maxHeight = (int) (originalHeight * factor);
			} else {
				float factor = (float) maxHeight / (float) originalHeight;
				maxWidth = (int) (originalWidth * factor);
			}
		} else {
			maxWidth = originalWidth;
			maxHeight = originalHeight;
		}

		Bitmap resized;
		if (resizeNeeded || rotation != 0) {
			if (rotation == 0) {
				resized = Bitmap.createScaledBitmap(original, maxWidth, maxHeight, true);
			} else {
				Matrix matrix = new Matrix();
				// The scale is applied before the rotation, using the swapped limits. After
				// rotating, the image lies within the caller's unswapped maxWidth x maxHeight.
				matrix.postScale((float) maxWidth / (float) originalWidth, (float) maxHeight / (float) originalHeight);
				matrix.postRotate(rotation);
				resized = Bitmap.createBitmap(original, 0, 0, originalWidth, originalHeight, matrix, true);
			}
		} else {
			// The same instance is returned when nothing changes, so a caller must not recycle the
			// original while still using the result.
			resized = original;
		}

		return resized;
	}

	/**
	 * Ruota il bitmap dei gradi passati come parametro
	 *
	 * @return il bitmap ruotato
	 */
	public static Bitmap rotateBmp(Bitmap bmp, int angle) {
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();

		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
	}
}
