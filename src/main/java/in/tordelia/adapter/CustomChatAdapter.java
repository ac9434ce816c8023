/*
 * Keeps the chat as a JSONArray of message objects and shows them in a list. Each message gets a
 * running counter and a chat_type: 0 for a user request, 1 for a response. addRequestChat and
 * newResponseChat append messages and refresh the list. updateResponseChat rewrites a response
 * found by the counter that newResponseChat returned, so a caller can post a response first and
 * fill it in later. getView picks a request or response layout for each message; for responses it
 * loads an image and sets up an add-to-cart button based on the stored business-profile
 * preferences.
 */
package in.tordelia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.tordelia.R;
import in.tordelia.common.DialogHandler;
import in.tordelia.common.ImageDownloader;
import in.tordelia.common.PreferenceAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomChatAdapter extends BaseAdapter{
    Activity mActivity;
    /**
     * Messages in display order; each object holds counter, chat_type and text, and responses also
     * hold type, image, name, identifier and sale.
     */
    JSONArray mChat;
    
    public CustomChatAdapter(Activity activity) {
        mActivity = activity;
        mChat = new JSONArray();
        
        // The greeting gets counter 1: field initializers, including mCounter = 0, run before the
        // constructor body.
        newResponseChat(0, "Hello, How can we help you today?", "", "", "", 0);
    }
    
    @Override
    public int getCount() {
        return mChat.length();
    }

    /**
     * Last counter handed out; both append methods increment it, so every message has a distinct
     * counter for updateResponseChat to match on.
     */
    int mCounter = 0;
    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when position is out of range, because the
        // JSONException is caught here.
        JSONObject chat = null;
        try {
            chat = mChat.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chat;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on each call and convertView is ignored, so a recycled row with
        // the other layout is never reused by mistake.
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View rootView = null;

        JSONObject chat = null;
        try {
            chat = mChat.getJSONObject(position);
            int chat_type = chat.optInt("chat_type");
            // chat_type 0 is a user request, anything else a response
            if(chat_type == 0) {
                rootView = inflater.inflate(R.layout.chat_request_item, parent, false);
                final String text = chat.optString("text");
                TextView chatRequestText = (TextView) rootView.findViewById(R.id.chatRequestText);
                chatRequestText.setText(text);
            }
            else {
                rootView = inflater.inflate(R.layout.chat_response_item, parent, false);
                final int type = chat.optInt("type");
                final String text = chat.optString("text");
                final String image_url = chat.optString("image");
                TextView chatResponseText = (TextView) rootView.findViewById(R.id.chatResponseText);
                chatResponseText.setText(text);
                
                ImageView image = (ImageView) rootView.findViewById(R.id.chatResponseImage);
                ImageView addCart = (ImageView) rootView.findViewById(R.id.chatAddCart);
                // A response with no image URL gets neither the image nor the cart button (see the
                // else branch).
                if(image_url != null && !image_url.isEmpty()) {
                    new ImageDownloader(mActivity, image, image_url);
                    // type 1 is a product that may be added to the cart
                    if(type == 1) {
                        final String name = chat.optString("name");
                        final int sale = chat.optInt("sale");
                        final String identifier = chat.optString("identifier");

                        System.out.println(sale);
                        // The button shows only when the profile supports online ordering and sale
                        // is positive or -1. For example, sale 250 adds the item at 250, sale -1
                        // adds it at 0, and sale 0 hides the button.
                        if(PreferenceAdapter.hasSelectedBusinessProfileOnlineorder(mActivity) && (sale > 0 || sale == -1)){
                            addCart.setVisibility(View.VISIBLE);
                            // When the shop is closed, the button stays visible but opens the
                            // shop-closed dialog instead of adding to the cart.
                            if(PreferenceAdapter.isSelectedBusinessProfileOpen(mActivity)) {                                
                                addCart.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(sale != -1) PreferenceAdapter.addCartItem(mActivity, identifier, name, sale);
                                        else PreferenceAdapter.addCartItem(mActivity, identifier, name, 0);
                                        // The badge is looked up in the activity's own layout, so
                                        // the current activity must contain tabCartItemCounter. It
                                        // is set to the stored cart counter after the add.
                                        TextView tabCartItemCounter = (TextView) mActivity.findViewById(R.id.tabCartItemCounter);
                                        tabCartItemCounter.setText(Integer.toString(PreferenceAdapter.getCartCounter(mActivity)));
                                    }
                                });
                            }
                            else {
                                addCart.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogHandler.openShopClosedDialog(mActivity);
                                    }
                                });
                            }
                        }
                        else {
                            addCart.setVisibility(View.INVISIBLE);
                        }
                    }
                    else {
                        addCart.setVisibility(View.INVISIBLE);
                    }
                }
                else {
                    // Removes both views from their parents so the row shows text only. Each row
                    // is freshly inflated, so this does not affect other rows.
                    ViewGroup parentImage = (ViewGroup) image.getParent();
                    parentImage.removeView(image);
                    
                    ViewGroup parentAddCart =(ViewGroup) addCart.getParent();
                    parentAddCart.removeView(addCart);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null if the message could not be read.
        return rootView;
    }
    
    /**
     * Appends a user message with chat_type 0. Unlike newResponseChat, it does not return the
     * counter.
     */
    public void addRequestChat(String text) {
        try{
            mCounter ++;
            JSONObject chat = new JSONObject();
            chat.put("counter", mCounter);
            chat.put("chat_type", 0);
            chat.put("text", text);
            mChat.put(chat);
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        } 
    }
    
    
    /**
     * Returns the new message's counter. For example, after the greeting (1) and one request (2),
     * this returns 3, which is what updateResponseChat needs later.
     */
    public int newResponseChat(int type, String text, String image, String name, String identifier, int sale) {
        try{
            mCounter ++;
            JSONObject chat = new JSONObject();
            chat.put("counter", mCounter);
            chat.put("chat_type", 1);
            chat.put("type", type);
            chat.put("image", image);
            chat.put("text", text);
            chat.put("name", name);
            chat.put("identifier", identifier);
            chat.put("sale", sale);
            mChat.put(chat);
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mCounter;
    }
    
    /**
     * Scans every message for the first with a matching counter and overwrites its content fields;
     * counter and chat_type are kept. If nothing matches, nothing changes, but the list is still
     * refreshed. The return value is the latest counter issued, not chatCounter.
     */
    public int updateResponseChat(int chatCounter, int type, String text, String image, String name, String identifier, int sale) {
        try{
            for(int i=0;i<mChat.length();i++){
                JSONObject chat = mChat.getJSONObject(i);
                int counter = chat.optInt("counter");
                if(counter == chatCounter) {
                    chat.put("type", type);
                    chat.put("image", image);
                    chat.put("text", text);
                    chat.put("name", name);
                    chat.put("identifier", identifier);
                    chat.put("sale", sale);
                    mChat.put(i, chat);
                    break;
                }
            }
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mCounter;
    }
}
