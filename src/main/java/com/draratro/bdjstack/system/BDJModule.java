package com.draratro.bdjstack.system;

public class BDJModule
{
    public static BDJModule getInstance() {
        throw new UnsupportedOperationException();
    }

    public int getCurrentTitle() {
        throw new UnsupportedOperationException();
    }

    public boolean getTitleRestart() {
        throw new UnsupportedOperationException();
    }

    public void setTitleRestart(boolean restart) {
        throw new UnsupportedOperationException();
    }

    public void setTitleChange(boolean change) {
        throw new UnsupportedOperationException();
    }
}
