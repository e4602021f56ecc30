package de.garsanix.common.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import de.garsanix.common.helpers.StringHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Stack;

/**
 * Shows remote images in ImageViews. A hit in the memory cache is shown at once. A miss is queued
 * for one background thread, which reads a file cache or downloads the image, then posts the
 * result to the UI thread.
 */
public class LruImageManager {
		
	private LruImageCache mImageCache;
	
	private ImageQueue mImageQueue;
	
	private Thread mImageLoaderThread;
	
	private File mCacheDir;
	
	private int mDefaultResourceId;
	
	public LruImageManager(Context context) {
		this(context, "Android/data/de.garsanix.hopechannel", android.R.drawable.ic_menu_gallery);
	}

	public LruImageManager(Context context, String directory, int resourceId) {
		
		mImageCache = new LruImageCache();
		mImageQueue = new ImageQueue();
		
		// One thread serves every request. It is created here but only started when the first
		// image is queued, and it runs just below normal priority.
		mImageLoaderThread = new Thread(new ImageQueueManager());
		mImageLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		
		mDefaultResourceId = resourceId;
		
		// Prepare the cache
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// External storage is used when it is mounted; otherwise the app's internal cache
			// directory is used.
			mCacheDir = new File(Environment.getExternalStorageDirectory(), directory);
		}
		else {
			mCacheDir = context.getCacheDir();
		}
		
		if(!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
		mImageCache.setCacheDirectory(mCacheDir.getPath());
		
	}
	
	/**
	 * A null or empty url shows the default resource and queues nothing. Callers must set the
	 * view's tag to the url, because the loader only displays a result whose url equals that tag.
	 */
	public void displayImage(String url, ImageView imageView)
	{
		
		if(StringHelpers.isNullOrEmpty(url)) {
			imageView.setImageResource(mDefaultResourceId);
		}
		else {
			Bitmap bitmap = mImageCache.get(url);
			
			if(bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			else {		
				queueImage(url, imageView);
				// The placeholder replaces whatever a recycled view showed until the queued load
				// finishes.
				imageView.setImageResource(mDefaultResourceId);
			}
		}
	}
	
	private void queueImage(String url, ImageView imageView) {
		
        ImageToLoad imageToLoad = new ImageToLoad(url, imageView);
        // Clean, push and notify under the same lock the loader pops and waits on, so a waiting
        // loader wakes up.
        synchronized(mImageQueue.imagesToLoad) {
            // This ImageView might have been used for other images,
            // so we clear the queue of old tasks before starting.
            mImageQueue.clean(imageView);
            mImageQueue.imagesToLoad.push(imageToLoad);
            mImageQueue.imagesToLoad.notifyAll();
        }
 
        // Start thread if it's not started yet
        if(mImageLoaderThread.getState() == Thread.State.NEW) {
            mImageLoaderThread.start();
        }
	}
	
	// ---
	// The real work
	// 
	// 1. Check if there is a thumbnail in the storage
	// 2. Load image from web and save as thumbnail image in storage
	// 3. Return image bitmap
	// ---
	private Bitmap getBitmap(String url) {
		
		Bitmap bitmap = null;
		
		// The file name is the decimal hashCode of the url, so the same url always maps to the
		// same file.
		String filename = String.valueOf(url.hashCode());
		File f = new File(mCacheDir, filename);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
		
		// decodeFile returns null when the file is missing or cannot be decoded, which leads to a
		// download.
		Bitmap fileBitmap = BitmapFactory.decodeFile(f.getPath(), options);
		
		if(fileBitmap != null) {
			
			bitmap = fileBitmap;
		}
		else {
			
			Bitmap urlBitmap;
			
			try {
				URL imageUrl = new URL(url);
				try (InputStream stream = imageUrl.openConnection().getInputStream()) {
					urlBitmap = BitmapFactory.decodeStream(stream, null, options);
				}

				// PNG is lossless, so the quality argument of 80 has no effect.
				writeFile(urlBitmap, f);
				
				bitmap = urlBitmap;
				
			}
			catch(Exception ex) {
				
			}
			
		}
			
		return bitmap;
		
	}
	
	private void writeFile(Bitmap bmp, File f) {
		FileOutputStream out = null;

		try {
		    out = new FileOutputStream(f);
		    bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
		    try {
		        out.close();
		    } catch(Exception ex) {
		    }
		}
	}
	
	/**
	 * Stops the loader and empties the memory cache; files on disk are kept.
	 */
	public void onDestroy() {
		
		stopThread();
		clearCache();
	}
	
	private void clearCache() {
		mImageCache.evictAll();
	}
	
	private void stopThread() {
		mImageLoaderThread.interrupt();		
	}
	
	// Task for the queue
	private class ImageToLoad {
		
		public String url;
		
		public ImageView imageView;
		
		public ImageToLoad(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}
		
	}
	
	private class ImageQueue {
		
		/**
		 * pop() takes the most recently queued task first.
		 */
		private Stack<ImageToLoad> imagesToLoad = new Stack<ImageToLoad>();
		
		public void clean(ImageView view) {
            for(int i = 0; i < imagesToLoad.size(); i++) {
                if(imagesToLoad.get(i).imageView == view) {
                	imagesToLoad.remove(i);
                	break;
                }
            }
        }
		
	}
	
	private class ImageQueueManager implements Runnable {
		
		@Override
		public void run() {
			
			try {
				
				while(true) {				
					
		            // Wait only when the queue is empty, checked under the lock so that no push comes
		            // between the check and the wait; the second size check covers a wake-up with
		            // nothing to take.
		            synchronized(mImageQueue.imagesToLoad){
		            	if(mImageQueue.imagesToLoad.size() == 0){
		            		mImageQueue.imagesToLoad.wait();
		            	}
		            	
		            }
		            
		            if(mImageQueue.imagesToLoad.size() != 0) {
		            	
		            	ImageToLoad imageToLoad;
		            	
		            	synchronized(mImageQueue.imagesToLoad){
		            		imageToLoad = mImageQueue.imagesToLoad.pop();
		            	}
		                
		                Bitmap bitmap = getBitmap(imageToLoad.url);
		                // LruCache takes no null value: a failed load is not cached.
		                if(bitmap != null) {
		                	mImageCache.put(imageToLoad.url, bitmap);
		                }
		                
		                Object tag = imageToLoad.imageView.getTag();
		                
		                // Make sure we have the right thumbnail loaded
		                if(tag != null && ((String)tag).equals(imageToLoad.url)) {
		                	BitmapDisplayer bmpDisplayer = new BitmapDisplayer(bitmap, imageToLoad.imageView);
							// The view's context must be an Activity, otherwise this cast throws.
							Activity activity = (Activity) imageToLoad.imageView.getContext();
							activity.runOnUiThread(bmpDisplayer);
		                }					
		            }
		            
		            // interrupted() clears the flag. An interrupt during wait() leaves through the
		            // InterruptedException instead.
		            if(Thread.interrupted()) {
		            	break;
		            }
					
				}
				
			}
			catch(InterruptedException e) {				
			}

		}
		
	}
	
	// Use the UI thread to display images
	private class BitmapDisplayer implements Runnable {
		
		Bitmap bitmap;
		
		ImageView imageView;
		
		public BitmapDisplayer(Bitmap b, ImageView i) {
			bitmap = b;
			imageView = i;
		}
		
		@Override
		public void run() {
			if(bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			else {
				// A null bitmap (failed load) falls back to the default resource.
				imageView.setImageResource(mDefaultResourceId);
			}
			
			
		}
		
	}

}
