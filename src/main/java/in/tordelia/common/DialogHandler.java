/*
 * Shows one-button information dialogs for address, network, shop-closed and cart problems. Each
 * static method builds a cancelable light-themed AlertDialog on the given Activity, sets a fixed
 * or resource title and message, and shows it at once. The shared listener only dismisses, so
 * these dialogs report a condition and never change app state.
 */
package in.tordelia.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import in.tordelia.R;

public class DialogHandler
{

	/**
	 * Shared handler for every Ok button: it dismisses the dialog and does nothing else, whatever
	 * button index arrives.
	 */
	private static class InfoDialogButtonListener implements
			DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
	}

	public static void openAddressErrorDialog(Activity activity)
	{

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
		builder.setCancelable(true);
		builder.setNeutralButton("Ok", new InfoDialogButtonListener());
		final AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("Address not available");
		alertDialog.setMessage("Please enter your detailed address");
		alertDialog.show();
	}		
		
	public static void openNetworkErrorDialog(Activity activity)
	{

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
		builder.setCancelable(true);
		builder.setNeutralButton("Ok", new InfoDialogButtonListener());
		final AlertDialog alertDialog = builder.create();
		// Unlike the other dialogs, these texts come from string resources, so they follow the
		// app's localization.
		alertDialog
				.setTitle(activity.getString(R.string.dialog_network_error_header));
		alertDialog
				.setMessage(activity.getString(R.string.dialog_network_error_body));
		alertDialog.show();
	}
	public static void openShopClosedDialog(Activity activity)
	{

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
		builder.setCancelable(true);
		builder.setNeutralButton("Ok", new InfoDialogButtonListener());
		final AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("Shop closed");
		alertDialog.setMessage("We are currently closed right now. Please type 'time' in chat window to know about our business hours.");
		alertDialog.show();
	}
	
	/**
	 * The cart argument becomes the whole message body, so the caller decides the wording; the
	 * title is always the same.
	 */
	public static void openInvalidCartDialog(Activity activity, String cart)
	{

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
		builder.setCancelable(true);
		builder.setNeutralButton("Ok", new InfoDialogButtonListener());
		final AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("Add more items");
		alertDialog.setMessage(cart);
		alertDialog.show();
	}
}
