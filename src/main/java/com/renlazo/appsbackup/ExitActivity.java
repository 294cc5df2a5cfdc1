/*
 * Exit confirmation screen with four promotional images that each open a store page, plus exit and
 * cancel buttons whose result codes tell the caller whether to close. A start offset kept in the
 * "exit_ad_count" preference moves forward on each opening. Successive visits therefore show a
 * different window of the parallel image and package arrays. The four images pulse as
 * onAnimationEnd hands them back and forth between two zoom animations.
 */
package com.renlazo.appsbackup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class ExitActivity extends Activity implements Animation.AnimationListener {

	/**
	 * These codes differ from RESULT_OK and RESULT_CANCELED. The back key finishes with
	 * RESULT_CANCELED, so only the exit button's resultExit makes the caller close.
	 */
	public static int resultExit=52441;
	public static int resultCancel=52442;
	public static int exitRequestCode=52443;

	private int[] adImages;
	private ImageView adImageOne,adImageTwo,adImageThree,adImageFour;
	private ImageView exitImage,cancelImage;
	private Animation zoomInAnim,zoomOutAnim;
	/**
	 * Each package matches the image at the same position in adImages, so changing one array means
	 * changing the other at the same index. Both need at least 17 entries because the highest
	 * index used is 16.
	 */
	private String[] adPackages=new String[]{
			"com.example.game2048",
			"com.example.powerfulcalculatorunitconvertor",
			"com.example.colorstriplivewallpaper",
			"com.example.connectingdots",
			"com.example.sokoban",
			
			"com.exampledev.photoblur",
			"com.exampledev.smscollection",
			"com.exampledev.transparentscreen",
			"com.example.siminfo",
			"com.example.photobackground",

			"com.exampledev.mobilenumbertraker",
			"com.exampledev.callernamespeaker",
			"com.exampledev.analogclock",
			"com.exampledev.applock",
			"com.exampledev.photopencilsketchfree",
			
			"com.exampledev.lovelivewallpaper",
			"com.exampledev.smspopupspeaker",
			"com.exampledev.mobilenumbertraker",
			};
	/**
	 * onCreate replaces the initial 1 before setupClickListeners creates any listener that reads
	 * it.
	 */
	private long adCount=1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);

		adImages= new int[]{
				R.drawable.ad_2048,
				R.drawable.ad_calculator,
				R.drawable.ad_color_strip,
				R.drawable.ad_dots,
				R.drawable.ad_pengben,
				
				R.drawable.ad_photo_blur,
				R.drawable.ad_sms_collection,
				R.drawable.ad_transparent_scr,
				R.drawable.ad_sim_info,
				R.drawable.ad_photo_back,
				
				R.drawable.ad_call_tracker,
				R.drawable.ad_caller_name,
				R.drawable.ad_analog_clock,
				R.drawable.ad_app_lock,
				R.drawable.ad_pencil_sketch,
				
				R.drawable.ad_my_name,
				R.drawable.ad_taking_sms,
				R.drawable.ad_call_tracker,
				};

		SharedPreferences pref=getSharedPreferences(ExitActivity.class.getSimpleName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// The stored count goes 3, 6 and on up to 27, then 30 wraps to 0. A missing preference
		// reads as 0, so the first visit uses 3.
		adCount=pref.getLong("exit_ad_count", 0)+3;
		if(adCount>29) {
			adCount=0;
			editor.putLong("exit_ad_count", adCount);
		}
		else 	editor.putLong("exit_ad_count", adCount);
		
		// commit writes synchronously, so the next opening reads the advanced count.
		editor.commit();

		zoomInAnim=AnimationUtils.loadAnimation(this, R.anim.zoom_in);
		zoomInAnim.setAnimationListener(this);
		zoomOutAnim=AnimationUtils.loadAnimation(this, R.anim.zoom_out);
		zoomOutAnim.setAnimationListener(this);

		adImageOne=(ImageView)findViewById(R.id.imageViewAdOne);
		adImageTwo=(ImageView)findViewById(R.id.imageViewAdTwo);
		adImageThree=(ImageView)findViewById(R.id.imageViewAdThree);
		adImageFour=(ImageView)findViewById(R.id.imageViewAdFour);
		
		// The window starts at adCount/2 in integer division. Counts 3, 6, 9 up to 27, then 0,
		// give starts 1, 3, 4, 6, 7, 9, 10, 12, 13, 0, and the largest start, 13, reaches index
		// 16.
		adImageOne.setImageResource(adImages[(int)(adCount/2)+0]);
		adImageTwo.setImageResource(adImages[(int)(adCount/2)+1]);
		adImageThree.setImageResource(adImages[(int)(adCount/2)+2]);
		adImageFour.setImageResource(adImages[(int)(adCount/2)+3]);

		// All four views share one animation instance, so they pulse together.
		adImageOne.startAnimation(zoomInAnim);
		adImageTwo.startAnimation(zoomInAnim);
		adImageThree.startAnimation(zoomInAnim);
		adImageFour.startAnimation(zoomInAnim);

		exitImage=(ImageView)findViewById(R.id.imageViewExit);
		cancelImage=(ImageView)findViewById(R.id.imageViewCancel);

		setupClickListeners();
	}

	private void openMarket(final String packageName){
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}

	private void setupClickListeners(){
		adImageOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is read at click time, but adCount does not change after onCreate, so
				// each image opens the package at its own position.
				openMarket(adPackages[(int)(adCount/2)+0]);
			}
		});

		adImageTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMarket(adPackages[(int)(adCount/2)+1]);
			}
		});

		adImageThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMarket(adPackages[(int)(adCount/2)+2]);
			}
		});

		adImageFour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMarket(adPackages[(int)(adCount/2)+3]);
			}
		});

		exitImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AppsMainActivity finishes itself on resultExit; resultCancel closes only this
				// screen.
				setResult(resultExit);
				finish();
			}
		});

		cancelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(resultCancel);
				finish();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Animations are matched by instance. The end of the zoom-in starts the zoom-out on all
		// four images and the reverse, looping while the screen is shown.
		if(animation==zoomInAnim){
			adImageOne.startAnimation(zoomOutAnim);
			adImageTwo.startAnimation(zoomOutAnim);
			adImageThree.startAnimation(zoomOutAnim);
			adImageFour.startAnimation(zoomOutAnim);
		}

		if(animation==zoomOutAnim){
			adImageOne.startAnimation(zoomInAnim);
			adImageTwo.startAnimation(zoomInAnim);
			adImageThree.startAnimation(zoomInAnim);
			adImageFour.startAnimation(zoomInAnim);
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
