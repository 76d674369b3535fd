package com.cyvafen.escaperoom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyvafen.escaperoom.Blocks.BlockManager;

import java.util.Arrays;
import java.util.List;

/**
 * Hosts the message list, the inventory bar, the music and sounds buttons and the banner.
 */
public class MainActivity extends Activity {
	public static final String LOG_TAG = "EscapeRoom";
	/**
	 * Energy starts full; one point comes back every ENERGY_INTERVAL ms, up to MAX_ENERGY.
	 */
	public static final int MAX_ENERGY = 10;
	/**
	 * 3 * 60 * 1000 = 180000 ms, three minutes a point.
	 */
	public static final long ENERGY_INTERVAL = 3 * 60 * 1000;
	public static Typeface calibriTypeface;
	public static Typeface calibriItalicTypeface;
	public MusicManager musicManager;
	/**
	 * Story's key blocks: the door, the escape and the capture.
	 */
	public List<Integer> trackedBlocks = Arrays.asList(14, 18, 20);
	private AdmobLoader admobLoader;
	public BlockManager blockManager;
	private LinearLayout inventory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		inventory = findViewById(R.id.inventory);
		
		calibriTypeface = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
		calibriItalicTypeface = Typeface.createFromAsset(getAssets(), "fonts/calibrii.ttf");
		
		musicManager = new MusicManager(this);
		admobLoader = new AdmobLoader(this, R.id.adView, true);
		admobLoader.setEnabled(true);
		
		// Last: its constructor already calls back into the inventory and the saved values.
		blockManager = new BlockManager(this);
		((ListView)findViewById(R.id.list)).setAdapter(blockManager.getAdapter());
		
		findViewById(R.id.btn_music).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				musicManager.ToggleMusic();
			}
		});
		findViewById(R.id.btn_sounds).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				musicManager.ToggleSounds();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		musicManager.StartMusic();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		musicManager.StopMusic();
		admobLoader.onPause();
	}
	
	public String getVar(String key) {
		return getPreferences(MODE_PRIVATE).getString(key, "");
	}
	
	public void setVar(String key, String value) {
		// apply writes to disk later, but a getVar right after already reads the new value.
		getPreferences(MODE_PRIVATE).edit().putString(key, value).apply();
	}
	
	public void TrackEvent(String category, String action, String label, int value) {
		Log.i(LOG_TAG, "Event: "+category+" / "+action+" / "+label+" / "+value);
	}
	
	public void AddToInventory(final String key) {
		// A key already in the bar is not added a second time.
		if (inventory.findViewWithTag(key) == null) {
			Button button = new Button(this);
			button.setTag(key);
			button.setText(GetInventoryName(key));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					blockManager.checkInventory(key);
				}
			});
			inventory.addView(button);
		}
	}
	
	public void RemoveFromInventory(String key) {
		inventory.removeView(inventory.findViewWithTag(key));
	}
	
	public void RemoveAllFromInventory() {
		inventory.removeAllViews();
	}
	
	/**
	 * Takes "i_key" or the hidden choice "#i_key"; the name is the string resource "i_key".
	 */
	public String GetInventoryName(String key) {
		if (key.startsWith("#")) {
			key = key.substring(1);
		}
		// A key with no matching string resource gets id 0, and getString then throws.
		return getString(getResources().getIdentifier(key, "string", getPackageName()));
	}
	
	/**
	 * Regains the points due since the saved time, then spends n if there are that many.
	 */
	public boolean spendEnergy(int n) {
		long now = System.currentTimeMillis();
		// An unset key means a full bar, with its interval counted from now.
		int energy = getVar("energy").equals("") ? MAX_ENERGY : Integer.parseInt(getVar("energy"));
		long time = getVar("energyTime").equals("") ? now : Long.parseLong(getVar("energyTime"));
		// Capped at the missing points. Example: energy 7, saved 7 minutes ago: min(3, 7 min / 3
		// min = 2) = 2 back.
		int back = (int)Math.min(MAX_ENERGY - energy, (now - time) / ENERGY_INTERVAL);
		energy += back;
		// A full bar starts the next interval now; otherwise the part of one already waited counts.
		time = energy == MAX_ENERGY ? now : time + back * ENERGY_INTERVAL;
		// A refused spend costs nothing, but the regained points and the moved time are still
		// saved.
		boolean enough = energy >= n;
		if (enough) {
			energy -= n;
		}
		setVar("energy", ""+energy);
		setVar("energyTime", ""+time);
		return enough;
	}
	
	public void RestartGame() {
		blockManager.clear();
	}
	
	public void ShowVideoAd() {
		admobLoader.showInterstitial();
	}
	
	public void VideoCheckPoint() {
		ShowVideoAd();
		blockManager.goToCheckPoint();
	}
	
	public void Share(int imageId) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("android.resource://"+getPackageName()+"/"+imageId));
		startActivity(Intent.createChooser(intent, getString(R.string.btn_share)));
	}
	
	public void goCommunity() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.community_url))));
	}
}
