/*
 * Downsizes a photo file into a new JPEG for upload or for preview. Each resize method first reads
 * only the image bounds, picks a target size and asks calculateInSampleSize for an integer
 * subsampling factor. It then decodes at that reduced size and stretches the result onto a blank
 * bitmap of exactly the target size. Finally it applies the EXIF rotation, writes the bitmap at
 * JPEG quality 80 to a fresh timestamped path from createImagePath and returns that path, or null
 * when the decode fails. The static context decides which storage folder that path lands in.
 */
package prefs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor{

	private static ImageCompressor instance;
	/**
	 * Set from outside; when non-null, createImagePath writes into this context's app-specific
	 * external files folder, otherwise into a folder under the shared external storage root.
	 */
	public static Context context;

	/**
	 * Returns the factor by which BitmapFactory should shrink the image whose bounds are in
	 * options. It starts from the rounded smaller of the height and width ratios, then steps up by
	 * one until the subsampled pixel count is at most twice the requested area. An image already
	 * within the request gets 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth){

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = Math.min(heightRatio, widthRatio);
		}

		// Increase the sample size until the pixel count fits within twice the requested area
		final float totalPixels = width * height;
		final float totalReqPixelsCap = reqWidth * reqHeight * 2;

		// Example: a 4000x1000 image with a 1000x1000 request has ratios 1 and 4, so the factor
		// starts at 1; 4,000,000 pixels exceed the 2,000,000 cap, so it rises to 2, where
		// 4,000,000 / 4 = 1,000,000 fits.
		while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap){
			inSampleSize++;
		}

		return inSampleSize;
	}

	/**
	 * Produces the upload copy and, unlike resizeForPreview, frees both bitmaps' pixel memory
	 * before returning the path.
	 */
	public static String resizeForUpload(String imagePath){

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		final int oldHeight = options.outHeight;
		final int oldWidth = options.outWidth;
		int desiredWidth, desiredHeight;
		// Images at least 800 wide and 1000 high are targeted at exactly 800x1000 whatever their
		// aspect ratio; an image smaller on either side keeps its own size.
		if (oldHeight >= 1000 && oldWidth >= 800){
			desiredHeight = 1000;
			desiredWidth = 800;
		} else{
			desiredHeight = oldHeight;
			desiredWidth = oldWidth;
		}

		final float ratio = desiredWidth / desiredHeight;

		// Fit within 2100x1600 by scaling the other side along
		if (desiredHeight > 1600 || desiredWidth > 2100){

			// 1.3125 is 2100 / 1600, the box's own width-to-height ratio. Example: a 500 wide by
			// 3000 high image keeps its size above, exceeds 1600, takes this branch and becomes
			// 266 by 1600.
			if (ratio < 1.3125f){
				desiredWidth = (int) (1600f / desiredHeight * desiredWidth);

				desiredHeight = 1600;

			} else if (ratio > 1.3125f){
				desiredHeight = (int) (2100f / desiredWidth * desiredHeight);
				desiredWidth = 2100;

			} else{
				desiredHeight = 1600;
				desiredWidth = 2100;
			}
		}

		options.inSampleSize = calculateInSampleSize(options, desiredWidth, desiredWidth);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];

		Bitmap bmpSampled = null;
		try{
			bmpSampled = BitmapFactory.decodeFile(imagePath, options);
		}catch (OutOfMemoryError e){
			e.printStackTrace();
		}


		Bitmap bmpResizedBitmap = null;

		try{
			bmpResizedBitmap = Bitmap.createBitmap(desiredWidth,
												   desiredHeight, Bitmap.Config.ARGB_8888);

		}catch(OutOfMemoryError e){

			e.printStackTrace();
		}

		// Calculate ratios of new, to old dimension
		final float xScale = (float) desiredWidth / options.outWidth;
		// After the full decode, options.outWidth and outHeight hold the subsampled bitmap's size,
		// so these scales map the decoded pixels exactly onto the target.
		final float yScale = (float) desiredHeight / options.outHeight;
		final float middleX = desiredWidth / 2f;
		final float middleY = desiredHeight / 2f;
		// we create a matrix for the manipulation
		final Matrix matrix = new Matrix();
		matrix.setScale(xScale, yScale, middleX, middleY);

		// we create a canvas for the manipulation
		final Canvas canvas = new Canvas(bmpResizedBitmap);
		canvas.setMatrix(matrix);

		// A failed decode, whether null or an OutOfMemoryError caught above, ends here with null
		// and no file written.
		if (bmpSampled == null){
			return null;
		}
		// Drawing the bitmap centred on the canvas midpoint while the matrix scales about that
		// same point makes it fill the whole target area.
		canvas.drawBitmap(bmpSampled, middleX - bmpSampled.getWidth() / 2, middleY - bmpSampled.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

		ExifInterface ei = null;
		try{
			ei = new ExifInterface(imagePath);
			// Only the three rotation tags change the matrix; normal, undefined and mirrored
			// orientations leave it as identity, and an IOException while reading EXIF keeps the
			// unrotated bitmap.
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			Matrix matrixRotate = new Matrix();
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90){
				matrixRotate.postRotate(90);

			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180){
				matrixRotate.postRotate(180);

			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270){
				matrixRotate.postRotate(270);
			}

			// For 90 or 270 degrees the new bitmap swaps width and height, so an 800x1000 target
			// is saved as 1000x800.
			bmpResizedBitmap = Bitmap.createBitmap(bmpResizedBitmap, 0, 0, bmpResizedBitmap.getWidth(), bmpResizedBitmap.getHeight(), matrixRotate, true); // rotating bitmap
		}catch (IOException e){
			e.printStackTrace();
		}
		// The name comes from the current milliseconds, so two saves within the same millisecond
		// would share one path.
		String path = createImagePath();
		try{
			FileOutputStream out = new FileOutputStream(path);
			bmpResizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		}catch (IOException e){
			e.printStackTrace();
		}

		if (bmpResizedBitmap != null){
			bmpResizedBitmap.recycle();
		}
		bmpSampled.recycle();
		return path;
	}

	/**
	 * Produces the preview copy through the same pipeline, but the target keeps the source aspect
	 * ratio inside a box 1600 wide by 2000 high, and neither bitmap is recycled here.
	 */
	public static String resizeForPreview(String imagePath){
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		final int oldHeight = options.outHeight;
		final int oldWidth = options.outWidth;
		int desiredHeight, desiredWidth;
		// Width over height as a fraction, compared against 4/5 below.
		final float ratio = (float) oldWidth / oldHeight;
		// Fit within 1600x2000 by scaling the other side along
		if (oldHeight > 2000 || oldWidth > 1600){
			// Example: a 3000x2000 image exceeds the box and its ratio 1.5 is above 0.8, so it
			// becomes 1600 by 1066; calculateInSampleSize then returns 2, decoding at 1500x1000
			// before the canvas stretches it to 1600x1066.
			if (ratio < 4 / 5f){
				desiredHeight = 2000;

				desiredWidth = (int) (2000f / oldHeight * oldWidth);

			} else if (ratio > 4 / 5f){
				desiredWidth = 1600;
				desiredHeight = (int) (1600f / oldWidth * oldHeight);

			} else{
				desiredHeight = 2000;
				desiredWidth = 1600;
			}
		} else{
			desiredHeight = oldHeight;
			desiredWidth = oldWidth;
		}

		options.inSampleSize = calculateInSampleSize(options, desiredWidth, desiredHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];

		Bitmap bmpSampled = null;
		try{
			bmpSampled = BitmapFactory.decodeFile(imagePath, options);
		}catch (OutOfMemoryError e){
			e.printStackTrace();
		}


		Bitmap bmpResizedBitmap = null;

		try{
			bmpResizedBitmap = Bitmap.createBitmap(desiredWidth,
												   desiredHeight, Bitmap.Config.ARGB_8888);
		}catch(OutOfMemoryError e){

			e.printStackTrace();
		}

		// Calculate ratios of new, to old dimension
		final float xScale = (float) desiredWidth / options.outWidth;
		final float yScale = (float) desiredHeight / options.outHeight;
		final float middleX = desiredWidth / 2f;
		final float middleY = desiredHeight / 2f;
		// we create a matrix for the manipulation
		final Matrix matrix = new Matrix();
		matrix.setScale(xScale, yScale, middleX, middleY);

		// we create a canvas for the manipulation
		final Canvas canvas = new Canvas(bmpResizedBitmap);
		canvas.setMatrix(matrix);

		if (bmpSampled == null){
			return null;
		}
		canvas.drawBitmap(bmpSampled, middleX - (bmpSampled.getWidth() >> 1), middleY - (bmpSampled.getHeight() >> 1), new Paint(Paint.FILTER_BITMAP_FLAG));

		ExifInterface ei = null;
		try{
			ei = new ExifInterface(imagePath);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			Matrix matrixRotate = new Matrix();
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90){
				matrixRotate.postRotate(90);

			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180){
				matrixRotate.postRotate(180);

			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270){
				matrixRotate.postRotate(270);
			}

			bmpResizedBitmap = Bitmap.createBitmap(bmpResizedBitmap, 0, 0, bmpResizedBitmap.getWidth(), bmpResizedBitmap.getHeight(), matrixRotate, true); // rotating bitmap
		}catch (IOException e){
			e.printStackTrace();
		}
		String path = createImagePath();
		try{
			FileOutputStream out = new FileOutputStream(path);
			bmpResizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		}catch (IOException e){
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Builds a new timestamped .jpg path, creating the folder first if needed; the file itself
	 * appears only when a caller writes to it.
	 */
	public static String createImagePath(){
		String path;
		if (context != null){
			path = getAppImagePath(context);
		} else{
			File folder = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
			if (!folder.exists()){
				folder.mkdirs();
			}
			path = folder.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
		}

		return path;
	}

	/**
	 * Uses the context passed in rather than the static field, placing images under the app's
	 * external Downloads files directory.
	 */
	public static String getAppImagePath(Context context){
		File folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "MyFolder/Images");
		if (!folder.exists()){
			folder.mkdirs();
		}
		String path = folder.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
		return path;
	}

	/**
	 * Lazily creates one shared instance on the first call; every other member is static, so the
	 * instance holds no state of its own.
	 */
	public static ImageCompressor getInstance(){
		if (instance == null){
			instance = new ImageCompressor();
		}
		return instance;
	}
}
