package com.draratro.bdjstack.javax.media.controls;

import static org.junit.jupiter.api.Assertions.*;

import com.draratro.bdjstack.system.BDJModule;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.media.*;
import javax.media.GainControl;
import javax.tv.media.MediaSelectPermission;
import javax.tv.media.MediaSelectSucceededEvent;
import javax.tv.service.selection.InvalidServiceComponentException;

// single-type imports: the API names are also class names of this package
import org.bluray.media.AngleChangeEvent;
import org.bluray.media.AngleControl;
import org.bluray.media.AsynchronousPiPControl;
import org.bluray.media.AudioMetadataControl;
import org.bluray.media.InvalidAngleException;
import org.bluray.media.PanningControl;
import org.bluray.media.PiPControl;
import org.bluray.media.PiPStatusEvent;
import org.bluray.media.PlayListChangeControl;
import org.bluray.media.PrimaryAudioControl;
import org.bluray.media.StreamNotAvailableException;
import org.bluray.media.SubtitleStyleNotAvailableException;
import org.bluray.media.SubtitlingControl;
import org.bluray.net.BDLocator;
import org.bluray.ti.CodingType;
import org.davic.media.LanguageNotAvailableException;
import org.dvb.media.DVBMediaSelectControl;
import org.dvb.media.SubtitleSelectedEvent;
import org.midebex.s3d.media.AlignedSubtitleChangeEvent;
import org.midebex.s3d.media.AlignedSubtitleControl;
import org.midebex.s3d.media.GraphicsOffsetSequenceChangeEvent;
import org.midebex.s3d.media.GraphicsOffsetSequenceControl;
import org.havi.ui.TestApps;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Stream, presentation and mixer controls of the bd Player on the sample disc (playlist 1: audio
 * eng/jpn/fra, subtitles eng/jpn PG and eng text, two angles; playlist 3: PiP, video2 2 async).
 */
class StreamAndMixerControlsTest {

    /**
     * Runs once before any test of the class, so the module is running when the first player is
     * created.
     */
    @BeforeAll
    static void startModule() {
        BDJModule.getInstance().start();
    }

    /**
     * The listener is added before start, so the StartEvent cannot be missed. Events queued ahead
     * of it are consumed and dropped by next.
     */
    static Player started(String locator, BlockingQueue events) throws Exception {
        Player p = Manager.createPlayer(new MediaLocator(locator));
        p.addControllerListener(events::add);
        p.start();
        next(events, StartEvent.class);
        return p;
    }

    /**
     * Each poll waits at most five seconds, and a null poll fails the test with "no <type>".
     * Events of other types are removed and discarded, so a later call never sees them. The first
     * instance of the requested type is returned.
     */
    static Object next(BlockingQueue events, Class type) throws InterruptedException {
        while (true) {
            Object e = events.poll(5, TimeUnit.SECONDS);
            assertNotNull(e, "no " + type.getSimpleName());
            if (type.isInstance(e))
                return e;
        }
    }

    /**
     * Waits for ControllerClosedEvent, so the player has finished closing before the caller goes
     * on.
     */
    static void close(Player p, BlockingQueue events) throws InterruptedException {
        p.close();
        next(events, ControllerClosedEvent.class);
    }

    /**
     * The locator's component tags are applied at start unless the application already chose the
     * stream; then audio, subtitles, angle and a media selection are changed through the controls.
     */
    @Test
    void streamsAnglesAndMediaSelect() throws Exception {
        // Controller events and control-listener events go to separate queues, so waiting for one
        // kind never discards the other.
        BlockingQueue events = new LinkedBlockingQueue(), seen = new LinkedBlockingQueue();
        // A first player sets subtitle stream 1 and closes. The second player must still end up
        // with the subtitle its locator asks for.
        Player first = started("bd://1.PLAYLIST:00001", events);
        ((SubtitlingControl) first.getControl("org.bluray.media.SubtitlingControl")).selectStreamNumber(1);
        close(first, events);
        // The tags A1:2 and P:2 ask for audio 2 and subtitle 2 at start. The assertions below show
        // that only the subtitle tag takes effect.
        Player p = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00001.ITEM:00000.A1:2&P:2"));
        p.addControllerListener(events::add);
        PrimaryAudioControl audio = (PrimaryAudioControl) p.getControl("org.bluray.media.PrimaryAudioControl");
        // Chosen before start, so it counts as the application's choice and the locator's audio
        // tag must not replace it.
        audio.selectStreamNumber(1);
        p.start();
        next(events, StartEvent.class);
        SubtitlingControl sub = (SubtitlingControl) p.getControl("org.bluray.media.SubtitlingControl");
        assertEquals(1, audio.getCurrentStreamNumber(), "the application's choice is kept");
        assertEquals(2, sub.getCurrentStreamNumber(), "the locator's tag is applied");

        // With audio in the order eng, jpn, fra, Japanese is stream 2.
        audio.selectLanguage("jpn");
        assertEquals(2, audio.getCurrentStreamNumber());
        // Only three audio streams exist, so stream 4 is refused, and "deu" is none of the
        // languages.
        assertThrows(StreamNotAvailableException.class, () -> audio.selectStreamNumber(4));
        assertThrows(LanguageNotAvailableException.class, () -> audio.selectLanguage("deu"));

        sub.addSubtitleListener(seen::add);
        // Stream 3 is the third subtitle, the English text one, hence TEXT_SUBTITLE. setSubtitling
        // returns false because subtitling was off before the call.
        sub.selectStreamNumber(3);
        assertEquals(CodingType.TEXT_SUBTITLE, sub.getSubtitleType());
        assertFalse(sub.setSubtitling(true));
        // Turning subtitling on is what produces the SubtitleSelectedEvent; the listener was
        // registered before, so the event is caught.
        assertTrue(seen.poll(5, TimeUnit.SECONDS) instanceof SubtitleSelectedEvent);
        assertTrue(sub.isSubtitlingOn());
        assertThrows(SubtitleStyleNotAvailableException.class, () -> sub.setSubtitleStyle(7));
        // Subtitling is turned off again, so the player is left as it was found.
        sub.setSubtitling(false);

        AngleControl angle = (AngleControl) p.getControl("org.bluray.media.AngleControl");
        angle.addAngleChangeListener(seen::add);
        // The event carries the new angle 2. With two angles, 3 is invalid, and selectDefaultAngle
        // then undoes the change.
        angle.selectAngle(2);
        assertEquals(2, ((AngleChangeEvent) next(seen, AngleChangeEvent.class)).getAngle());
        assertEquals(2, angle.getCurrentAngle());
        assertThrows(InvalidAngleException.class, () -> angle.selectAngle(3));
        angle.selectDefaultAngle();

        DVBMediaSelectControl select = (DVBMediaSelectControl) p.getControl("org.dvb.media.DVBMediaSelectControl");
        select.addMediaSelectListener(seen::add);
        // Asks for audio 3 and subtitle 1 of the playlist being presented.
        BDLocator streams = new BDLocator("bd://1.PLAYLIST:00001.ITEM:00000.A1:3&P:1");
        // an application whose domain grants no MediaSelectPermission is refused
        TestApps.granted(() -> assertThrows(SecurityException.class, () -> select.selectServiceMediaComponents(streams)));
        // Granted MediaSelectPermission, the selection succeeds. An audio tag of 9 names no
        // stream, and playlist 2 is not the one presented, so both are invalid components.
        TestApps.granted(() -> {
            select.selectServiceMediaComponents(streams);
            for (String other : new String[] {"bd://1.PLAYLIST:00001.ITEM:00000.A1:9", "bd://1.PLAYLIST:00002.ITEM:00000.A1:1"})
                assertThrows(InvalidServiceComponentException.class, () -> select.selectServiceMediaComponents(new BDLocator(other)));
        }, new MediaSelectPermission(null));
        // The success event names this player. The streams are now the locator's audio 3 and
        // subtitle 1, and audio is set back to 1 afterwards.
        assertSame(p, ((MediaSelectSucceededEvent) next(seen, MediaSelectSucceededEvent.class)).getController());
        assertEquals(3, audio.getCurrentStreamNumber());
        assertEquals(1, sub.getCurrentStreamNumber());
        audio.selectStreamNumber(1);
        close(p, events);
    }

    /**
     * PiP and asynchronous PiP on a PiP playlist, audio metadata, and the stereoscopic subtitle
     * alignment and graphics offset sequence with their events.
     */
    @Test
    void pipAndStereoControls() throws Exception {
        BlockingQueue events = new LinkedBlockingQueue(), seen = new LinkedBlockingQueue();
        Player p = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00003"));
        p.addControllerListener(events::add);
        PiPControl pip = (PiPControl) p.getControl("org.bluray.media.PiPControl");
        // Registered before start, so the availability event sent when playlist 3 starts is
        // caught.
        pip.addPiPStatusListener(seen::add);
        p.start();
        next(events, StartEvent.class);
        assertTrue(((PiPStatusEvent) next(seen, PiPStatusEvent.class)).getAvailability());
        pip.selectStreamNumber(1);
        pip.setDisplay(true);
        assertEquals(1, pip.getCurrentStreamNumber());
        assertTrue(pip.getDisplay());

        AsynchronousPiPControl async = (AsynchronousPiPControl) p.getControl("org.bluray.media.AsynchronousPiPControl");
        // Only secondary video 2 is asynchronous on this playlist, so 1 is refused through the
        // asynchronous control.
        assertThrows(StreamNotAvailableException.class, () -> async.selectStreamNumber(1));
        async.selectStreamNumber(2);
        // Stopping and starting the asynchronous PiP hides and shows the window seen by
        // PiPControl, and that control then reports stream 2, so both controls act on the same PiP
        // state.
        async.stop();
        assertFalse(pip.getDisplay());
        async.start();
        assertTrue(pip.getDisplay());
        assertEquals(2, pip.getCurrentStreamNumber());
        // PiP display and metadata processing are switched off again before the stereoscopic
        // checks.
        pip.setDisplay(false);
        AudioMetadataControl metadata = (AudioMetadataControl) p.getControl("org.bluray.media.AudioMetadataControl");
        metadata.setMetaDataProcessingOn(true);
        assertTrue(metadata.isMetaDataProcessingOn());
        metadata.setMetaDataProcessingOn(false);

        GraphicsOffsetSequenceControl offset = (GraphicsOffsetSequenceControl)
            p.getControl("org.midebex.s3d.media.GraphicsOffsetSequenceControl");
        offset.addOffsetSequenceChangeListener(seen::add);
        // The change reaches the listener as an event carrying the new id 5, and the getter
        // agrees.
        offset.setSequenceId(5);
        assertEquals(5, ((GraphicsOffsetSequenceChangeEvent) next(seen, GraphicsOffsetSequenceChangeEvent.class)).getSequenceId());
        assertEquals(5, offset.getSequenceId());
        AlignedSubtitleControl aligned = (AlignedSubtitleControl)
            p.getControl("org.midebex.s3d.media.AlignedSubtitleControl");
        aligned.addAlignedSubtitleChangeListener(seen::add);
        // The same pattern is used for the aligned subtitle: event value and getter both give 2.
        aligned.setAlignedSubtitle(2);
        assertEquals(2, ((AlignedSubtitleChangeEvent) next(seen, AlignedSubtitleChangeEvent.class)).getAlignedSubtitle());
        assertEquals(2, aligned.getAlignedSubtitle());
        offset.setSequenceId(0xff);
        aligned.setAlignedSubtitle(0);
        close(p, events);
    }

    /** A playlist change from the PiP playlist to one without PiP tells the PiP listeners it is gone. */
    @Test
    void pipLostOnPlayListChange() throws Exception {
        BlockingQueue events = new LinkedBlockingQueue(), seen = new LinkedBlockingQueue();
        Player p = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00003"));
        p.addControllerListener(events::add);
        ((PiPControl) p.getControl("org.bluray.media.PiPControl")).addPiPStatusListener(seen::add);
        p.start();
        next(events, StartEvent.class);
        assertTrue(((PiPStatusEvent) next(seen, PiPStatusEvent.class)).getAvailability());
        ((PlayListChangeControl) p.getControl("org.bluray.media.PlayListChangeControl"))
            .selectPlayList(new BDLocator("bd://1.PLAYLIST:00002"));
        assertFalse(((PiPStatusEvent) next(seen, PiPStatusEvent.class)).getAvailability());
        close(p, events);
    }

    /**
     * Each gain control drives its own mixer input and reports changes; a player that does not
     * hold the decoder leaves the mixer alone.
     */
    @Test
    void mixerGainAndPanning() throws Exception {
        BlockingQueue events = new LinkedBlockingQueue(), seen = new LinkedBlockingQueue();
        Player p = started("bd://1.PLAYLIST:00003", events);
        // Three gain controls: the player's overall one and the primary and secondary mixer
        // inputs.
        GainControl overall = p.getGainControl();
        GainControl primary = (GainControl) p.getControl("org.bluray.media.PrimaryGainControl");
        GainControl secondary = (GainControl) p.getControl("org.bluray.media.SecondaryGainControl");
        primary.addGainChangeListener(seen::add);
        // setDB returns the gain actually applied, here the requested -6 dB.
        assertEquals(-6.0f, primary.setDB(-6.0f));
        GainChangeEvent change = (GainChangeEvent) next(seen, GainChangeEvent.class);
        assertEquals(-6.0f, change.getDB());
        // A negative dB gain gives a linear level below full, 1.0.
        assertTrue(change.getLevel() < 1.0f);
        secondary.setLevel(0.0f);
        overall.setMute(true);
        assertEquals(-6.0f, primary.getDB());
        assertEquals(0.0f, secondary.getLevel());
        // Each control keeps its own state: muting the overall control neither mutes the primary
        // input nor changes the overall 0 dB gain.
        assertTrue(overall.getMute() && !primary.getMute() && overall.getDB() == 0.0f);

        PanningControl pan = (PanningControl) p.getControl("org.bluray.media.PanningControl");
        pan.setPosition(0.5f, -0.25f);
        assertEquals(0.5f, pan.getLeftRight());
        assertEquals(-0.25f, pan.getFrontRear());

        Player other = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00001"));
        // This unstarted player does not hold the decoder, so its request for -20 dB is ignored
        // and the call returns the -6 dB set by the first player.
        assertEquals(-6.0f, ((GainControl) other.getControl("org.bluray.media.PrimaryGainControl")).setDB(-20.0f));
        other.close();

        // Gains, mute and panning are reset to neutral before closing.
        primary.setDB(0.0f);
        secondary.setDB(0.0f);
        overall.setMute(false);
        pan.setPosition(0.0f, 0.0f);
        close(p, events);
    }
}
