/*
 * Holds three app options (mute, a run-time count and a rate flag) and keeps them as ints in one
 * private SharedPreferences file. load fills the fields from that file and save writes them back.
 */
package com.selnevel.camera;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;

public class Settings {
	
	protected static String settingsName = "FrontFilter";
	protected static int    settingsMode = 0;
	
	protected Hashtable settings = new Hashtable();
	private boolean isMute=false;
	private int run_time = 0;
	private boolean rate_it = false;
	

	public int getRunTime()
	{
		return run_time;	
	}
	
	public void setRuntime(int time)
	{
		run_time = time;
	}
	
	public boolean getMute()
	{
		return isMute;
	}
	
	public void setMute(boolean mute)
	{
		this.isMute = mute;
	}
	
	public boolean getRate()
	{
		return rate_it;
	}
	
	public void setRate(boolean rate)
	{
		this.rate_it = rate;
	}
	
	public void load(Context ctx) {
		SharedPreferences set = ctx.getSharedPreferences(settingsName,settingsMode);
		// The booleans are stored as 1 or 0, and a missing key reads as 0, which is false.
		isMute = set.getInt("mute", 0)!=0;
		run_time = set.getInt("run_time", 0);
		rate_it = set.getInt("rate_it", 0)!=0;
	}
	
	protected void save(Context ctx) {
		SharedPreferences set = ctx.getSharedPreferences(settingsName,settingsMode);
		SharedPreferences.Editor editor = set.edit();
		// clear drops every other key in this file before the three values are written. commit
		// then writes synchronously.
		editor.clear();
		
		editor.putInt("mute", isMute?1:0);
		editor.putInt("run_time", run_time);
		editor.putInt("rate_it", (rate_it)?1:0);
		editor.commit();
	}
	

}
