/*
 * Shows available memory and a list of running background apps, each with a checkbox, and closes
 * the checked ones when the start button is released. onResume reads system memory, fills the list
 * through doList, and attaches the button's touch handler. doList builds one map per process, and
 * the list adapter and the checkbox click listener share those maps; the touch handler reads the
 * "closed", "pid" and "packageName" entries back from them. Each touch schedules the process to
 * exit three seconds later on a shared Timer, which onDestroy cancels.
 */
package com.ralsano.clear.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.ralsano.clear.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity {
    /**
     * Replaced on each release because a cancelled Timer cannot schedule again; onDestroy cancels
     * whichever instance is current.
     */
    private Timer timer = new Timer();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Create an ad
		AdView adView = (AdView)this.findViewById(R.id.adView);  
        
        // Initiate a generic request to load it with an ad
        adView.loadAd(new AdRequest());
	}
    @Override
    protected void onResume() {
        super.onResume();
        final TextView memInfo = (TextView) findViewById(R.id.memInfo);
        final Button btnStart = (Button) findViewById(R.id.btnStart);
        final ListView processList = (ListView) findViewById(R.id.processList);
        final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
    	// Shows the device-wide available memory, formatted from a byte count into a readable
    	// size.
    	memInfo.setText(getText(R.string.availMem)+":"+Formatter.formatFileSize(this, outInfo.availMem));
    	doList(am,processList);
    	processList.setScrollbarFadingEnabled(true);
    	
        // Returning false below lets the button keep its normal touch handling.
        btnStart.setOnTouchListener(new View.OnTouchListener()
        {
                @SuppressWarnings("unchecked")
		public boolean onTouch(View v, MotionEvent event)
                {
                        if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                        	// Cancelling first drops any exit task scheduled by earlier events of
                        	// the same touch, such as the press itself.
                        	timer.cancel();
                            timer = new Timer();

                        	// Each row's check is kept in its map, so rows scrolled off the screen count too.
                        	for (int i = 0; i < processList.getCount(); i++)
                                {
                                	try {
                                			// A missing or non-Boolean "closed" entry throws while
                                			// unboxing, and the outer catch then skips only that
                                			// row.
                                			boolean closed = (Boolean) ((Map)processList.getAdapter().getItem(i)).get("closed");
                                			Integer pid = (Integer) ((Map)processList.getAdapter().getItem(i)).get("pid");
                                			String packageName = (String) ((Map)processList.getAdapter().getItem(i)).get("packageName");
											System.out.println(packageName+"  "+pid);
                                			if (pid != null && closed)
                                			{
												// Has its own catch so that killProcess still runs
												// for this row if restartPackage throws.
												try {
													am.restartPackage(packageName);
												} catch (Exception e) {
												}
                                    			android.os.Process.killProcess(pid);
                                    		}
									} catch (Exception e) {
									}
                                }
                                // Memory is read again after the closing loop so the label
                                // reflects the result.
                                ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
                                am.getMemoryInfo(outInfo);
                            	memInfo.setText(getText(R.string.availMem)+":"+Formatter.formatFileSize(Main.this, outInfo.availMem));
                                // The list is cleared before doList rebuilds it from the processes
                                // still running.
                                processList.setAdapter(null);
                                doList(am, processList);
                        }
                        // Runs for every touch event, so the app exits three seconds after the
                        // last event that is not cancelled.
                        timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								System.exit(0);
								
							}
						}, 3000);
                        return false;
                }


        });
    }
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }
	@SuppressWarnings("unchecked")
	public void doList(ActivityManager am,final ListView processList) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Each process produces at most one row.
        for(ActivityManager.RunningAppProcessInfo pai:am.getRunningAppProcesses()) {
        	// Memory info is requested for a single pid, so only element 0 of the result is used.
        	Debug.MemoryInfo pmi = am.getProcessMemoryInfo(new int[] { pai.pid })[0];
        	 
            Map<String, Object> map = new HashMap<String, Object>();
        	// Processes with foreground importance get no row and cannot be closed from this
        	// screen.
        	if(pai.importance!=ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) 
            {
        		String name = pai.processName;
        		ApplicationInfo appinfo = null;
        		try {
					// Processes whose name is not an installed package name are skipped entirely.
					appinfo = getPackageManager().getApplicationInfo(pai.processName, PackageManager.GET_META_DATA);
				} catch (Exception e) {
					continue;
				}
        		try {
					System.out.println(pai.processName+"  "+pai.importance+"  "+pai.pid);
                	map.put("packageName", pai.processName);
                	map.put("pid", pai.pid);
                	map.put("icon",getPackageManager().getApplicationIcon(appinfo) );
                	// Uses the application label, or the raw process name if the label is null.
                	map.put("name",getPackageManager().getApplicationLabel(appinfo)!=null?getPackageManager().getApplicationLabel(appinfo):name);
				} catch (Exception e) {
                	// If the icon or label lookup throws, the row still appears with the default
                	// system icon and the process name.
                	map.put("icon", Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon));
                	map.put("name", name);
                	System.out.println("??:"+pai.processName+"  "+pai.importance+"  "+pai.pid);
					e.printStackTrace();
				}
            	// dalvikPrivateDirty is in kilobytes; for example, 2048 becomes 2097152 bytes,
            	// shown as about 2 MB.
            	map.put("value", Formatter.formatFileSize(this, pmi.dalvikPrivateDirty*1024));
            	// Every row starts checked, so releasing the button without changes closes all
            	// listed processes.
            	map.put("closed", true);
                list.add(map);
            }
        }
        // Keys and view ids pair by position: name, value, icon and closed go to the two text
        // views, the image and the checkbox.
        SimpleAdapter adapter = new SimpleAdapter(this,
                list, R.layout.prolist, new String[] { "name","value","icon","closed"},
                new int[] { R.id.name, R.id.value,R.id.iconImage, R.id.closed });
        processList.setAdapter(adapter);
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				// SimpleAdapter cannot bind a Drawable to an ImageView itself; this binder handles
				// that case and leaves the rest to the default binding. A click on a checkbox
				// stores its state in the row's map.
				if (view instanceof CheckBox)
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							((Map) processList.getItemAtPosition(processList.getPositionForView(v))).put("closed", ((CheckBox) v).isChecked());
						}
					});
				// Returning true marks the image as bound; false leaves checkboxes and text to the
				// default binding, which sets a checkbox from the row's Boolean.
				if (view instanceof ImageView && data instanceof Drawable) {
		            ImageView iv = (ImageView) view;
		            iv.setImageDrawable((Drawable) data);
					return true;
				} else
					return false;
			}
		});
	}
}
