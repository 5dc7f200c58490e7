/*
 * A singleton whose AACS online operations are all native methods, with a verified flag that is
 * read from a system property once, when the class creates its single instance.
 */
package com.draratro.bdjstack.security.aacs;

public class AACSOnline
{
    private static AACSOnline _instance = new AACSOnline();
    private static boolean _verified;

    public static AACSOnline getInstance()
    {
        return _instance;
    }

    private AACSOnline()
    {
        // Only the exact string "true" sets the flag; a missing property gives false. The class
        // initializer runs this constructor, so isVerified is ready without calling getInstance.
        _verified = "true".equals(System.getProperty("sony.aacsonline.verified"));
    }

    public static boolean isVerified()
    {
        return _verified;
    }

    public native byte[] getContentCertID();
    public native byte[] getDeviceBindingID();
    public native byte[] getNonce();
    public native void clearNonce(int index);
    public native boolean setPermission(byte nonce[], int permission);
    public native boolean checkPermission(int permission);
    public native boolean isCacheable();
    public native byte[] getVolumeID();
    public native byte[] getPMSN();
}
