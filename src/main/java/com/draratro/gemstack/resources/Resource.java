package com.draratro.gemstack.resources;

/**
 * A kind of hardware resource held through the ResourceManager.
 */
public class Resource
{
    /**
     * These numbers are the keys under which ResourceManager stores holders and listener
     * registrations.
     */
    public static final int AV_DECODER = 0;

    public static final int VIDEO_DEVICE = 1;

    public static final int GRAPHICS_DEVICE = 2;

    public static final int BACKGROUND_DEVICE = 3;

    private final int type;

    /**
     * Package-private, so only this package creates Resource values.
     */
    Resource(int type) {
        this.type = type;
    }

    /**
     * One of AV_DECODER, VIDEO_DEVICE, GRAPHICS_DEVICE, BACKGROUND_DEVICE.
     */
    public int getType() {
        return type;
    }
}
