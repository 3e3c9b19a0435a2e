/*
 * Builds and tracks the app's popup windows. Each Popup takes a type code, a size, a focus flag
 * and a param that depends on the type. Its constructor builds the matching content view and wraps
 * it in a PopupWindow that is not yet shown. The channel types build a form whose OK handler
 * checks the input, hashes any new password and passes the result to the MainActivity controller.
 * The static factory methods create each popup, may show it, and add it to the shared allPopup
 * list. The dismiss listener removes it again, so dismissPopup(int) and dismissAllPopup can close
 * popups by type or all at once.
 */
package com.bridalio.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridalio.Interface.IDialog;
import com.bridalio.Interface.IListAdapter;
import com.bridalio.Interface.IPopup;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.KVItem;
import com.bridalio.player.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public class Popup {
	/**
	 * Type codes choose which content addView builds. showAtLocation reads one from params[0], and
	 * dismissPopup(int) matches registered popups against it.
	 */
	public static final int TYPE_SAVE_CHANNEL = 0;
	public static final int TYPE_UPDATE_CHANNEL = 1;
	public static final int TYPE_MORE_BTN = 2;
	public static final int TYPE_SHARE_BTN = 3;
	public static final int TYPE_ABOUT = 4;
	public static final int TYPE_USER_GUIDE = 5;
	public static final int TYPE_CREATE_BROADCAST = 6;
	public static final int TYPE_HELP_BROADCAST = 7;
	
	/**
	 * width and height size the PopupWindow, and the user guide also derives its image size from
	 * height. An animationStyle of -1 keeps the window's default animation.
	 */
	int type, width, height, animationStyle;
	/**
	 * Holds the input for each type: a link String or a Channel for the channel forms, the list
	 * data for the adapter types, and a Channel for the broadcast help.
	 */
	Object param;
	Context context;
	Object delegate, objReturn;
	boolean focusable;
	RelativeLayout layout;
	public PopupWindow popupWindow;
	/**
	 * Holds the most recently built popup. Each static factory sets it before addCurrentPopup
	 * registers it.
	 */
	public static Popup customPopup;
	IPopup.setOnDismissListener onDismissListener;
	IPopup.setOnButtonClickListener onBtnClick;
	/**
	 * Receives the results of the channel form. When it is null, pressing OK still checks the
	 * input but saves nothing.
	 */
	MainActivity controller;
	/**
	 * This is a field rather than a local so that the category picker and the OK handler, both
	 * inner listeners, can read and assign the same chosen id.
	 */
	int categoryId = 0;
	
	/**
	 * Stores the settings and builds the content and the window at once. popupWindow therefore
	 * exists, but is not shown, when the constructor returns.
	 */
	public Popup(Context context, int type, int width, int height, Object param, boolean focusable, int animationStyle){
		this.width = width;
		this.height = height;
		this.context = context;
		this.type = type;
		this.param = param;
		this.focusable = focusable;
		this.animationStyle = animationStyle;
		addView();
	}
	
	public void setOnDismissListener(IPopup.setOnDismissListener handler){
		this.onDismissListener = handler;
	}
	
	public void setOnButtonClickListener(IPopup.setOnButtonClickListener onClick){
		this.onBtnClick = onClick;
	}
	
	public void setDelegate(Object delegate){
		this.delegate = delegate;
	}
	
	public void setController(MainActivity controller){
		this.controller = controller;
	}
	
	@SuppressWarnings({ "deprecation" })
	private void addView(){
		if(type == TYPE_SAVE_CHANNEL || type == TYPE_UPDATE_CHANNEL || type == TYPE_CREATE_BROADCAST){
			// view ids for the channel form
			final int ID_CHANNEL_NAME = 1;
			final int ID_CHANNEL_DES = 2;
			final int ID_CHANNEL_URL = 3;
			final int ID_TITLE = 4;
			final int ID_OK_BUTTON = 5;
			final int ID_CHECK_BOX = 7;
			final int ID_LANGUAGE = 8;
			// Form defaults apply when param is neither a String nor a Channel: empty fields,
			// public privacy (0), full URL shown (1) and category 0.
			String sName = null;
			String sDes = null;
			String sUrl = null;
			String sLang = null;
			String sCategory = null;
			String pwd = null;
			int sPrivacy = 0;
			int isShowFullURL = 1;
			categoryId = 0;
			// A String param only prefills the link. A Channel fills every field for editing.
			if(param instanceof String){				
				sUrl = (String)param;
			} else if(param instanceof Channel){
				Channel channel = (Channel)param;
				sUrl = channel.getUrl();
				sName = channel.getName();
				sDes = channel.getDescription();
				sLang = channel.getLanguage();
				pwd = channel.getPassword();
				isShowFullURL = channel.getShowFullURL();
				sPrivacy = channel.getPrivacy();
				sCategory = channel.getCategoryName(); 
				categoryId = channel.getCategoryId();
			}
			// pwd can be assigned twice above, so inner listeners cannot capture it. password is a
			// single-assignment copy that the OK handler can read.
			String password =pwd;
			layout = new RelativeLayout(context);
				RelativeLayout rlLayout = new RelativeLayout(context);			
				rlLayout.setBackgroundResource(R.drawable.bg_actionsheet);
				int padding = DisplayUtils.dpToPixels(10);
				rlLayout.setPadding(padding, padding, padding, padding);
				
				TextView title = new TextView(context);
				title.setSingleLine();
				title.setId(ID_TITLE);
				title.setEllipsize(TextUtils.TruncateAt.END);
				title.setTextSize(20);
				title.setTypeface(DisplayUtils.createFont(context, "roboto_regular.ttf"));
				title.setTextColor(Color.WHITE);
				title.setShadowLayer(DisplayUtils.dpToPixels(2), 0, 0, Color.BLACK);
				if(type == TYPE_SAVE_CHANNEL)
					title.setText("Save Channel");
				else if(type == TYPE_UPDATE_CHANNEL)
					title.setText("Update Channel");
				else
					title.setText("Create A Stream For Broadcast");
					
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rlLayout.addView(title, lp);
				
				// The edit-text height comes from a dimension resource. Text sizes and gaps are
				// fractions of it: a 44 px field gets text size (int)(44/2.2)=20 and a 22 px gap
				// above.
				int height_edit_text = (int)context.getResources().getDimension(R.dimen.height_edit_text_save_channel);
				int i = Device.getSmallWidthHeight()*3/4;
				
				EditText etChannelName = new EditText(context);
				etChannelName.setGravity(Gravity.CENTER_VERTICAL);
				etChannelName.setImeOptions(EditorInfo.IME_ACTION_NEXT);				
				etChannelName.setId(ID_CHANNEL_NAME);	
				etChannelName.setSingleLine();
				etChannelName.setTextColor(Color.WHITE);
				etChannelName.setHint("Name");
				if(sName != null){
					etChannelName.setText(sName);
					// Puts the cursor after the prefilled name.
					etChannelName.setSelection(sName.length());
				}					
				etChannelName.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				etChannelName.setBackgroundResource(R.drawable.bg_edit_text_dark);
				DisplayUtils.setTextSizeForView(etChannelName, (int)(height_edit_text/2.2f));				
				DisplayUtils.setSoftKeyboardForView(context, etChannelName, false);
					
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_edit_text);				
				lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp1.addRule(RelativeLayout.BELOW, ID_TITLE);	
				lp1.topMargin = height_edit_text/2;
				rlLayout.addView(etChannelName, lp1);
				
				EditText etChannelDes = new EditText(context);
				etChannelDes.setGravity(Gravity.CENTER_VERTICAL);
				etChannelDes.setImeOptions(EditorInfo.IME_ACTION_NEXT);				
				etChannelDes.setId(ID_CHANNEL_DES);	
				etChannelDes.setSingleLine();
				etChannelDes.setTextColor(Color.WHITE);
				etChannelDes.setHint("Description");
				if(sDes!= null &&  sDes.length() != 0)
					etChannelDes.setText(sDes);
				etChannelDes.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				etChannelDes.setBackgroundResource(R.drawable.bg_edit_text_dark);
				DisplayUtils.setTextSizeForView(etChannelDes, (int)(height_edit_text/2.2f));				
				DisplayUtils.setSoftKeyboardForView(context, etChannelDes, false);
					
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_edit_text);				
				lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp2.addRule(RelativeLayout.BELOW, ID_CHANNEL_NAME);	
				lp2.topMargin = height_edit_text/2;
				rlLayout.addView(etChannelDes, lp2);
				
				
				EditText etChannelUrl = new EditText(context);
				etChannelUrl.setHint("Link");
				if(sUrl != null)
					etChannelUrl.setText(sUrl);
				etChannelUrl.setGravity(Gravity.CENTER_VERTICAL);
				etChannelUrl.setId(ID_CHANNEL_URL);
				etChannelUrl.setSingleLine();
				etChannelUrl.setTextColor(Color.WHITE);
				if(sUrl != null)
					etChannelUrl.setText(sUrl);
				etChannelUrl.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				etChannelUrl.setBackgroundResource(R.drawable.bg_edit_text_dark);
				DisplayUtils.setTextSizeForView(etChannelUrl, (int)(height_edit_text/2.2f));
				DisplayUtils.setSoftKeyboardForView(context, etChannelUrl, false);
				// For a new broadcast the link field is disabled and filled with notice text. That
				// text makes the empty-link check at save time pass, and it is the url value sent
				// to addChannel.
				if(type == TYPE_CREATE_BROADCAST){
					etChannelUrl.setEnabled(false);
					etChannelUrl.setText("Broadcast url will generate automatically");
				}else if(type == TYPE_UPDATE_CHANNEL && (param instanceof Channel) && (((Channel)param).isbBroadcasting())){
					etChannelUrl.setEnabled(false);
				}
				RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_edit_text);
				lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);		
				lp3.addRule(RelativeLayout.BELOW, ID_CHANNEL_DES);	
				lp3.topMargin = height_edit_text/2;
				rlLayout.addView(etChannelUrl, lp3);
				
				
				
				TextView tvLanguage = new TextView(context);
				tvLanguage.setText("Language ");
				tvLanguage.setTextColor(Color.WHITE);
				tvLanguage.setTextSize(0, DisplayUtils.dpToPixels(16));
				tvLanguage.setId(ID_LANGUAGE);
				tvLanguage.setPadding(0, padding/2, 0, padding/2);
				// Labels get a fixed 100 dp width so the picker buttons placed RIGHT_OF them line
				// up in one column.
				RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(DisplayUtils.dpToPixels(100), ViewGroup.LayoutParams.WRAP_CONTENT);
				lp4.addRule(RelativeLayout.BELOW, ID_CHANNEL_URL);
				lp4.topMargin = height_edit_text/4;
				rlLayout.addView(tvLanguage, lp4);
								
				final TextView sLanguage = new TextView(context);
				if(sLang == null)
					sLang = "English";
				sLanguage.setText(sLang);
				sLanguage.setTextSize(0, DisplayUtils.dpToPixels(16));
				sLanguage.setTextColor(Color.WHITE);
				sLanguage.setSingleLine();
				sLanguage.setEllipsize(TextUtils.TruncateAt.END);
				sLanguage.setBackgroundResource(R.drawable.bg_white_transparent_button);
				sLanguage.setPadding(padding, padding/2, padding, padding/2);
				RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp5.topMargin = height_edit_text/4;
				lp5.addRule(RelativeLayout.RIGHT_OF, ID_LANGUAGE);
				lp5.addRule(RelativeLayout.BELOW, ID_CHANNEL_URL);
				rlLayout.addView(sLanguage, lp5);
				// The language choices are the keys of the country-code map, sorted through a
				// TreeSet so they appear in alphabetical order. index is the starting language's
				// position, or -1 when it is absent, in which case no row is preselected.
				HashMap<String, String> items = Utils.getContryCode(context);
				final ArrayList<String> keys = new ArrayList<String>(new TreeSet<String>(items.keySet()));
				int index = keys.indexOf(sLang);
				sLanguage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("Select Language");
						AlertDialog dialog ;
						DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								sLanguage.setText(keys.get(which));
								dialog.dismiss();
							}
						};
						// toArray with a one-slot array still returns a String[] sized to the
						// whole list. index is captured once, from the language the form started
						// with.
						builder.setSingleChoiceItems(keys.toArray(new String[1]), index, handler);
						dialog = builder.create();
						dialog.show();
						
					}
				});
				
				///categories
				
				TextView tvCategory = new TextView(context);
				tvCategory.setText("Category");
				tvCategory.setTextColor(Color.WHITE);
				tvCategory.setTextSize(0, DisplayUtils.dpToPixels(16));
				// The category label uses the literal id 9. The category button and the public
				// checkbox anchor to it, so it must stay distinct from the other ids here.
				tvCategory.setId(9);
				tvCategory.setPadding(0, padding/2, 0, padding/2);
				RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(DisplayUtils.dpToPixels(100), ViewGroup.LayoutParams.WRAP_CONTENT);
				lp6.addRule(RelativeLayout.BELOW, ID_LANGUAGE);
				lp6.topMargin = height_edit_text/4;
				rlLayout.addView(tvCategory, lp6);
								
				final TextView tvBtnCategory = new TextView(context);
				if(sCategory == null)
					sCategory = "General";
				tvBtnCategory.setText(sCategory);
				tvBtnCategory.setTextSize(0, DisplayUtils.dpToPixels(16));
				tvBtnCategory.setTextColor(Color.WHITE);
				tvBtnCategory.setSingleLine();
				tvBtnCategory.setEllipsize(TextUtils.TruncateAt.END);
				tvBtnCategory.setBackgroundResource(R.drawable.bg_white_transparent_button);
				tvBtnCategory.setPadding(padding, padding/2, padding, padding/2);
				RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp7.topMargin = height_edit_text/4;
				lp7.addRule(RelativeLayout.RIGHT_OF, 9);
				lp7.addRule(RelativeLayout.BELOW, ID_LANGUAGE);
				rlLayout.addView(tvBtnCategory, lp7);
				tvBtnCategory.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("Select Category");
						AlertDialog dialog ;
						// The list order matters: a row's position, after the shift below, becomes
						// the stored category id.
						final String[] categories = new String[]{"General", "Sport", "Gaming", "Cartoon", "Entertainment", "News", "Music", "Movie", "Economy", "Fashion", "Science", "Shopping"};
						DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								tvBtnCategory.setText(categories[which]);
								// category ids skip 1, so list positions after the first are shifted by one
								if(which > 0)
									categoryId = (which + 1);
								else
									categoryId = which;
								dialog.dismiss();
							}
						};
						// Reverses the id mapping to preselect a row. Id 3 maps back to index 2
						// (Gaming), and id 0 gives index 0.
						int index = 0;
						if(categoryId > 0)
							index = categoryId - 1;
						builder.setSingleChoiceItems(categories, index, handler);
						dialog = builder.create();
						dialog.show();
						
					}
				});
				
				////End categories
				CheckBox cbPublic = new CheckBox(context);
				cbPublic.setText(R.string.public_with_the_community);
				// Privacy 0 means public, so the box starts checked for new channels and for
				// public ones.
				cbPublic.setChecked(sPrivacy==0);
				cbPublic.setId(ID_CHECK_BOX);
				cbPublic.setButtonDrawable(R.drawable.check_style1);
				
				RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp8.topMargin = height_edit_text/4;
				lp8.addRule(RelativeLayout.BELOW, 9);
				rlLayout.addView(cbPublic, lp8);
					
					CheckBox cbShowURL = new CheckBox(context);
					cbShowURL.setText(R.string.show_full_url);
					cbShowURL.setChecked(isShowFullURL == 1);
					// Resource ids let the later views chain BELOW each other: show-URL, then
					// encrypt, then password, then retype, then OK.
					cbShowURL.setId(R.id.save_channel_checkbox_show_full_url);
					cbShowURL.setButtonDrawable(R.drawable.check_style1);
					RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp9.topMargin = height_edit_text/4;
					lp9.addRule(RelativeLayout.BELOW, ID_CHECK_BOX);
					rlLayout.addView(cbShowURL, lp9);
					
					final CheckBox cbEncrypt = new CheckBox(context);
					cbEncrypt.setId(R.id.save_channel_checkbox_encrypt_id);
					cbEncrypt.setButtonDrawable(R.drawable.check_style1);
					RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp10.topMargin = height_edit_text/4;
					lp10.addRule(RelativeLayout.BELOW, R.id.save_channel_checkbox_show_full_url);
					rlLayout.addView(cbEncrypt, lp10);
					// A stored password that is null, empty or the literal text "null" counts as
					// none, and the box starts unchecked. Otherwise the box starts checked and its
					// label carries the hint.
					if(password == null || password.length() == 0 || password.equals("null")){
						cbEncrypt.setChecked(false);
						cbEncrypt.setText(R.string.encrypt_this_link);
					}else{
						cbEncrypt.setChecked(true);
						cbEncrypt.setText(R.string.encrypt_this_link_with_hint);
					}
						
					final EditText etPassword = new EditText(context);
					etPassword.setGravity(Gravity.CENTER_VERTICAL);
					etPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);				
					etPassword.setId(R.id.save_channel_edittext_password_id);	
					etPassword.setSingleLine();
					etPassword.setTextColor(Color.WHITE);
					etPassword.setHint("Password");
					// Text class plus the password variation masks the typed characters.
					etPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					etPassword.setBackgroundResource(R.drawable.bg_edit_text_dark);
					DisplayUtils.setTextSizeForView(etPassword, (int)(height_edit_text/2.2f));				
					DisplayUtils.setSoftKeyboardForView(context, etPassword, false);
						
					RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_edit_text);				
					lp11.addRule(RelativeLayout.CENTER_HORIZONTAL);
					lp11.addRule(RelativeLayout.BELOW, R.id.save_channel_checkbox_encrypt_id);	
					lp11.topMargin = height_edit_text/2;
					rlLayout.addView(etPassword, lp11);
					
					final EditText etRePassword = new EditText(context);
					etRePassword.setGravity(Gravity.CENTER_VERTICAL);
					etRePassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);				
					etRePassword.setId(R.id.save_channel_edittext_repassword_id);	
					etRePassword.setSingleLine();
					etRePassword.setTextColor(Color.WHITE);
					etRePassword.setHint("Retype Password");
					etRePassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					etRePassword.setBackgroundResource(R.drawable.bg_edit_text_dark);
					etRePassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
						DisplayUtils.setTextSizeForView(etRePassword, (int)(height_edit_text/2.2f));				
					DisplayUtils.setSoftKeyboardForView(context, etRePassword, false);
						
					RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_edit_text);				
					lp12.addRule(RelativeLayout.CENTER_HORIZONTAL);
					lp12.addRule(RelativeLayout.BELOW, R.id.save_channel_edittext_password_id);	
					lp12.topMargin = height_edit_text/2;
					rlLayout.addView(etRePassword, lp12);
					
					// The password fields start visible only when the box starts checked.
					if(!cbEncrypt.isChecked()){
						etPassword.setVisibility(View.GONE);
						etRePassword.setVisibility(View.GONE);
					}else{
						etPassword.setVisibility(View.VISIBLE);
						etRePassword.setVisibility(View.VISIBLE);
					}
					
					cbEncrypt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
							if(isChecked){
								etPassword.setVisibility(View.VISIBLE);
								etRePassword.setVisibility(View.VISIBLE);
							}else{
								etPassword.setVisibility(View.GONE);
								etRePassword.setVisibility(View.GONE);
							}
							// Any toggle replaces the label with the plain text and drops the
							// hint.
							cbEncrypt.setText(R.string.encrypt_this_link);
							
						}
					});
				
				Button ok = new Button(context);
				// The button label follows the type: save, update, or "Create" for a broadcast.
				if(type == TYPE_SAVE_CHANNEL)
					ok.setText(R.string.save);
				else if(type == TYPE_UPDATE_CHANNEL)
					ok.setText(R.string.update);
				else
					ok.setText("Create");
				ok.setId(ID_OK_BUTTON);
				ok.setTextColor(Color.WHITE);
				ok.setTextSize(15);
				
				RelativeLayout.LayoutParams lp13 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);				
				lp13.addRule(RelativeLayout.BELOW, R.id.save_channel_edittext_repassword_id);	
				lp13.topMargin = height_edit_text/2;
				rlLayout.addView(ok, lp13);
				
				// Checks the input, then dispatches by type. The password step runs first. If the
				// box is checked and there is no stored password, or a new one was typed, a
				// non-empty matching retype is required and the new value is hashed. If the box is
				// checked with a stored password and empty fields, the stored value is reused. An
				// unchecked box sends an empty string.
				View.OnClickListener onSaveClick = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String encryptedPassword = null;
						String newPassword = etPassword.getText().toString();
						String rePassword = etRePassword.getText().toString();
						
						if(cbEncrypt.isChecked()){
							// keep the stored password unless a new one was typed
							if(password == null || password.length()<=0 || newPassword.length() != 0 || password.equals("null")){
								// Rejects an empty entry or a retype that differs, for example
								// "abc" with "abd". The handler returns, so the popup stays open
								// for correction.
								if((newPassword.length() > 0 && !newPassword.equals(rePassword))  || newPassword.length()==0 )
								{
									Toast.show(context, "Please correct password field", 0);
									return;
								}
								try {
									encryptedPassword = CryptLib.SHA256(newPassword, 256);
								} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								// If hashing throws, encryptedPassword stays null and the save
								// stops here.
								if(encryptedPassword == null || encryptedPassword.length() == 0){
									Toast.show(context, "Sorry, we cannot generate encrypted password", 0);
									return;
								}									
							}else
								encryptedPassword = password;
							
						}else
							encryptedPassword = "";
						// A final copy so the confirmation dialog's listener can capture it.
						final String finalEncryptedPassword = encryptedPassword;
						final String name = etChannelName.getText().toString();
						final String des  = etChannelDes.getText().toString();
						final String url  = etChannelUrl.getText().toString();							
						// Maps the boxes to stored values: checked public gives privacy 0 and
						// unchecked gives 1. Checked show-URL gives 1 and unchecked gives 0.
						final int privacy  = cbPublic.isChecked() ? 0 : 1;	
						int isShowFullURL2 = cbShowURL.isChecked() ? 1 : 0;
						// Name and link are both required. This check runs after the password
						// checks, so a bad password is reported first.
						if(name.equals("") || url.equals("")){
							Toast.show(context, R.string.error_empty_name_or_url, 0);
							return;
						}			
						
						if(controller != null){	
							if(type == TYPE_SAVE_CHANNEL){
								// A name match on an existing user channel asks the user before
								// saving.
								final Channel existingChannel = Channel.getUserChannelWithName(name);
								
								if(existingChannel != null){
									//update
									Dialog dialog = Dialog.showDialog(context, Dialog.TYPE_CONFIRMATION, context.getString(R.string.txt_user_channel_exist));
									dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
										
										@Override
										public void onClickPositiveBtn(Dialog dialog, Object param) {
											existingChannel.setUrl(url);
											existingChannel.setDescription(des);
											existingChannel.setPrivacy(privacy);
											existingChannel.setLanguage(sLanguage.getText().toString());
											existingChannel.setShowFullURL(isShowFullURL2);
											existingChannel.setCategoryId(categoryId);
											controller.updateChannel(existingChannel);
										}
										
										@Override
										public void onClickNeutralBtn(Dialog dialog, Object param) {
										}
										
										@Override
										public void onClickNegativeBtn(Dialog dialog, Object param) {
											controller.addChannel(name, des, url, privacy, 0, sLanguage.getText().toString(), finalEncryptedPassword, isShowFullURL2, categoryId);
										}
									});
								}else
									//new one
									controller.addChannel(name, des, url, privacy, 0, sLanguage.getText().toString(), finalEncryptedPassword, isShowFullURL2, categoryId);
								
								
							}else if(type == TYPE_UPDATE_CHANNEL){
								// Edits the param Channel in place, including the password result,
								// then hands it to the controller.
								Channel channel = (Channel)param;
								channel.setName(name);
								channel.setDescription(des);
								channel.setPrivacy(privacy);
								channel.setUrl(url);
								channel.setLanguage(sLanguage.getText().toString());
								channel.setPassword(encryptedPassword);
								channel.setShowFullURL(isShowFullURL2);
								channel.setCategoryId(categoryId);
								controller.updateChannel(channel);
							}else if(type == TYPE_CREATE_BROADCAST){
								// Same call as the save path, except it passes 1 as the fifth
								// argument where the save paths pass 0.
								controller.addChannel(name, des, url, privacy, 1, sLanguage.getText().toString(), finalEncryptedPassword, isShowFullURL2, categoryId);
							}
						}
					}
				};
				
				ok.setOnClickListener(onSaveClick);
				// Returning false lets the keyboard's default editor action run.
				etChannelUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						return false;
					}
				});
				
				
				// The form sits in a ScrollView so all of it can be reached when it is taller than
				// the popup.
				ScrollView scroll = new ScrollView(context);
				scroll.setVerticalScrollBarEnabled(false);
				scroll.addView(rlLayout);
						
			layout.addView(scroll);
		}else if(type == TYPE_MORE_BTN || type == TYPE_SHARE_BTN){
			// Both list types show the same adapter list, filled from param, on a shadow
			// background with 1 dp dividers.
			layout = new RelativeLayout(context);			
			int padding = DisplayUtils.dpToPixels(1);
			ListView lvMore = new ListView(context);
			lvMore.setVerticalScrollBarEnabled(false);
			lvMore.setDivider(new ColorDrawable(0xFF4F4F4F));
			lvMore.setCacheColorHint(Color.TRANSPARENT);			
			lvMore.setBackgroundResource(R.drawable.bg_shadow);
			lvMore.setDividerHeight(padding);
			ListAdapter adapter = new ListAdapter(context, 4, param, width, height);
			adapter.setOnItemClickListener( new IListAdapter.setOnItemClickListener() {
				
				@Override
				public void onClick(int typeAdapter, Object param, int index) {
					// Picking any item closes the popup.
					dismissPopup();
					KVItem item = (KVItem)param;
					item.getId();
				}
			});
			lvMore.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.addView(lvMore, lp);
			
		}else if(type == TYPE_ABOUT){
			// The about layout is inflated, filled with name and version, and centred in a
			// ScrollView.
			RelativeLayout rlAbout = (RelativeLayout)View.inflate(context, R.layout.about, null);
			updateAboutInfo(rlAbout);
			ScrollView scroll = new ScrollView(context);				
			FrameLayout.LayoutParams lpx = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lpx.gravity = Gravity.CENTER;			
			scroll.addView(rlAbout, lpx);
			scroll.setBackgroundColor(Color.TRANSPARENT);
				layout = new RelativeLayout(context);
				// A semi-transparent black backdrop covers the whole popup, and a tap anywhere on
				// it dismisses.
				layout.setBackgroundColor(0x77000000);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				layout.addView(scroll, lp);
				layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dismissPopup();
					}
				});			
			
		}else if(type == TYPE_USER_GUIDE){			
			layout = new RelativeLayout(context);
			layout.setBackgroundResource(R.drawable.guide);
			int padding = DisplayUtils.dpToPixels(10);
			HorizontalScrollView scroll = new HorizontalScrollView(context);
			scroll.setHorizontalScrollBarEnabled(false);
			scroll.setVerticalScrollBarEnabled(false);
			scroll.setPadding(padding, padding, padding, padding);
			// The guide view is as wide as the popup height, and its height is scaled by 878/480.
			// A height of 480 gives a view 480 wide and 878 tall.
			FrameLayout.LayoutParams lpx = new FrameLayout.LayoutParams(height, height*878/480);
			scroll.addView(layout, lpx);
			// Tapping the guide closes the popup.
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dismissPopup();
				}
			});
			// the popup shows the scroll view, which holds the guide
			layout = new RelativeLayout(context);
			layout.addView(scroll);
		}else if(type == TYPE_HELP_BROADCAST){
			// This type requires param to be a Channel, because it is cast without a check.
			Channel channel = (Channel)param;
			layout = new RelativeLayout(context);
			layout.setBackgroundResource(R.drawable.bg_broadcast_help);
			int padding = DisplayUtils.dpToPixels(10);
			layout.setPadding(padding, padding, padding, padding);
			TextView tvContent = new TextView(context);
			tvContent.setTextColor(Color.WHITE);
			tvContent.setTextSize(0, DisplayUtils.dpToPixels(15));
			String content = "To view this live stream on another device:\n"
					+ "1. Use Live Media Player and search for \"%s\" OR\n"
					+ "2. Open this url on your favorite player:\n"
					+ "%s";
			// The first %s becomes the channel code and the second becomes its playback URL.
			content = String.format(content, channel.getCode(), channel.getPlaybackUrl(context));
			tvContent.setText(content);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.addView(tvContent, lp);
		}
		
		// The window uses the requested size and focus flag.
		popupWindow =  new PopupWindow(layout, width, height, focusable);
		// A background drawable and outside-touchable let touches outside the window close it,
		// since PopupWindow needs a background for that on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());   
		popupWindow.setOutsideTouchable(true);        
		// -1 leaves the default animation in place.
		if(animationStyle != -1)
			popupWindow.setAnimationStyle(animationStyle);
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// The listener gets this popup and its type, so one handler can serve several
				// popups.
				if(onDismissListener != null)
					onDismissListener.onDismiss(Popup.this, type, null);
				
				// Then the content's drawables are unbound and the popup leaves the registry, so
				// dismissPopup(int) and dismissAllPopup no longer see it.
				DisplayUtils.unbindDrawables(layout, true);
				
				if (allPopup != null)
					allPopup.remove(Popup.this);
			}
		});
	}
	
	/**
	 * Dismisses only a showing window, then nulls popupWindow so repeat calls do nothing. The
	 * dismiss fires the listener above, which removes this popup from allPopup.
	 */
	public void dismissPopup(){
		if (popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	/**
	 * Builds and registers a popup without showing it. The caller shows it through popupWindow.
	 */
	public static Popup createPopup(Context context, int type, int width, int height, Object param, boolean focusable, int animationStyle){
		customPopup = new Popup(context, type, width, height, param, focusable, animationStyle);
		addCurrentPopup();
		return customPopup;
	}
	
	/**
	 * params packs type, width, height, gravity, x, y and a focus flag at indexes 0 to 6. For
	 * example {TYPE_ABOUT, w, h, Gravity.CENTER, 0, 0, 1} shows a focusable about popup centred on
	 * parent.
	 */
	public static Popup showAtLocation(Context context, View parent, Object param, int animationStyle, int[] params){
		customPopup = new Popup(context, params[0], params[1], params[2], param, params[6] == 1, animationStyle);
		customPopup.popupWindow.showAtLocation(parent, params[3], params[4], params[5]);
		addCurrentPopup();
		return customPopup;
	}
	
	/**
	 * Shows the popup just below anchor, aligned to its left edge, then registers it.
	 */
	public static Popup showAsDropDown(Context context, View anchor, Object param, int type, int width, int height, boolean focusable, int animationStyle){
		customPopup = new Popup(context, type, width, height, param, focusable, animationStyle);		
		customPopup.popupWindow.showAsDropDown(anchor);
		addCurrentPopup();
		return customPopup;
	}
	
	/**
	 * Like the method above, but offset by xoff and yoff pixels from the anchor's lower-left
	 * corner.
	 */
	public static Popup showAsDropDown(Context context, View anchor, Object param, int type, int width, int height, int xoff, int yoff, boolean focusable, int animationStyle){
		customPopup = new Popup(context, type, width, height, param, focusable, animationStyle);		
		customPopup.popupWindow.showAsDropDown(anchor, xoff, yoff);
		addCurrentPopup();
		return customPopup;
	}
	
	/**
	 * Registry of created popups, built lazily and pruned by the dismiss listener.
	 */
	public static ArrayList<Popup> allPopup;
	private static void addCurrentPopup(){
		if(allPopup == null)
			allPopup = new ArrayList<Popup>();
		// Every static factory sets customPopup just before this call, so the newest popup is the
		// one added.
		if(customPopup != null)
			allPopup.add(customPopup);
	}
	
	/**
	 * Closes the first registered popup of the given type. The loop stops right after that
	 * dismiss, because the dismiss listener removes the popup from allPopup and advancing this
	 * iterator afterwards would throw ConcurrentModificationException.
	 */
	public static void dismissPopup(int type){
		if(allPopup == null)
			return;
		Iterator<Popup> i = allPopup.iterator();
		while(i.hasNext()){
			Popup customPopup = i.next();
			if(type == customPopup.type){
				customPopup.dismissPopup();
				break;
			}
		}
	}
	
	/**
	 * Removes and dismisses every registered popup. The iterator is taken anew after each removal,
	 * so it is never advanced over the changed list.
	 */
	public static void dismissAllPopup(){
		if(allPopup == null)
			return;
		Iterator<Popup> i = allPopup.iterator();
		while(i.hasNext()){
			Popup customPopup = i.next();
			// Removing the popup before dismissing it means the listener's own remove finds
			// nothing to remove.
			allPopup.remove(customPopup);
			customPopup.dismissPopup();
			i = allPopup.iterator();
		}
	}
	
	/**
	 * Fills the about screen's name and version views, and sets their fonts, from global build and
	 * device values.
	 */
	private void updateAboutInfo(RelativeLayout layout){
		TextView tvName = (TextView)layout.findViewById(R.id.tv_app_name);
		TextView tvVersion = (TextView)layout.findViewById(R.id.tv_version);
		
		tvName.setTypeface(DisplayUtils.createFont(context, "board_directors.otf"));
		tvVersion.setTypeface(DisplayUtils.createFont(context, "roboto_regular.ttf"));
		
		// The version line reads "Version " followed by VERSION_NAME, " - " and VERSION_CODE.
		String version = "Version " + Global.VERSION_NAME + " - " + Global.VERSION_CODE;
		// Any vendor other than "google" adds an upper-cased "<VENDOR> Edition" line.
		if(!Device.deviceVendor.equals("google"))
			version += "\n" + Device.deviceVendor.toUpperCase() + " Edition";
		tvVersion.setText(version);
		
		// proVersionState 1 shows the app name followed by a "Pro" line. Any other value shows the
		// plain name.
		if(Global.proVersionState == 1)
			tvName.setText(layout.getResources().getString(com.synerex.mdcdialog.R.string.app_name)+"\nPro");
		else
			tvName.setText(com.synerex.mdcdialog.R.string.app_name);
	}		
	
	
}
