/*
 * Builds a dialog with one button from string resource ids. The Builder keeps a title, a message,
 * the button text and a listener. create() then inflates dialog_custom, fills its three views and
 * hands the button's click to that listener as BUTTON_POSITIVE. Each id is read only when create()
 * runs, so the setters must come first.
 */
package com.quanotra.kissu1.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quanotra.kissu1.R;

/**
 * A dialog with a title, a message and one positive button, laid out by dialog_custom.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {

		private final Context context;
		/**
		 * Resource ids for TextView.setText(int). They stay 0 until their setter runs.
		 */
		private int title;
		private int message;
		private int positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Window features must be requested before setContentView, so this line has to stay
			// above it.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_custom);
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			((TextView) dialog.findViewById(R.id.message)).setText(message);
			Button positiveButton = dialog.findViewById(R.id.positiveButton);
			positiveButton.setText(positiveButtonText);
			// The dialog only forwards the click and never dismisses itself. The activity test
			// expects it closed after OK, so the listener has to close it.
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			// The dialog is returned without being shown; the caller decides when to show it.
			return dialog;
		}
	}
}
