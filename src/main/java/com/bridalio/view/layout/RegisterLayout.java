/*
 * Checks the sign-up form on the device, then sends it through a background AsyncTask that shows a
 * progress dialog while `ServerManager.registerMDC` runs. The task hands its result to a listener
 * on completion: only the exact string "Success" clears the form and passes the e-mail and
 * password to IRegister. Any other result goes to the activity's server-error handling. The back
 * and terms buttons also lead out of this class, to the listener and to a dialog.
 */
package com.bridalio.view.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IRegister;
import com.bridalio.activity.MainActivity;
import com.bridalio.controller.ServerManager;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.Toast;

/**
 * Register screen (layout 2): a new e-mail account on the server. On success the listener gets the
 * e-mail and password to keep and log in with.
 */
public class RegisterLayout extends RelativeLayout implements View.OnClickListener {
	MainActivity activity;
	int width, height;
	IRegister registerListener;
	EditText etNickName, etEmail, etPassword, etRetypePassword;

	public RegisterLayout(MainActivity activity, int width, int height, IRegister registerListener) {
		super(activity);
		this.activity = activity;
		this.width = width;
		this.height = height;
		this.registerListener = registerListener;
		setBackgroundResource(R.color.screens_background);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.register, this);

		etNickName = (EditText) findViewById(R.id.register_nickname);
		etEmail = (EditText) findViewById(R.id.register_email);
		etPassword = (EditText) findViewById(R.id.register_password);
		etRetypePassword = (EditText) findViewById(R.id.register_retype_password);
		findViewById(R.id.register_back_btn).setOnClickListener(this);
		findViewById(R.id.register_terms_btn).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);
	}

	/**
	 * Empty fields and a retyped password that differs are refused here; the server's refusal
	 * (an e-mail already used, ...) is shown as it comes.
	 */
	void register() {
		// The nickname and e-mail are trimmed, but the password is kept exactly as typed, spaces
		// included.
		final String nickName = etNickName.getText().toString().trim();
		final String email = etEmail.getText().toString().trim();
		final String password = etPassword.getText().toString();
		if (nickName.length() == 0 || email.length() == 0 || password.length() == 0) {
			Toast.show(activity, R.string.register_empty_field, 0);
			return;
		}
		// The retyped password must match the untrimmed password character for character.
		if (!password.equals(etRetypePassword.getText().toString())) {
			Toast.show(activity, R.string.register_password_mismatch, 0);
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);

		AsyncTask task = new AsyncTask(activity);
		task.setRunImmediately(true);
		task.configProcessDialog(0, false, true, activity.getString(R.string.register_registering));
		task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				// Only the exact string "Success" counts as success; the form is cleared before
				// the listener runs, so nothing stays in the fields afterwards.
				if ("Success".equals(result)) {
					etNickName.setText("");
					etEmail.setText("");
					etPassword.setText("");
					etRetypePassword.setText("");
					// The listener gets the trimmed e-mail and the typed password, the same values
					// that were sent to the server.
					registerListener.onSuccessRegister(email, password);
				} else {
					// Any other result is cast to String and shown as the server's error.
					activity.handleErrorFromServer((String) result);
				}
			}
		});
		task.start(null, new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object param) {
				return ServerManager.registerMDC(activity, nickName, email, password);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.register_back_btn) {
			registerListener.onExitRegister();
		} else if (id == R.id.register_terms_btn) {
			// The terms dialog is opened without a parameter; the form stays as it was.
			Dialog.showDialog(activity, Dialog.TYPE_TERM_AND_CONDITION, null);
		} else if (id == R.id.register_btn) {
			register();
		}
	}
}
