package refresh.listener;

/** The scrolling content of a refresh layout. */
public interface RefreshContent {}
