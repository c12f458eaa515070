/*
 * Static image helpers: they launch the gallery, camera and viewer activities with fixed request
 * codes, decode bitmaps from files, raw resources and content URIs, squeeze JPEG output toward
 * about 100 KB, and draw effects such as a vignette, rounded corners, a small rounded bar and a
 * blurred view background. No instance state exists. IMAGE_DIR is the only shared value: takePhoto
 * and saveToImageDir create it before writing into it, and clearImageDir hands it to
 * FileUtils2.deleteDir. saveBitmap writes to a file the caller chooses instead.
 */
package com.elvivio.boluojie.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.elvivio.boluojie.activity.ShowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class ImageUtils {
	/**
	 * Request codes for startActivityForResult: pickImage uses 0, takePhoto 1 and openShowActivity
	 * 2, so a caller's onActivityResult can tell the flows apart.
	 */
	public static final int REQUEST_PICK_IMAGE = 0;
	public static final int REQUEST_CAPTURE_IMAGE = 1;
	public static final int REQUEST_SHOW_IMAGE = 2;
	public static final int REQUEST_OTHER = 3;

	/**
	 * Built once when the class loads, and it ends with a separator, so callers append a bare file
	 * name.
	 */
	private static final String IMAGE_DIR = Environment
			.getExternalStorageDirectory().toString()
			+ File.separator
			+ "immomo"
			+ File.separator + "Images" + File.separator;

	/**
	 * A path containing an underscore is cut by StringUtils.substringBeforeOrSelf at "_" and gets
	 * a .png suffix. A path with no underscore comes back unchanged, with no suffix added.
	 */
	public static String getPngFileName(String thumbPath) {
		if (thumbPath.contains("_")) {
			return StringUtils.substringBeforeOrSelf(thumbPath, "_") + ".png";
		} else
			return thumbPath;
	}

	/**
	 * A null bitmap writes nothing and leaves file untouched. Write and close errors are only
	 * printed, never thrown.
	 */
	public static void saveBitmap(Bitmap bitmap, File file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		if (null != bitmap) {
			int options = 100;
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			// Integer division keeps the loop going while the buffer holds at least 103,424 bytes
			// (101 KiB). Quality steps through 100, 90, ..., 0, and once it reaches 0 the options
			// > 0 test ends the loop even if the data is still larger.
			while (baos.toByteArray().length / 1024 > 100 && options > 0) {
				// 重置baos即清空baos
				baos.reset();
				if (options >= 10) {
					options -= 10;
				}

				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			}
			// The whole buffer is written in one call, so only the last compression attempt
			// reaches the file.
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				out.write(baos.toByteArray());
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Uses the same quality-stepping loop as saveBitmap, then decodes the final JPEG bytes back
	 * into a new bitmap. The result keeps the original pixel size but carries JPEG artifacts and
	 * no alpha.
	 */
	public static Bitmap compressBitmap(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		while (baos.toByteArray().length / 1024 > 100 && options > 0) {
			baos.reset();
			if (options >= 10) {
				options -= 10;
			}

			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}

		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

		return BitmapFactory.decodeStream(isBm, null, null);
	}

	public static void pickImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		// The result comes back under REQUEST_PICK_IMAGE, and the Uri it returns suits
		// decodeBitmapFromUri.
		activity.startActivityForResult(intent, ImageUtils.REQUEST_PICK_IMAGE);
	}

	/**
	 * Returns the planned path at once, before the camera runs. The path is returned even when
	 * createFile yields null; in that case no EXTRA_OUTPUT is attached.
	 */
	public static String takePhoto(Activity activity) {
		FileUtils2.createDirs(IMAGE_DIR);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A random UUID name keeps successive captures from overwriting each other in the shared
		// directory.
		String fileName = IMAGE_DIR + UUID.randomUUID().toString() + ".jpg";
		File out = FileUtils2.createFile(fileName);
		if (out != null) {
			Uri uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		activity.startActivityForResult(intent,
				ImageUtils.REQUEST_CAPTURE_IMAGE);
		return fileName;
	}

	public static Drawable getDrawableFromRaw(Resources r, int id) {
		// The stream is closed in finally even if decoding throws, and close errors are ignored.
		InputStream is = r.openRawResource(id);
		BitmapDrawable bmpDraw;
		try {
			bmpDraw = new BitmapDrawable(BitmapFactory
					.decodeStream(is));
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return bmpDraw;
	}

	public static void openShowActivity(Context ctx, Activity activity,
			String imagePath) {
		// ctx only builds the Intent, while activity launches it and receives the result under
		// REQUEST_SHOW_IMAGE. A null imagePath just leaves out the "path" extra.
		Intent intent = new Intent(ctx, ShowActivity.class);
		if (imagePath != null) {
			intent.putExtra("path", imagePath);
		}
		activity.startActivityForResult(intent, REQUEST_SHOW_IMAGE);
	}

	public static void clearImageDir() {
		File imageDir = new File(IMAGE_DIR);
		// Skips deletion when the directory does not exist.
		if (imageDir.exists()) {
			FileUtils2.deleteDir(IMAGE_DIR);
		}
	}

	public static Bitmap loadBitmap(String imageFilePath) {
		// Full-size decode with no sampling. BitmapFactory returns null when the file cannot be
		// decoded.
		return BitmapFactory.decodeFile(imageFilePath);
	}

	/**
	 * Returns null when the Uri cannot be opened, because FileNotFoundException is swallowed, or
	 * when its data does not decode.
	 */
	public static Bitmap decodeBitmapFromUri(ContentResolver cr, Uri uri) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = cr.openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * A first pass reads only the bounds, then a second decodes with inSampleSize = (int) ratio +
	 * 1. Example: a 4000x3000 file with w=800, h=600 is wider than tall, so ratio = 5.0 and
	 * inSampleSize = 6, which BitmapFactory rounds down to 4, giving 1000x750. If either side is
	 * below its target, ratio stays 0 and the file decodes at full size. Any exception yields
	 * null.
	 */
	public static Bitmap decodeSampledBitmap(String imageFilePath, int w, int h) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageFilePath, options);

			double ratio = 0.0d;
			int originalWidth = options.outWidth;
			int originalHeight = options.outHeight;
			int scaledWidth = w;
			int scaledHeight = h;

			if (originalWidth >= w && originalHeight >= h) {
				if (originalWidth > originalHeight) {
					ratio = originalWidth / (double) w;
					scaledHeight = (int) (originalHeight / ratio);
				} else {
					ratio = originalHeight / (double) h;
					scaledWidth = (int) (originalWidth / ratio);
				}
			} else {
				scaledWidth = originalWidth;
				scaledHeight = originalHeight;
			}

			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = (int) ratio + 1;
			options2.inJustDecodeBounds = false;
			options2.outHeight = scaledHeight;
			options2.outWidth = scaledWidth;

			bitmap = BitmapFactory.decodeFile(imageFilePath, options2);
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Returns null for a null bitmap, which isValidSize treats as invalid.
	 */
	public static Bundle getBitmapSize(Bitmap bitmap) {
		Bundle param = null;
		if (bitmap != null) {
			param = new Bundle();
			param.putInt("width", bitmap.getWidth());
			param.putInt("height", bitmap.getHeight());
		}
		return param;
	}

	public static boolean isValidSize(Bitmap bitmap) {
		Bundle param = getBitmapSize(bitmap);
		if (param != null) {
			int width = param.getInt("width");
			int height = param.getInt("height");
			// Both sides must exceed 60 pixels: 61x61 passes, 60x200 does not.
			if (width > 60 && height > 60)
				return true;
		}
		return false;
	}

	/**
	 * The factor on each axis is scale / (side * times), so each output side comes out near scale
	 * / times whatever the source size. Example: scale = 200, times = 1 turns 400x100 into
	 * 200x200, so the aspect ratio is not kept. If createBitmap throws, the unscaled bitmap is
	 * returned.
	 */
	public static Bitmap scaleBitmap(float scale, String filePath, int times) {
		Bitmap bitmap = ImageUtils.loadBitmap(filePath);

		float scaleWidth = scale / (bitmap.getWidth() * times);
		float scaleHeight = scale / (bitmap.getHeight() * times);

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		try {
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Returns the written path, or null when external storage is absent, createFile fails, the
	 * stream cannot open, or flush or close throws. fileName is assigned only after the finally
	 * block completes normally.
	 */
	public static String saveToImageDir(Bitmap bitmap) {
		String fileName = null;
		if (FileUtils2.hasExternalStorage()) {
			FileUtils2.createDirs(IMAGE_DIR);
			String file = UUID.randomUUID().toString() + ".jpg";
			String path = IMAGE_DIR + file;
			if (FileUtils2.createFile(path) != null) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(path);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch (FileNotFoundException e) {
					return fileName;
				} finally {
					if (out != null) {
						try {
							out.flush();
							out.close();
						} catch (IOException e) {
							return fileName;
						}
					}
				}
				fileName = path;
			}
		}
		return fileName;
	}

	/**
	 * BEGIN 'HOLO VIGNETTE FILTER' METHODS
	 * */
	public static Bitmap applyVignette(final Bitmap src) {
		int width = src.getWidth();
		int height = src.getHeight();
		int[] pixels = new int[width * height];

		src.getPixels(pixels, 0, width, 0, 0, width, height);

		// ratio is the short side over the long side in 15-bit fixed point (32768 = 1 << 15). For
		// 800x400, ratio = 16384, which later halves horizontal offsets.
		int ratio;
		if (width > height)

		{
			ratio = 32768 * height / width;
		} else

		{
			ratio = 32768 * width / height;
		}

		int x2 = width >> 1;
		int y2 = height >> 1;

		int r, g, b;
		int c;
		int fr, fg, fb;

		// max is the squared centre-to-corner distance. Pixels with rSq up to min, about a fifth
		// of max, keep their toned colour, and darkening grows across diff beyond that.
		int max = x2 * x2 + y2 * y2;
		int min = (int) (max * 0.19999999f);
		int diff = max - min;
		int dx, dy, vMax, rSq = 0;
		int f = 0;

		for (int y = 0; y < height; y++)

		{
			for (int x = 0; x < width; x++)

			{
				c = pixels[y * width + x];

				// Red follows an S-curve. Below 128 it becomes v³/16384, and above 128 the curve
				// is mirrored around 255: r = 64 gives 16 and r = 200 gives 245.
				r = Color.red(c);

				vMax = r < 128 ? r : 256 - r;
				fr = (vMax * vMax * vMax / 64) / 256;
				r = r < 128 ? fr : 255 - fr;

				// Green uses a gentler quadratic, v²/128: g = 64 gives 32 and g = 128 gives 255 -
				// 128 = 127.
				g = Color.green(c);

				vMax = g < 128 ? g : 256 - g;
				fg = vMax * vMax / 128;
				g = g < 128 ? fg : 255 - fg;

				b = Color.blue(c);

				// Blue is halved and lifted by 37, so it always lands in 37..164.
				fb = b / 2 + 37;
				b = fb;

				dx = x2 - x;

				dy = y2 - y;

				// Only the long-axis offset is scaled, so equal rSq traces an ellipse that matches
				// the image's proportions.
				if (width > height)

				{
					dx = (dx * ratio) >> 15;
				} else

				{
					dy = (dy * ratio) >> 15;
				}

				rSq = dx * dx + dy * dy;

				if (rSq > min) {
					// Shift binds looser than subtraction, so this is ((max - rSq) << 8) / diff, a
					// 0..256 weight. Squaring gives up to 65536, and >> 16 applies it as a
					// fraction. Example: max - rSq = 4000 and diff = 8000 give f = 128, f² =
					// 16384, so each channel keeps a quarter. The clamps hold results in the
					// 0..255 range Color.rgb expects.
					f = (max - rSq << 8) / diff;

					f *= f;

					r = (r * f) >> 16;
					r = (r > 0xFF ? 0xFF : r < 0 ? 0 : r);

					g = (g * f) >> 16;
					g = (g > 0xFF ? 0xFF : g < 0 ? 0 : g);

					b = (fb * f) >> 16;
					b = (b > 0xFF ? 0xFF : b < 0 ? 0 : b);
				}

				// Color.rgb sets full alpha, so any source transparency is dropped.
				pixels[y * width + x] = Color.rgb(r, g, b);
			}
		}

		// RGB_565 has no alpha and only 5-6-5 bits per channel, so the stored colours are coarser
		// than the computed ones.
		Bitmap bmOut = Bitmap
				.createBitmap(width, height, Bitmap.Config.RGB_565);
		bmOut.setPixels(pixels, 0, width, 0, 0, width, height);
		return bmOut;
	}

	/**
	 * END 'HOLO VIGNETTE FILTER' METHODS
	 * */

	public static float measureTextWidth(Paint p, String text) {
		return (p.measureText(text));
	}

	public static float getTextHeight(Paint p) {
		Paint.FontMetrics fm = p.getFontMetrics();
		// ascent is negative in FontMetrics, so this sums the extents above and below the
		// baseline.
		return fm.descent - fm.ascent;
	}

	public static float getTextTop(Paint p) {
		Paint.FontMetrics fm = p.getFontMetrics();
		// Leading minus the negative ascent gives the baseline's offset from the top, with leading
		// included.
		return fm.leading - fm.ascent;
	}

	/**
	 * The opaque rounded rect acts as a mask. Under SRC_IN, only the source pixels lying where
	 * that mask has alpha survive, so its grey never shows. diameter is passed directly as the
	 * corner radius on both axes.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, int diameter) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = diameter;
		paint.setAntiAlias(true);
		// Clearing to transparent leaves the corners outside the rounded rect empty.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Sizes are 12x4 dp with a 2 dp radius, half the height, so the short ends are fully round. At
	 * density 2.0 the bitmap is 24x8 px with radius 4.
	 */
	public static Bitmap createRoundedBar(Context ctx, int color) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		int w = (int) Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 12, dm));
		int h = (int) Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		int rad = (int) Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		RectF rec = new RectF(0, 0, w, h);
		canvas.drawRoundRect(rec, rad, rad, paint);
		return bmp;
	}

	/**
	 * frame must already be measured, or the overlay gets a zero size and createBitmap throws.
	 */
	public static void setBlurredBackground(Context ctx, Bitmap bitmap,
			View frame) {
		long start = System.currentTimeMillis();

		int downsampleFactor = 8;
		float radius = 2;

		Bitmap overlay = Bitmap.createBitmap(
				(int) (frame.getMeasuredWidth() / (float) downsampleFactor),
				(int) (frame.getMeasuredHeight() / (float) downsampleFactor),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);

		// Translating and then scaling maps a bitmap point p to (p - frame offset) / 8, so the
		// overlay covers exactly frame's area of bitmap. An 800x400 frame yields a 100x50 overlay.
		canvas.translate(-frame.getLeft() / (float) downsampleFactor,
				-frame.getTop() / (float) downsampleFactor);
		canvas.scale(1 / (float) downsampleFactor, 1 / (float) downsampleFactor);
		Paint paint = new Paint();
		// Filtering blends neighbouring pixels during the 1/8 downscale instead of picking nearest
		// ones.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bitmap, 0, 0, paint);

		// Radius 2 at one-eighth scale spans about 16 pixels once the overlay is stretched over
		// frame.
		overlay = BlurHelper.blur(overlay, (int) radius, true);
		frame.setBackgroundDrawable(new BitmapDrawable(ctx.getResources(),
				overlay));

		long end = System.currentTimeMillis();
		// Elapsed time is printed to standard output on every call.
		System.out.println(end - start + "ms");
	}
}
