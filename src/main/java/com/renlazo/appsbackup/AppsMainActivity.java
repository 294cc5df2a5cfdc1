/*
 * Main screen that prepares the app's storage at start and hosts the store, share and ad actions.
 * onCreate runs a fixed sequence. The Facebook SDK is initialized before the layout holding the
 * like box is inflated, then storage paths are detected, the backup and apps folders are created,
 * ads load and the rate prompt may appear. The backup location is kept in the "appsBackupFolder"
 * preference. The app manager and the exit screen are opened for a result, and onActivityResult
 * tells them apart by request code to show the interstitial or to finish.
 */
package com.renlazo.appsbackup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.renlazo.appsbackup.support.PrefsHelper;
import com.renlazo.appsbackup.support.StoragePaths;
import com.renlazo.appsbackup.support.StorageUtils;
import com.renlazo.appsbackup.manager.NewAppManagementScreenActivity;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusOneButton;

import java.io.File;

public class AppsMainActivity extends Activity implements StoragePaths{

	/**
	 * Request code that marks a return from the app manager; onActivityResult shows the
	 * interstitial for it whatever the result code.
	 */
	private final int manageRequestCode=445543;
	private PlusOneButton plusOneButton;
	
	// Interstitial Ad Variables
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(this);
		setContentView(R.layout.activity_apps_main);
		
		plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
		
		// Facebook Like Button
		LikeView likeView=new LikeView(this);
		// The like box uses the box-count style and is inserted at index 0, so it comes first in
		// its layout.
		likeView.setObjectIdAndType("https://www.facebook.com/examplepage/",LikeView.ObjectType.PAGE);
		likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
		
		LinearLayout facebookLayout=(LinearLayout)findViewById(R.id.llForFacebookLike);
		facebookLayout.addView(likeView,0);
		
		// Detect Storage paths
		StorageUtils.detectStoragePaths(this);
		
		// Create the backup and apps folders
		ensureBackupFolder();
				
		// Loading Ads
		loadAds();
		
		AppRater.maybeShowRateDialog(this);
	}
	
	private void loadAds(){
		//Interstitial Ad
		interstitialAd = new InterstitialAd(this);
		// The interstitial is requested only here, once per onCreate; showInterstitial shows it
		// only once it has loaded, so an early return from the app manager shows nothing.
		interstitialAd.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_ID));
		
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

        // Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);
		
		interstitialAd.setAdListener(new AdListener() {
			@Override
		    public void onAdLoaded() {
				super.onAdLoaded();
		    }
		});
		
		// Banner Ad
		final AdView adView=(AdView)findViewById(R.id.adView);
		// The banner stays GONE, taking no space, until its listener sees an ad load; it is then
		// made visible, and requestLayout lets the layout make room for it.
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
		    public void onAdLoaded() {
		        super.onAdLoaded();
		        adView.setVisibility(View.VISIBLE);
		        adView.requestLayout();
		    }
		});
		adView.loadAd(new AdRequest.Builder().build());
	}
	
	protected void onResume() {
		super.onResume();
		// The listing URL uses the Java package of this class, com.renlazo.appsbackup, as the app
		// id; rate and shareApp build the same id.
		String url = "https://play.google.com/store/apps/details?id=" + getClass().getPackage().getName();
		plusOneButton.initialize(url, 0);
	}
	
	/**
	 * The primary storage root wins over the secondary whenever its directory exists, and the
	 * chosen path is saved to the preference. If neither root exists, the path saved on an earlier
	 * run is read back. A saved path whose folder is gone is rebuilt from whichever root now
	 * exists. Folders are created only when the path ends up non-empty.
	 */
	private void ensureBackupFolder(){
		String backUpFolderPath="";
		
		if(new File(StorageUtils.getPrimaryStoragePath()).exists()){
			backUpFolderPath=StorageUtils.getPrimaryStoragePath()+"/AppsBackupRestore/Backup";
			PrefsHelper.putStringPref("appsBackupFolder", backUpFolderPath, AppsMainActivity.this);
		}
		else if(new File(StorageUtils.getSecondaryStoragePath()).exists()){
			backUpFolderPath=StorageUtils.getSecondaryStoragePath()+"/AppsBackupRestore/Backup";
			PrefsHelper.putStringPref("appsBackupFolder", backUpFolderPath, AppsMainActivity.this);
		}

		if(!PrefsHelper.getStringPref("appsBackupFolder", this).equals("")){
			backUpFolderPath=PrefsHelper.getStringPref("appsBackupFolder", this);
		
			if(!(new File(backUpFolderPath).exists())){
				if(new File(StorageUtils.getPrimaryStoragePath()).exists()){
					backUpFolderPath=StorageUtils.getPrimaryStoragePath()+"/AppsBackupRestore/Backup";
					PrefsHelper.putStringPref("appsBackupFolder", backUpFolderPath, AppsMainActivity.this);
				}
				else if(new File(StorageUtils.getSecondaryStoragePath()).exists()){
					backUpFolderPath=StorageUtils.getSecondaryStoragePath()+"/AppsBackupRestore/Backup";
					PrefsHelper.putStringPref("appsBackupFolder", backUpFolderPath, AppsMainActivity.this);
				}
			}
		}
		
		if(!backUpFolderPath.equals("")){
			File backUpFolder=new File(backUpFolderPath);
			if(!backUpFolder.exists()) backUpFolder.mkdirs();
				
			// The Apps folder sits beside Backup because the text after the last slash is swapped:
			// "/sdcard/AppsBackupRestore/Backup" gives "/sdcard/AppsBackupRestore/Apps".
			File appsFolder=new File(backUpFolderPath.substring(0, backUpFolderPath.lastIndexOf("/"))+"/Apps");
			if(!appsFolder.exists()) appsFolder.mkdirs();
		}
	}
	
	public void openAppManage(View v){
		// Opened for a result so that onActivityResult can show the interstitial when the user
		// comes back.
		startActivityForResult(new Intent(this, NewAppManagementScreenActivity.class), manageRequestCode);
	}
	
	@Override
	public void onBackPressed() {
		// Back does not close this screen directly; the exit screen decides, and only its
		// resultExit code closes this activity in onActivityResult.
		startActivityForResult(new Intent(this, ExitActivity.class), ExitActivity.exitRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode==manageRequestCode) showInterstitial();
		
		// ExitActivity's codes differ from RESULT_CANCELED, which the back key returns, so leaving
		// that screen with back keeps this activity open.
		if(requestCode==ExitActivity.exitRequestCode && resultCode==ExitActivity.resultExit) finish();
		
	}
	
	public void showInterstitial() {
		// Show the ad if it's ready.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
	
	public void moreApp(View v){
		// market: URIs are handled by an installed store app; this one searches by publisher name.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Publisher")));
	}
	
	public void rate(View v){
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getClass().getPackage().getName())));
		
	}
	
	public void shareApp(View v){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		// ACTION_SEND with text/plain lets the user pick any app that accepts shared text; the
		// message carries the same listing URL as onResume.
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Backup and restore any app on your phone using this app : " + "https://play.google.com/store/apps/details?id=" + getClass().getPackage().getName());
		sendIntent.setType("text/plain");
		startActivity(sendIntent);      
	}
}
