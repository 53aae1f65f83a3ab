/*
 * Gathers static helpers that schedule and cancel the app's alarms, start and stop its background
 * services, switch the mobile radio through hidden system interfaces reached by reflection, and
 * check installed packages and running services. When the prf_75ghj flag in the prf_654hfg
 * preferences file is set, StartAuto calls stopAuto first, so each start replaces whatever alarms
 * and services were already active. Each alarm is keyed by a PendingIntent built from an action, a
 * target class and request code 0, so the cancel paths can rebuild an equal PendingIntent instead
 * of storing one. Most failures are caught and ignored, so callers get no error signal.
 */
package com.dorlazo.forcelte;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("WrongConstant") public class Utils {

	/**
	 * Chooses a reflection path by platform level. Below Lollipop it calls setRadio on the object
	 * held in ConnectivityManager's private mService field. From Lollipop on it fetches ITelephony
	 * through TelephonyManager's getITelephony and calls setCellInfoListRate. Any lookup or
	 * invocation failure, such as a hidden member being absent, is caught and the call does
	 * nothing.
	 */
	public static void setRadioGingerplus(Context context, final boolean turnOn) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			try {
				final ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				//mService field of the ConnectivityManager class
				final Field iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
				iConnectivityManagerField.setAccessible(true);
				// Reads the private binder object so its own declared methods can be looked up;
				// the setAccessible call above is needed because the field is private.
				final Object iConnectivityManager = iConnectivityManagerField.get(conman);
				final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
				final Method[] methods = iConnectivityManagerClass.getDeclaredMethods();
				// Logs each declared method name under the tag methods; this only helps inspection
				// and does not affect the call below.
				for (Method method : methods)
					Log.d("methods", method.getName());
				final Method setRadioMethod = iConnectivityManagerClass.getDeclaredMethod("setRadio", int.class, boolean.class);
				setRadioMethod.setAccessible(true);
				// Passes the negation of turnOn together with TYPE_MOBILE, so turnOn true sends
				// false to setRadio.
				setRadioMethod.invoke(iConnectivityManager, ConnectivityManager.TYPE_MOBILE, !turnOn);
			} catch (final SecurityException e) {
			} catch (final IllegalArgumentException e) {
			} catch (final ClassNotFoundException e) {
			} catch (final NoSuchFieldException e) {
			} catch (final IllegalAccessException e) {
			} catch (final NoSuchMethodException e) {
			} catch (final InvocationTargetException e) {
			}
		} else {
			try {
				final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				//getITelephony method
				final Method getITelephonyMethod = Class.forName(tm.getClass().getName()).getDeclaredMethod("getITelephony");
				//Ignore that the method is supposed to be private
				getITelephonyMethod.setAccessible(true);

				//Invoke getITelephony to get the ITelephony interface
				final Object iTelephony = getITelephonyMethod.invoke(tm);

				// The class is taken from the runtime object, so the lookup runs against the
				// concrete implementation's declared methods.
				final Method setRilCellInfoListRateMethod = Class.forName(iTelephony.getClass().getName()).getDeclaredMethod("setCellInfoListRate", int.class);

				setRilCellInfoListRateMethod.setAccessible(true);
				// turnOn true requests a rate of 10 and false a rate of 0; the
				// NullPointerException handler below covers getITelephony returning null.
				if (turnOn) {
					setRilCellInfoListRateMethod.invoke(iTelephony, 10);
				} else {
					setRilCellInfoListRateMethod.invoke(iTelephony, 0);
				}
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			} catch (ClassNotFoundException e) {
			} catch (IllegalAccessException e) {
			} catch (NoSuchMethodException e) {
			} catch (InvocationTargetException e) {
			} catch (NullPointerException e) {
			}
		}
	}
    
    /**
     * Returns true only when PackageManager yields info for the name; any Throwable, including the
     * not-found exception for an absent package, leaves pi null and gives false.
     */
    public static boolean checkIfPackageInstalled(final Context context, final String packagename) {
    	PackageInfo pi = null;
    	try {
    	    pi = context.getPackageManager().getPackageInfo(packagename, 0);
    	}catch(final Throwable e){
    	}
    	if (pi != null) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
	/**
	 * Cancels the repeating ALARMSMART alarm and then delegates to stopAuto, which repeats that
	 * cancel and also stops the services and the ALARMTIME alarm.
	 */
	public static void MasterStopAutoService(final Context context) {
		for (int pass = 0; pass < 1; pass++) {
			try {
				try {
					final Intent trigalar = new Intent("com.dorlazo.forcelte.ALARMSMART");
					trigalar.setClass(context, Alarm.class);
					// The same action, the Alarm class and request code 0 make this PendingIntent
					// equal to the one StartAuto schedules, which is what lets cancel find it.
					final PendingIntent pending = PendingIntent.getBroadcast(context, 0, trigalar, 0);
					final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					// The cancel is tried three times, each attempt guarded on its own so one
					// failure does not skip the rest.
					for (int i = 0; i < 3; i++) {
						try {
							alarm.cancel(pending);
						} catch (Exception e1) {
						}
					}
				} catch (final Exception e2) {
				}
			} catch (final Exception e) {
			}
		}
		try {
			stopAuto(context);
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing unless prf_75ghj is true. It then clears prior alarms and services through
	 * stopAuto. If prf_0ht is set, it schedules the ALARMSMART repeater and starts SmartService.
	 * If prf_54fho is set, it arms a one-shot ALARMTIME alarm. The two flags are checked
	 * independently, so both, either or neither branch may run.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	@SuppressLint("WrongConstant") public static void StartAuto(final Context context) {		
		final SharedPreferences prefsMain = context.getSharedPreferences("prf_654hfg", Context.MODE_PRIVATE);
		if(prefsMain.getBoolean("prf_75ghj", false) == true){
			stopAuto(context);
			if(prefsMain.getBoolean("prf_0ht", false) == true){
				for (int pass = 0; pass < 1; pass++) {
					try {
						final Intent trigalar = new Intent("com.dorlazo.forcelte.ALARMSMART");
						trigalar.setClass(context, Alarm.class);
						final PendingIntent pending = PendingIntent.getBroadcast(context, 0, trigalar, 0);
						final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						try {
							alarm.cancel(pending);
						} catch (Exception e1) {
						}
						// The first fire comes about 100 ms from now, then every 600000 ms (10
						// minutes), with RTC_WAKEUP waking the device.
						alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100, 600000, pending);
					} catch (final Exception e) {
					}
				}
				try {
					final Intent autointent = new Intent(context, SmartService.class);
					try {
						// Stopping first means a running SmartService is started fresh rather than
						// receiving a second start.
						context.stopService(autointent);
					} catch (Exception e) {
					}
					// From Oreo on, the service is started through startForegroundService, which
					// requires the service to call startForeground shortly after it starts.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						context.startForegroundService(autointent);
					} else
						context.startService(autointent);
				} catch (final Exception e) {
					// A failed start leaves the periodic alarm below to be scheduled on its own.
				}
			}
			if(prefsMain.getBoolean("prf_54fho", false) == true)
			{
				try{ 
					try{
						Intent intentTrig = new Intent("com.dorlazo.forcelte.ALARMTIME");
						intentTrig.setClass(context, AlarmTime.class);
						final PendingIntent pending = PendingIntent.getBroadcast(context, 0, intentTrig, 0);
						AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
						
						SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(context);
				        // The interval is stored as a string in minutes and defaults to 1440; a
				        // non-numeric value throws NumberFormatException, which the outer
				        // Throwable handlers catch, so no alarm is set.
				        int interval = Integer.parseInt(prf.getString("key_periodic_interval", "1440"));

						
						try
						{ 
							alarm.cancel(pending);
						} catch (Exception ex){}
						try{
							if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
								// The delay is interval times 60000 ms, so the default 1440 gives
								// 86400000 ms, one day. This alarm fires once and is not
								// repeating; on M and later it may also fire while the device is
								// idle.
								alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(interval*60000), pending);
							} else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
								alarm.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(interval*60000), pending);
							else
								alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(interval*60000), pending);
						} catch (Exception ex1) {}
					}catch(Throwable throwable2){}
				}catch(Throwable throwable){}
			}
		}
	}

	/**
	 * Tears down both schedules. First it cancels the ALARMSMART alarm and stops Alarm and
	 * SmartService. After a 200 ms pause it cancels the ALARMTIME alarm and stops AlarmTime and
	 * ServiceReset. The pause blocks the calling thread.
	 */
	public static void stopAuto(final Context context) {
		try {
			context.getSharedPreferences("prf_654hfg", Context.MODE_PRIVATE);
	
			for (int pass = 0; pass < 1; pass++) {
				try {
					final Intent trigalar = new Intent("com.dorlazo.forcelte.ALARMSMART");
					trigalar.setClass(context, Alarm.class);
					final PendingIntent pending = PendingIntent.getBroadcast(context, 0, trigalar, 0);
					final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					for (int i = 0; i < 3; i++) {
						try {
							alarm.cancel(pending);
						} catch (Exception e1) {
						}
						try {
							context.stopService(new Intent(context, Alarm.class));
						} catch (Exception e) {
						}
						try {
						context.stopService(new Intent(context, SmartService.class));
						} catch (Exception e) {}
					}
				} catch (final Exception e) {
				}
			}
			// Waits 200 ms between the two halves; if the sleep is interrupted, the exception is
			// caught and the second half still runs.
			try{ Thread.sleep(200); } catch (final Exception exz) {}
			for (int pass = 0; pass < 1; pass++) {
				try
				{ 
					Intent intentTrig = new Intent("com.dorlazo.forcelte.ALARMTIME");
					intentTrig.setClass(context, AlarmTime.class);
					final PendingIntent pending = PendingIntent.getBroadcast(context, 0, intentTrig, 0);
					AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					for(int i=0; i<3;i++){
						try
						{ 
							alarm.cancel(pending);
						} catch (Exception ex){}
						try
						{ 
							context.stopService(new Intent(context, AlarmTime.class));
						} catch (Exception ex){}
						try
						{ 
							final Intent autointent = new Intent(context, ServiceReset.class);
							context.stopService(autointent);
						} catch (Exception ex){}
					}
				}catch(Exception throwable){}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Performs only the first half of stopAuto and leaves the ALARMTIME alarm and its services
	 * untouched, but still sleeps 200 ms at the end.
	 */
	public static void stopAutoSmart(final Context context) {
		try {
			context.getSharedPreferences("prf_654hfg", Context.MODE_PRIVATE);
	
			for (int pass = 0; pass < 1; pass++) {
				try {
					final Intent trigalar = new Intent("com.dorlazo.forcelte.ALARMSMART");
					trigalar.setClass(context, Alarm.class);
					final PendingIntent pending = PendingIntent.getBroadcast(context, 0, trigalar, 0);
					final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					for (int i = 0; i < 3; i++) {
						try {
							alarm.cancel(pending);
						} catch (Exception e1) {
						}
						try {
							context.stopService(new Intent(context, Alarm.class));
						} catch (Exception e) {
						}
						try {
						context.stopService(new Intent(context, SmartService.class));
						} catch (Exception e) {}
					}
				} catch (final Exception e) {
				}
			}
			try{ Thread.sleep(200); } catch (final Exception exz) {}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Performs only the second half of stopAuto, cancelling ALARMTIME and stopping AlarmTime and
	 * ServiceReset, without the 200 ms pause.
	 */
	public static void stopAutoPeriodic(final Context context) {
		try {
			context.getSharedPreferences("prf_654hfg", Context.MODE_PRIVATE);
	
			for (int pass = 0; pass < 1; pass++) {
				try{ 
					Intent intentTrig = new Intent("com.dorlazo.forcelte.ALARMTIME");
					intentTrig.setClass(context, AlarmTime.class);
					final PendingIntent pending = PendingIntent.getBroadcast(context, 0, intentTrig, 0);
					AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
					for(int i=0; i<3;i++){
						try
						{ 
							alarm.cancel(pending);
						} catch (Exception ex){}
						try
						{ 
							context.stopService(new Intent(context, AlarmTime.class));
						} catch (Exception ex){}
						try
						{ 
							final Intent autointent = new Intent(context, ServiceReset.class);
							context.stopService(autointent);
						} catch (Exception ex){}
					}
				}catch(Exception throwable){}
			}
		} catch (Exception e) {
		}
	}

	
	/**
	 * Delegates to StartAuto with no extra steps.
	 */
	public static void MasterStartAuto(final Context context) {
		StartAuto(context);
	}

	/**
	 * Schedules a single ALARMSMARTTRIGGER broadcast milisecin ms from now, after StopTrigSmart
	 * clears the earlier one. For example, milisecin 30000 fires about 30 seconds later. The
	 * setter is chosen by platform level, as for the ALARMTIME alarm in StartAuto.
	 */
	public static void StartTrigSmartNew(Context context, long milisecin) {
		try {
			StopTrigSmart(context);
			Intent trigalar = new Intent("com.dorlazo.forcelte.ALARMSMARTTRIGGER");
			trigalar.setClass(context, AlarmSmartTrigger.class);
			final PendingIntent pending = PendingIntent.getBroadcast(context, 0, trigalar, 0);
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			try{
				alarm.cancel(pending);
			} catch (Exception exx1){}
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+milisecin, pending);
			} else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				alarm.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+milisecin, pending);
			else
				alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+milisecin, pending);
		} catch (Exception ex) {}
	}
	
	/**
	 * Rebuilds the same PendingIntent as StartTrigSmartNew, then cancels it three times, also
	 * stopping AlarmSmartTrigger on each pass. The service lookup here sits outside any try block,
	 * so an exception from it reaches the caller.
	 */
	public static void StopTrigSmart(Context context) {
			Intent trigalar = new Intent("com.dorlazo.forcelte.ALARMSMARTTRIGGER");
			trigalar.setClass(context, AlarmSmartTrigger.class);
			final PendingIntent pending = PendingIntent.getBroadcast(context, 0, trigalar, 0);
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			for(int i = 0; i<3; i++){
				try
				{ alarm.cancel(pending);
				} catch (Exception exx1){}
				try {
				context.stopService(new Intent(context, AlarmSmartTrigger.class));
				} catch (Exception exz2) {}
			}
	}
	
	/**
	 * On Oreo and later it returns true without checking anything. Below Oreo it scans the running
	 * services and compares fully qualified class names, so serviceClassName must be the full
	 * name, as Class.getName() gives it.
	 */
	public static boolean isMyServiceRunning(Context context, String serviceClassName) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			return true;
		} else {
			final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (serviceClassName.equals(service.service.getClassName())) {
					return true;
				}
			}
			return false;
		}
	}
}
