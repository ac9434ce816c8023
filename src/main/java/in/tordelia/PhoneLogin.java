/*
 * Runs a two-step phone sign-up on one screen, reusing the same input field and button: first the
 * phone number, then the OTP code. The button's click handler reads is_otp to pick the step, saves
 * the entered value through PreferenceAdapter, and starts a background thread that calls
 * HttpHandler with a Handler for that step. Each Handler runs on the main thread, dismisses the
 * progress dialog, and then either moves the screen forward or shows the error text carried in the
 * message.
 */
package in.tordelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import in.tordelia.common.PreferenceAdapter;
import in.tordelia.httphandler.HttpHandler;
import in.tordelia.utils.TransparentProgressDialog;

@SuppressLint("HandlerLeak")
public class PhoneLogin extends Activity {

    Activity mActivity;
    final String TAG = PhoneLogin.class.getCanonicalName();
    Button btnFinish;
    TextView edtCodeNo;
    ImageView edtImage;
    EditText edtPhoneNumber;
    TextView registerTitle, registerStatus;
    TransparentProgressDialog pd;
    /**
     * False while asking for the phone number; set true only after the number request succeeds,
     * after which every tap counts as an OTP submission.
     */
    boolean is_otp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        mActivity = this;
        btnFinish = (Button) findViewById(R.id.btnFinish);
        edtImage = (ImageView) findViewById(R.id.edtImage);
        edtCodeNo = (TextView) findViewById(R.id.edtCodeNo);
        edtPhoneNumber = (EditText) findViewById(R.id.edtPhoneNumber);
        registerTitle = (TextView) findViewById(R.id.register_title);
        registerStatus = (TextView) findViewById(R.id.register_status);

        pd = new TransparentProgressDialog(this, R.drawable.loader);

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerStatus.setText("");
                if (!is_otp) {
                    // Only the character count is checked here, so any 10-character input passes.
                    if (edtPhoneNumber.getText().toString().length() == 10) {
                        Log.d(TAG, edtPhoneNumber.getText().toString());
                        PreferenceAdapter.setPhone(mActivity, edtPhoneNumber.getText().toString());
                        registerPhoneNumber();
                    } else {
                        registerStatus.setText("10 digit mobile number is required");
                    }
                } else {
                    // Empty input in the OTP step does nothing and shows no message.
                    if (edtPhoneNumber.getText().toString().length() > 0) {
                        PreferenceAdapter.setOtp(mActivity, edtPhoneNumber.getText().toString());
                        confirmOTP();
                    }
                }
            }
        });
    }

    /**
     * Only the activity and handler1 are passed to the request; the number was saved to
     * preferences just before this call.
     */
    public void registerPhoneNumber() {
        pd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpHandler.sendChaseRegisterRequest(mActivity, handler1);
                } catch (Exception e) {
                    Log.e("threadmessage", String.valueOf(e.getMessage()));
                    // A thrown exception becomes a what=0 message with no obj, which the handler
                    // shows as "An error occurred".
                    handler1.sendEmptyMessage(0);
                }
            }
        }.start();
    }


    /**
     * Makes the same HttpHandler call as the number step; only the reply handler differs, so the
     * result goes to handler2.
     */
    public void confirmOTP() {
        pd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpHandler.sendChaseRegisterRequest(mActivity, handler2);
                } catch (Exception e) {
                    Log.e("threadmessage", String.valueOf(e.getMessage()));
                    handler2.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * On what 1 the screen switches to OTP entry: the field is cleared, the image and code label
     * are hidden, and is_otp is set.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
            if (msg.what == 1) {
                registerStatus.setText("An OTP has been sent to your phone. Enter the code to activate your account. If you have not received any code, Enter '0' and confirm.");
                registerTitle.setText("Enter OTP (One Time Password) code");
                edtPhoneNumber.setText("");
                edtImage.setVisibility(View.INVISIBLE);
                edtCodeNo.setVisibility(View.INVISIBLE);
                is_otp = true;
            } else {
                // For any other what, the message's obj, if present, is shown as the error text.
                registerStatus.setText(msg.obj == null ? "An error occurred" : (CharSequence) msg.obj);
            }
        }
    };

    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
            if (msg.what == 1) {
                // A stored token of length 1 keeps the user on the OTP step and shows the
                // instructions again. Any other token marks the user registered, resets the
                // selected product type to -1 and opens LocationActivity, finishing this screen so
                // back does not return here.
                if(PreferenceAdapter.getToken(mActivity).length() == 1) {
                    registerStatus.setText("An OTP has been sent to your phone. Enter the code to activate your account. If you have not received any code, Enter '0' and confirm.");
                }else {
                    PreferenceAdapter.setRegistered(mActivity, true);
                    PreferenceAdapter.setSelectedProductType(mActivity,-1);
                    Intent intent = new Intent(PhoneLogin.this, LocationActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            } else {
                registerStatus.setText(msg.obj == null ? "An error occurred" : (CharSequence) msg.obj);
            }
        }
    };
}
