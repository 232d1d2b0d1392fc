/*
 * A lifecycle observer that ignores creation and, on destruction, passes two fixed strings to its
 * own log method, whose body is empty.
 */
package app.player;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public class PlaybackLifecycleObserver implements DefaultLifecycleObserver {
	@Override
	public void onCreate(LifecycleOwner owner) {}
	
	@Override
	public void onDestroy(LifecycleOwner owner) {
		log("asdf", "asdf");
	}
	public void log(String title, Object... desc) {
	}
}
