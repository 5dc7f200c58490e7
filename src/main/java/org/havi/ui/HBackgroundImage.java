package org.havi.ui;

import com.draratro.gemstack.org.havi.ui.HBackgroundImageData;
import com.draratro.gemstack.org.havi.ui.HBackgroundImageDecoder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.havi.ui.event.HBackgroundImageEvent;
import org.havi.ui.event.HBackgroundImageListener;

/**
 * An image for the background plane, read from a file or given as encoded bytes. It is decoded
 * when it is loaded; the decoder's native getImageData hands out the decoded data, imageData,
 * and loads the image first when it is not loaded yet.
 */
public class HBackgroundImage {

    private String filename = null;
    private byte[] pixels = null;
    private HBackgroundImageData imageData = null;

    /**
     * A null name fails here, not later on the loading thread.
     */
    public HBackgroundImage(String filename) {
        if (filename == null) {
            throw new NullPointerException();
        }
        this.filename = filename;
    }

    public HBackgroundImage(byte[] pixels) {
        if (pixels == null) {
            throw new NullPointerException();
        }
        this.pixels = pixels;
    }

    /**
     * Loads the image in the background and reports to the listener whether it could be decoded.
     */
    public void load(final HBackgroundImageListener l) {
        // Each call starts its own thread; the listener runs on it, and a null listener fails
        // there.
        new Thread("HBackgroundImage.load") {
            public void run() {
                int id = HBackgroundImageEvent.BACKGROUNDIMAGE_LOADED;
                try {
                    if (!loadData()) {
                        id = HBackgroundImageEvent.BACKGROUNDIMAGE_INVALID;
                    }
                } catch (FileNotFoundException e) {
                    id = HBackgroundImageEvent.BACKGROUNDIMAGE_FILE_NOT_FOUND;
                } catch (IOException e) {
                    id = HBackgroundImageEvent.BACKGROUNDIMAGE_IOERROR;
                }
                HBackgroundImageEvent event = new HBackgroundImageEvent(HBackgroundImage.this, id);
                // Only LOADED reaches imageLoaded; INVALID, FILE_NOT_FOUND and IOERROR all go to
                // imageLoadFailed.
                if (id == HBackgroundImageEvent.BACKGROUNDIMAGE_LOADED) {
                    l.imageLoaded(event);
                } else {
                    l.imageLoadFailed(event);
                }
            }
        }.start();
    }

    /**
     * Decodes the image unless it is decoded already; false when the data is no image the
     * decoder knows.
     */
    synchronized boolean loadData() throws IOException {
        // Decoded data is kept, so later calls skip decoding; a null result is tried again on the
        // next call.
        if (imageData == null) {
            HBackgroundImageDecoder decoder = HBackgroundImageDecoder.getInstance();
            if (pixels != null) {
                imageData = decoder.loadImage(pixels);
            } else {
                File file = new File(filename);
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
                try {
                    // the file name keys the decoder's cache of the calling application
                    imageData = decoder.loadImage(in, (int)file.length(), filename);
                } finally {
                    // Closed even when the decoder throws.
                    in.close();
                }
            }
        }
        return imageData != null;
    }
}
