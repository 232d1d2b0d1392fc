/*
 * Callback for Server.handleConnect that maps a Conn and a string to a string.
 */
package dallevan;

public interface ConnectHandler {
	String handleConnect(Conn conn, String s);
}
