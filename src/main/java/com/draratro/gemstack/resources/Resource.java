package com.draratro.gemstack.resources;

public class Resource
{
    public static final int AV_DECODER = 0;

    public static final int VIDEO_DEVICE = 1;

    public static final int GRAPHICS_DEVICE = 2;

    public static final int BACKGROUND_DEVICE = 3;
}
