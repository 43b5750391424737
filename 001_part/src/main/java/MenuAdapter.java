/**
 * No-op listener whose subclasses override only the callbacks they need.
 */
public abstract class MenuAdapter implements StateListener {
	public void onStateChanged(MenuItem item) {

	}

	public void setTransition(boolean resume, boolean start) {

	}
}
