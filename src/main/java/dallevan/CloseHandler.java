/*
 * Callback interface that Server.handleClose accepts; it receives a Conn.
 */
package dallevan;

public interface CloseHandler {
	void handleClose(Conn conn);
}
