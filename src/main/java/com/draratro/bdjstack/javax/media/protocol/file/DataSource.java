/*
 * Media data source that, on connect, resolves its locator to a sound index from SoundManager.
 * http and https locators are read as a stream; file and jar locators are looked up by path. It
 * supplies no streams or controls of its own. start only checks that connect succeeded, and
 * getContentType reports "file" once an index exists.
 */
package com.draratro.bdjstack.javax.media.protocol.file;

import com.draratro.bdjstack.javax.media.controls.SoundManager;
import com.draratro.bdjstack.sound.SoundIndex;

import java.io.DataInputStream;
import java.io.IOException;

import javax.media.Duration;
import javax.media.MediaLocator;
import javax.media.Time;

public class DataSource extends javax.media.protocol.DataSource {
	public DataSource() {
		connected = false;
	}

	public DataSource(MediaLocator ml) {
		super(ml);
		connected = false;
	}

	@Override
	public String toString() {
		return "file.DataSource@" + Integer.toHexString(hashCode());
	}

	@Override
	public void connect() throws IOException {
		String protocol = getLocator().getProtocol();
		// Any other protocol throws before any lookup, so connected stays false.
		if (!protocol.equals("file") && !protocol.equals("jar") && !protocol.equals("http") && !protocol.equals("https")) {
			throw new IOException("Protocol " + protocol + " not supported by this DataSource");
		} else {
			try {
				if (protocol.equals("http") || protocol.equals("https")) {
					DataInputStream dis = new DataInputStream(getLocator().getURL().openStream());
					soundIndex = SoundManager.getInstance().getIndex(dis);
				} else {
					String locationPath = getLocator().getRemainder();
					// A remainder such as "//sounds/a.bdmv" becomes "sounds/a.bdmv" before the
					// path lookup.
					if (locationPath.startsWith("//")) {
						StringBuffer buffer = new StringBuffer(locationPath);
						buffer.delete(0, 2);
						locationPath = buffer.toString();
					}
					soundIndex = SoundManager.getInstance().getIndex(-1, locationPath);
				}
			} catch (Throwable t) {
				t.printStackTrace();
				throw new IOException("Locator string: " + getLocator() + " is invalid");
			}
			connected = true;
		}
	}

	@Override
	public void disconnect() {
		// soundIndex is kept, so getContentType still reports "file" after disconnecting.
		connected = false;
	}

	@Override
	public String getContentType() {
		return soundIndex != null ? "file" : null;
	}

	@Override
	public void start() throws IOException {
		if (!connected)
			throw new IOException("Not connected");
		else
			return;
	}

	@Override
	public void stop() throws IOException {
	}

	@Override
	public Time getDuration() {
		return Duration.DURATION_UNKNOWN;
	}

	@Override
	public Object[] getControls() {
		return new Object[0];
	}

	@Override
	public Object getControl(String controlType) {
		return null;
	}

	private boolean connected;
	private SoundIndex soundIndex;
}
