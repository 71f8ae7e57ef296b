package com.handinfo.zhou.mid;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.Hero;
import unnamed.TileMap;

/**
 * The MIDlet the host starts. It holds the game-wide objects: the canvas whose thread runs the
 * game loop, the main hero and the current map.
 */
public class ZhouYuMID extends MIDlet {
    public static ZhouYuMID instance;
    public static GameCanvas gc;
    public Hero zhouyu;
    public TileMap map;

    public ZhouYuMID() {
        instance = this;
    }

    protected void startApp() {
        if (gc == null) {
            gc = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(gc);
    }

    protected void pauseApp() {
        if (gc != null) {
            gc.setPaused(true);
        }
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void quitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
}
