/*
 * Builds and configures Android views: image buttons backed by pressed/unpressed
 * StateListDrawables, text size and color states, density conversions, screen size checks,
 * recursive view teardown, window flags, orientation locks, soft keyboard control, asset fonts,
 * slide and fade animations, and system UI hiding. Several helpers read static Device fields
 * (apiLevel, density, dpi, deviceType, orientation), so those must be filled in first or the
 * density conversions return 0. The methods are independent static calls that act directly on the
 * view or activity passed in.
 */
package com.bridalio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridalio.data.Device;

public class DisplayUtils {
	
    final static String tag = DisplayUtils.class.getSimpleName();
	
	/**
	 * The image shows idImgPress while pressed and idImgNormal otherwise, through createStateList.
	 */
	public static ImageView createButton(Context context, int idImgNormal, int idImgPress){
		ImageView button  = new ImageView(context);
		button.setImageDrawable(createStateList(context, idImgNormal, idImgPress));
		return button;
	}
	
	/**
	 * Same pairing as the two-id version, but both drawables and the list itself get bounds of
	 * width by height pixels.
	 */
	public static ImageView  createButton(Context context, int width, int height, int idImgNormal, int idImgPress){
		ImageView button = new ImageView(context);
		Drawable draw = createStateList(context, idImgNormal, idImgPress, width, height);
		draw.setBounds(0, 0, width, height);
		button.setImageDrawable(draw);
		return button;
	}
	
	/**
	 * img is the foreground, while the two bitmaps form the pressed/unpressed background; an id of
	 * zero or less leaves the view's id unset. setBackground exists from API 16, so lower levels
	 * use setBackgroundDrawable.
	 */
	public static ImageView createImageButton(Context context, Bitmap img, Bitmap imgBackground, Bitmap imgBackgroundPress, int id){
		ImageView button = new ImageView(context);
		if(id>0)
			button.setId(id);
		button.setImageBitmap(img);
		if (Device.apiLevel >= 16)
			button.setBackground(createStateList(context, imgBackground, imgBackgroundPress));
		else
			button.setBackgroundDrawable(createStateList(context, imgBackground, imgBackgroundPress));
		return button;
	}
	
	/**
	 * setTextSize reads its argument as scaled pixels, so the pixel count is first divided by
	 * Device.density; example: 30 px at density 2.0 gives 15.
	 */
	public static void setTextSizeForView(View view, int pixels){
		if(view instanceof TextView)
			( (TextView)view ).setTextSize(pixelsToDp(pixels));
		else if(view instanceof Button)
			( (Button)view ).setTextSize(pixelsToDp(pixels));
		else if(view instanceof EditText)
			( (EditText)view ).setTextSize(pixelsToDp(pixels));
	}
	
	/**
	 * Pressed and focused both use pressColor; the empty state set matches any state and must stay
	 * last, because ColorStateList takes the first entry that matches.
	 */
	public static void setTextColorListForView(TextView textView, int normalColor, int pressColor){
		if(textView == null)
			return;
		ColorStateList colorStateList = new ColorStateList(
            new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{}
            },
            new int[]{
            	pressColor, pressColor, normalColor
            }
         );
		textView.setTextColor(colorStateList);
	}
	
	/**
	 * Returns 0 while Device.density is still 0 instead of dividing by it.
	 */
	public static float pixelsToDp(float pixels){
		float retorno = 0;
		if(Device.density != 0){
			retorno = pixels / Device.density;
		}
		return retorno; 
	}
	
	/**
	 * For deviceType 1 at 320 dpi or less, the result is also scaled by 0.5 + 160/dpi. Example: 10
	 * dp at density 2.0 and 320 dpi gives 10*2.0*1.0 = 20, while density 1.5 at 240 dpi gives a
	 * factor of about 1.167 and (int)17.5 = 17. Other devices get dp*density truncated.
	 */
	public static int dpToPixels(int dp){
		int retorno = 0;
		if(Device.density != 0){
			if(Device.deviceType == 1 && Device.dpi <= 320){
				float factor = 0.5f + (160.0f/Device.dpi); 
				retorno =(int)((dp*Device.density) * factor);
			}else{
				retorno = (int)(dp*Device.density);
			}
		}
		return retorno; 
	}
	
	/**
	 * Width and height in pixels divided by densityDpi give inches, and the diagonal over 6 inches
	 * counts as a tablet. Example: 1080x1920 at 480 dpi gives 2.25 by 4.0 inches, a diagonal of
	 * about 4.59, so false.
	 */
	public static boolean isTablet(Activity context){
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int dens = dm.densityDpi;
		double wi = (double)width / (double)dens;
		double hi = (double)height / (double)dens;
		double x = Math.pow(wi,2);
		double y = Math.pow(hi,2);
		double screenInches = Math.sqrt(x+y);
		
		Log.i("screen size = " + screenInches);
		 
		return screenInches > 6;	
	}
	
	/**
	 * The pressed entry goes in first because StateListDrawable uses the first state set that
	 * matches; the negated attribute matches any state that is not pressed.
	 */
	public static StateListDrawable createStateList(Context context,int idNormal, int idPress) {   
		Resources resources = context.getResources();
		StateListDrawable state = new StateListDrawable();
	    state.addState(new int[]{android.R.attr.state_pressed},
	    		resources.getDrawable(idPress));    
	    state.addState(new int[]{-android.R.attr.state_pressed}, 
	    		resources.getDrawable(idNormal));    
	    return state;
	}
	
	/**
	 * Same pressed/unpressed pairing as createStateList, but with flat colors instead of images.
	 */
	public static StateListDrawable createStateListColor(int colorNormal, int colorPress) {   
		StateListDrawable state = new StateListDrawable();
	    state.addState(new int[]{android.R.attr.state_pressed},
	    		new ColorDrawable(colorPress));    
	    state.addState(new int[]{-android.R.attr.state_pressed}, 
	    		new ColorDrawable(colorNormal));    
	    return state;
	}
	
	/**
	 * Both drawables get bounds of width by height before they are added.
	 */
	public  static StateListDrawable createStateList(Context context,int idNormal, int idPress, int width, int height) {   
	    Resources resources = context.getResources();
	    StateListDrawable state = new StateListDrawable();
	    Drawable dPress = resources.getDrawable(idPress);
	    dPress.setBounds(0, 0, width, height);
	    Drawable dNormal = resources.getDrawable(idNormal);
	    dNormal.setBounds(0, 0, width, height);
	    state.addState(new int[]{android.R.attr.state_pressed},dPress);    
	    state.addState(new int[]{-android.R.attr.state_pressed}, dNormal);    
	    return state;
	}
	
	/**
	 * Both images are decoded from file paths rather than resources.
	 */
	public static StateListDrawable createStateList(String pathNormal, String pathPress) {   
	    StateListDrawable state = new StateListDrawable();
	    state.addState(new int[]{android.R.attr.state_pressed},Drawable.createFromPath(pathPress));    
	    state.addState(new int[]{-android.R.attr.state_pressed},Drawable.createFromPath(pathNormal));    
	    return state;
	}
	
	/**
	 * The bitmaps are wrapped with the context's resources so they scale to the screen density.
	 */
	public static StateListDrawable createStateList(Context context, Bitmap btNormal, Bitmap btPress) {   

	    StateListDrawable state = new StateListDrawable();
	    state.addState(new int[]{android.R.attr.state_pressed},
	    		new BitmapDrawable(context.getResources(), btPress));    
	    state.addState(new int[]{-android.R.attr.state_pressed},
	    		new BitmapDrawable(context.getResources(), btNormal));    
	    return state;
	}
	
	/**
	 * Detaches the background callback of this view and of each descendant, then empties each
	 * ViewGroup except AdapterViews, whose removeAllViews throws UnsupportedOperationException.
	 */
	private static void unbindDrawables(View view) {
		if(view == null){
			return;
		}
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup ) {
	    	// Children are visited before removeAllViews, while they are still attached.
	    	for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup)view).getChildAt(i));
	        }
	    	if((AdapterView.class.isInstance(view)) == false){
	    		((ViewGroup)view).removeAllViews(); 
	    	}
	    }
	}
	
	/**
	 * Public entry to the same recursive teardown as the one-argument version.
	 */
	public static void unbindDrawables(View view, boolean bSetNull) {
		if(view == null){
			return;
		}
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup ) {
	    	for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup)view).getChildAt(i));
	        }
	    	if((AdapterView.class.isInstance(view)) == false){
	    		((ViewGroup)view).removeAllViews(); 
	    	}
	    }
	}
	
	/**
	 * Same teardown as unbindDrawables, recursing into itself.
	 */
	public static void removeAllView(View view){
		if(view == null){
			return;
		}
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup ) {
	    	for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
	            removeAllView(((ViewGroup)view).getChildAt(i));
	        }
	    	if((AdapterView.class.isInstance(view)) == false){
	    		((ViewGroup)view).removeAllViews(); 
	    	}
	    }
	}
	
	/**
	 * Looks up the platform's status_bar_height dimension by name and returns its pixel size, or 0
	 * when no such resource id is found.
	 */
	public static int getStatusBarHeight(Context context) { 
	      int result = 0;
	      int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = context.getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	}
	
	/**
	 * FLAG_FULLSCREEN hides the status bar for this window only; clearing it brings the bar back.
	 */
	public static void setFullScreen(Activity activity, boolean bFullScreen){
		if(bFullScreen){
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else{
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	/**
	 * FLAG_FORCE_NOT_FULLSCREEN keeps the status bar visible even if fullscreen is requested.
	 */
	public static void showStatusBarOverlay(Activity activity){
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}
	
	// orientation: 1 locks to landscape, anything else to portrait
	public static void setOrientation(Activity activity, int orientation){
		// The sensor variants allow either direction of landscape or portrait, following the
		// device's rotation.
		if(orientation == 1){
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {    
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); 
		}
	}
	
	/**
	 * Device.orientation 0 locks to portrait and any other value to landscape; unlockOrientation
	 * hands rotation back to the sensor.
	 */
	public static void lockOrientation(Activity activity){
		Log.i("lock orientation");
		if(Device.orientation == 0 ){
			setOrientation(activity, 0);
		}else {
			setOrientation(activity, 1);
		}
	}
	
	public static void unlockOrientation(Activity activity){
		Log.i("unlock orientation");
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	
	/**
	 * A resource id of -1 clears that animation instead of loading one.
	 */
	public static void setAnimationForViewFlipper(Context context, ViewFlipper viewFlipper, int inAnim, int outAnim){
		if(viewFlipper != null){
			if(inAnim != -1)
				viewFlipper.setInAnimation(context, inAnim);
			else
				viewFlipper.setInAnimation(null);
			if(outAnim != -1)
				viewFlipper.setOutAnimation(context, outAnim);
			else
				viewFlipper.setOutAnimation(null);
		}
	}
	
	/**
	 * Showing uses SHOW_IMPLICIT; hiding goes through the view's window token.
	 */
	public static void setSoftKeyboardForView(Context context, EditText view, boolean bVisible){
		if(view != null){
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(bVisible)
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			else
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * Uses the platform conversion from the display metrics, unlike the int overload, which relies
	 * on Device fields and its device-type factor.
	 */
	public static float dpToPixels(Context context, float dp) {
	    Resources r = context.getResources();
	    float px = TypedValue.applyDimension(
	            TypedValue.COMPLEX_UNIT_DIP,
	            dp,
	            r.getDisplayMetrics()
	    );
	    return px;
	}
	
	/**
	 * The font file is read from the fonts folder of the app's assets.
	 */
	public static Typeface createFont(Context context, String typeFont)
	{
	        Typeface tf = null;
	        String path = "fonts/" + typeFont;
	        tf = Typeface.createFromAsset(context.getAssets(), path);
	        return tf;
	}
	
	
	/**
	 * Acts only when visibility actually changes, so repeated calls with the same value don't
	 * replay the animation; the animation starts before the new visibility is set.
	 */
	public static void setAnimationForView(Context context, View optionView, int resID, int value) {
		if(optionView != null && optionView.getVisibility() != value){
        	optionView.startAnimation(AnimationUtils.loadAnimation(context, resID));
        	optionView.setVisibility(value);
        }
	}
	
	/**
	 * Same check as the resource-id version, with an animation already built by the caller.
	 */
	public static void setAnimationForView(Context context, View optionView, Animation anim, int value) {
		if(optionView != null && optionView.getVisibility() != value){
        	optionView.startAnimation(anim);
        	optionView.setVisibility(value);
        }
	}
	
	
	/**
	 * Any exception from startActivity, such as no activity handling the intent, is swallowed.
	 */
	public static void openWifiSetting(Activity activity){
		try{
			Intent myIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
			activity.startActivity(myIntent); 
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Targets a settings screen by package and class name; when that component isn't there, the
	 * resulting exception is swallowed.
	 */
	public static void open3GSetting(Activity activity){
		try{
			Intent myIntent = new Intent(Intent.ACTION_MAIN);
			myIntent.setClassName("com.android.phone", "com.android.phone.Settings");
			activity.startActivity(myIntent);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Slides from one parent width to the left into place over duration milliseconds;
	 * AccelerateInterpolator starts slowly and speeds up.
	 */
	public static Animation inFromLeftAnimation(int duration)
	{
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,Animation.RELATIVE_TO_PARENT, 
				0.0f,Animation.RELATIVE_TO_PARENT,  0.0f,Animation.RELATIVE_TO_PARENT, 0.0f );
		inFromLeft.setDuration(duration);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	/**
	 * Moves from place to one parent width to the right.
	 */
	public static Animation outToRightAnimation(int duration)
	{
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 
				1.0f,Animation.RELATIVE_TO_PARENT,  0.0f,Animation.RELATIVE_TO_PARENT, 0.0f );
		outtoRight.setDuration(duration);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * Slides from one parent width to the right into place.
	 */
	public static Animation inFromRightAnimation(int duration)
	{
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,Animation.RELATIVE_TO_PARENT, 
				0.0f,Animation.RELATIVE_TO_PARENT,  0.0f,Animation.RELATIVE_TO_PARENT, 0.0f );
		inFromRight.setDuration(duration);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Pairs a slide from one parent height above with a fade from transparent to opaque over the
	 * same time; the set is built with false, so each child keeps its own interpolator.
	 */
	public static Animation inFromTopAnimation(int duration)
	{
		Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 
				0.0f,Animation.RELATIVE_TO_PARENT,  -1.0f,Animation.RELATIVE_TO_PARENT, 0.0f );
		translate.setDuration(duration);
		translate.setInterpolator(new AccelerateInterpolator());
		Animation alpha = new AlphaAnimation(0.0f,1.0f);
		alpha.setDuration(duration);
		AnimationSet outtoLeft = new AnimationSet(false);
		outtoLeft.addAnimation(translate);
		outtoLeft.addAnimation(alpha);
		return outtoLeft;
	}
	
	/**
	 * Moves from place down by one parent height.
	 */
	public static Animation outToBottomAnimation(int duration)
	{
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 
				0.0f,Animation.RELATIVE_TO_PARENT,  0.0f,Animation.RELATIVE_TO_PARENT, 1.0f );
		outtoLeft.setDuration(duration);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Slides from one parent height below into place.
	 */
	public static Animation inFromBottomAnimation(int duration)
	{
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 
				0.0f,Animation.RELATIVE_TO_PARENT,  1.0f,Animation.RELATIVE_TO_PARENT, 0.0f );
		outtoLeft.setDuration(duration);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	
	/**
	 * Moves from place up by one parent height.
	 */
	public static Animation outToTopAnimation(int duration)
	{
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 
				0.0f,Animation.RELATIVE_TO_PARENT,  0.0f,Animation.RELATIVE_TO_PARENT, -1.0f );
		outtoLeft.setDuration(duration);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Moves from place to one parent width to the left.
	 */
	public static Animation outToLeftAnimation(int duration)
	{
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 
				-1.0f,Animation.RELATIVE_TO_PARENT,  0.0f,Animation.RELATIVE_TO_PARENT, 0.0f );
		outtoLeft.setDuration(duration);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * From API 14 hides the navigation bar, adding the fullscreen flag from 16 and sticky
	 * immersive from 18, so bars revealed by a swipe hide again by themselves.
	 */
	public static void hideNavigationBar(Activity activity){
		View decorView = activity.getWindow().getDecorView();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			// Hide the navigation bar, and the status bar where supported.
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			if (Build.VERSION.SDK_INT >= 16)
				uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			// Sticky immersive mode flag
			if (Build.VERSION.SDK_INT >= 18)
				uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	/**
	 * Flips the navigation, fullscreen and sticky flags together with XOR, so they must be all set
	 * or all clear; the highest flag for the API level stands for the current state. Example on
	 * API 19: hide true with sticky clear sets all three, while hide true with sticky set returns
	 * unchanged.
	 */
	public static void toggleHideyBar(Activity activity, boolean hide) {
		boolean visible = !hide;
		int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
		int newUiOptions = uiOptions;
		// True when the highest flag this level toggles (sticky immersive from 18, fullscreen before)
		// is already set in the current flags.
		int flag = Build.VERSION.SDK_INT >= 18 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_FULLSCREEN;
		// OR-ing in flag leaves uiOptions unchanged only when that bit is already set.
		boolean isImmersiveModeEnabled = ((uiOptions | flag) == uiOptions);
		if (isImmersiveModeEnabled) {
			CLog.i(tag, "Turning immersive mode mode off. ");
		} else {
			CLog.i(tag, "Turning immersive mode mode on.");
		}

		// Nothing to do when the bars are already in the requested state.
		if ((visible == false) && isImmersiveModeEnabled) {
			return;
		}
		if ((visible == true) && !isImmersiveModeEnabled) {
			return;
		}

		// Navigation bar hiding:  Backwards compatible to ICS.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		// Status bar hiding: Backwards compatible to Jellybean
		if (Build.VERSION.SDK_INT >= 16) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		// Sticky immersive mode flag; all three flags are toggled together.
		if (Build.VERSION.SDK_INT >= 18) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
	}
}
