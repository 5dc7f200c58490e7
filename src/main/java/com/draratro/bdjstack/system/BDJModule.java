package com.draratro.bdjstack.system;

import com.draratro.bdjstack.core.SysProfile;

import java.util.Vector;

import javax.media.PackageManager;

import org.bluray.system.RegisterAccess;
import org.havi.ui.HScreen;

/**
 * The BD-J module the firmware creates when a disc starts. start() prepares the stack before
 * applications run; the module also keeps the title selection requests of the title context.
 */
public class BDJModule
{
    /** Package prefix of the stack's JMF players, data sources and controls. */
    private static final String PREFIX = "com.draratro.bdjstack.javax";

    /**
     * Created on first use by getInstance(); the lock on the class means concurrent first calls
     * still make only one module.
     */
    private static BDJModule instance = null;

    private boolean titleRestart = false;
    private boolean titleChange = false;

    private BDJModule() {
    }

    public static synchronized BDJModule getInstance() {
        if (instance == null)
            instance = new BDJModule();
        return instance;
    }

    /**
     * Reads the player profile, puts the stack's package first in the JMF content and protocol
     * prefix lists and creates the screen, whose devices follow the configuration changes.
     */
    public void start() {
        SysProfile.init();
        // JMF tries the prefixes in list order, so with the stack's package first its own players,
        // data sources and controls are found before any other package's.
        PackageManager.setContentPrefixList(first(PackageManager.getContentPrefixList()));
        PackageManager.setProtocolPrefixList(first(PackageManager.getProtocolPrefixList()));
        // Called only to create the default screen now, before applications run; the returned
        // screen is not kept.
        HScreen.getDefaultHScreen();
    }

    /**
     * Returns a new list with PREFIX first and the other entries in their order, any earlier copy
     * of PREFIX dropped; for example [a, PREFIX, b] gives [PREFIX, a, b], and null gives [PREFIX].
     */
    private static Vector first(Vector list) {
        Vector result = new Vector();
        result.addElement(PREFIX);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (!PREFIX.equals(list.elementAt(i)))
                    result.addElement(list.elementAt(i));
            }
        }
        return result;
    }

    /**
     * The number of the title being played (PSR 4).
     */
    public int getCurrentTitle() {
        return RegisterAccess.getInstance().getPSR(4);
    }

    /**
     * True if the title selected next is to be started again even if it is the current one.
     */
    public synchronized boolean getTitleRestart() {
        return titleRestart;
    }

    public synchronized void setTitleRestart(boolean restart) {
        titleRestart = restart;
    }

    /**
     * Marks that the selection in progress changes (or restarts) the title.
     */
    public synchronized void setTitleChange(boolean change) {
        titleChange = change;
    }
}
