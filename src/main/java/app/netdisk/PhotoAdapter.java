package app.netdisk;

/** Type of the process-wide state object that MyApplication installs in GlobalStateHolder.impl. */
public interface PhotoAdapter {
}
