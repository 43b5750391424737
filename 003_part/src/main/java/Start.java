/** The track meet's MIDlet under the name the suite starts; GameHost does the work. */
public class Start extends GameHost {}
