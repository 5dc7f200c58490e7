package org.midebex.s3d.ti;

import com.draratro.bdjstack.core.SysProfile;

/** Class including stereoscopic coding types.
 *  ステレオスコピック関連のコーディングタイプはこのクラスに定義します。
*/
public class StereoscopicCodingType {

    /** MVC video (null if stereoscopic BD-J is not supported) */
    public static org.bluray.ti.CodingType MPEG4_MVC_VIDEO;

    protected StereoscopicCodingType() {}

    static {
        if (SysProfile.supportsStereoBDJ()) {
            // The nested subclass is needed because the CodingType constructor is protected and
            // this class is not a subclass of it.
            MPEG4_MVC_VIDEO = new StereoscopicCodingType.CodingType("MPEG4_MVC_VIDEO");
        } else {
            // Callers must check for null before use; on a non-stereo profile no MVC coding type
            // exists.
            MPEG4_MVC_VIDEO = null;
        }
    }

    /** 保護されたコンストラクタを公開するためのコーディングタイプのサブクラスです。
    */
    static class CodingType extends org.bluray.ti.CodingType{
        /**
         * Public only so the static initializer above can create the constant; the class itself
         * stays package-private.
         */
        public CodingType(String name) {
            super(name);
        }
    }
}
