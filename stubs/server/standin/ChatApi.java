/*
 * Part of the stand-in backend (see StandInServer): the API endpoints for chat and system-message HTTP services and settings (jobs 8, 9, 52-58).
 */
package standin;

final class ChatApi {

	static void register(StandInServer s) {
	}
}
