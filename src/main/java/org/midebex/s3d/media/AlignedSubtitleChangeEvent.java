/*
 * An event that carries the subtitle control that raised it and an integer alignment value. Both
 * are fixed when the event is built.
 */
package org.midebex.s3d.media;

import java.io.Serializable;
import java.util.EventObject;

/**
  * AlignedSubtitleControlからアプリケーションに通知される、サブタイトル整列状態の変更イベントです。
 */
public class AlignedSubtitleChangeEvent
    extends EventObject
    implements Serializable
{

    /**
     * このイベントを生成する{@link org.midebex.s3d.media.AlignedSubtitleControl}を渡
     * し、イベントを初期化します。
     * @param source イベントの発生元
     * @param align サブタイトル整列値
     */
    public AlignedSubtitleChangeEvent(AlignedSubtitleControl source, int align) {
        // EventObject throws IllegalArgumentException for a null source, so a null control fails
        // here before either field is set.
        super(source);
        this.source = source;
        this.align = align;
    }

    /**
     * このイベントの発生元を返すメソッドです。
     * 
     * @return このイベントの発生元
     */
    public Object getSource() {
        return source;
    }

    /**
     * サブタイトル整列値を取得します。
     * @return サブタイトル整列値
     */
    public int getAlignedSubtitle() {
        return align;
    }

    /**
     * getSource returns this typed copy rather than the inherited field.
     */
    private final AlignedSubtitleControl source;
    private final int align;
    
}
