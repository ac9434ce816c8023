/*
 * Process-wide string arrays for recent places, tracked entries and meetup points; each field
 * stays null until some other code assigns it.
 */
package in.tordelia.common;

public class Variables {
	public static String[] RECENT_CODE;
	public static String[] RECENT_NAME;
	public static String[] RECENT_LATITUDE;
	public static String[] RECENT_LONGITUDE;
	public static String[] TRACK_CODE;
	public static String[] TRACK_INCOMING;
	public static String[] TRACK_NAME;
	public static String[] TRACK_STATUS;
	public static String[] RECENT_MEETUP_LATITUDE;
	public static String[] RECENT_MEETUP_LONGITUDE;
	public static String[] RECENT_MEETUP_NOTE;
}
