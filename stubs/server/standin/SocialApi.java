/*
 * Part of the stand-in backend (see StandInServer): the API endpoints for registration, profile, password and activities, contacts and users (jobs 5-7, 44-51).
 */
package standin;

final class SocialApi {

	static void register(StandInServer s) {
	}
}
