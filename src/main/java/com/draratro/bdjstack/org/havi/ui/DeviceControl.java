/*
 * Abstract hooks a platform implements to query and change the display: its screen configuration,
 * video area and aspect, background colour, plane visibility, picture-in-picture playback and
 * graphics plane offset. Two setters report success as a boolean; the others return nothing.
 */
package com.draratro.bdjstack.org.havi.ui;

import java.awt.Dimension;
import org.havi.ui.HScreenRectangle;

public abstract class DeviceControl
{
    public abstract int getDAR();

    public abstract Dimension getInputVideoSize();

    public abstract int getScreenConfigurationId();

    public abstract HScreenRectangle getVideoScreenRect();

    public abstract boolean setScreenConfiguration(int configurationId, int aspectRatio, boolean keepResolution, HScreenRectangle videoScreenRect, S3DProperties s3dProperties);

    public abstract boolean setBackgroundDeviceColor(int red, int green, int blue);

    public abstract void setGraphicsDeviceVisible(boolean visible);

    public abstract void setBackgroundDeviceVisible(boolean visible);

    public abstract void setPipPlayable(boolean playable);

    public abstract int getGraphicsPlaneOffsetValue();

    public abstract void setGraphicsPlaneOffsetValue(int offset);
}
