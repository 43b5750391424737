/*
 * Holds the fixed strings that the pinball canvas and high score table draw: the title menu rows,
 * the credits, the on and off settings, the messages flashed during play and the lines of control
 * help.
 */
package Pinball;

/**
 * The texts PinballCanvas and HighScores draw, short enough for the 128 pixel screen.
 */
public class Text
{
  static final String LOADING="LOADING";
  static final String SKULL_CASTLE="SKULL CASTLE";
  /**
   * The tests select these rows by index, so index 0 must stay PLAY and index 5 EXIT.
   */
  static final String[] OTITLE={"PLAY","CONTROLS","SETTINGS","HIGH SCORES","CREDITS","EXIT"};
  static final String[] CREDITS={"SKULL CASTLE","","A pinball game","","Thanks for playing!"};
  static final String DEMO="DEMO";
  static final String OFF="OFF",ON="ON";
  static final String SOUND_STATE="SOUND: ",LIGHT_STATE="LIGHTS: ";
  static final String BACK="Back",CHANGE="Change";
  static final String JACKPOT="JACKPOT!",POINTSX10="POINTS X10";
  static final String BONUS_LEVEL="BONUS LEVEL",FIVE_THOUSAND_BONUS="5000 BONUS";
  static final String OUT_OF_TIME="OUT OF TIME",MULTIBALL="MULTIBALL",WARP="WARP";
  static final String GAME_OVER="GAME OVER",EXTRA_BALL="EXTRA BALL",HI_SCORE="HIGH SCORES";
  static final String NAMEENTRYKEYS="U/D letter L/R move *=OK";
  static final String LEFT_FLIPPER="4/Left: left flipper";
  static final String RIGHT_FLIPPER="6/Right: right flipper";
  static final String BOTH_FLIPPERS="2/Up: both flippers";
  static final String LAUNCH_TILT="8/Down: launch, tilt";
  static final String PAUSE="*: pause";
  static final String QUIT_GAME="#: quit game";
}
