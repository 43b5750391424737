/**
 * Receives menu events: the chosen item, and which soft-key sides changed.
 */
public interface StateListener
{
  public void onStateChanged (MenuItem to);
  public void setTransition (boolean leftChanged, boolean rightChanged);
}
