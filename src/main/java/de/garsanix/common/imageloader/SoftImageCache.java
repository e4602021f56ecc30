/*
 * Keeps decoded bitmaps by string id behind soft references, so the garbage collector may clear
 * them when memory runs low, and keeps a running byte total against a limit based on the heap
 * size. The map runs in access order, so reduceMemoryByFactor, which put calls once the total
 * passes the limit, drops the least recently read entries first.
 */
package de.garsanix.common.imageloader;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SoftImageCache {
	
	private Map<String, SoftReference<Bitmap>> mSoftImageCache = Collections.synchronizedMap(new LinkedHashMap<String, SoftReference<Bitmap>>(10, 1.5f, true));
	
	private long mLimit;
	
	private long mAllocatedMemory = 0;

	public SoftImageCache() {
		this(25);
	}
	
	public SoftImageCache(int percentage) {		
		// Integer division: 25 gives maxMemory/4, and 30 gives 100/30 = 3, so a third of the heap;
		// percentage must be 1 to 100, and any value above 50 gives the whole heap.
		mLimit = Runtime.getRuntime().maxMemory() / (100 / percentage);
	}
	
    public void setLimit(long new_limit){
    	
    	mLimit = new_limit;
    }
    
    public Bitmap get(String id){   
    	
        if(!mSoftImageCache.containsKey(id)) {

        	return null;
        }
        
        SoftReference<Bitmap> ref = mSoftImageCache.get(id);
        
        // Null when the bitmap has been cleared; the map's get also moves the entry to the newest
        // end of the access order.
        return ref.get();
    }
    
    /**
     * Adds only when no live bitmap is stored under id; otherwise the new bitmap is dropped and
     * not counted.
     */
    public void put(String id, Bitmap bitmap) {
        // An entry whose bitmap was collected is replaced.
        if(get(id) == null) {

        	mSoftImageCache.put(id, new SoftReference<Bitmap>(bitmap));
        	
        	mAllocatedMemory += getSizeInBytes(bitmap);
            
            if(mAllocatedMemory > mLimit){
                reduceMemoryByFactor(3);
            }
        }
    }
    
    /**
     * Counts the live bitmaps anew, removes cleared entries, then removes used entries in access
     * order until the total is at most mLimit/brutality. For example, a 12 MB limit with
     * brutality 3 trims down to 4 MB.
     */
    private void reduceMemoryByFactor(int brutality){
    	
        mAllocatedMemory = 0;
        for(SoftReference<Bitmap> ref : mSoftImageCache.values()) {
        	mAllocatedMemory += getSizeInBytes(ref.get());
        }
        Iterator<Map.Entry<String, SoftReference<Bitmap>>> iterator = mSoftImageCache.entrySet().iterator();

        while(iterator.hasNext()) {
        	        	
            Map.Entry<String, SoftReference<Bitmap>> entry = iterator.next();
            
            Bitmap bitmap = entry.getValue().get();

            // The entry is no longer there
            if(bitmap == null) {

            	iterator.remove();
            }
            else {

                if(mAllocatedMemory > (mLimit / brutality)) {

                	mAllocatedMemory -= getSizeInBytes(entry.getValue().get());
                    iterator.remove();
                }
            }
        }
    }

    public void clear() {
    	mSoftImageCache.clear();
    	mAllocatedMemory = 0;
    }

    
    private long getSizeInBytes(Bitmap bitmap) {
    	
        if(bitmap == null) {
        	return 0;
        }
        
        // For example, a 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts as 40,000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
	
}
