/*
 * Runs a chat screen in which each sent message appears as a request row followed by a "typing..."
 * placeholder row. The placeholder's counter goes with the text to a background HTTP request
 * through HttpHandler. The reply comes back as a Message to handler, which fills that placeholder
 * and appends any further responses. The adapter is the shared state: rows are added on the UI
 * side before each request starts, and the request threads reach it only through handler. Opening
 * the view sends an "initialize" request in the same way.
 */
package in.tordelia.tabfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import in.tordelia.R;
import in.tordelia.adapter.CustomChatAdapter;
import in.tordelia.httphandler.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class Chat extends Fragment {
	
	// Built with no Looper argument, so messages run on the thread that constructs the fragment,
	// and adapter changes happen there rather than on the request threads. msg.obj must be a
	// JSONObject carrying "id", the placeholder counter, and a "response" array.
	private Handler handler = new Handler() {	
		@Override
		public void handleMessage(Message msg) {
			
			JSONObject obj = (JSONObject)msg.obj;
			// optInt gives 0 when "id" is absent, so such a reply targets counter 0.
			int counter = obj.optInt("id");
			JSONArray responses = obj.optJSONArray("response");
			
			for (int i = 0; i < responses.length(); i++){
				try {
					JSONObject object = responses.getJSONObject(i);

					if (obj != null){

						// The opt getters return 0 or "" for absent fields, so a missing field
						// becomes a default row value instead of an exception.
						int type = object.optInt("type");
						String text = object.optString("text");
						String name = object.optString("name");
						String identifier = object.optString("identifier");
						int sale = object.optInt("sale");
						JSONArray images_json = object.optJSONArray("images");
						// Only the first entry of "images" is shown; an absent or empty array
						// leaves image as "".
						String image = "";

						if (images_json != null && images_json.length() > 0){
							image = images_json.getString(0);
						}

						// the first response replaces the "typing..." placeholder
						if (i == 0) {
							// The counter from "id" picks which placeholder to replace, so replies
							// that arrive in any order each land on their own row.
							cAdapter.updateResponseChat(counter, type, text, image, name, identifier, sale);
						} else {
							// Later responses are appended as new rows.
							cAdapter.newResponseChat(type, text, image, name, identifier, sale);
						}
					}

				} catch (JSONException e) {
					// A malformed entry is skipped and the loop goes on with the next one.
					e.printStackTrace();
				}
			}
		}
	};
	
	// Used as the Context for the request threads and for the keyboard service.
	Activity mActivity;
	
	ListView chatListView;
	EditText chatEdit;
	CustomChatAdapter cAdapter;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.chat_fragment, null);
		
		mActivity = getActivity();
		
		chatListView = (ListView)root.findViewById(R.id.chatList);
		cAdapter = new CustomChatAdapter(getActivity());
		chatListView.setAdapter(cAdapter);
		
		Button chatButton = (Button)root.findViewById(R.id.sendButton);
		chatEdit = (EditText)root.findViewById(R.id.chatEditText);
		
		chatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
            	String text = chatEdit.getText().toString();
			
            	// Trimming makes whitespace-only input count as empty in sendChatRequest.
            	sendChatRequest(text.trim());
            }
		});
		
		// The placeholder is added before the request starts, so its counter already exists when
		// the reply asks for it to be replaced.
		final int chatCounter = cAdapter.newResponseChat(0, "typing...", "", "", "", 0);
		
		Thread myThread = new Thread() {
			@Override
			public void run() {
				try {
					// Network work runs off the main thread, and the result returns through
					// handler.
					HttpHandler.sendChaseMessageRequest(mActivity, handler, "initialize", chatCounter);
				} catch (Exception e) {
					// Failures are only logged, so the placeholder keeps showing "typing...".
					Log.e("threadmessage",e.getMessage());
				}
			}
		};
		
		myThread.start();
		
		return root;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	// Clears the input. Non-empty text gets a request row, a placeholder and a request. Empty text
	// gets only a prompt row and no request. The keyboard is hidden in both cases.
	private void sendChatRequest(String text){
		chatEdit.setText("");

		if (text.length() != 0){
			// The request row goes in before the placeholder so the reply appears under the
			// question.
			cAdapter.addRequestChat(text);
			final int chatCounter = cAdapter.newResponseChat(0, "typing...", "", "", "", 0);	

			Thread myThread = new Thread() {
				@Override
				public void run() {
					try {
						HttpHandler.sendChaseMessageRequest(mActivity, handler, text, chatCounter);
					} catch (Exception e) {
						Log.e("threadmessage",e.getMessage());
					}
				}
			};	

			myThread.start();
		}
		else {
			// This row has no counter kept, so no reply can replace it.
			cAdapter.newResponseChat(0, "Please ask us anything you want. You can say 'chase' to know more about us.", "", "", "", 0);	
		}

		// Hides the soft keyboard using the edit field's window token.
		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0);
	}
}
