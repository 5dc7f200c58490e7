package org.havi.ui;

import com.draratro.gemstack.org.havi.ui.SceneManager;

/**
 * The top-level container of an application on the graphics plane.
 */
public class HScene extends java.awt.Container
{
    protected HScene() {
        // Every scene is registered on construction and stays until dispose().
        SceneManager.getInstance().addScene(this);
    }

    /**
     * The scene leaves the graphics plane.
     */
    public void dispose() {
        SceneManager.getInstance().removeScene(this);
    }
}
