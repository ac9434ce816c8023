/*
 * Displays a remote image in an ImageView from a local cache, downloading and downscaling it when
 * no full-size copy is cached. The constructor asks PreferenceAdapter for a cached full-image
 * path, then a thumbnail path, and shows whichever file exists or a placeholder. Only when the
 * full image is missing does it start DownloadImageTask. The task saves the stream to a
 * timestamp-named file on a background thread, then on the UI thread shrinks it to about 400
 * pixels, rewrites it in place, records it against the URL and shows it.
 */
package in.tordelia.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import in.tordelia.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageDownloader {

	Activity mActivity;
	
	public ImageDownloader(Activity activity,ImageView image, String image_url) {
		mActivity=activity;
		
		// Both the cache lookup and the download need mounted external storage; when it is absent
		// or read-only, nothing is shown or fetched.
		if(isExternalStorageReadable() && isExternalStorageWritable()){}else return;
		if(mActivity == null || image == null) return;
		String filePath = PreferenceAdapter.getImagePath(mActivity, image_url);
		File file = new File(filePath);
		if(file.exists()){
			Uri uri=Uri.fromFile(file);
			image.setImageURI(uri);
		}else{
			filePath = PreferenceAdapter.getThumbnailPath(mActivity, image_url);
			file = new File(filePath);
			if(file.exists()){
				Uri uri=Uri.fromFile(file);
				image.setImageURI(uri);
			}else{
				image.setImageResource(R.drawable.sample);
			}
			// Runs even when a thumbnail is shown; the full image replaces it in the view once the
			// task finishes.
			new DownloadImageTask(image).execute(image_url);
			
		}
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions, the second decodes with a sample
	 * size equal to the larger rounded-up ratio. For example, an 800x1200 file against 400x400
	 * gives a width ratio of 2 and a height ratio of 3, so inSampleSize is 3. Images no larger
	 * than the box keep size 1.
	 */
	private Bitmap shrinkFile(String fn, int w, int l) {
		Bitmap bm;

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;

		bm = BitmapFactory.decodeFile(fn, bmpFactoryOptions);

		int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight
				/ (float) l);
		int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth
				/ (float) w);

		if (heightRatio > 1 || widthRatio > 1)
		{
			if (heightRatio > widthRatio)
			{
				bmpFactoryOptions.inSampleSize = heightRatio;
			} else
			{
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		} else
		{
			bmpFactoryOptions.inSampleSize = 1;
		}

		bmpFactoryOptions.inJustDecodeBounds = false;
		bm = BitmapFactory.decodeFile(fn, bmpFactoryOptions);
		return bm;
	}
	private String writeInputStreamToFile(InputStream io)
	{

		// The returned value is a bare name, not a path; onPostExecute joins it with the same
		// pictures directory. After a failed write the file is deleted, so that lookup finds
		// nothing.
		String filename = "img" + System.currentTimeMillis();
		File outputDir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES); // context being the Activity pointer
		if(!outputDir.exists())
		{
			outputDir.mkdirs();
		}
		
		File outputFile = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),filename);
		byte data[] = new byte[1024];

		int count;
		try
		{
			try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(outputFile)))
			{
				long total = 0;
				while ((count = io.read(data)) != -1)
				{
					bos.write(data, 0, count);
					total += count;
				}
			}

		} catch (IOException e)
		{
			e.printStackTrace();
			// A partial download is not kept, so it is never decoded or cached.
			outputFile.delete();
		}

		return filename;
	}
	

	private class DownloadImageTask extends AsyncTask<String, Void, String>
	{
		ImageView bmImage;
		String bmUrl;
		public DownloadImageTask(ImageView bmImage)
		{
			this.bmImage = bmImage;
		}

		protected String doInBackground(String... urls)
		{
			bmUrl = urls[0];
			String mIcon11 = "img";
			
			try
			{
				InputStream in = new URL(bmUrl)
						.openStream();
				try
				{
					mIcon11 = writeInputStreamToFile(in);
				} finally
				{
					in.close();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return mIcon11;
		}

		protected void onPostExecute(String filePath)
		{

			FileOutputStream out = null;

			File imgFile = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),filePath);
			if (imgFile.exists())
			{
				Bitmap myBitmap = shrinkFile(imgFile.getAbsolutePath(), 400, 400);
				if (myBitmap != null)
				{
					String value = imgFile.getAbsolutePath();
					try
					{
						// The original download is deleted and the scaled bitmap written under the
						// same path, so the cache keeps only the resized copy. PNG is lossless, so
						// the quality value 1 has no effect.
						imgFile.delete();
						out = new FileOutputStream(value);
						if (out != null)
						{
							if (!myBitmap.compress(Bitmap.CompressFormat.PNG, 1, out))
								throw new IOException("The resized image could not be written");
						}
						myBitmap.recycle();
					} catch (Exception e)
					{
						e.printStackTrace();
						// A resized image that could not be written is neither cached nor shown.
						new File(value).delete();
						return;
					} finally
					{
						try
						{
							if (out != null)
								out.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					
					PreferenceAdapter.addImage(mActivity, bmUrl, value);
					imgFile=new File(value);
					Uri uri=Uri.fromFile(imgFile);
					bmImage.setImageURI(uri);
					
				}
			}

		}
	}
	
	 public boolean isExternalStorageWritable()
	 {
	     String state = Environment.getExternalStorageState();
	     if (Environment.MEDIA_MOUNTED.equals(state))
	     {
	         return true;
	     }
	     return false;
	 }
	
	 public boolean isExternalStorageReadable()
	 {
	     String state = Environment.getExternalStorageState();
	     if (Environment.MEDIA_MOUNTED.equals(state) ||
	         Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
	     {
	         return true;
	     }
	     return false;
	 }
	
}
