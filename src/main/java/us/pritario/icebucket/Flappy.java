/*
 * Shows the game view with a banner ad in an activity and keeps the best score in default shared
 * preferences under "highscore". onCreate loads that value into the view before play and onPause
 * writes it back, so it survives restarts. onDestroy removes the view's pending task from its
 * handler so no tick runs after the activity is gone.
 */
package us.pritario.icebucket;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Flappy extends Activity{
	IceBucketView gameView;
	String adUnitId;
	AdView adView;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adUnitId = "ca-app-pub-0000000000000000/0000000000";
		gameView = new IceBucketView(this);
		gameView.setOnTouchListener(gameView.touchListener);
		// This must run before setContentView, because requesting a window feature after content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_flappy);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    prefsEditor = prefs.edit();
	    gameView.bestScore = prefs.getInt("highscore", 0);
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(adUnitId);
		((RelativeLayout)findViewById(R.id.customview)).addView(gameView);
		((RelativeLayout)findViewById(R.id.adview)).addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	@Override
	public void onDestroy() {
		gameView.handler.removeCallbacks(gameView.pendingTask);
		if (adView != null) { adView.destroy(); }
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		if (adView != null) { adView.pause(); }
		prefsEditor.putInt("highscore", gameView.bestScore);
        // commit writes synchronously, so the score is stored before the activity finishes
        // pausing.
        prefsEditor.commit();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) { adView.resume(); }
	}
}
