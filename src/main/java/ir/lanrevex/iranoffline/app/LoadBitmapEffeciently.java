/*
 * Loads images from app resources, file paths or content uris as bitmaps shrunk toward a size
 * limit. Each load reads the source's bounds first. calc_required_Width_and_Height then turns the
 * limit into a target width and height, and the image is decoded with a power-of-two sample size,
 * so the full-size pixels are never held. File and uri loads also read the EXIF orientation into
 * the shared rotationInDegrees field and rotate the decoded bitmap by it. They then pass it
 * through a JPEG encode at quality 70 and decode the result again. Because rotationInDegrees is a
 * field, two loads running at once on one instance read and write the same value.
 */
package ir.lanrevex.iranoffline.app;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoadBitmapEffeciently {

	/**
	 * Set back to -1 at the start of every file or uri load, and left at -1, which turns nothing,
	 * when the EXIF read throws.
	 */
	int rotationInDegrees = -1;

	/**
	 * Decodes a bitmap resource with no rotation and no JPEG recompression; the sample size comes
	 * from calculateInSampleSize, which compares the resource's bounds with the target size.
	 */
	public Bitmap getBitmap_FromResource(int ressource, int max_dimation) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
		// outHeight.
		BitmapFactory.decodeResource(Application.getInstance().getResources(),
				ressource, options);
		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;
		List<Integer> biggestWidthAndHeight = new ArrayList<Integer>();
		biggestWidthAndHeight.add(imageWidth);
		biggestWidthAndHeight.add(imageHeight);

		Bitmap loadedBitmap = decodeSampledBitmapFromResource(ressource,
				calc_required_Width_and_Height(biggestWidthAndHeight,
						max_dimation));

		return loadedBitmap;
	}

	/**
	 * Worked case: a 4000 by 3000 photo with max_dimation 1000 gets target 1333 by 1000 and
	 * decodes at sample size 2 to 2000 by 1500; with an EXIF angle of 90 it comes back 1500 by
	 * 2000.
	 */
	public Bitmap getBitmap_FromFilePath(String bitmapFilePath, int max_dimation) {

		// The reset keeps an earlier load's angle from being applied when this file's EXIF cannot
		// be read.
		this.rotationInDegrees = -1;

		try {

			File file = new File(bitmapFilePath);
			ExifInterface readExif = new ExifInterface(file.getAbsolutePath());
			// A file with no orientation tag reads as ORIENTATION_NORMAL, which exifToDegrees
			// turns into 0.
			int orientation = readExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			this.rotationInDegrees = exifToDegrees(orientation);
			
		} catch (Exception ex) {
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(bitmapFilePath, options);

		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;

		List<Integer> largWidthAndHeight = new ArrayList<Integer>();
		largWidthAndHeight.add(imageWidth);
		largWidthAndHeight.add(imageHeight);

		List<Integer> resizedWidthAndHeight = calc_required_Width_and_Height(
				largWidthAndHeight, max_dimation);

		final Bitmap loadedBitmap = decodeSampledBitmapFromPath(bitmapFilePath,
				resizedWidthAndHeight);
		// A missing or undecodable file gives null, as decodeFile does.
		if (loadedBitmap == null)
			return null;
		Matrix matrix = new Matrix();

		// Only 90, 180 or 270 reach preRotate; a 0, or the -1 left by a failed EXIF read, leaves
		// the matrix as identity.
		if(this.rotationInDegrees > 0 )matrix.preRotate(rotationInDegrees);
		Log.i("rrtt", "from uri " + max_dimation + " " + this.rotationInDegrees);
		Bitmap rotatedBitmap = loadedBitmap;
		if (this.rotationInDegrees > 0) {
			Log.e("rrtt", "from uri " + max_dimation + " " + this.rotationInDegrees);
			try {
				// With filter set to true the rotated pixels are smoothed; if createBitmap throws
				// an Exception, the unrotated bitmap is kept and still recompressed.
				rotatedBitmap = Bitmap.createBitmap(loadedBitmap, 0, 0,
						loadedBitmap.getWidth(), loadedBitmap.getHeight(),
						matrix, true);
			} catch (Exception e) {
			}
		}

		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		// Quality 70 JPEG drops any alpha channel and adds compression loss, and the whole encoded
		// image is held in memory as bytes before decodeStream rebuilds it.
		rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bs);
		ByteArrayInputStream inputstream = new ByteArrayInputStream(
				bs.toByteArray());

		Bitmap compressed_rotatedBitmap = BitmapFactory
				.decodeStream(inputstream);
		// When no rotation happened, rotatedBitmap is loadedBitmap itself, so this frees the
		// sampled decode; only the re-decoded copy is returned.
		rotatedBitmap.recycle();
		return compressed_rotatedBitmap;
	}

	/**
	 * loads the image behind a uri. the uri is first converted<br>
	 * to a real file path, so the exif orientation can be read.<br>
	 */
	public Bitmap getBitmap_FromFileUri(Uri bitmapUri, int max_dimation) {

		this.rotationInDegrees = -1;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// The uri is resolved through the content resolver here and again for the decode below, so
		// each load runs two queries; a null path makes new File throw inside the EXIF block,
		// which leaves no rotation.
		String realPath = getRealPathFromURI(bitmapUri);
		BitmapFactory.decodeFile(realPath, options);
		
		try {

			File file = new File(realPath);
			ExifInterface readExif = new ExifInterface(file.getAbsolutePath());
			int orientation = readExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
			this.rotationInDegrees = exifToDegrees(orientation);
		} catch (Exception ex) {
		}
		

		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;

		List<Integer> largWidthAndHeight = new ArrayList<Integer>();
		largWidthAndHeight.add(imageWidth);
		largWidthAndHeight.add(imageHeight);

		List<Integer> resizedWidthAndHeight = calc_required_Width_and_Height(
				largWidthAndHeight, max_dimation);

		final Bitmap loadedBitmap = decodeSampledBitmapFromPath(
				getRealPathFromURI(bitmapUri), resizedWidthAndHeight);
		if (loadedBitmap == null)
			return null;

		Matrix matrix = new Matrix();

		if(this.rotationInDegrees > 0 )matrix.preRotate(rotationInDegrees);
		
		Log.i("rrtt", "from uri " + max_dimation + " " + this.rotationInDegrees);
		Bitmap rotatedBitmap = loadedBitmap;
		if (this.rotationInDegrees > 0) {
			Log.e("rrtt", "from uri " + max_dimation + " " + this.rotationInDegrees);
			try {
				rotatedBitmap = Bitmap.createBitmap(loadedBitmap, 0, 0,
						loadedBitmap.getWidth(), loadedBitmap.getHeight(),
						matrix, true);
			} catch (Exception e) {
			}
		}

		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bs);
		ByteArrayInputStream inputstream = new ByteArrayInputStream(
				bs.toByteArray());

		Bitmap compressed_rotatedBitmap = BitmapFactory
				.decodeStream(inputstream);
		rotatedBitmap.recycle();
		return compressed_rotatedBitmap;
	}

	/**
	 * Queries the resolver for all columns and takes the DATA column of the first row as the file
	 * path; a null cursor falls back to the uri's own path, and a null stored in DATA is returned
	 * as is.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = Application.getInstance().getContentResolver()
				.query(contentUri, null, null, null, null);
		String path;
		if (cursor == null) {
			path = contentUri.getPath();
		} else {
			boolean found = cursor.moveToFirst();
			int idx = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			// A provider without the DATA column, or with no row, also falls back to the uri's path.
			path = found && idx >= 0 ? cursor.getString(idx) : contentUri.getPath();
			cursor.close();
		}
		return path;
	}

	private Bitmap decodeSampledBitmapFromPath(final String path,
			List<Integer> width_and_Height) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = calculateInSampleSize(options,
				width_and_Height);
		options.inJustDecodeBounds = false;
		
		// decodeFile reads the bounds again and picks its own power-of-two scale from the target
		// width and height, returning null on an IOException.
		return decodeFile(new File(path), width_and_Height.get(0), width_and_Height.get(1));
	}
	
	/**
	 * decode and resize bitmap at file path
	 */
	public static Bitmap decodeFile(File file,int Width, int Height)
	{

		try
		{

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// The file is opened twice because the bounds pass consumes the first stream.
			FileInputStream in = new FileInputStream(file);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			// The scale doubles while both halved sides stay at least the target, so a source
			// already larger keeps its decoded sides at or above Width and Height; for 4000 by
			// 3000 against 1333 by 1000 it stops at 2, since 4000/2/2 = 1000 is under 1333.
			int scale = 1;
			while (true)
			{
				if (width_tmp / scale / 2 < Width || height_tmp / scale / 2 < Height) break;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(file);
			Bitmap decoded = BitmapFactory.decodeStream(in, null, o2);
			in.close();
			return decoded;

		} catch (IOException e)
		{
			// A missing or unreadable file gives null rather than an exception.
			return null;
		}

	}

	/**
	 * in this method, we calculate required width and height.<br/>
	 * we have two modes :<br>
	 * 1.height is larger or equal to width.<br>
	 * 2.width is larger than height.<br>
	 * in both modes the smaller side is limited to max_dimension and the<br>
	 * other side is scaled with the same ratio (keep aspect ratio).<br>
	 * if the smaller side does not exceed max_dimension, the current size<br>
	 * is used as is.<br>
	 */
	private List<Integer> calc_required_Width_and_Height(
			List<Integer> width_and_Height, Integer max_dimension) {
		List<Integer> required_width_height = new ArrayList<Integer>();
		int cur_width = width_and_Height.get(0);
		int cur_height = width_and_Height.get(1);
		if (cur_height >= cur_width) {

			// Portrait case, 3000 wide by 4000 high with limit 1000: tmpHeight = 4000*1000/3000 =
			// 1333, and since the width 3000 exceeds 1000 the result is [1000, 1333].
			int tmpHeight = cur_height * max_dimension/ cur_width;
			if (cur_width > max_dimension) {
				required_width_height.add(max_dimension);
				required_width_height.add(tmpHeight);
			} else {
				required_width_height.add(cur_width);
				required_width_height.add(cur_height);
			}
		} else {
			// The test cur_width > tmpWidth holds when cur_height is over max_dimension, integer
			// rounding aside; 4000 by 3000 with limit 1000 gives tmpWidth 1333 and the result
			// [1333, 1000].
			int tmpWidth = cur_width * max_dimension/ cur_height;

			if (cur_width > tmpWidth) {
				required_width_height.add(tmpWidth);
				required_width_height.add(max_dimension);
			} else {
				required_width_height.add(cur_width);
				required_width_height.add(cur_height);
			}
		}
		return required_width_height;
	}

	private Bitmap decodeSampledBitmapFromResource(int resource_id,
			List<Integer> width_and_Height) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(Application.getInstance().getResources(),
				resource_id, options);

		options.inSampleSize = calculateInSampleSize(options, width_and_Height);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(Application.getInstance()
				.getResources(), resource_id, options);
	}

	/**
	 * Doubles the sample size while both half sides divided by it still exceed the targets, so
	 * only a source larger than the target is sampled; for 4000 by 3000 against [1333, 1000], 1500
	 * > 1000 and 2000 > 1333 give 2, then 750 is not over 1000, so the answer is 2.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options,
			List<Integer> width_and_Height) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > width_and_Height.get(1) || width > width_and_Height.get(0)) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > width_and_Height.get(1)
					&& (halfWidth / inSampleSize) > width_and_Height.get(0)) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Only the three pure rotations map to degrees; normal, undefined and mirrored orientations
	 * return 0, so mirrored images are not flipped.
	 */
	private static int exifToDegrees(int exifOrientation) {        
	    
	    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {  return 90; } 
	    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; } 
	    else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }            
	    
	    return 0;    
	} 
}
