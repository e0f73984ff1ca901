package com.weldatra.paysdk.view.util;

import android.os.Handler;
import android.os.Looper;

import com.weldatra.paysdk.observer.SecondsWatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 验证码倒计时
 * <p>
 * creator(id) gives one shared ticker per id (the SMS dialogs all use id 1). start() counts down
 * from 60 once a second on the main looper and tells every watcher the seconds left ("60", "59",
 * ... "1"), then "0" when it ends. start() while running begins again at 60; cancel() stops it and
 * tells the watchers "0". Watchers stay registered until they remove themselves.
 */
public class TimeFactory {

	/**
	 * Length of the countdown in seconds.
	 */
	public static final int SECONDS = 60;

	private static final Map<Integer, TimeFactory> TICKERS = new HashMap<Integer, TimeFactory>();

	private final TimeChange timeChange = new TimeChange();
	private Handler handler;
	private int seconds = 0;
	private boolean running = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			if (seconds > 0) {
				timeChange.notifyWatchers(String.valueOf(seconds));
				seconds--;
				handler.postDelayed(this, 1000);
			} else {
				running = false;
				timeChange.notifyWatchers("0");
			}
		}
	};

	private TimeFactory() {
	}

	/**
	 * The shared ticker of this id.
	 */
	public static synchronized TimeFactory creator(int id) {
		TimeFactory ticker = TICKERS.get(id);
		if (ticker == null) {
			ticker = new TimeFactory();
			TICKERS.put(id, ticker);
		}
		return ticker;
	}

	/**
	 * The watcher list of this ticker.
	 */
	public TimeChange getTimeChange() {
		return timeChange;
	}

	/**
	 * 开始倒计时 (from 60; the first value "60" is told at once).
	 */
	public void start() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (handler != null) {
					handler.removeCallbacks(tick);
				}
				handler = new Handler(Looper.getMainLooper());
				seconds = SECONDS;
				running = true;
				tick.run();
			}
		});
	}

	/**
	 * 取消倒计时; a running countdown ends with "0".
	 */
	public void cancel() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (handler != null) {
					handler.removeCallbacks(tick);
				}
				seconds = 0;
				if (running) {
					running = false;
					timeChange.notifyWatchers("0");
				}
			}
		});
	}

	private static void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/**
	 * 倒计时观察者列表
	 */
	public static class TimeChange {

		private final CopyOnWriteArrayList<SecondsWatcher> watchers = new CopyOnWriteArrayList<SecondsWatcher>();

		public void addWatcher(SecondsWatcher watcher) {
			if (watcher != null) {
				watchers.addIfAbsent(watcher);
			}
		}

		public void removeWatcher(SecondsWatcher watcher) {
			watchers.remove(watcher);
		}

		void notifyWatchers(String seconds) {
			for (SecondsWatcher watcher : watchers) {
				watcher.updateSeconds(seconds);
			}
		}
	}
}
