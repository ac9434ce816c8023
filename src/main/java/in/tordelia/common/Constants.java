package in.tordelia.common;

public class Constants {
	
	public static final String BASE_URL="http://shop-backend.example/at/api/";
	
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
