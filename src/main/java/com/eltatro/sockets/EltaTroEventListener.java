package com.eltatro.sockets;

/**
 * The handler type passed to zts_init_set_event_handler; it declares no methods.
 */
public interface EltaTroEventListener
{
}
