package com.draratro.bdjstack.javax.media.content.service;

public class Player
{
    public static void serviceSelected(int titleNumber, int playListId) {
        throw new UnsupportedOperationException();
    }
}
