package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * A stand-in for Nokia's com.nokia.mid.ui.FullCanvas: a full-screen Canvas with Nokia's key codes.
 * Like Nokia's, it takes no commands and throws on them, so the soft keys reach keyPressed as key
 * codes.
 */
public abstract class FullCanvas extends Canvas
{
  public static final int KEY_UP_ARROW=-1,KEY_DOWN_ARROW=-2,KEY_LEFT_ARROW=-3,KEY_RIGHT_ARROW=-4;
  public static final int KEY_SOFTKEY1=-6,KEY_SOFTKEY2=-7;

  protected FullCanvas()
  {
    setFullScreenMode(true);
  }

  /** Throws, as Nokia's does: a full canvas has no commands. */
  public void addCommand(Command cmd)
  {
    throw new IllegalStateException();
  }

  /** Throws, as Nokia's does: a full canvas has no commands. */
  public void setCommandListener(CommandListener l)
  {
    throw new IllegalStateException();
  }
}
