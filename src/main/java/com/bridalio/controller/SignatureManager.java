/*
 * Compares an MD5 fingerprint of the installed package's first signing certificate against an
 * expected value given through setOriginalSignature. When the two differ it shows a blocking
 * dialog that offers a download link or exit. The expected value lives in a lazily created shared
 * instance, so it must be set before the check runs; until then every check passes.
 */
package com.bridalio.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import com.bridalio.activity.MainApplication;
import com.synerex.mdcdialog.MDCDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureManager {
	private static SignatureManager instant;
	private SignatureManager(){}
	private String tag = SignatureManager.class.getName();
	
	
	/**
	 * Holds the expected fingerprint. Null means there is no expectation, which makes
	 * checkSignature return true.
	 */
	private String signature = null;
	public static SignatureManager sharedInstant(){
		if (instant == null) instant = new SignatureManager();
		return instant;
	}
	public void setOriginalSignature(String s){
		signature = s;
		Log.i(tag, "Original Signature:"+s);
	}
	
	/**
	 * Returns true only when the dialog was shown; a null activity or link returns false without
	 * checking. The dialog cannot be cancelled, so the user must pick Download, which opens the
	 * link, or Exit, which ends the process through exitApp.
	 */
	public boolean notifyIfSignatureInvalid(Activity activity,String appPathForDownload){
		if (activity == null || appPathForDownload == null) return false;
		boolean rs = false;
		if (!checkSignature(activity)){
			rs	= true;
			final Activity a	= activity;
			final String path	= appPathForDownload;
			MDCDialog dialog = new MDCDialog(a, 3);
			dialog.setTitle("App Signature Invalid");
			dialog.setCancelable(false);
			dialog.setMessage("You are using unofficial (modified) version of Live Stream Player. We are not responsible for any damage when using the application. Please only download app from our website for best safety and support");
			dialog.setPositiveButton("Download", new MDCDialog.OnMDCDialogClickListener() {
				
				public void onClick(MDCDialog mdcDialog, TextView textView) {
					openWebisteWithUrl(a,path);
				}
			});
			dialog.setNegativeButton("Exit", new MDCDialog.OnMDCDialogClickListener() {
				
				public void onClick(MDCDialog mdcDialog, TextView textView) {
					MainApplication.getInstant().exitApp(a);
				}
			});
			dialog.show();
		}
		return rs;
	}
	/**
	 * Any exception from starting the view intent, such as having no app that can handle the URL,
	 * is swallowed.
	 */
	private void openWebisteWithUrl(Activity activity, String url){
		 try {
			if (url == null) return ;
			 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			 activity.startActivity(i);
			} catch (Exception e) {}
		
	}
	/**
	 * Fails only when both the expected and the current fingerprints are known and they differ. An
	 * unreadable current signature counts as valid.
	 */
	private boolean checkSignature(Context c){
		boolean rs = true;
		if (signature != null){
			String currentSignature = getSignature(c);
			if (currentSignature != null && !signature.equals(currentSignature)){
				rs	= false;
			}
		}
		return rs;
	}
	/**
	 * Returns the lowercase hex MD5 of the first signer's certificate string. It returns null if
	 * the package info has no signatures or the package cannot be found.
	 */
	public String getSignature(Context c){
		String signature = null;
		try{
            PackageInfo pinfo = c.getPackageManager().getPackageInfo(c.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if(pinfo.signatures!=null && pinfo.signatures.length>0){
                Signature [] sigs = pinfo.signatures;
                signature = md5(sigs[0].toCharsString());
                Log.i("APK","MD5:"+signature);
            }
        } catch (PackageManager.NameNotFoundException e) {}
        return signature;
	}
	private String md5(String pass){
        String s = null;
        if(pass!=null) {
            try {
                // Create MD5 hash
                MessageDigest md = MessageDigest
                        .getInstance("MD5");
                md.update(pass.getBytes());
                byte byteData[] = md.digest();

                // convert the bytes to hex format
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < byteData.length; i++) {
                    // Adding 0x100 forces three hex digits, and substring(1) drops the leading one
                    // so each byte keeps its zero padding. Byte 0x0a gives 266, "10a", then "0a";
                    // byte -1 masks to 255, gives 511, "1ff", then "ff".
                    sb.append(Integer.toString((byteData[i] & 0xff)
                            + 0x100, 16).substring(1));
                }

                s = sb.toString();
            }catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return s;
    }
}
