/*
 * Loads, plays and frees audio clips for one HSound through the SoundManager singleton, which is
 * fetched lazily. Small files are read into memory, while larger ones are registered with the
 * manager by path and kept as an id plus SoundIndex. playAudioClip reserves a channel, starts it
 * and blocks on endOfClipObj until notifyEndOfClip or stopAudioClip sets endOfClip, then unloads
 * or unbinds the channel and releases it. Because playAudioClip holds the instance monitor for its
 * whole run, stopAudioClip and unloadAudioClip wait for playback cleanup by taking that same
 * monitor.
 */
package com.draratro.bdjstack.org.havi.ui;

import com.draratro.bdjstack.sound.SoundIndex;
import com.draratro.bdjstack.sound.SoundManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.havi.ui.HSound;

public class HSoundImpl {
    private HSound sound;
    private SoundManager manager;
    /**
     * -1 means no channel is reserved; playAudioClip sets it and resets it when playback ends.
     */
    private int channel;
    private static boolean directAlloc = true;
    /**
     * Size threshold in bytes: a 150000-byte file goes to the manager directly, while a 50000-byte
     * file is read into a byte array.
     */
    private static int MIN_ALLOC_SIZE = 102400;
    private boolean endOfClip;
    private Object endOfClipObj;

    public HSoundImpl(HSound _sound) {
        this.channel = -1;
        this.endOfClip = false;
        this.endOfClipObj = new Object();
        this.sound = _sound;
    }

    public void stop() {
        this.sound.stop();
    }

    public com.draratro.gemstack.org.havi.ui.HSoundData loadAudioClip(byte[] aBuf) {
        return new com.draratro.bdjstack.org.havi.ui.HSoundData(aBuf);
    }

    public com.draratro.gemstack.org.havi.ui.HSoundData loadAudioClip(String aUrl) throws IOException, SecurityException {
        if (this.manager == null) {
            this.manager = SoundManager.getInstance();
        }
        // A null manager makes loading return null instead of throwing.
        if (this.manager == null) {
            return null;
        }
        FileInputStream fis = null;
        try {
            HSoundData hsd = null;
            File f = new File(aUrl);
            if (!f.exists()) {
                throw new FileNotFoundException(aUrl);
            }
            int size = (int)f.length();
            // large clips are allocated by the sound manager directly from the file
            if (HSoundImpl.directAlloc && size > HSoundImpl.MIN_ALLOC_SIZE) {
                SoundIndex idx = this.manager.getIndex(-1, aUrl);
                int id = this.manager.alloc(-1, aUrl, idx);
                hsd = new com.draratro.bdjstack.org.havi.ui.HSoundData(id, idx);
            } else {
                fis = new FileInputStream(f);
                byte[] data = new byte[size];
                int offset = 0;
                // Reads are repeated because one read may return fewer bytes than asked; the loop
                // ends when read returns 0 or -1.
                while (true) {
                    int len = fis.read(data, offset, size - offset);
                    if (len <= 0) {
                        break;
                    }
                    offset += len;
                }
                fis.close();
                // Clearing fis keeps the finally block from closing the stream a second time.
                fis = null;
                hsd = new com.draratro.bdjstack.org.havi.ui.HSoundData(data);
            }
            return hsd;
        }
        catch (IOException ie) {
            throw ie;
        }
        catch (SecurityException se) {
            throw se;
        } finally {
            // The stream is closed on every exit, including the rethrown exceptions.
            if (fis != null) {
                fis.close();
            }
        }
    }

    public void unloadAudioClip(com.draratro.gemstack.org.havi.ui.HSoundData aClip) {
        if (this.manager == null) {
            this.manager = SoundManager.getInstance();
        }
        if (this.manager == null) {
            return;
        }
        if (aClip == null) {
            return;
        }
        // A clip with id -1 is skipped, so nothing is freed for it.
        if (aClip.getId() == -1) {
            return;
        }
        // Taking the instance monitor makes the free wait until any playAudioClip on this object
        // has returned.
        synchronized (this) {
            this.manager.free(aClip.getId());
        }
    }

    public synchronized boolean playAudioClip(com.draratro.gemstack.org.havi.ui.HSoundData aClip) {
        // endOfClipObj is held from start until wait, so an end notice cannot arrive before
        // endOfClip is reset and be lost.
        synchronized (this.endOfClipObj) {
            if (this.manager == null) {
                this.manager = SoundManager.getInstance();
            }
            if (this.manager == null) {
                return false;
            }
            if (aClip == null) {
                return false;
            }
            // In-memory clips are loaded into the channel; clips without data are bound to the
            // channel by their manager id.
            if (aClip.getData() != null) {
                boolean stereo = true;
                SoundIndex idx = this.manager.getIndex(aClip.getData());
                if (idx == null) {
                    return false;
                }
                // Only channel configuration 3 reserves a stereo channel; any other value passes
                // false to reserve.
                if (idx.getChannelConfiguration() != 3) {
                    stereo = false;
                }
                // Locking the manager keeps reserve, load, gain reset and start together as one
                // step against other code locking the manager.
                synchronized (this.manager) {
                    this.channel = this.manager.reserve(this, stereo);
                    this.manager.load(this.channel, aClip.getData(), idx);
                    this.manager.resetGain(this.channel);
                    this.manager.start(this.channel);
                }
            } else {
                if (aClip.getId() == -1) {
                    return false;
                }
                boolean stereo = true;
                // The cast needs the bdjstack HSoundData subclass; a plain gemstack clip would
                // throw ClassCastException here.
                SoundIndex idx = ((HSoundData)aClip).getIndex();
                if (idx == null) {
                    return false;
                }
                if (idx.getChannelConfiguration() != 3) {
                    stereo = false;
                }
                synchronized (this.manager) {
                    this.channel = this.manager.reserve(this, stereo);
                    this.manager.bind(this.channel, 0, aClip.getId());
                    this.manager.resetGain(this.channel);
                    this.manager.start(this.channel);
                }
            }
            this.endOfClip = false;
            // Looping on the flag guards against spurious wakeups; an interrupt restores the
            // interrupt status and stops waiting, but cleanup still runs.
            while (!this.endOfClip) {
                try {
                    this.endOfClipObj.wait();
                }
                catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // Cleanup mirrors the start path: unload for data clips, stop plus unbind for id clips,
        // then the channel is released either way.
        if (((HSoundData)aClip).getData() != null) {
            this.manager.unload(this.channel);
        } else {
            this.manager.stop(this.channel);
            this.manager.unbind(this.channel);
        }
        this.manager.release(this);
        this.channel = -1;
        return true;
    }

    public boolean stopAudioClip() {
        synchronized (this.endOfClipObj) {
            this.endOfClip = true;
            // Wakes a thread waiting in playAudioClip, which then unloads and releases its
            // channel.
            this.endOfClipObj.notifyAll();
        }
        // wait until a running playAudioClip has finished
        synchronized (this) {
        }
        return true;
    }

    public void notifyEndOfClip() {
        synchronized (this.endOfClipObj) {
            // Same wake-up as stopAudioClip but without waiting for playback cleanup to finish.
            this.endOfClip = true;
            this.endOfClipObj.notifyAll();
        }
    }

    public String toString() {
        return "HSoundImpl@" + Integer.toHexString(this.hashCode());
    }
}
