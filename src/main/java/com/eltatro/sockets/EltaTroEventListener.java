package com.eltatro.sockets;

/**
 * The handler type passed to zts_init_set_event_handler.
 */
public interface EltaTroEventListener
{
	void onEltaTroEvent(long id, int eventCode);
}
