/*
 * Video transformation that also records whether pan-and-scan applies, stored in the inherited
 * _isPanAndScan field. The default constructor sets it false; the full constructor sets it to the
 * caller's value.
 */
package com.draratro.bdjstack.javax.media.controls;

import java.awt.Rectangle;

import org.dvb.media.VideoTransformation;
import org.havi.ui.HScreenPoint;

class VideoTransformationPlatform extends VideoTransformation {
	VideoTransformationPlatform() {
		_isPanAndScan = false;
	}

	VideoTransformationPlatform(Rectangle clipRegion, float horizontalScaling, float verticalScaling, HScreenPoint location, boolean panAndScan) {
		super(clipRegion, horizontalScaling, verticalScaling, location);
		_isPanAndScan = panAndScan;
	}
}
