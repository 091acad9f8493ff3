/*
 * Part of the stand-in backend (see StandInServer): the API endpoints for the portal, city and area, adverts, sound-wave codes, camera and Wi-Fi (jobs 3, 10-12, 19, 20, 36, 57, 59).
 */
package standin;

final class PortalApi {

	static void register(StandInServer s) {
	}
}
