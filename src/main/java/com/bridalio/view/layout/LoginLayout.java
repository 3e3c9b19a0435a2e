package com.bridalio.view.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.ILogin;
import com.bridalio.activity.MainActivity;
import com.bridalio.controller.ServerManager;
import com.bridalio.data.Constants;
import com.bridalio.data.Global;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;

/**
 * Login screen (layout 1): e-mail login through the server, the Facebook login, the way to
 * register and to reset a forgotten password. Results go to the ILogin listener.
 */
public class LoginLayout extends RelativeLayout implements View.OnClickListener {
	MainActivity activity;
	int width, height;
	ILogin loginListener;
	EditText etEmail, etPassword;

	public LoginLayout(MainActivity activity, int width, int height, ILogin loginListener) {
		super(activity);
		this.activity = activity;
		this.width = width;
		this.height = height;
		this.loginListener = loginListener;
		setBackgroundResource(R.color.screens_background);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.login, this);

		etEmail = (EditText) findViewById(R.id.login_email);
		etPassword = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_back_btn).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.login_forgot_password_btn).setOnClickListener(this);
		findViewById(R.id.login_facebook_btn).setOnClickListener(this);
		findViewById(R.id.login_register_btn).setOnClickListener(this);
	}

	/**
	 * Each time the screen shows: the e-mail of the saved account, an empty password.
	 */
	public void update() {
		etEmail.setText((String) Tools.getSharedPreferences(activity, "1", ""));
		etPassword.setText("");
	}

	/**
	 * An empty field is refused here; any other refusal (a wrong password, an unknown e-mail) is
	 * the server's text, shown by onLoginDone. After a login the password is kept under "2" with
	 * the e-mail under "1" (stored by onLoginDone), so automatic login can use them.
	 */
	void login() {
		final String email = etEmail.getText().toString().trim();
		final String password = etPassword.getText().toString();
		if (email.length() == 0 || password.length() == 0) {
			Toast.show(activity, R.string.login_empty_field, 0);
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);

		if (Global.taskLogin != null)
			Global.taskLogin.stop();
		Global.taskLogin = new AsyncTask(activity);
		Global.taskLogin.setRunImmediately(true);
		Global.taskLogin.configProcessDialog(0, false, true,
				activity.getString(R.string.login_logging_in));
		Global.taskLogin.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				if (result instanceof User) {
					Tools.setSharedPreferences(activity, "2", password);
					etPassword.setText("");
				}
				loginListener.onLoginDone(result);
			}
		});
		Global.taskLogin.start(null, new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object param) {
				return ServerManager.loginMDC(activity, email, password);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.login_back_btn) {
			loginListener.onLoginExit();
		} else if (id == R.id.login_btn) {
			login();
		} else if (id == R.id.login_forgot_password_btn) {
			Tools.openWeb(activity, Constants.PATH_RESET_PASSWORD);
		} else if (id == R.id.login_facebook_btn) {
			loginListener.onFacebookLoginClickListener(v, null);
		} else if (id == R.id.login_register_btn) {
			loginListener.onRegisterClickListener(v, null);
		}
	}
}
