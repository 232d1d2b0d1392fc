package app.flags;

import refresh.listener.RefreshComponent;

/** The load-more footer of a refresh layout. */
public interface ViewStyle extends RefreshComponent {}
