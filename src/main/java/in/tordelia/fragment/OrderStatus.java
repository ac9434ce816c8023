/*
 * Fetches a JSON list in the background through HttpHandler and shows it in a ListView through
 * CustomOrderListAdapter. onCreateView shows a progress dialog and starts the request thread,
 * which is given the fragment's handler. handleMessage hides the dialog. It then either opens the
 * network error dialog or binds the returned array. Rows can open the dialer only when a SIM is
 * ready.
 */
package in.tordelia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import in.tordelia.R;
import in.tordelia.adapter.CustomOrderListAdapter;
import in.tordelia.common.DialogHandler;
import in.tordelia.httphandler.HttpHandler;
import in.tordelia.utils.TransparentProgressDialog;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class OrderStatus extends Fragment {

    ListView PastList;
    Activity mActivity;
    CustomOrderListAdapter rAdapter;
    TransparentProgressDialog pd;

    // The context is not used; each call returns a new fragment with no arguments.
    public static Fragment newInstance(Context context) {
        return new OrderStatus();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.order_status_fragment, null);

        mActivity = getActivity();
        pd = new TransparentProgressDialog(getActivity(), R.drawable.loader);
        // handleMessage reads PastList and runs on the looper of the thread that built this
        // fragment. When that is the thread running this method, PastList is set before any reply
        // is handled.
        Loader();

        PastList = (ListView) root.findViewById(R.id.PastList);
        return root;

    }

    public void Loader() {
        pd.show();

        new Thread() {
            public void run() {
                try {
                    HttpHandler.sendChaseOrderListRequest(mActivity, handler);
                } catch (Exception e) {
                    // Only handleMessage dismisses the progress dialog, so it stays up if no
                    // message arrives.
                    Log.e("threadmessage", e.getMessage());
                }
            }
        }.start();
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
            // A what of 0 means the request failed; any other value carries the list in obj as a
            // JSONArray.
            if (msg.what == 0) {
                DialogHandler.openNetworkErrorDialog(mActivity);
            } else {
                final JSONArray array = (JSONArray) msg.obj;
                rAdapter = new CustomOrderListAdapter(getActivity(), array);
                PastList.setAdapter(rAdapter);
                // Without a ready SIM no click listener is set, so tapping a row does nothing.
                if (isTelephonyEnabled()) {
                    PastList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // The row position indexes the same array the adapter shows. A
                                // missing contact gives an empty string, so the dialer opens with
                                // no number.
                                String contact = array.getJSONObject(position).optString("contact");
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact));
                                startActivity(callIntent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    };

    private boolean isTelephonyEnabled()
    {
        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // True only when the service exists and the SIM state is SIM_STATE_READY.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
