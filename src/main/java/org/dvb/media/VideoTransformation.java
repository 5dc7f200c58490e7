/*
 * Holds a video clip rectangle, horizontal and vertical scale factors and a screen position as a
 * value object with field-by-field equality. The protected pan-and-scan flag makes getClipRegion
 * report null, and setting a clip region clears the flag.
 */
package org.dvb.media;

import java.awt.Rectangle;

import org.havi.ui.HScreenPoint;

public class VideoTransformation {

    private Rectangle _clipRect = null;
    private float _horizontalScalingFactor = 0.0F;
    private float _verticalScalingFactor = 0.0F;
    private HScreenPoint _location = null;

    protected boolean _isPanAndScan = false;

    public VideoTransformation() {
        // By default there is no clip, no scaling (1.0 on both axes) and the video sits at the
        // screen origin.
        this(null, 1.0f, 1.0f, new HScreenPoint(0.0f, 0.0f));
    }

    /**
     * The arguments are stored as given, without checks, and the rectangle and point are kept by
     * reference.
     */
    public VideoTransformation(Rectangle clipRegion, float horizontalScalingFactor, float verticalScalingFactor, HScreenPoint videoPosition) {
        _clipRect = clipRegion;
        _horizontalScalingFactor = horizontalScalingFactor;
        _verticalScalingFactor = verticalScalingFactor;
        _location = videoPosition;
    }

    public void setClipRegion(Rectangle clipRegion) {
        // An explicit clip region takes the object out of pan-and-scan mode.
        if (_isPanAndScan) {
            _isPanAndScan = false;
        }
        _clipRect = clipRegion;
    }

    public Rectangle getClipRegion() {
        // In pan-and-scan mode null is returned even when a clip rectangle is stored.
        if (_isPanAndScan) {
            return null;
        } else {
            return _clipRect;
        }
    }

    public void setScalingFactors(float horizontalFactor, float verticalFactor) {
        _horizontalScalingFactor = horizontalFactor;
        _verticalScalingFactor = verticalFactor;
    }

    public float[] getScalingFactors() {
        // A fresh array is built on each call, with index 0 horizontal and 1 vertical; writing
        // into it leaves the fields unchanged.
        float[] factors = new float[2];
        factors[0] = _horizontalScalingFactor;
        factors[1] = _verticalScalingFactor;
        return factors;
    }

    public void setVideoPosition(HScreenPoint videoPosition) {
        _location = videoPosition;
    }

    public HScreenPoint getVideoPosition() {
        return _location;
    }

    public boolean isPanAndScan() {
        return _isPanAndScan;
    }

    public int hashCode() {
        // Adds up the parts that equals compares; the flag adds 1 when false and 0 when true.
        return (_clipRect == null ? 0 : _clipRect.hashCode()) +
               Float.floatToIntBits(_horizontalScalingFactor) +
               Float.floatToIntBits(_verticalScalingFactor) +
               (_location == null ? 0 : _location.hashCode()) +
               (_isPanAndScan ? 0 : 1);
    }

    public boolean equals(Object obj) {
        // Because the exact classes are compared, a subclass instance never equals a base
        // instance, even with identical fields.
        if (obj != null && this.getClass() == obj.getClass()) {
            VideoTransformation vt = (VideoTransformation)obj;
            return ((_clipRect == null ? vt._clipRect == null : _clipRect.equals(vt._clipRect)) &&
                    _horizontalScalingFactor == vt._horizontalScalingFactor &&
                    _verticalScalingFactor == vt._verticalScalingFactor && 
                    (_location == null ? vt._location == null : _location.equals(vt._location)) &&
                    _isPanAndScan == vt._isPanAndScan);
        }
        return false;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // The pan-and-scan flag is not printed.
        sb.append("org.dvb.media.VideoTransformation").append("[").append(_clipRect).append(", ").
        append(_horizontalScalingFactor).append(", ").append(_verticalScalingFactor).append(", ").
        append(_location).append("]");
        return sb.toString();
    }

}
