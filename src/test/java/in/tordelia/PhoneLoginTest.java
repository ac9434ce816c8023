/*
 * Exercises the two-step phone login through one field and one button. The first press sends the
 * number and switches the screen to OTP entry. The second press sends the code that StandIn.otp
 * reads from the server's printed output. Success finishes the screen, opens the location screen
 * and stores the registration, while bad input leaves a message in the status view.
 */
package in.tordelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
	PhoneLogin activity;
	EditText field;
	TextView status;

	@Before
	public void open() throws Exception {
		StandIn.start();
		activity = Robolectric.buildActivity(PhoneLogin.class).setup().get();
		field = activity.findViewById(R.id.edtPhoneNumber);
		status = activity.findViewById(R.id.register_status);
	}

	/**
	 * The same field and button serve both steps, so what the text means depends on the step the
	 * screen is in.
	 */
	void enter(String text) {
		field.setText(text);
		activity.findViewById(R.id.btnFinish).performClick();
	}

	@Test
	public void phoneAndOtpRegisterTheUser() throws Exception {
		enter("9812345670");
		TextView title = activity.findViewById(R.id.register_title);
		StandIn.waitFor(() -> title.getText().toString().startsWith("Enter OTP"));
		// The field is expected to be emptied at the switch, ready for the code.
		assertEquals("", field.getText().toString());

		enter(StandIn.otp("9812345670"));
		StandIn.waitFor(() -> activity.isFinishing());
		StandIn.next(activity, LocationActivity.class);
		assertTrue(StandIn.prefs().getBoolean("registered", false));
		// A new registration sets the product type to -1, the value the menu grid treats as
		// nothing picked.
		assertEquals(-1, StandIn.prefs().getInt("selected_product_type", 0));
		assertTrue(StandIn.prefs().getString("token", "").length() > 1);
	}

	@Test
	public void wrongLengthShowsTheMessageAndSendsNothing() {
		enter("98123");
		// Five digits fail the local length rule, so the number is never sent and no OTP is
		// printed for it.
		assertEquals("10 digit mobile number is required", status.getText().toString());
		assertNull(StandIn.otp("98123"));
	}

	@Test
	public void wrongOtpShowsTheServersError() throws Exception {
		enter("9812345671");
		StandIn.waitFor(() -> StandIn.otp("9812345671") != null && status.getText().toString().startsWith("An OTP"));
		// Picks whichever of 1111 and 2222 differs from the real code, so the guess is always
		// wrong.
		enter(StandIn.otp("9812345671").equals("1111") ? "2222" : "1111");
		StandIn.waitFor(() -> status.getText().toString().startsWith("The OTP code is wrong"));
		assertTrue(!activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aRequestThatCannotBeSentShowsAnError() throws Exception {
		// Ten characters with a space pass the length rule, but the request is expected to fail
		// and leave the generic error.
		enter("98123 4567");
		StandIn.waitFor(() -> status.getText().toString().equals("An error occurred"));

		enter("9812345672");
		StandIn.waitFor(() -> status.getText().toString().startsWith("An OTP"));
		// In the OTP step, a code with a space likewise gives the generic error rather than the
		// wrong-code message.
		enter("12 34");
		StandIn.waitFor(() -> status.getText().toString().equals("An error occurred"));
		assertTrue(!activity.isFinishing());
	}
}
