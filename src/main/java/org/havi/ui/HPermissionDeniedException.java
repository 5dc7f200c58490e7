/*
 * Thrown by displayImage when the caller has not reserved the background device.
 */
package org.havi.ui;

public class HPermissionDeniedException extends Exception
{
    public HPermissionDeniedException() {
    }
}
