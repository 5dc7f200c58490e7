package com.draratro.gemstack.org.havi.ui;

import java.util.Vector;

import org.havi.ui.HScene;

/**
 * Keeps the scenes shown on the graphics plane, so the plane can be drawn again as a whole.
 */
public class SceneManager
{
    private static SceneManager instance = null;

    private Vector scenes = new Vector();

    private SceneManager() {
    }

    public static synchronized SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    public void addScene(HScene scene) {
        // A scene added twice is held twice; removeScene drops only the first copy.
        scenes.addElement(scene);
    }

    public void removeScene(HScene scene) {
        scenes.removeElement(scene);
    }

    /**
     * Asks every scene to be painted again, e.g. after the graphics plane left two-plane mode.
     */
    public void repaint() {
        // Painting works on a snapshot, so scenes added or removed while painting do not disturb
        // the loop.
        Object[] list = scenes.toArray();
        for (int i = 0; i < list.length; i++) {
            ((HScene)list[i]).repaint();
        }
    }
}
