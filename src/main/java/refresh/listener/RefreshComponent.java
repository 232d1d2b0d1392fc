package refresh.listener;

/** A part of a refresh layout (header, footer). */
public interface RefreshComponent {}
