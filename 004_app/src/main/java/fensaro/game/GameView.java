package fensaro.game;

import javax.microedition.lcdui.Graphics;

/**
 * A screen shown on the shared canvas. The canvas calls update and then paint once per frame;
 * update returning false ends the program.
 */
public interface GameView {

    void onShow();

    void onHide();

    void onPause();

    void restart();

    void onFocus(boolean gained);

    void onPointerDrag(int x, int y);

    void onKey(int keyCode, boolean state);

    boolean update();

    void paint(Graphics g);
}
