package org.bluray.system;

public class RegisterAccess
{
    public static RegisterAccess getInstance() {
        throw new UnsupportedOperationException();
    }

    public int getPSR(int num) {
        throw new UnsupportedOperationException();
    }
}
