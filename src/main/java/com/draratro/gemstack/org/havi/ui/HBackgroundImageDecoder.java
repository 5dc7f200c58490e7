/*
 * Turns background image bytes or streams into HBackgroundImageData through native decoding and
 * shows them, in mono or in stereo, through native display calls. One shared instance is created
 * lazily, and its construction runs the native init. Stream loads that carry a filename are cached
 * per filename and per current app context as weak references, so an entry is reused only while
 * the image object is still reachable elsewhere. removeImages drops the entries of the calling
 * context. Mono display requires a configuration whose S3D setting is not two planes; stereo
 * display requires one that is.
 */
package com.draratro.gemstack.org.havi.ui;

import com.draratro.bdjstack.core.SysProfile;
import com.draratro.bdjstack.org.havi.ui.BackgroundConfiguration;
import com.draratro.bdjstack.org.havi.ui.ConfigurationManager;
import com.draratro.gemstack.core.CoreAppContext;

import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import org.havi.ui.HBackgroundConfiguration;
import org.havi.ui.HBackgroundImage;
import org.havi.ui.HConfigurationException;

public class HBackgroundImageDecoder {
    /**
     * Chunk size for reading a stream of unknown length, also used as the starting capacity of the
     * collecting byte stream.
     */
    public final static int BUFFER_SIZE = 65536;

    /**
     * Shared across instances, but guarded only by the instance-level synchronized methods, which
     * all lock the single instance; keys are ImageContext and values WeakReference to
     * HBackgroundImageData.
     */
    private static HashMap loadedImages = new HashMap();
    /**
     * Cache key pairing a filename with an app context, so the same filename loaded in two
     * contexts yields two separate entries.
     */
    private static class ImageContext {
	private final String filename;
	private final CoreAppContext context;

	ImageContext(String filename, CoreAppContext context) {
	    // Rejecting null here lets equals, hashCode and toString use both fields without checks.
	    if (filename == null || context == null) {
		throw new NullPointerException("filename = " + filename + ", context = " + context);
	    }
	    this.filename = filename;
	    this.context = context;
	}

	String getFileName() {
	    return filename;
	}

	CoreAppContext getContext() {
	    return context;
	}

	public boolean equals(Object obj) {
	    if (!(obj instanceof ImageContext)) return false;
	    ImageContext other = (ImageContext) obj;
	    return this.filename.equals(other.getFileName())
		    && this.context.equals(other.getContext());
	}
	/**
	 * Hashes the filename only, which stays consistent with equals because equal keys share a
	 * filename; the same name under different contexts lands in the same bucket.
	 */
	public int hashCode() {
            return filename.hashCode();
	}
	public String toString() {
	    return "ImageContext@" + Integer.toHexString(hashCode()) + "[" +filename+", "+context+"]";
        }
    }

    /**
     * Returns null both when there is no entry and when the image was already collected; a
     * collected entry stays in the map until removeImages clears its context.
     */
    private synchronized HBackgroundImageData findImage(String filename) {
	final WeakReference ref = (WeakReference) loadedImages.get(new ImageContext(filename, CoreAppContext.getContext()));
	return (ref == null) ? null : (HBackgroundImageData)ref.get();
    }

    private synchronized void addImage(String filename, HBackgroundImageData image) {
	loadedImages.put(new ImageContext(filename, CoreAppContext.getContext()), new WeakReference(image));
    }

    /**
     * The iterator's remove is used so that deleting while walking the key set does not throw a
     * concurrent modification error.
     */
    public synchronized void removeImages() {
	final CoreAppContext context = CoreAppContext.getContext();
	for (Iterator iter = loadedImages.keySet().iterator(); iter.hasNext();) {
	    ImageContext key = (ImageContext) iter.next();
	    if (key.getContext().equals(context)) {
		iter.remove();
	    }
	}
    }

    private static HBackgroundImageDecoder instance;
    private HBackgroundImageDecoder() {
		init();
    }
    
    /**
     * Synchronized on the class, so concurrent first callers still create and init just one
     * instance.
     */
    public synchronized static HBackgroundImageDecoder getInstance() {
		if(instance == null){
	    	instance = new HBackgroundImageDecoder();
		}
		return instance;	
    }

    /**
     * Byte-array loads are never cached, since there is no filename to key them by.
     */
    public HBackgroundImageData loadImage(byte[] data) {
	if(data == null){
	    throw new NullPointerException("Null data for HBackgroundImage");
	}

	return load(data);
    }
    
    public HBackgroundImageData loadImage(BufferedInputStream input, int size, String filename) throws IOException
    {
	if(input == null){
	    throw new NullPointerException("Null InputStream for HBackgroundImage");
	}

	HBackgroundImageData ret = null;
	/* filename for cache (not cache w/o filename) */
	if(filename != null && (ret = findImage(filename)) != null)
	    return ret;
	
	byte[] data;

	// On profiles supporting the new background image path, the stream goes straight to native
	// loadStream and size is ignored.
	if (SysProfile.supportsNewBgImg()) {
	    ret = loadStream(input);
	} else {
	    // With a known size, reading stops when the buffer is full or read returns nothing. For
	    // size 1000, reads of 600 and 400 bring offset to 1000, and the next read asks for 0 bytes
	    // and returns 0. Unfilled bytes stay zero and the whole array still goes to load.
	    if(size > 0){
		/* If size is known, allocate buffer and use directly */
		data = new byte[size];
			
		int offset = 0;
		int len;
	
		while(true){
		    len = input.read(data, offset, size-offset);
		    if(len <= 0) break;
		    offset += len;
		}
            }else{
		/* If size is unknown, buffering by default size and concatenate */
		data = new byte[BUFFER_SIZE];
		// With unknown size, chunks are appended until end of stream. A 100000-byte stream arrives
		// as 65536 plus 34464, and data is then replaced by the joined bytes.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(BUFFER_SIZE);
		
		int len;
	
		while(true){
		    len = input.read(data);
		    if(len <= 0) break;
		    bos.write(data, 0, len);
		}
		data = bos.toByteArray();
		bos.close();
	    }
	 
	    ret = load(data);
	}

	/* filename for cache (not cache w/o filename) */
	if(filename != null && ret != null)
	    addImage(filename, ret);
	return ret;
    }
    
    /**
     * display(byte[] data, int x, int y, int w, int h)
     * return true if success
     **/
    public boolean displayImage(
	HBackgroundImageData data,
	Rectangle view,
	HBackgroundConfiguration config
	) throws HConfigurationException {

	// The configuration must be a BackgroundConfiguration, or the cast throws before any check.
	org.midebex.s3d.ui.S3DProperty s3d = ((BackgroundConfiguration)config).getS3D();

	if (ConfigurationManager.isTwoPlanes(s3d))
	    throw (new HConfigurationException());

	// Byte data is tried before the surface. A null view shows the whole image from the origin,
	// for example 0, 0, 1920, 1080 for a 1920 by 1080 image.
	if(data.getData() != null){	    
	    if(view == null){
		return display(data.getData(), 0, 0, data.getWidth(), data.getHeight());		
	    }else{
		return display(data.getData(), view.x, view.y, view.width, view.height);
	    }
	}else if(data.getSurface() != -1){
	    if(view == null){
		return displaySurface(data.getSurface(), 0, 0, data.getWidth(), data.getHeight());
	    }else {
		return displaySurface(data.getSurface(), view.x, view.y, view.width, view.height);
	    }
	}

	/* something wrong*/
	return false;
    }

    /**
     * displaySurfaceStereo(int leftSurface, int rightSurface, int leftx, int lefty, int leftw, int lefth, int rightx, int righty, int rightw, int righth)
     * return true if success
     **/
    public boolean displayImage(
	HBackgroundImageData leftData,
	HBackgroundImageData rightData,
	Rectangle leftView,
	Rectangle rightView,
	HBackgroundConfiguration config
	) throws HConfigurationException {
	
	org.midebex.s3d.ui.S3DProperty s3d = ((BackgroundConfiguration)config).getS3D();

	
	if (!ConfigurationManager.isTwoPlanes(s3d))
	    throw (new HConfigurationException());

	int lx, ly, lw, lh, rx, ry, rw, rh;

	// Stereo shows surfaces only, so byte-array images make the call return false.
	if(leftData.getSurface() == -1 || rightData.getSurface() == -1){
	    return false;
	}

	if(leftView == null){
	    lx = 0; ly = 0; lw = leftData.getWidth(); lh = leftData.getHeight();
	} else {
	    lx = leftView.x; ly = leftView.y; lw = leftView.width; lh = leftView.height;
	}

	if(rightView == null){
	    rx = 0; ry = 0; rw = rightData.getWidth(); rh = rightData.getHeight();
	} else {
	    rx = rightView.x; ry = rightView.y; rw = rightView.width; rh = rightView.height;
	}

	// Both images must match in size, and both views in y, width and height; only x may differ.
	// For example, views at x 0 and x 10 with the same 0, 1920, 1080 are accepted.
	if((leftData.getWidth() != rightData.getWidth()) || (leftData.getHeight() != rightData.getHeight())
	
	   || (ly != ry) || (lw != rw) || (lh != rh)){
		/* in default case, not support it. */
		return false;
	}
	
	return displaySurfaceStereo(leftData.getSurface(), rightData.getSurface(), lx, ly, lw, lh, rx, ry, rw, rh);
    }

    /* load from data/stream */
    private native HBackgroundImageData load(byte[] data);

    private native HBackgroundImageData loadStream(InputStream input);
    
    /* display from primitive data*/
    private native boolean display(byte[] data, int x, int y, int w, int h);
    
    /* display from surface*/
    private native boolean displaySurface(int surface, int x, int y, int w, int h);

    /* display from surface stereo*/
    private native boolean displaySurfaceStereo(int leftSurface, int rightSurface, int leftx, int lefty, int leftw, int lefth, int rightx, int righty, int rightw, int righth);
    
    private native void init();
    
    /* free surface*/
    static native boolean freeSurface(int surface);
    
    public native HBackgroundImageData getImageData(HBackgroundImage img);

}
