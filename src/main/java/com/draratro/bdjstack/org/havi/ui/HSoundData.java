/*
 * Extends the gemstack sound clip with an optional SoundIndex that only the id-and-index
 * constructor sets; HSoundImpl reads it when playing clips referred to by id.
 */
package com.draratro.bdjstack.org.havi.ui;

import com.draratro.bdjstack.sound.SoundIndex;

public class HSoundData extends com.draratro.gemstack.org.havi.ui.HSoundData {
    protected final SoundIndex index;

    public HSoundData(byte[] aData) {
        super(aData);
        this.index = null;
    }

    public HSoundData(int aId) {
        super(aId);
        this.index = null;
    }

    public HSoundData(int aId, SoundIndex aIdx) {
        super(aId);
        this.index = aIdx;
    }

    public SoundIndex getIndex() {
        return this.index;
    }
}
