package org.bluray.media;

import javax.media.Time;

/**
 * Controls a secondary video stream that plays independently of the primary video time line.
 */
public interface AsynchronousPiPControl extends PiPControl
{
    void start();

    void stop();

    void pause();

    boolean resume();

    /**
     * Elapsed time of the secondary video, independent of the primary time line.
     */
    Time getElapsedTime();
}
