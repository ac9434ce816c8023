/*
 * Runs the app's blocking HTTP GET calls to its own server and to a public maps service, and
 * reports each result to the caller's Handler. Each method builds a query URL from values stored
 * through PreferenceAdapter and from its arguments, then runs it on the shared client from
 * MyHttpClient and parses the JSON body. Some results are written back to preferences and feed
 * later calls: registration stores the token that every other server call sends, and geocoding
 * stores the country and area levels that search sends. Message.what is 1 for success and 0 for
 * failure, and directions also uses 2; obj carries the payload where there is one.
 */
package in.tordelia.httphandler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import in.tordelia.common.Constants;
import in.tordelia.common.PreferenceAdapter;

import java.io.IOException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHandler {

	/**
	 * Log tag for the response logging in every method; it is the fully qualified class name.
	 */
	private static final String TAG = HttpHandler.class.getName();
	
	/**
	 * Reads device token, token, phone, OTP and device coordinates from preferences and adds fixed
	 * country, devicetype and lang values. A non-empty "token" in the reply counts as success: the
	 * profile is stored and what 1 is sent. Otherwise what 0 carries the reply's "error" string,
	 * and on any exception what 0 carries no obj, so the handler must accept a null obj.
	 */
	public static void sendChaseRegisterRequest(Activity activity, Handler handler){
		try{
			DefaultHttpClient client = MyHttpClient.getInstance().getClient();
			String url = Constants.BASE_URL + Constants.API_REGISTER;
			// Each parameter is read from preferences at call time, so later setter calls change
			// what the next request sends.
			url += "?devicetoken="+PreferenceAdapter.getDeviceToken(activity);
			url += "&token="+PreferenceAdapter.getToken(activity);
			url += "&phone="+PreferenceAdapter.getPhone(activity);
			url += "&otp="+PreferenceAdapter.getOtp(activity);
			url += "&country=91";
			url += "&devicetype=0";
			url += "&lang=0";
			url += "&latitude="+PreferenceAdapter.getLatitude(activity);
			url += "&longitude="+PreferenceAdapter.getLongitude(activity);
			HttpGet request =new HttpGet(url);
			HttpResponse response=client.execute(request);
			HttpEntity responseEntity = response.getEntity();
			// Reads the whole body into memory, decoded with the entity's declared charset or
			// ISO-8859-1 when none is declared.
			String line = EntityUtils.toString(responseEntity);
			// the response carries the session token, so it is not logged
			Log.d(TAG, "sendChaseRegisterRequest response received");
			// A body that is not a JSON object throws JSONException, which is reported as what 0
			// with no obj.
			JSONObject jObj = new JSONObject(line);
			// optString returns "" for an absent key, so success is tested by length. Example:
			// {"error":"bad otp"} gives token "", and the handler gets what 0 with obj "bad otp".
			String token = jObj.optString("token");
			String name = jObj.optString("name");
			String address = jObj.optString("address");
			String error = jObj.optString("error");
			String producttypes = jObj.optString("producttypes");
			if(token.length() != 0){
				PreferenceAdapter.setToken(activity, token);//saving token, used for all post registration api calls
				PreferenceAdapter.setName(activity, name);//saving name, used for orders
				PreferenceAdapter.setAddress(activity, address);//saving address, used for orders
				// The same product-type string seeds both the active and the available list.
				// Search later updates only the active one.
				PreferenceAdapter.setActiveProductTypes(activity, producttypes);//saving producttypes
				PreferenceAdapter.setAvailableProductTypes(activity, producttypes);
				PreferenceAdapter.updateRegistered(activity);//setting is registered as true

				handler.sendEmptyMessage(1);
			}else{
				Message msg = new Message();
				msg.what = 0;
				msg.obj = error;

				handler.sendMessage(msg);
			}
		}catch(ClientProtocolException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(UnknownHostException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(HttpHostConnectException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(ConnectTimeoutException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(SocketException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(KeyManagementException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(KeyStoreException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(CertificateException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(UnrecoverableKeyException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}
	/**
	 * Returns search results as a JSONObject in what 1, either fresh from the server or from the
	 * stored copy of the last response. Failures send what 0 with no obj.
	 */
	public static void sendChaseSearchRequest(Activity activity, Handler handler, String query){
		try{
			//check cache
			boolean isUpdated = PreferenceAdapter.getSelectedProductType(activity) == PreferenceAdapter.getSearchProductType(activity) && PreferenceAdapter.isSearchUpdated(activity);
			if(!isUpdated){
				DefaultHttpClient client = MyHttpClient.getInstance().getClient();
				String url = Constants.BASE_URL + Constants.API_SEARCH;
				url += "?token="+PreferenceAdapter.getToken(activity);
				url += "&phone="+PreferenceAdapter.getPhone(activity);
				// The query and the area fields are URL-encoded as UTF-8 because they are free
				// text.
				url += "&query="+URLEncoder.encode(query, "UTF-8");
				url += "&type="+PreferenceAdapter.getSelectedProductType(activity);
				url += "&country="+URLEncoder.encode(PreferenceAdapter.getCountry(activity), "UTF-8");
				url += "&administrative_level_1="+URLEncoder.encode(PreferenceAdapter.getAdministrativeLevel1(activity), "UTF-8");
				url += "&administrative_level_2="+URLEncoder.encode(PreferenceAdapter.getAdministrativeLevel2(activity), "UTF-8");
				url += "&administrative_level_3="+URLEncoder.encode(PreferenceAdapter.getAdministrativeLevel3(activity), "UTF-8");
				url += "&administrative_level_4="+URLEncoder.encode(PreferenceAdapter.getAdministrativeLevel4(activity), "UTF-8");
				// Selected coordinates are used only when both are non-zero, and zero is read as
				// "not set". Example: selected latitude 12.9 with selected longitude 0 sends the
				// device latitude and longitude together, so a pair is never mixed.
				if(PreferenceAdapter.getSelectedLatitude(activity) != 0){// if selected latitude exists
					if(PreferenceAdapter.getSelectedLongitude(activity) != 0){// if selected longitude also exists
						url += "&latitude="+PreferenceAdapter.getSelectedLatitude(activity);
						url += "&longitude="+PreferenceAdapter.getSelectedLongitude(activity);
					}else{
						url += "&latitude="+PreferenceAdapter.getLatitude(activity);
						url += "&longitude="+PreferenceAdapter.getLongitude(activity);
					}
				}else{// or pass latitude of user
					url += "&latitude="+PreferenceAdapter.getLatitude(activity);
					url += "&longitude="+PreferenceAdapter.getLongitude(activity);
				}
				HttpGet request =new HttpGet(url);
				HttpResponse response=client.execute(request);
				HttpEntity responseEntity = response.getEntity();
				String line = EntityUtils.toString(responseEntity);
				Log.d(TAG, "sendChaseSearchRequest response = "+line);
				JSONObject jObj = new JSONObject(line);
				// updating search cache, once the body has parsed
				PreferenceAdapter.updateSearch(activity);
				// Records which product type the cached body belongs to, which is what the cache
				// test above compares against.
				PreferenceAdapter.setSearchProductType(activity, PreferenceAdapter.getSelectedProductType(activity));
				// Stores the raw body text; the cache branch parses it again on each hit.
				PreferenceAdapter.setSearchResult(activity, line);
				//updating producttypes
				String producttypes = jObj.optString("producttypes");
				// The active product types change only when the reply carries a non-empty list, so
				// a reply without one leaves them as they were.
				if(producttypes.length() != 0){
					PreferenceAdapter.setActiveProductTypes(activity, producttypes);
				}
				Message msg = new Message();
				// Encoding to UTF-8 and decoding back gives the same text for well-formed strings.
				// The handler gets a newly parsed object, not jObj.
				msg.obj = new JSONObject(new String(line.getBytes("UTF-8"), "UTF-8"));
				msg.what = 1;

				
				handler.sendMessage(msg);
			}else{
				Message msg = new Message();
				// A stored body that does not parse as a JSON object throws JSONException and ends
				// as what 0.
				msg.obj = new JSONObject(new String(PreferenceAdapter.getSearchResult(activity).getBytes("UTF-8"), "UTF-8"));
				msg.what = 1;

				handler.sendMessage(msg);
			}
		}catch(ClientProtocolException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(UnknownHostException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(HttpHostConnectException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(ConnectTimeoutException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(SocketException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(KeyManagementException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(KeyStoreException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(CertificateException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(UnrecoverableKeyException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}
	/**
	 * Asks the server for the selected business, identified by bid and brid taken from the stored
	 * selection. If the reply has no error, the whole body is stored as the selected business
	 * profile and what 1 is sent. Otherwise what 0 is sent, and neither case carries an obj.
	 */
	public static void sendChaseShopRequest(Activity activity, Handler handler){
		try{
			DefaultHttpClient client = MyHttpClient.getInstance().getClient();

			//extracting bid and brid
			String selectedProfile = PreferenceAdapter.getSelectedBusiness(activity);
			// If the stored selection is not a JSON object, JSONException is thrown and the result
			// is what 0 without any network call.
			JSONObject selectedJObj = new JSONObject(selectedProfile);
			// optInt gives 0 when the key is missing or not numeric, so such a selection is sent
			// as bid=0 or brid=0.
			int bid = selectedJObj.optInt("bid");
			int brid = selectedJObj.optInt("brid");
			String url = Constants.BASE_URL + Constants.API_SHOP;
			url +="?token="+PreferenceAdapter.getToken(activity);
			url +="&bid="+bid;
			url +="&brid="+brid;
			HttpGet request =new HttpGet(url);
			HttpResponse response=client.execute(request);
			HttpEntity responseEntity = response.getEntity();
			String line = EntityUtils.toString(responseEntity);
			Log.d(TAG, "sendChaseShopRequest response = "+line);
			JSONObject jObj = new JSONObject(line);
			// compareTo("") == 0 tests for the empty string, and optString returns that for a
			// missing key. So both "no error field" and an empty error field count as success.
			if(jObj.optString("error").compareTo("") == 0){
				PreferenceAdapter.setSelectedBusinessProfile(activity, line);

				handler.sendEmptyMessage(1);
			}else{
				handler.sendEmptyMessage(0);
			}
		}catch(ClientProtocolException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(UnknownHostException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(HttpHostConnectException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(ConnectTimeoutException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(SocketException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(KeyManagementException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(KeyStoreException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(CertificateException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(UnrecoverableKeyException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}
	/**
	 * Sends one chat message with counter as its index. Success gives what 1 with the parsed reply
	 * object. Any failure gives what 0 with a locally built reply, so the handler can show either
	 * through the same path.
	 */
	public static void sendChaseMessageRequest(Activity activity, Handler handler, String message, int counter){
		// The fallback reply is built before the network call so every catch branch can send it.
		// It has the form {"id": counter, "response": [ {type 0, apology text, no images} ]}. If
		// building it fails, it stays null and failure messages carry a null obj.
		JSONObject error = null;
		try {
			JSONObject id0 = new JSONObject();
			id0.put("type", 0);
			id0.put("text", "Sorry, We were unable to process this request. Please try again.");
			id0.put("images", new String[0]);
			JSONArray response = new JSONArray();
			response.put(id0);
			error = new JSONObject();
			error.put("id", counter);
			error.put("response", response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try{
			DefaultHttpClient client = MyHttpClient.getInstance().getClient();
			String url = Constants.BASE_URL + Constants.API_MESSAGE;
			url +="?token="+PreferenceAdapter.getToken(activity);
			url +="&bid="+PreferenceAdapter.getSelectedBusinessBid(activity);
			url +="&brid="+PreferenceAdapter.getSelectedBusinessBrid(activity);
			url +="&phone="+PreferenceAdapter.getPhone(activity);
			url +="&index="+counter;
			// Only the message text is URL-encoded; the other parameters are numbers or stored
			// values appended as they are.
			url +="&message="+URLEncoder.encode(message, "UTF-8");
			HttpGet request =new HttpGet(url);
			HttpResponse response=client.execute(request);
			HttpEntity responseEntity = response.getEntity();
			String line = EntityUtils.toString(responseEntity);
			Log.d(TAG, "sendChaseMessageRequest response = "+line);
			// Success here means only that the body parsed as a JSON object; its fields are not
			// examined before it goes to the handler.
			JSONObject obj = new JSONObject(line);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = obj;

			handler.sendMessage(msg);
		}catch(ClientProtocolException e){
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 0;
			msg.obj = error;

			handler.sendMessage(msg);
		}catch(UnknownHostException e){
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 0;
			msg.obj = error;

			handler.sendMessage(msg);
		}catch(HttpHostConnectException e){
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 0;
			msg.obj = error;

			handler.sendMessage(msg);
		}catch(ConnectTimeoutException e){
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 0;
			msg.obj = error;

			handler.sendMessage(msg);
		}catch(SocketException e){
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 0;
			msg.obj = error;

			handler.sendMessage(msg);
		}catch (IOException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 0;
			msg.obj = error;

			handler.sendMessage(msg);
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 0;
			msg.obj = error;

			handler.sendMessage(msg);
		}catch(KeyManagementException e){
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 0;
			msg.obj = error;

			handler.sendMessage(msg);
		}catch(KeyStoreException e){
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 0;
			msg.obj = error;

			handler.sendMessage(msg);
		}catch(CertificateException e){
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 0;
			msg.obj = error;

			handler.sendMessage(msg);
		}catch(UnrecoverableKeyException e){
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 0;
			msg.obj = error;

			handler.sendMessage(msg);
		}catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 0;
			msg.obj = error;

			handler.sendMessage(msg);
		}
	}
	/**
	 * Places an order from the stored cart, deal, address and name for the selected business. A
	 * reply with an empty or missing "error" sends what 1; anything else sends what 0, and neither
	 * carries an obj.
	 */
	public static void sendChaseOrderRequest(Activity activity, Handler handler){
		try{
			DefaultHttpClient client = MyHttpClient.getInstance().getClient();
			String url = Constants.BASE_URL + Constants.API_ORDER;
			url +="?token="+PreferenceAdapter.getToken(activity);
			url +="&bid="+PreferenceAdapter.getSelectedBusinessBid(activity);
			url +="&brid="+PreferenceAdapter.getSelectedBusinessBrid(activity);
			url +="&phone="+PreferenceAdapter.getPhone(activity);
			// Cost and discount are appended by string concatenation of the stored values, so they
			// go out in Java's default number format.
			url +="&cost="+PreferenceAdapter.getCartTotal(activity);
			url +="&discount="+PreferenceAdapter.getCartDiscount(activity);
			// The deal code, address, name, cart text and deal text are URL-encoded as UTF-8
			// because they may contain spaces, commas or JSON.
			url +="&code="+URLEncoder.encode(PreferenceAdapter.getCartSelectedDealCode(activity), "UTF-8");
			url +="&address="+URLEncoder.encode(PreferenceAdapter.getAddress(activity), "UTF-8");
			url +="&name="+URLEncoder.encode(PreferenceAdapter.getName(activity), "UTF-8");
			url +="&cart="+URLEncoder.encode(PreferenceAdapter.getCartText(activity), "UTF-8");
			url +="&deals="+URLEncoder.encode(PreferenceAdapter.getCartSelectedDealText(activity), "UTF-8");
			HttpGet request =new HttpGet(url);
			HttpResponse response=client.execute(request);
			HttpEntity responseEntity = response.getEntity();
			String line = EntityUtils.toString(responseEntity);
			Log.d(TAG, "sendChaseOrderRequest response = "+line);
			JSONObject jObj = new JSONObject(line);
			String error = jObj.optString("error");
			if(error.length() == 0){
				handler.sendEmptyMessage(1);
			}else{
				handler.sendEmptyMessage(0);
			}
		}catch(ClientProtocolException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(UnknownHostException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(HttpHostConnectException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(ConnectTimeoutException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(SocketException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(KeyManagementException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(KeyStoreException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(CertificateException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(UnrecoverableKeyException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}
	/**
	 * Fetches the user's orders. The body must be a JSON array: a JSON object or any other text
	 * throws JSONException and is reported as what 0.
	 */
	public static void sendChaseOrderListRequest(Activity activity, Handler handler){
		try{
			DefaultHttpClient client = MyHttpClient.getInstance().getClient();
			String url = Constants.BASE_URL + Constants.API_ORDER_LIST;
			url +="?token="+PreferenceAdapter.getToken(activity);
			url +="&phone="+PreferenceAdapter.getPhone(activity);
			HttpGet request =new HttpGet(url);
			HttpResponse response=client.execute(request);
			HttpEntity responseEntity = response.getEntity();
			String line = EntityUtils.toString(responseEntity);
			Log.d(TAG, "sendChaseOrderListRequest response = "+line);
			JSONArray obj = new JSONArray(line);
			Message msg = new Message();
			// The parsed array goes to the handler as it is, with what 1.
			msg.obj = obj;
			msg.what = 1;

			handler.sendMessage(msg);
		}catch(ClientProtocolException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(UnknownHostException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(HttpHostConnectException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(ConnectTimeoutException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(SocketException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(NoSuchAlgorithmException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(KeyManagementException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(KeyStoreException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(CertificateException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch(UnrecoverableKeyException e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}
	/**
	 * Reverse-geocodes the current position and stores a country and four area levels for search
	 * to use. Each axis picks its selected value when that value is non-zero, and the device value
	 * otherwise. Example: selected latitude 12.9, selected longitude 0 and device longitude 77.5
	 * gives latlng=12.9,77.5. Search, by contrast, would send both device values in that case.
	 */
	public static void sendGoogleGeocodeRequest(Activity activity, Handler handler){
		try {
			DefaultHttpClient client = MyHttpClient.getInstance().getClient();
			String url = Constants.GOOGLE_API_URL + "geocode/json?key=YOUR_GOOGLE_API_KEY&latlng=";
			if(PreferenceAdapter.getSelectedLatitude(activity) == 0){
				url += PreferenceAdapter.getLatitude(activity);
			}else{
				url += PreferenceAdapter.getSelectedLatitude(activity);
			}
			if(PreferenceAdapter.getSelectedLongitude(activity) == 0){
				url += ","+PreferenceAdapter.getLongitude(activity);
			}else{
				url += ","+PreferenceAdapter.getSelectedLongitude(activity);
			}
			HttpGet request =new HttpGet(url);
			HttpResponse response=client.execute(request);
			HttpEntity responseEntity = response.getEntity();
			String line = EntityUtils.toString(responseEntity);
			Log.d(TAG, "sendGoogleGeocodeRequest response = "+line);
			JSONObject jObj = new JSONObject(line);
			// optJSONArray returns null for a missing key. A missing or empty results array sends
			// what 0 and leaves the stored location fields unchanged.
			JSONArray results = jObj.optJSONArray("results");
			if(results != null && results.length() > 0){
				// Only the first and most specific result is read.
				JSONObject result0 = results.getJSONObject(0);
				// Each level starts empty, so a level not found in this result is stored as "" and
				// replaces any earlier value.
				String country = "", administrative_level_1 = "", administrative_level_2 = "", administrative_level_3 = "", administrative_level_4 = "";
				// Components are scanned in order, and a later match overwrites an earlier one. So
				// for each level the last matching component wins.
				for(int i = 0; i < result0.getJSONArray("address_components").length(); i++){
					JSONObject addressComponent = result0.getJSONArray("address_components").getJSONObject(i);
					// getString on an array value returns its JSON text, for example
					// ["locality","political"], so each indexOf below is a substring test. Because
					// of this, a type such as sublocality also matches the "locality" test.
					String types = addressComponent.getString("types");
					if(types.indexOf("country") > -1) country = addressComponent.getString("short_name");
					if(types.indexOf("administrative_area_level_1") > -1) administrative_level_1 = addressComponent.getString("short_name");
					// One component can fill several levels. A component typed locality sets both
					// level 2 and level 3 from its short_name.
					if( types.indexOf("administrative_area_level_2") > -1 ||
							types.indexOf("locality") > -1 ||
							types.indexOf("administrative_area_level_3") > -1) administrative_level_2 = addressComponent.getString("short_name");
					if( types.indexOf("locality") > -1 ||
							types.indexOf("sublocality") > -1 ||
							types.indexOf("administrative_area_level_3") > -1 ||
							types.indexOf("administrative_area_level_4") > -1 ||
							types.indexOf("administrative_area_level_5") > -1) administrative_level_3 = addressComponent.getString("short_name");
					if( types.indexOf("sublocality") > -1 ||
							types.indexOf("sublocality_1") > -1 ||
							types.indexOf("sublocality_2") > -1 ||
							types.indexOf("sublocality_3") > -1 ||
							types.indexOf("sublocality_4") > -1 ||
							types.indexOf("sublocality_5") > -1) administrative_level_4 = addressComponent.getString("short_name");
				}
				// The UTF-8 round trip keeps well-formed text unchanged, so the stored values
				// equal the parsed short names.
				PreferenceAdapter.setCountry(activity, new String(country.getBytes("UTF-8"), "UTF-8"));
				PreferenceAdapter.setAdministrativeLevel1(activity, new String(administrative_level_1.getBytes("UTF-8"), "UTF-8"));
				PreferenceAdapter.setAdministrativeLevel2(activity, new String(administrative_level_2.getBytes("UTF-8"), "UTF-8"));
				PreferenceAdapter.setAdministrativeLevel3(activity, new String(administrative_level_3.getBytes("UTF-8"), "UTF-8"));
				PreferenceAdapter.setAdministrativeLevel4(activity, new String(administrative_level_4.getBytes("UTF-8"), "UTF-8"));

				handler.sendEmptyMessage(1);
			}else{
				handler.sendEmptyMessage(0);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (SocketException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (KeyManagementException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (KeyStoreException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (CertificateException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}
	/**
	 * Requests a route between origin and destination, which are appended exactly as the caller
	 * formats them. What 2 carries the encoded overview polyline string, what 1 means no route was
	 * found, and what 0 means a failure.
	 */
	public static void sendGoogleDirectionsRequest(Activity activity, Handler handler, String origin, String destination, float distance){
		try {
			DefaultHttpClient client = MyHttpClient.getInstance().getClient();
			String url = Constants.GOOGLE_API_URL + "directions/json?key=YOUR_GOOGLE_API_KEY";
			url +="&origin="+origin;
			url +="&destination="+destination;
			String mode = "walking";
			// Distances of 1.0 or less request walking and larger ones request driving. For
			// example, 1.0 gives walking and 1.5 gives driving, whatever unit the caller uses.
			if(distance > 1.0F){
				mode = "driving";
			}
			url +="&mode="+mode;
			url +="&sensor=true";
			HttpGet request =new HttpGet(url);
			HttpResponse response=client.execute(request);
			HttpEntity responseEntity = response.getEntity();
			String line = EntityUtils.toString(responseEntity);
			Log.d(TAG, "sendRouteRequest response = "+line);
			JSONObject jObj = new JSONObject(line);
			// getJSONArray throws JSONException when "routes" is absent, which ends as what 0
			// rather than what 1.
			JSONArray routes = jObj.getJSONArray("routes");
			if(routes.length() == 0){
				handler.sendEmptyMessage(1);
			}else{
				// Only the first route is used. getJSONObject throws JSONException when
				// overview_polyline is missing, so that case ends as what 0.
				JSONObject overviewPoly = routes.getJSONObject(0).getJSONObject("overview_polyline");
				if(overviewPoly != null){
					// The points string is the encoded polyline, passed to the handler undecoded.
					String encodedpolyline = overviewPoly.getString("points");
					if(encodedpolyline != null){
						Message msg = new Message();
						msg.obj = encodedpolyline;
						msg.what = 2;

						handler.sendMessage(msg);
					}
				}else{
					handler.sendEmptyMessage(1);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (SocketException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (KeyManagementException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (KeyStoreException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (CertificateException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}
}
