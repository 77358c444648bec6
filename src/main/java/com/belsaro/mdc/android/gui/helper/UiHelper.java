package com.belsaro.mdc.android.gui.helper;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.InputFilter;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.belsaro.android.lib.gui.drawable.textdrawable.TextDrawable;
import com.belsaro.android.lib.log.Logger;
import com.belsaro.android.lib.util.FileNameUtils;
import com.belsaro.android.lib.util.StringUtils;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppLogin;
import com.belsaro.mdc.android.gui.base.MdcBaseActivity;
import com.belsaro.mdc.android.gui.dialog.MessageDialog;

import java.io.File;

/**
 *  This class implements graphics utils
 *  
 *  
 */
public class UiHelper {
	
	// Hide public Constructor
	private UiHelper(){}

	/**
	 * Open the content using an external app, the app to open content is choose from OS
	 *
	 * @param context  Application context
	 * @param content  File to open
	 * @param mimeType Optional, hint to open the right external app to open the file
	 */
	public static void openLocalContentWithExternalApp(final Context context, final File content, final String mimeType) {

		// The context is cast to MdcBaseActivity, so any other context throws and the open is only
		// logged.
		try {
			((MdcBaseActivity) context).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new MdcBaseActivity.RequestPermissionCallback() {
				@Override
				public void onPermissionGranted(int requestCode) {

					try {

						String fileExtension = FileNameUtils.getExtension(content.getAbsolutePath());
						// The lowercased extension is not used further; the type comes only from
						// mimeType.
						fileExtension = fileExtension.toLowerCase();

						Uri path = FileProvider.getUriForFile(context, "com.belsaro.mdcx.toyotamaterialhandling.provider", content);

						// Open chooser
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Write permission is granted as well, so the viewer may change the file
						// in place.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						// With no MIME type the system infers the type from the URI to choose a
						// viewer.
						if (mimeType != null && !mimeType.isEmpty()){
							intent.setDataAndType(path, mimeType);
						}else{
							intent.setData(path);
						}

						context.startActivity(intent);

					} catch (Exception e) {
						Logger.e(e);
					}
				}

				@Override
				public void onPermissionDenied(int requestCode) {

				}
			});
		} catch (Exception e) {
			Logger.e(e);
		}


	}


	/**
	 * Open an MDC App starting from its 'base package'
	 *
	 * @param context Application context
	 * @param appName Application base package (es: syncemployees, or forceupdate, or taskmanager) used to locate the right app
	 * @return True only if the application exists
	 */
	public static boolean openMdcApp(Context context, String appName, boolean isDialogRequestDownload, String privateStoreUrl) {
		// The app name is lowercased into the package suffix, e.g. "TaskManager" becomes
		// "...gui.taskmanager".
		String packageName = "com.belsaro.mdc.android.gui." + appName.toLowerCase();
		boolean ret = false;
		try {
			// Open existing MDC App
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent != null) {

				// Add user and session timeout to intent
				AppLogin.UserParams userParam = AppLogin.getInstance().getUserParams();
				// The server user and session timeout are passed as string extras under these
				// keys, which the opened app reads.
				intent.putExtra("mdcintentextrauser", userParam.getServerUser());
				intent.putExtra("mdcintentextratimeout", String.valueOf(userParam.getSessionTimeoutMillis()));
				context.startActivity(intent);
				// True only when the launch intent exists and startActivity did not throw; the
				// download dialog path always returns false.
				ret = true;



			// MDC App not exists
			}else {


				// Dialog, apk is not installed request if download the apk
				if (isDialogRequestDownload){
					MessageDialog.showDialog(context,
							"",
							context.getResources().getString(R.string.msg_mdc_app_not_found_request_download),
							context.getResources().getString(R.string.lbl_yes),
							context.getResources().getString(R.string.lbl_no),
							"",
							0, 0, new MessageDialog.DialogCallback() {
								@Override
								public void onPositiveButton(String content) {


									// No private store: open the market page
									if (privateStoreUrl.isEmpty()){
										try {
											context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
										} catch (ActivityNotFoundException anfe) {
											anfe.printStackTrace();
										}
									}

									// Open the private store URL
									else {
										try {
											context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privateStoreUrl)));
										} catch (ActivityNotFoundException anfe) {
											anfe.printStackTrace();
										}
									}

								}
							});
				}

			}
		} catch (Exception e) {
			Logger.e(e);
		}
		return ret;
	}



	/**
	 * 
	 * Return size of the display
	 * 
	 * @param context Application context
	 * 
	 */
	public static Point getDisplaySize(Context context){
		// Get display size
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		// Reports the size of the default display, which can exclude system decoration areas.
		display.getSize(size);
		return size;
	}


	/**
	 * 
	 * return a colorized drawable
	 * 
	 * @param idDrawable Drawable resource id
	 * @param color The color to apply
	 * 
	 */
	public static Drawable getColorizedDrawable(Context ctx, int idDrawable, int color) {
        Drawable mDrawable = null;
	    try{
	        // SRC_IN keeps the drawable's alpha shape and replaces its colours with the given
	        // colour.
	        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
	        // The filter is set on the drawable from resources; any failure returns null.
	        mDrawable = ctx.getResources().getDrawable(idDrawable).mutate();
	        mDrawable.setColorFilter(colorFilter);
        } catch (Exception e){

	    }
		return mDrawable;
	} 

	
	/**
	 * 
	 * return a colorized drawable
	 * 
	 * @param mDrawable 		The Drawable to colorize
	 * @param color				The color to apply 
	 * 
	 */
	public static Drawable getColorizedDrawable(Drawable mDrawable, int color) {
        try {
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            // The drawable is changed in place and returned; on failure it comes back unchanged.
            mDrawable.setColorFilter(colorFilter);
        } catch (Exception e){

        }
        return mDrawable;
    }
	
	/**
	 * 
	 * return a colorized bitmap
	 * 
	 * @param bitmap 		The Bitmap to colorize
	 * @param color				The color to apply 
	 * 
	 */
	public static Bitmap getColorizedBitmap(Bitmap bitmap, int color) {
		try {
			// Paint
			Paint paint = new Paint();
			// SRC_IN tints every visible pixel with the colour while keeping the source alpha.
			PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
			paint.setColorFilter(colorFilter);

			// Bitmap to colorize
			Bitmap mBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mBitmap);
			canvas.drawBitmap(bitmap, 0, 0, paint);
	        return mBitmap;
        } catch (Exception e){
        	return null;
        }
	}
	
	/**
	 * 
	 * return a greyscale bitmap
	 * 
	 * @param bitmap 		The Bitmap to convert
	 * 
	 */
	public static Bitmap getGreyScaleBitmap(Bitmap bitmap) {
		try {
			// Paint
			Paint paint = new Paint();
			
			ColorMatrix cm = new ColorMatrix();
			// Saturation 0 maps each pixel to grey while keeping alpha.
			cm.setSaturation(0);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(f);

			// Greyscale bitmap
			Bitmap mBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mBitmap);
			canvas.drawBitmap(bitmap, 0, 0, paint);
	        return mBitmap;
        } catch (Exception e){
        	return null;
        }
	}
	
	/**
	 * 
	 * return a alpha bitmap
	 * 
	 * @param bitmap 		The Bitmap to make transparent
	 * 
	 */
	public static Bitmap getAlphaBitmap(Bitmap bitmap, int alpha) {
		try {
			// Paint
			Paint paint = new Paint();
			
			// The paint alpha 0..255 scales the source's own alpha; 128 makes it about half as
			// opaque.
			paint.setAlpha(alpha);

			// Bitmap with alpha
			Bitmap mBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mBitmap);
			canvas.drawBitmap(bitmap, 0, 0, paint);
	        return mBitmap;
        } catch (Exception e){
        	return null;
        }
	}


	/**
	 * Return background color of a view.
	 * Null if an exception occurs
     */
    public static Integer getBackgroundColor(View mView) {
        try {
			// Only ColorDrawable backgrounds have a colour; any other or a missing background
			// returns null.
			ColorDrawable colorDrawable = (ColorDrawable) mView.getBackground();
			return colorDrawable.getColor();
		}
		catch (Exception e){
        	return null;
		}
    }

	
	/**
	 * 
	 * return true if the first char of the text has a char code > 255
	 * 
	 */
	public static boolean isFirstCharUnicode(String text){
		// Only the first UTF-16 char is checked, so anything above Latin-1 counts, including the
		// high surrogate of an emoji.
		if (text.length() > 0){
			// First char
			char c = text.substring(0, 1).charAt(0);
			return (c > 255);
		}else{
			return false;
		}
	}
	
	/**
	 * Return a Drawable from FontIcon
	 * 
	 * @param context	Context
	 * @param text		Unicode char
	 * @param size		Size in px
	 * @param color		Color
	 * @return			Drawable
	 */
	public static Drawable getFontIconDrawable(Context context, String text, int size, int color) {

		TextDrawable.IConfigBuilder builder;

		// Clean text
		text = StringUtils.trim(text);

		// Configurations
		builder = TextDrawable.builder().beginConfig();

		// Font
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/fa-solid-900.ttf");

		builder.useFont(font);

		builder.width(size);  // width in px
		builder.height(size); // height in px


		builder.fontSize(size); // size in px

		// without border
		builder.withBorder(0);

		// font color
		if (color != 0) builder.textColor(color);

		// to builder:
		return builder.endConfig().buildRect(text, 0);
	}

	/**
	 * return a filter which rejects input containing emoji, surrogates or non spacing marks
	 */
	public static InputFilter getEmojiFilter() {
		return (source, start, end, dest, dstart, dend) -> {
			for (int i = start; i < end; i++) {
				int type = Character.getType(source.charAt(i));
				// Surrogates cover characters outside the BMP, which includes most emoji.
				if (type == Character.NON_SPACING_MARK || type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
					// Returning an empty string drops the whole inserted chunk, not just the
					// offending char.
					return "";
				}
			}
			// Null keeps the input as entered.
			return null;
		};
	}
	
}
