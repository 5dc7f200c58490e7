/*
 * Holds one decoded background image and its width and height, either as a byte array or as an
 * integer surface handle. A handle of -1 means there is no surface, and finalization hands any
 * real handle back through the decoder's freeSurface.
 */
package com.draratro.gemstack.org.havi.ui;

public class HBackgroundImageData {
    private final byte []imageData;
    private final int imageWidth;
    private final int imageHeight;
    private int imageSurface;

    public HBackgroundImageData(byte []data, int w, int h){
	imageData = data;
    	imageWidth = w;
    	imageHeight = h;
    	imageSurface = -1;
    }
   
    /**
     * In this surface form the byte data is null, so the decoder's display call takes its surface
     * path.
     */
    public HBackgroundImageData(int surface, int w, int h){
    	imageSurface = surface;
    	imageWidth = w;
    	imageHeight = h;
    	imageData = null;
    }
   
    public int getWidth(){
    	return imageWidth;
    }
    
    public int getHeight(){
    	return imageHeight;
    }
    
    public byte[] getData(){
    	return imageData;
    }


    public int getSurface() {
    	return imageSurface;	
    }
    
    /**
     * Resetting the handle to -1 keeps a second run from freeing the same surface again.
     */
    protected void finalize() {
    	if(imageSurface != -1){
    		HBackgroundImageDecoder.freeSurface(imageSurface);
    		imageSurface = -1;
    	}
    }
}
