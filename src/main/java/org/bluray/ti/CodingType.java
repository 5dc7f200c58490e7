/*
 * Defines coding types as shared constant objects whose only state is a display name, returned by
 * toString. Identity is the only distinction between constants, because this class does not
 * override equals. Two instances built with the same name are still unequal. The constructor is
 * protected so that subclasses can add constants. The stereoscopic coding type class shows this:
 * it reaches the constructor through a nested subclass and adds an MVC constant. Because every
 * static field here is created during class initialisation, each constant is the same object
 * wherever it is read.
 */
package org.bluray.ti;

/** エレメンタリストリームのコーディングタイプを定義したクラスです。
 *  各コーディングタイプはこのクラス定数として定義されています。
*/
public class CodingType {

    /** MPEG2_VIDEO(ISO 13818-2)コーディング */
    public static final CodingType MPEG2_VIDEO = new CodingType("MPEG2_VIDEO");

    /** LPCMコーディング */
    public static final CodingType LPCM_AUDIO = new CodingType("LPCM_AUDIO");

    /** ドルビーデジタル(AC3)コーディング */
    public static final CodingType DOLBY_AC3_AUDIO = new CodingType("DOLBY_AC3_AUDIO");

    /** DTS標準形式オーディオストリームコーディング */
    public static final CodingType DTS_AUDIO = new CodingType("DTS_AUDIO");

    /** Dolbyロスレスコーディング */
    public static final CodingType DOLBY_LOSSLESS_AUDIO = new CodingType("DOLBY_LOSSLESS_AUDIO");

    /** DolbyデジタルプラスAC3拡張コーディング */
    public static final CodingType DOLBY_DIGITAL_PLUS_AUDIO = new CodingType("DOLBY_DIGITAL_PLUS_AUDIO");

    /** DTS-HDコーディング */
    public static final CodingType DTS_HD_AUDIO = new CodingType("DTS_HD_AUDIO");

    /** DTS-HD LBRコーディング */
    public static final CodingType DTS_HD_AUDIO_LBR = new CodingType("DTS_HD_AUDIO_LBR");

    /** DTS-HDコーディング (XLL以外) */
    public static final CodingType DTS_HD_AUDIO_EXCEPT_XLL = new CodingType("DTS_HD_AUDIO_EXCEPT_XLL");

    /** DTS-HD XLLコーディング */
    public static final CodingType DTS_HD_AUDIO_XLL = new CodingType("DTS_HD_AUDIO_XLL");

    /** プレゼンテーショングラフィックスストリームコーディング */
    public static final CodingType PRESENTATION_GRAPHICS = new CodingType("PRESENTATION_GRAPHICS");

    /** インタラクティブグラフィックスストリームコーディング */
    public static final CodingType INTERACTIVE_GRAPHICS = new CodingType("INTERACTIVE_GRAPHICS");

    /** テキストサブタイトルコーディング */
    public static final CodingType TEXT_SUBTITLE = new CodingType("TEXT_SUBTITLE");

    /** MPEG4-AVCビデオコーディング */
    public static final CodingType MPEG4_AVC_VIDEO = new CodingType("MPEG4_AVC_VIDEO");

    /** SMPTE VC1ビデオコーディング */
    public static final CodingType SMPTE_VC1_VIDEO = new CodingType("SMPTE_VC1_VIDEO");

    /** DRAオーディオコーディング */
    public static final CodingType DRA_AUDIO = new CodingType("DRA_AUDIO");

    /** DRAオーディオ拡張コーディング */
    public static final CodingType DRA_EXTENSION_AUDIO = new CodingType("DRA_EXTENSION_AUDIO");

    /** ネームをセットするコンストラクタです。
     *  nullの場合はNullPointerExceptionを投げます。
    */
    protected CodingType(String nam) {
        // Rejecting null here means toString can never return null for any instance, including
        // subclass instances, since they must call this constructor.
        if (nam == null)
            throw new NullPointerException();
        name = nam;
    }

    /**  toString()メソッドです。
     * @return         コーディングタイプ名
    */
    public String toString() { return name; }

    /**
     * Assigned only in the constructor and never changed by this class, so each constant keeps the
     * name it was built with.
     */
    private String name;
}
