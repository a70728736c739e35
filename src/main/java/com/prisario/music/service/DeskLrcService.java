/*
 * Runs the floating desktop lyrics window, which is shown only while the preference is enabled and
 * no app activity is started. Other code reaches it through the two static helpers, which send
 * intents that onStartCommand dispatches by action. The count of started activities is a static
 * atomic shared across service instances and is seeded from the application in onCreate.
 * DeskLrcManager reports back through the LrcListener callbacks: dismissal turns the preference
 * off, drags move the window, and stop ends the service.
 */
package com.prisario.music.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.eliferun.music.R;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.model.lrc.DeskLrcManager;
import com.prisario.music.model.lrc.DeskLrcWindow;
import com.prisario.music.model.lrc.LrcListener;
import com.prisario.music.prefs.Preferences;
import util.ToastUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class DeskLrcService extends Service implements LrcListener {
	
	private DeskLrcManager lrcManager;
	private DeskLrcWindow lrcWindow;
	private boolean deskLrcEnabled;
	
	/**
	 * Static so activity start and stop counts survive while the service instance is recreated;
	 * onCreate resets it from the application's own count.
	 */
	private static AtomicInteger activityCount = new AtomicInteger(0);
	
	public static void notifyPreferenceChanged(Context context) {
		// 偏好改变，通知service
        Intent intent = new Intent(context, DeskLrcService.class);
        intent.setAction("desk_lrc_action_preference");
        context.startService(intent);
    }
	
	public static void notifyActivityChanged(Context context, int action) {
		// Activity变化，通知service
        Intent intent = new Intent(context, DeskLrcService.class);
        intent.setAction("desk_lrc_action_activity_changed");
        intent.putExtra("desk_lrc_action_key", action);
        context.startService(intent);
    }
	
	private void refreshEnabled(){
		deskLrcEnabled = Preferences.getInstance().isDeskLrcEnabled();
		// 刷新修改enable
		updateWindow();
	}
	
	/**
	 * Both show and hide receive the manager's state, so the window reflects the current lyric
	 * state either way.
	 */
	private void updateWindow(){
		if (deskLrcEnabled && activityCount.get() == 0)
			lrcWindow.show(lrcManager.getState());
		else
			lrcWindow.hide(lrcManager.getState());
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		lrcManager = new DeskLrcManager(this, this);
		MyApplication.instance.listeners.add(lrcManager);
		// onCreate only reads the flag and count; the window is first shown or hidden by a handled
		// command.
		activityCount.set(MyApplication.instance.startedActivities);
		lrcWindow = new DeskLrcWindow(this, lrcManager.getOptions());
		deskLrcEnabled = Preferences.getInstance().isDeskLrcEnabled();
	}

	public void onDestroy() {
		// The manager is unregistered before hiding, so no further application callbacks reach a
		// destroyed service.
		MyApplication.instance.listeners.remove(lrcManager);
		lrcWindow.hide(lrcManager.getState());
		super.onDestroy();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
        	String action = intent.getAction();
        	if ("desk_lrc_action_activity_changed".equals(action)){
        		int key = intent.getIntExtra("desk_lrc_action_key", 0);
        		// Key 1 means an activity started: the window hides at once. Any other value
        		// decrements and re-checks, so with the count going 0 → 1 → 0 the window hides and
        		// then reappears if enabled.
        		if (key == 1)
        			activityCount.incrementAndGet();
        		else
        			activityCount.decrementAndGet();
        		if (key == 1)
        			lrcWindow.hide(lrcManager.getState());
        		else
        			updateWindow();
        	}else if ("desk_lrc_action_preference".equals(action)){
        		refreshEnabled();
        	}
        }
        // Not sticky: if the process is killed the service is not restarted until a helper sends
        // another intent.
        return START_NOT_STICKY;
	}
	
	@Override
	public void onDismiss() {
		ToastUtil.show(this, R.string.desk_lrc_dismiss_tip);
		// The preference is written before refreshEnabled rereads it, so the window hides and
		// stays hidden until re-enabled.
		Preferences.getInstance().setDeskLrcEnabled(false);
		refreshEnabled();
	}

	@Override
	public void onPositionChanged(int position) {
		lrcWindow.updatePosition(lrcManager.getState(), lrcManager.getOptions(), position);
	}

	@Override
	public void onStop() {
		stopSelf();
	}
	
}
