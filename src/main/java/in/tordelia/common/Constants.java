package in.tordelia.common;

public class Constants {
	
	/**
	 * Backend and Google web API bases: settings (system properties) that a run or test points at
	 * a server on this machine; these addresses are the defaults.
	 */
	public static final String BASE_URL=System.getProperty("tordelia.base_url", "https://shop-backend.example/at/api/");
	public static final String GOOGLE_API_URL=System.getProperty("tordelia.google_api_url", "https://maps.googleapis.com/maps/api/");
	
	public static final String API_REGISTER = "register";
	public static final String API_SHOP = "shop";
	public static final String API_MESSAGE = "message";
	public static final String API_SEARCH = "search";
	public static final String API_ORDER = "mobileorder";
	public static final String API_ORDER_LIST = "customerorders";


	/**
	 * Request time out In milliseconds
	 */
	public static final int CONNECT_TIMEOUT = 1000 * 30;
	public static final int CONNECT_TIMEOUT_SOCKET = 1000 * 30;
}
