package de.garsanix.common.imageloader;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageCache {
	
	private long mLimit; 	// Limit in bytes
	/**
	 * The LinkedHashMap is in access order, so iteration starts with the least recently used
	 * entry, which reduceMemoryByFactor relies on.
	 */
	private Map<String, Bitmap> mImageCache = 
        Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true)); // LRU cache
	private long mAllocatedMemory = 0;
	
	public ImageCache() {
		// By default limit the cache size up to 1/4th of max memory.
        this(25);
	}
	
	public ImageCache(int percentage) {
		// 100 / percentage is integer division: 25 gives 4 (a quarter) and 30 gives 3 (a third). A
		// percentage of 0 or above 100 throws ArithmeticException.
		mLimit = Runtime.getRuntime().maxMemory() / (100 / percentage);
	}
	
	public void setLimit(long newLimit) {
		mLimit = newLimit;
	}
	
	public Bitmap get(String key) { 
		Bitmap bitmap = null; 
		
		if (mImageCache.containsKey(key)) { 
			bitmap = mImageCache.get(key); 
		} 
		
		return bitmap; 
	}
	
	public void put(String key, Bitmap bitmap) {
		// When a key is already present, the old bitmap is kept and its size is not counted twice.
		if (!mImageCache.containsKey(key)) { 
			mImageCache.put(key, bitmap); 
			mAllocatedMemory += getSizeInBytes(bitmap);
			
			if (mAllocatedMemory > mLimit) {
				// Evicting down to a third of the limit leaves room, so the next puts do not evict
				// again at once.
				reduceMemoryByFactor(3);
			}
		} 
	}
	
	/**
	 * Removes the least recently used entries of the cache until the 
	 * allocated memory is at most 1/factor of the limit.
	 * 
	 * @param factor divisor of the limit to reduce the memory to.
	 */
	private void reduceMemoryByFactor(int factor) {
		Iterator<Map.Entry<String, Bitmap>> iter = mImageCache.entrySet().iterator();  
		
		while (iter.hasNext()) { 
			Map.Entry<String, Bitmap> entry = iter.next();
			mAllocatedMemory -= getSizeInBytes(entry.getValue());
			
			// Remove the element and continue until we've  
			// reduced the size below the limit. 
			iter.remove();
			
			if (mAllocatedMemory <= (mLimit / factor)) { 
				break; 
			} 
		} 
	}
	
	public void clear() {
		mImageCache.clear();
		mAllocatedMemory = 0;
	}
	
	private long getSizeInBytes(Bitmap bitmap) {
		// A null bitmap counts as 0 bytes.
		return bitmap != null ? (bitmap.getRowBytes() * bitmap.getHeight()) : 0;
	}
		
}
