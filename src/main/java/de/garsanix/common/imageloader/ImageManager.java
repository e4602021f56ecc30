package de.garsanix.common.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import de.garsanix.common.helpers.StringHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Stack;

public class ImageManager {
	
	private File mCacheDir;

    private SoftImageCache mImageCache = new SoftImageCache();
	private ImageQueue mImageQueue = new ImageQueue();
	private int mMaxImageWidth = -1;
	/**
	 * There is one loader thread per instance. It starts on the first queued image, and once
	 * interrupted it cannot be started again.
	 */
	private Thread mImageLoaderThread = new Thread(new ImageQueueManager());
	private int mDefaultResourceId;
	private boolean mRunsOnUiThread;

    private String mFileNamePrefix;

	public ImageManager(Context context) {
		this(context, "", android.R.drawable.ic_menu_gallery);
	}

    public ImageManager(Context context, String cacheFolderName) {
        this(context, cacheFolderName, 0);
    }

	public ImageManager(Context context, String cacheFolderName, int defaultResourceId) {
        this(context, cacheFolderName, defaultResourceId, -1);
    }

    public ImageManager(Context context, String cacheFolderName, int defaultResourceId, int maxImageWidth) {
    	//Make background thread low priority, to avoid affecting UI performance
		mImageLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        mDefaultResourceId = defaultResourceId;
        mMaxImageWidth = maxImageWidth;
        // This records whether the constructor ran on the main thread. setImageBitmap and
        // setImageResource use this flag, not the thread that calls them.
        mRunsOnUiThread = Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
        
        // With storage mounted, the cache is /Android/data/<package>/cache/<folder>. Otherwise the
        // internal cache dir is used and the folder name is ignored.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	String path = new StringBuilder()
        		.append("/Android/data/")
        		.append(context.getApplicationInfo().packageName)
        		.append("/cache/")
        		.append(cacheFolderName)
        		.toString();
        	
    		mCacheDir = new File(Environment.getExternalStorageDirectory(), path);
    	} else {
    		mCacheDir = context.getCacheDir();
    	}
    	
    	// Create the folder when it doesn't exist
    	if (!mCacheDir.exists()) {
    		mCacheDir.mkdirs();
    	}
	}
	
	public void displayImage(String url, ImageView imageView, String fileNamePrefix) {
        // Each queued image keeps the prefix of the call that queued it.
        mFileNamePrefix = fileNamePrefix;

		if (StringHelpers.isNullOrEmpty(url)) {
			// Use default image as there is no image source available.
			setImageResource(imageView, mDefaultResourceId);
			return;
		}

        Bitmap cacheBitmap = mImageCache.get(url);

		if (cacheBitmap != null) {
			// Display image without showing default image first.
			setImageBitmap(imageView, cacheBitmap);
		} else {
			// The default image shows until the loader delivers the bitmap, which it only does if
			// the view's tag still equals the url.
			setImageResource(imageView, mDefaultResourceId);
			// Queue image for downloading.
			queueImage(url, imageView); 
		}
	}

    public void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, "");
    }

	private void setImageBitmap(ImageView view, Bitmap bitmap) {
		if (!mRunsOnUiThread) {
			BitmapDisplayer displayer = new BitmapDisplayer(bitmap, view);
			// When not on the UI thread, the view's context must be an Activity.
			Activity activity = (Activity)view.getContext();
			activity.runOnUiThread(displayer);				
		} else {
			view.setImageBitmap(bitmap);
		}
	}
	
	private void setImageResource(ImageView view, int resourcedId) {
		if (!mRunsOnUiThread) { 
			ResourcesDisplayer displayer = new ResourcesDisplayer(resourcedId, view);
			Activity activity = (Activity)view.getContext();
			activity.runOnUiThread(displayer);
		} else {
			view.setImageResource(resourcedId);
		}		
	}
	
	private void queueImage(String url, ImageView imageView) {
		ImageToLoad imageToLoad = new ImageToLoad(url, imageView);
		synchronized (mImageQueue.imagesToLoad) {
			// Only the first pending request for this view is dropped before the new one is added,
			// under the lock that the loader pops with.
			mImageQueue.clean(imageView);
			// A Stack is used, so the newest request is loaded first. notifyAll wakes the loader
			// if it is waiting.
			mImageQueue.imagesToLoad.push(imageToLoad);
			mImageQueue.imagesToLoad.notifyAll();
		}

		// Start thread if it's not started yet
		if (mImageLoaderThread.getState() == Thread.State.NEW) {
			mImageLoaderThread.start();			
		}		
	}

	private Bitmap getBitmap(String url, String fileNamePrefix) {
		// Create a hash value from the url
        String fileName = String.format("%s%s", fileNamePrefix, String.valueOf(url.hashCode()));
		
		File f = new File(mCacheDir, fileName);
		
		// The disk cache is tried first. decodeFile returns null when the file is missing or
		// cannot be decoded.
		Bitmap b = BitmapFactory.decodeFile(f.getPath());
		
		if(b != null) {
			return b;
		}

		// Download bitmap
		b = downloadBitmap(url);
		
		if (b != null) {
			writeFile(b, f);
		}
		
		return b;
	}


	
	private Bitmap downloadBitmap(String url) {
		try (InputStream stream = new URL(url).openConnection().getInputStream()) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// A sample size of 1 decodes at full resolution.
			o.inSampleSize = 1;
			
			//from web
			Bitmap bitmap = BitmapFactory.decodeStream(stream, null, o);
			
			if (bitmap != null) {
				if (mMaxImageWidth > 0) {
					// Scale image when its width is greater than the max image width.
					int originalWidth = bitmap.getWidth();
					int originalHeight = bitmap.getHeight();
					
					// Scaling happens only when the width exceeds the max. With max 400, 800x600
					// becomes 400x300, and 600x800 becomes 300x400.
					if (originalWidth > mMaxImageWidth) {
						int newWidth;
						int newHeight;
						
						if (originalWidth > originalHeight && originalWidth > mMaxImageWidth) {
							double factor = (double)mMaxImageWidth / (double)originalWidth;
							newWidth = mMaxImageWidth;
							newHeight = (int)(originalHeight * factor);						
						} else if (originalHeight > originalWidth && originalHeight > mMaxImageWidth) {
							double factor = (double)mMaxImageWidth / (double)originalHeight;
							newHeight = mMaxImageWidth;
							newWidth = (int)(originalWidth * factor);
						} else {
							// Square image
							newWidth = mMaxImageWidth;
							newHeight = mMaxImageWidth;
						}
						Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
						// Only the scaled copy is returned, so the original's pixel memory is
						// released here.
						bitmap.recycle();
						
						return scaledBitmap;
					} 
				}
				
				return bitmap;
			}
		}catch(IOException e) {
			
		}
		
		// A failed download returns null, and BitmapDisplayer then shows the default resource.
		return null;
	}
	
	//Write a [unique] file in the cache directory
	private void writeFile(Bitmap bmp, File f) {
		FileOutputStream out = null;

        try {
        	out = new FileOutputStream(f);
        	// The file is always saved as JPEG at quality 80, whatever the source format, so
        	// transparency is lost.
        	bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
           e.printStackTrace();
        } finally {
           try { if (out != null ) out.close(); }
           catch(Exception ex) {}
        }
	}
	
	public void setMaxImageWidth(int value) {
		mMaxImageWidth = value;
	}
	
	/**
	 * This interrupts the loader. It ends at its next wait, or after the image it is loading.
	 */
	public void onDestroy() {
		stopThread();
		clearCache();
	}
	
	private void clearCache() {
		mImageCache.clear();
	}
	
	private void stopThread() {
		//stop thread
		mImageLoaderThread.interrupt();
	}
	
	//Task for the queue
	private class ImageToLoad {
		public String url;
		public ImageView imageView;
		public String fileNamePrefix = mFileNamePrefix;
		
		public ImageToLoad(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}
	}
	
	private class ImageQueue {
		private Stack<ImageToLoad> imagesToLoad = new Stack<ImageToLoad>();
		
		// Removes the first queued entry of the given view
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
				while (true) {
					// Thread waits until there are images in the queue to be retrieved. The check is
					// made under the lock, so no notify comes between it and the wait.
					synchronized (mImageQueue.imagesToLoad) {
						if (mImageQueue.imagesToLoad.size() == 0) {
							mImageQueue.imagesToLoad.wait();
						}
					}
					
					if (mImageQueue.imagesToLoad.size() != 0) { 
						ImageToLoad toLoad;

						synchronized (mImageQueue.imagesToLoad) {
							toLoad = mImageQueue.imagesToLoad.pop();
						}

						Bitmap bmp = getBitmap(toLoad.url, toLoad.fileNamePrefix);
						mImageCache.put(toLoad.url, bmp);

						// Callers must set the view's tag to the url String. A non-String tag
						// throws ClassCastException.
						Object tag = toLoad.imageView.getTag();
		
						// Refresh view only when the url still matches to prevent showing a wrong image
						if (tag != null && ((String)tag).equals(toLoad.url)) {
							BitmapDisplayer bmpDisplayer = new BitmapDisplayer(bmp, toLoad.imageView);
							Activity activity = (Activity)toLoad.imageView.getContext();
							activity.runOnUiThread(bmpDisplayer);
						}
					}
					
					// interrupted() also clears the flag.
					if (Thread.interrupted()) {
						break;
					}
				}
			} catch (InterruptedException e) {
				//Finish thread
			}				
		}
	}

	//Used to display bitmap in the UI thread
	private class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;
		
		public BitmapDisplayer(Bitmap b, ImageView i) {
			bitmap = b;
			imageView = i;
		}
		
		public void run() {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				// A null bitmap falls back to the default resource.
				imageView.setImageResource(mDefaultResourceId);
			}
		}
	}

	//Used to display resources in the UI thread
	private class ResourcesDisplayer implements Runnable {
		int resourceId;
		ImageView imageView;
		
		public ResourcesDisplayer(int resourceId, ImageView imageView) {
			this.resourceId = resourceId;
			this.imageView = imageView;
		}
		
		public void run() {
			imageView.setImageResource(resourceId);
		}
	}
	
}
