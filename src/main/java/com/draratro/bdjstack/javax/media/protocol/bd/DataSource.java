package com.draratro.bdjstack.javax.media.protocol.bd;

import java.io.IOException;

import javax.media.Duration;
import javax.media.MediaLocator;
import javax.media.Time;

import org.bluray.net.BDLocator;

/**
 * Data source for bd locators. Sound and jar items are played by the file player (content type
 * "file"); every other bd locator goes to the bd player (content type "bd"), which takes only
 * those naming a playlist.
 */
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
		return "bd.DataSource@" + Integer.toHexString(hashCode());
	}

	/**
	 * A locator that is not a valid bd locator fails, and connected stays false.
	 */
	@Override
	public void connect() throws IOException {
		MediaLocator locator = getLocator();
		// A null locator fails here too, as does any protocol other than bd.
		if (locator == null || !"bd".equals(locator.getProtocol())) {
			throw new IOException("Locator " + locator + " not supported by this DataSource");
		}
		try {
			// Any failure in parsing the locator, not only InvalidLocatorException, becomes an
			// IOException.
			bdLocator = new BDLocator(locator.toString());
		} catch (Throwable t) {
			t.printStackTrace();
			throw new IOException("Locator string: " + locator + " is invalid");
		}
		// Set only after the locator parsed, so start keeps failing for a rejected locator.
		connected = true;
	}

	@Override
	public void disconnect() {
		// bdLocator is kept, so the content type stays known after disconnect.
		connected = false;
	}

	/**
	 * Null before connect.
	 */
	@Override
	public String getContentType() {
		if (bdLocator == null) {
			return null;
		}
		// Every other item, including one that names no playlist, reports "bd".
		return (bdLocator.isSoundItem() || bdLocator.isJarFileItem()) ? "file" : "bd";
	}

	@Override
	public void start() throws IOException {
		if (!connected)
			throw new IOException("Not connected");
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
	private BDLocator bdLocator;
}
