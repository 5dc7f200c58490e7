package com.draratro.bdjstack.sound;

import com.draratro.bdjstack.org.havi.ui.HSoundImpl;
import com.draratro.gemstack.resources.NotOwnerException;
import com.draratro.mhpstack.javax.media.AbstractPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.media.PackageManager;

/**
 * The sound mixer: channels reserved by clients (players, HSounds), sound data loaded into a
 * channel or allocated once and bound to channels, start, stop and gain per channel.
 * getInstance gives the media controls' SoundManager of the first content prefix.
 */
public class SoundManager
{
    private static SoundManager instance = null;

    /** the channel (Integer) each client holds */
    private Hashtable channels = new Hashtable();

    protected SoundManager() {
    }

    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            // The class name comes from the first content prefix, so prefix "a.b" gives
            // "a.b.media.controls.SoundManager". It needs a public no-argument constructor. If
            // loading fails, the error is printed, instance stays null and the next call tries
            // again.
            Vector w = PackageManager.getContentPrefixList();
            String className = new StringBuffer().append((String)w.elementAt(0)).append(".media.controls.SoundManager").toString();
            try {
                instance = (SoundManager)Class.forName(className).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Reads the index of a sound file: a file path, a "file:/a.jar!/entry" path inside a jar, or
     * with a jar id an entry of the application's jar of that id.
     */
    public SoundIndex getIndex(int jarId, String path) throws IOException {
        // The stream is closed even when reading the index fails.
        InputStream in = openSound(jarId, path);
        try {
            return getIndex(new DataInputStream(in));
        } finally {
            in.close();
        }
    }

    public SoundIndex getIndex(byte[] data) {
        return getIndex(new DataInputStream(new ByteArrayInputStream(data)));
    }

    /**
     * Returns null when the stream holds no sound index or ends early.
     */
    public SoundIndex getIndex(DataInputStream in) {
        try {
            // Any IOException, a short stream's EOFException included, becomes null.
            return SoundIndex.read(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies the sound of a file into the mixer's memory, for binding to channels. Returns its id,
     * or -1.
     */
    public int alloc(int jarId, String path, SoundIndex index) {
        try {
            // The whole file is read into memory; readSound closes the stream.
            byte[] data = readSound(openSound(jarId, path));
            // Offset plus length must lie within the file. A 1000-byte file with offset 100 allows
            // at most 900 bytes.
            if (index.getSoundDataOffset() + index.getSoundDataLength() > data.length) {
                return -1;
            }
            return allocSound(data, index.getSoundDataOffset(), index.getSoundDataLength(),
                              index.getChannelConfiguration(), index.getSamplingFrequency(), index.getBitsPerSample());
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void free(int id) {
        freeSound(id);
    }

    /**
     * Reserves a channel for the client. Returns the channel, or -1 when the mixer has none left.
     */
    public synchronized int reserve(Object client, boolean stereo) {
        // The client is recorded only when the mixer gives a channel.
        int channel = reserveChannel(stereo);
        if (channel != -1) {
            // put replaces any earlier entry of this client, so only its latest channel is
            // released with it.
            channels.put(client, new Integer(channel));
        }
        return channel;
    }

    /**
     * Gives back the client's channel; throws NotOwnerException when the client holds none.
     */
    public synchronized void release(Object client) {
        // The entry is removed first, so a second release by the same client throws
        // NotOwnerException.
        Integer channel = (Integer)channels.remove(client);
        if (channel == null) {
            throw new NotOwnerException();
        }
        releaseChannel(channel.intValue());
    }

    /**
     * Loads the sound that the index places in the data into the channel.
     */
    public boolean load(int channel, byte[] data, SoundIndex index) {
        if (index.getSoundDataOffset() + index.getSoundDataLength() > data.length) {
            return false;
        }
        return loadChannel(channel, data, index.getSoundDataOffset(), index.getSoundDataLength(),
                           index.getChannelConfiguration(), index.getSamplingFrequency(), index.getBitsPerSample());
    }

    /**
     * Plays the allocated sound id on the channel, from offset bytes into it.
     */
    public void bind(int channel, int offset, int id) {
        bindSound(channel, offset, id);
    }

    public void unbind(int channel) {
        // The same native call as unload.
        unloadChannel(channel);
    }

    public void unload(int channel) {
        unloadChannel(channel);
    }

    /**
     * Starts the channel from its position: the start, or where it was paused.
     */
    public boolean start(int channel) {
        return startChannel(channel);
    }

    /**
     * Stops the channel and rewinds it.
     */
    public boolean stop(int channel) {
        return stopChannel(channel);
    }

    public void resetGain(int channel) {
        // Reset means unmuted, 0 dB and centred in both directions.
        setGain(channel, false, 0.0f);
        setPanning(channel, 0.0f, 0.0f);
    }

    /**
     * Sets the channel's mute and gain in dB (0 leaves the signal as it is).
     */
    public void setGain(int channel, boolean mute, float db) {
        setChannelGain(channel, mute, db);
    }

    /**
     * Sets the channel's position: left -1 to right 1, rear -1 to front 1.
     */
    public void setPanning(int channel, float leftRight, float frontRear) {
        setChannelPanning(channel, leftRight, frontRear);
    }

    protected InputStream openSound(int jarId, String path) throws IOException {
        // -1 means no jar; the path is then a jar entry path or a file path. Id 7 names the jar
        // "/00007.jar!/".
        if (jarId != -1) {
            // an application jar is named by its five-digit id
            String jar = "/" + new DecimalFormat("00000").format(jarId) + ".jar!/";
            // Of the loader's resources at this path, the first whose URL holds that jar name is
            // opened.
            Enumeration e = Thread.currentThread().getContextClassLoader().getResources(path);
            while (e.hasMoreElements()) {
                URL url = (URL)e.nextElement();
                if (url.toString().indexOf(jar) != -1) {
                    return url.openStream();
                }
            }
            throw new FileNotFoundException("JAR:" + jarId + "/" + path);
        } else if (path.indexOf("!/") != -1) {
            // For example, "file:/a.jar!/entry" is opened as "jar:file:/a.jar!/entry".
            return new URL("jar:" + path).openStream();
        } else {
            return new FileInputStream(path);
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    protected byte[] readSound(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Called by the mixer when a channel played its sound to the end and stopped. The client
     * holding the channel hears of it.
     */
    private static void postEndOfClip(int channel) {
        Object client = null;
        SoundManager mgr = instance;
        // Before any instance exists there is no client to tell.
        if (mgr == null) {
            return;
        }
        // The lock covers only the search. The client is told outside it, so its callback runs
        // without this manager's lock held.
        synchronized (mgr) {
            for (Enumeration e = mgr.channels.keys(); e.hasMoreElements(); ) {
                Object c = e.nextElement();
                // If several clients map to the channel, the last one found in the table's order
                // is told.
                if (((Integer)mgr.channels.get(c)).intValue() == channel) {
                    client = c;
                }
            }
        }
        // A client of any other type, or none at all, is not told.
        if (client instanceof HSoundImpl) {
            ((HSoundImpl)client).notifyEndOfClip();
        } else if (client instanceof AbstractPlayer) {
            ((AbstractPlayer)client).endOfMedia();
        }
    }

    /**
     * reserve relies on this returning -1 when no channel is free.
     */
    private native int reserveChannel(boolean stereo);
    private native void releaseChannel(int channel);
    private native boolean loadChannel(int channel, byte[] data, int offset, int length,
                                       int channelConfiguration, int samplingFrequency, int bitsPerSample);
    private native void unloadChannel(int channel);
    private native int allocSound(byte[] data, int offset, int length,
                                  int channelConfiguration, int samplingFrequency, int bitsPerSample);
    private native void freeSound(int id);
    private native boolean bindSound(int channel, int offset, int id);
    private native boolean startChannel(int channel);
    private native boolean stopChannel(int channel);
    private native void setChannelGain(int channel, boolean mute, float db);
    private native void setChannelPanning(int channel, float leftRight, float frontRear);
}
