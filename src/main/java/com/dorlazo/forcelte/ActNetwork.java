/*
 * Hosts a network reconnect screen: an activity with a one-page ViewPager whose ReconnectFragment
 * shows the carrier name and a signal-health label, a reconnect button and three automation
 * switches. A reconnect takes the mobile radio down through reflective calls in toggleRadio, may
 * also pause master sync and a connected Wi-Fi, and a Runnable posted on the shared static Handler
 * undoes each of these steps after a delay. The switches write three linked booleans into the
 * private preferences file and start or stop automation through Utils. The activity also checks
 * READ_PHONE_STATE on every start and loads a native ad into its container when a network is
 * available.
 */
package com.dorlazo.forcelte;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Owns the preferences handle, the pager and the native ad. The fragment reaches it by casting
 * getActivity(), and it calls the static toggleRadio through toggleAero.
 */
public class ActNetwork extends AppCompatActivity {
    /**
     * Opened in onCreate on PREF_NAME in private mode; the fragment opens the same file itself, so
     * both read and write the same keys.
     */
    SharedPreferences shPref;
    /**
     * Starts true and is only ever set back to true, by AllowBackKeyTask.
     */
    boolean mUseBackKey=true;
    final Runnable allowBackKey = new AllowBackKeyTask();
    /**
     * Static, so every fragment instance posts its restore task to this one Handler. It binds to
     * the looper of the thread that first initializes this class, and RestoreStateTask touches
     * views on that thread.
     */
    static Handler mHandler=new Handler();

    /**
     * Name of the private preferences file; the constants below are keys inside it, and only their
     * identity matters, not their text.
     */
    public static final String PREF_NAME = "prf_654hfg";
    public static final String PURCHASED_PRO = "prf_priuvn";
    public static final String HAS_RATED = "prf_hrtd5h";
    public static final String NO_OF_LAUNCHES = "prf_nl986g";
    public static final String AUTO_ONOFF = "prf_75ghj";
    public static final String AUTO_ONOFF_SMART = "prf_0ht";
    public static final String AUTO_ONOFF_PERIODIC = "prf_54fho";
    public static final String SHOW_PRO = "prf_pruytrnv87";
    public static final String SALE_ON = "prf_slon76g";
    public static final String FIRST_OPEN_TIME = "prf_fropf7";
    public static final String FIRST_LAUNCH_NOTIF = "prf_uy87fyu";
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * nativeLay is the container from the activity layout; adView is the ad unit inflated into it
     * by setNative.
     */
    LinearLayout nativeLay, adView;
    AdChoicesView adChoicesView;
    /**
     * Null until setNative creates it; onAdLoaded compares the loaded Ad against it before binding
     * anything.
     */
    @Nullable
    private NativeAd nativeAd;
    private AlertDialog alert;
    @Nullable
    private LinearLayout adChoicesContainer;
    /**
     * Starts at 2, but onCreate sets it to 1 before the adapter is built, so the pager shows a
     * single page.
     */
    int tab_count = 2;
    /**
     * Builds the screen and updates launch bookkeeping. The ad is requested first because it needs
     * only the container view. Each commit() writes synchronously, so every value is stored before
     * a later line reads it back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gold_llc_activity_main);
        nativeLay = findViewById(R.id.native_ad_container);
        // Skipped when offline, so nativeAd stays null and onDestroy has nothing to release.
        if (AppMy.isNetworkAvailable()) {
            setNative();
        }
        shPref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Both flags are written on every launch, whatever was stored: afterwards PURCHASED_PRO is
        // true and SALE_ON is false.
        shPref.edit().putBoolean(PURCHASED_PRO, true).commit();
        shPref.edit().putBoolean(SALE_ON, false).commit();
        // A stored 0 means no first-open time yet, so only the first launch records the time;
        // later launches keep the original value.
        if (shPref.getLong(FIRST_OPEN_TIME, 0) == 0) {
            shPref.edit().putLong(FIRST_OPEN_TIME, System.currentTimeMillis()).commit();
        }
        // Sale ends two hours after the first launch
        if (System.currentTimeMillis() - shPref.getLong(FIRST_OPEN_TIME, System.currentTimeMillis()) > 7200000) {
            shPref.edit().putBoolean(SALE_ON, false).commit();
        }
        // Must run before the adapter is created, because getCount reads this field each time the
        // pager asks for the page count.
        tab_count=1;
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Counts every onCreate, including recreations after rotation, starting from 0 when the
        // key is absent.
        shPref.edit().putLong(NO_OF_LAUNCHES, shPref.getLong(NO_OF_LAUNCHES, 0) + 1).commit();
        // Writes the flag only once; after the first launch the condition is false and nothing is
        // stored.
        if(shPref.getBoolean("first_about_shown", false)==false) {
            shPref.edit().putBoolean("first_about_shown", true).commit();
        }
        shPref.getBoolean("data_pref", true);
    }

    /**
     * Every position is served by ReconnectFragment. The page number passed in is 1-based.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions come from getCount, so only 0 is requested while tab_count is 1, and that page
         * receives the number 1.
         */
        @Override
        public Fragment getItem(int position) {
            if(position==0){
                return ReconnectFragment.newInstance(position + 1);
            }else{
                return ReconnectFragment.newInstance(position + 1);
            }
        }

        /**
         * Reads tab_count on every call rather than caching it, so the value set in onCreate is
         * the one the pager sees.
         */
        @Override
        public int getCount() {
            return tab_count;
        }

        /**
         * Returns null for any position other than 0 or 1.
         */
        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return getResources().getString(R.string.tab_manual);
                case 1:
                    return getResources().getString(R.string.tab_pro);
            }
            return null;
        }
    }

    /**
     * Shown by PhoneStatePermissionListener when Dexter asks for a rationale. Cancel ends the
     * request and finishes the activity; OK lets Dexter go on to the system prompt.
     * setCancelable(false) keeps back presses and outside taps from closing the dialog, so only a
     * button ends it.
     */
    @SuppressLint("ResourceType")
    public void showPermissionRationale(final PermissionToken token) {
        new AlertDialog.Builder(this).setTitle("Permissions required!")
                .setMessage(getString(R.string.app_name)+" requires certain permissions to work. Please grant them for correct functionality.")
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.cancelPermissionRequest();
                        finish();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.continuePermissionRequest();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) {
                        token.cancelPermissionRequest();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Keeps asking for READ_PHONE_STATE until it is granted or permanently denied. Each other
     * denial on API 23+ starts a new check with a new listener.
     */
    public class PhoneStatePermissionListener implements MultiplePermissionsListener {
        /**
         * The activity whose dialog shows the rationale; the repeat check in onPermissionsChecked
         * uses the enclosing ActNetwork.this instead.
         */
        private final ActNetwork activity;

        public PhoneStatePermissionListener(ActNetwork activity) {
            this.activity = activity;
        }

        @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
            // A report with no denied responses, or with a permanent denial, ends the loop.
            if (report.getDeniedPermissionResponses().size()>0 && !report.isAnyPermissionPermanentlyDenied() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Each retry is a new Dexter check with a new listener, so the next round starts
                // from a fresh callback rather than from inside this one.
                Dexter.withActivity(ActNetwork.this)
                        .withPermissions(
                                Manifest.permission.READ_PHONE_STATE
                        )
                        .withListener(new PhoneStatePermissionListener(ActNetwork.this))
                        .check();
            }
        }

        /**
         * Hands the token to the activity's dialog, which must continue or cancel it for Dexter to
         * finish the request.
         */
        @Override
        public void onPermissionRationaleShouldBeShown( List<PermissionRequest> permissions, PermissionToken token) {
            activity.showPermissionRationale(token);
        }
    }


    @Override
    protected void onStart(){
        super.onStart();
        // Below API 23 the permission is granted at install, so no runtime check is made. On newer
        // versions the check runs on every start, including a return from the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.READ_PHONE_STATE
                    )
                    .withListener(new PhoneStatePermissionListener(this))
                    .check();
        }

    }

    /**
     * One page of the pager: shows carrier and signal health, runs the forced reconnect and holds
     * the three automation switches. A reconnect in progress is tracked by syncDisabled and
     * wifiIsDisabled, which Refresh sets and RestoreStateTask clears.
     */
    public static class ReconnectFragment extends Fragment {
        /**
         * Key under which newInstance stores the 1-based page number in the arguments bundle.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Set in onCreateView from getActivity() and null until then; onDestroy, the listeners and
         * RestoreStateTask all read it.
         */
        ActNetwork act;
        View rootView;
        TextView health, provider;
        Button reset;
        ScrollView scrollview;
        SharedPreferences shPref;
        PhoneStateListener mSignalListener;
        private TelephonyManager telephonyManager;
        /**
         * Initial label shown until the first signal callback replaces it with a string resource.
         */
        String healthStr = "NORMAL";
        /**
         * Set true by any switch listener; tells onDestroy that automation was already started or
         * stopped by the user in this instance.
         */
        boolean isServicesStarted = false;
        /**
         * Reentrancy guard shared by all three switch listeners; see PeriodicSwitchListener for
         * why it is needed.
         */
        boolean isSwitchAlreadyClicked = false;
        SwitchCompat automate_switch, sm_switch, sw_periodic;
        /**
         * Created once per fragment; this same instance is both posted to mHandler and later
         * removed from it.
         */
        private Runnable mToggleRef = new RestoreStateTask();


        /**
         * When the fragment goes away and no switch was toggled here, it calls
         * Utils.MasterStartAuto if the master flag is saved as on. The application context is used
         * because the activity may already be finishing.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            if(isServicesStarted==false) {
                if (shPref.getBoolean(AUTO_ONOFF, false)){
                    Utils.MasterStartAuto(act.getApplicationContext());
                }
            }
        }

        /**
         * The number is kept in the arguments Bundle so the framework can recreate the fragment
         * with the same number after a configuration change.
         */
        public static ReconnectFragment newInstance(int sectionNumber) {
            ReconnectFragment fragment = new ReconnectFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Wires views, preferences and the signal listener. Switches get their saved state before
         * their listeners are attached, so the setChecked calls here trigger no listener and no
         * start or stop call.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The cast throws ClassCastException if the fragment is placed in any other activity.
            act = (ActNetwork) getActivity();
            rootView = inflater.inflate(R.layout.gold_llc_fragment_1_out, container, false);
            // Same PREF_NAME file the activity uses, so switch states written here are also what
            // onDestroy reads.
            shPref = act.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            mSignalListener = new AndroidPhoneStateListener();
            telephonyManager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);

            scrollview = rootView.findViewById(R.id.scrViewfinal);
            reset = rootView.findViewById(R.id.reconnect_button);
            health = rootView.findViewById(R.id.health_summary);
            provider = rootView.findViewById(R.id.sum_provider);
            // A name of zero or one character, such as an empty string when not registered on a
            // network, leaves the layout's default text in place.
            String name = getNetworkName(act);
            if (name != null && name.length() > 1) {
                provider.setText(name);
            }
            health.setText(healthStr);
            reset.setOnClickListener(new ReconnectClickListener());
            // Updates arrive on onSignalStrengthsChanged until onStop passes LISTEN_NONE; onResume
            // registers again.
            telephonyManager.listen(mSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

            /*************    Automate      ***********/
            automate_switch = rootView.findViewById(R.id.button_auto);
            sm_switch = rootView.findViewById(R.id.smart_auto);
            sw_periodic = rootView.findViewById(R.id.button_periodic_auto);
            automate_switch.setChecked(shPref.getBoolean(AUTO_ONOFF, false));
            sm_switch.setChecked(shPref.getBoolean(AUTO_ONOFF_SMART, false));
            sw_periodic.setChecked(shPref.getBoolean(AUTO_ONOFF_PERIODIC, false));

            automate_switch.setOnCheckedChangeListener(new MasterSwitchListener());
            sm_switch.setOnCheckedChangeListener(new SmartSwitchListener());
            sw_periodic.setOnCheckedChangeListener(new PeriodicSwitchListener());

            textview_summary = rootView.findViewById(R.id.summary_periodic);
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(act);
            // The interval is stored as a string of minutes, defaulting to 1440; parseInt throws
            // NumberFormatException if the stored text is not an integer.
            String periodicIntervalStr = sharedPref.getString("key_periodic_interval", "1440");
            int periodicInterval = Integer.parseInt(periodicIntervalStr);

            // Above 60 minutes the summary shows whole hours by integer division: 1440 gives 24
            // and 90 gives 1. At 60 or less it shows minutes, so 60 stays as 60 minutes.
            if (periodicInterval > 60) {
                int hours = periodicInterval / 60;
                textview_summary.setText(act.getResources().getString(R.string.automate_periodic_force_connect_summary_hours, hours));
            } else {
                textview_summary.setText(act.getResources().getString(R.string.automate_periodic_force_connect_summary_minutes, periodicInterval));
            }
            return rootView;
        }

        /**
         * Handles the periodic switch. setChecked on another switch fires that switch's listener
         * at once; isSwitchAlreadyClicked makes those nested calls return immediately, so this
         * method writes every related preference itself. Trace with smart off: turning periodic on
         * stores PERIODIC=true and AUTO_ONOFF=true, checks master, keeps smart false and calls
         * StartAuto.
         */
        class PeriodicSwitchListener implements CompoundButton.OnCheckedChangeListener {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isSwitchAlreadyClicked == false) {
                    isSwitchAlreadyClicked = true;
                    // Marks that the user changed automation, so onDestroy will not call
                    // MasterStartAuto.
                    isServicesStarted=true;
                    shPref.edit().putBoolean(AUTO_ONOFF_PERIODIC, isChecked).commit();
                    if (shPref.getBoolean(AUTO_ONOFF_PERIODIC, false)) {
                        // Read before any other switch is touched, so it reflects the smart state
                        // at the moment of this toggle.
                        boolean onlyPeriodic=!shPref.getBoolean(AUTO_ONOFF_SMART, false);
                        shPref.edit().putBoolean(AUTO_ONOFF, isChecked).commit();
                        automate_switch.setChecked(true);
                        // Only when smart was off: its flag is written false again and its switch
                        // unchecked, so periodic runs alone.
                        if(onlyPeriodic) {
                            sm_switch.setChecked(false);
                            shPref.edit().putBoolean(AUTO_ONOFF_SMART, false).commit();
                        }
                        Utils.StartAuto(act.getApplicationContext());
                    } else {
                        // Turning periodic off clears the master flag only when smart is also off;
                        // with smart on, master stays checked and on.
                        Utils.stopAutoPeriodic(act.getApplicationContext());
                        if(!shPref.getBoolean(AUTO_ONOFF_SMART, false)) {
                            shPref.edit().putBoolean(AUTO_ONOFF, isChecked).commit();
                            automate_switch.setChecked(false);
                        }
                    }
                    // Cleared only after the nested setChecked calls have returned, so those calls
                    // all saw the guard set.
                    isSwitchAlreadyClicked=false;
                }
            }
        }


        /**
         * Same guarded pattern as the periodic listener. Turning smart on sets and checks master
         * and calls StartAuto; turning it off calls stopAutoSmart.
         */
        class SmartSwitchListener implements CompoundButton.OnCheckedChangeListener {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isSwitchAlreadyClicked == false) {
                    isSwitchAlreadyClicked = true;
                    isServicesStarted=true;
                    shPref.edit().putBoolean(AUTO_ONOFF_SMART, isChecked).commit();
                    if (shPref.getBoolean(AUTO_ONOFF_SMART, false)) {
                        shPref.edit().putBoolean(AUTO_ONOFF, isChecked).commit();
                        automate_switch.setChecked(true);
                        Utils.StartAuto(act.getApplicationContext());
                    } else {
                        Utils.stopAutoSmart(act.getApplicationContext());
                        // Example: switching smart off while periodic is on leaves AUTO_ONOFF true
                        // and master checked, because periodic automation is still on.
                        if(!shPref.getBoolean(AUTO_ONOFF_PERIODIC,false)) {
                            shPref.edit().putBoolean(AUTO_ONOFF, isChecked).commit();
                            automate_switch.setChecked(false);
                        }
                    }
                    isSwitchAlreadyClicked=false;
                }
            }
        }

        /**
         * Master carries the smart flag along with itself but leaves periodic unchanged when
         * turned on. Turning it off clears all three flags and unchecks both child switches before
         * stopping the services.
         */
        class MasterSwitchListener implements CompoundButton.OnCheckedChangeListener {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isSwitchAlreadyClicked == false) {
                    isSwitchAlreadyClicked = true;
                    isServicesStarted=true;
                    shPref.edit().putBoolean(AUTO_ONOFF, isChecked).commit();
                    // Written before the check below, so the stored smart flag always matches
                    // master after this toggle.
                    shPref.edit().putBoolean(AUTO_ONOFF_SMART, isChecked).commit();
                    if (shPref.getBoolean(AUTO_ONOFF, false)) {
                        // The guard blocks the smart listener here, so StartAuto is not called on
                        // top of MasterStartAuto.
                        sm_switch.setChecked(true);
                        Utils.MasterStartAuto(act.getApplicationContext());
                    } else {
                        // Periodic is unchecked and cleared only on this path; the turn-on path
                        // leaves periodic as it was.
                        sm_switch.setChecked(false);
                        sw_periodic.setChecked(false);
                        shPref.edit().putBoolean(AUTO_ONOFF_PERIODIC, false).commit();
                        Utils.MasterStopAutoService(act.getApplicationContext());
                    }
                    isSwitchAlreadyClicked=false;
                }
            }
        }

        /**
         * True only when an active network exists and reports connected; no active network gives
         * false.
         */
        private boolean isOnline() {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }

        /**
         * Receives signal updates while registered and grades them into a bar from 0 to 4, which
         * selects one of three health labels.
         */
        public class AndroidPhoneStateListener extends PhoneStateListener {
            /**
             * Last GSM value read, in the 0 to 31 ASU range with 99 meaning unknown; not updated
             * for CDMA readings.
             */
            public int signalStrengthValue;

            @Override

            public void onSignalStrengthsChanged(SignalStrength signal) {

                // Any exception during the update is swallowed, so the health text keeps its
                // previous value.
                try {
                    super.onSignalStrengthsChanged(signal);
                    // The operator name is refreshed on every signal update, since it can change
                    // while the page is open.
                    String name = getNetworkName(act);
                    if (name != null && name.length() > 1) {
                        provider.setText(name);
                    }
                    // Default bar 2 (normal) stays whenever a reading fails the range checks
                    // below.
                    int signal_bar = 2;
                    if (signal.isGsm()) {
                        signalStrengthValue = signal.getGsmSignalStrength();
                        // Only readings of 5 or more that are not 99 are graded, so ASU 3 or 99
                        // keeps bar 2. Example: ASU 10 is below 12 but at least 8, giving bar 3;
                        // ASU 15 gives bar 4.
                        if (signalStrengthValue >= 5 && signalStrengthValue != 99) {
                            if (signalStrengthValue <= 2 || signalStrengthValue == 99)
                                signal_bar = 0;
                            else if (signalStrengthValue >= 12)
                                signal_bar = 4;
                            else if (signalStrengthValue >= 8)
                                signal_bar = 3;
                            else if (signalStrengthValue >= 5)
                                signal_bar = 2;
                            else
                                signal_bar = 1;
                        }
                    } else {
                        // Non-GSM readings are graded on both CDMA dBm and Ec/Io.
                        int dbm = signal.getCdmaDbm();
                        int ecio = signal.getCdmaEcio();
                        // If dBm is below -95 and Ec/Io is also below -130, the reading is not
                        // graded and bar 2 stays.
                        if (dbm >= -95 || ecio >= -130) {
                            int levelDbm;
                            int levelEcio;

                            // Example for dBm: -70 is level 4, -90 is level 2 and -98 is level 1.
                            if (dbm >= -75)
                                levelDbm = 4;
                            else if (dbm >= -85)
                                levelDbm = 3;
                            else if (dbm >= -95)
                                levelDbm = 2;
                            else if (dbm >= -100)
                                levelDbm = 1;
                            else
                                levelDbm = 0;

                            // Ec/Io are in dB*10
                            if (ecio >= -90)
                                levelEcio = 4;
                            else if (ecio >= -110)
                                levelEcio = 3;
                            else if (ecio >= -130)
                                levelEcio = 2;
                            else if (ecio >= -150)
                                levelEcio = 1;
                            else
                                levelEcio = 0;
                            // The weaker of the two levels wins. Example: -80 dBm gives level 3
                            // and Ec/Io of -120 gives level 2, so the bar is 2.
                            signal_bar = (levelDbm < levelEcio) ? levelDbm : levelEcio;
                        }
                    }

                    // Bar 4 maps to strong, 3 and 2 to normal, 1 and 0 to weak; the code above
                    // produces no other value.
                    switch (signal_bar) {
                        case 4:
                            health.setText(R.string.info_network_health_strong);
                            break;
                        case 3:
                            health.setText(R.string.info_network_health_normal);
                            break;
                        case 2:
                            health.setText(R.string.info_network_health_normal);
                            break;
                        case 1:
                            health.setText(R.string.info_network_health_weak);
                            break;
                        case 0:
                            health.setText(R.string.info_network_health_weak);
                            break;
                    }

                } catch (Exception e) {

                }

            }
        }

        /**
         * Stops signal updates so the listener does not write into the views while the fragment is
         * stopped; failures here are ignored.
         */
        @Override
        public void onStop() {
            super.onStop();
            try {
                telephonyManager.listen(mSignalListener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception e) {

            }

        }

        /**
         * Starts a forced reconnect. It disables the button and switches the radio off. If the
         * preferences allow, it also turns off master sync and a connected Wi-Fi. After 9 s,
         * RestoreStateTask undoes each of these steps.
         */
        public void Refresh(Context context){
            // Disabled so a second reconnect cannot start until RestoreStateTask enables the
            // button again.
            reset.setEnabled(false);
            // Status 1 becomes enabled=true in toggleRadio, which turns the radio off.
            toggleAero(act, 1);
            // A failure in the sync or Wi-Fi steps is swallowed; the restore is still scheduled
            // below, and only steps whose flag was set are undone.
            try {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                // Both preferences default to true. Each flag records that this reconnect made the
                // change, so RestoreStateTask restores only what was changed here and clears it.
                if (sharedPreferences.getBoolean("key_data_sync", true)) {
                    // The flag is set after the call, so if disableAutoSync throws, the restore
                    // will not switch sync on.
                    disableAutoSync();
                    syncDisabled = true;
                }

                if (sharedPreferences.getBoolean("key_reconnect_wifi", true)) {
                    ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Wi-Fi is turned off only when connected or connecting, so a Wi-Fi that was
                    // already off is never turned on by the restore.
                    if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED
                            || conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING) {

                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        // If setWifiEnabled throws, the flag stays false and the restore leaves
                        // Wi-Fi alone.
                        wifiManager.setWifiEnabled(false);
                        wifiIsDisabled = true;
                    }
                }
            } catch (Throwable t) {

            }
            // 9000 ms is how long the radio stays down before RestoreStateTask brings it back.
            mHandler.postDelayed(mToggleRef, 9000);
            // Runs right after scheduling, not after the restore.
            ServiceReset.NotificationReset(act);
        }

        /**
         * Created by the click listener and dismissed by RestoreStateTask when the reconnect ends.
         */
        Snackbar snackBar;

        class ReconnectClickListener implements View.OnClickListener {
            @Override
            public void onClick(final View view) {
                // Refresh starts the reconnect, with the activity as context, before the Snackbar
                // is built.
                Refresh(act);
                // LENGTH_INDEFINITE keeps the message up for the whole reconnect; the action has
                // no listener.
                snackBar = Snackbar.make(view, getResources().getString(R.string.force_reconnect_status), Snackbar.LENGTH_INDEFINITE)
                        .setAction("Action", null);
                snackBar.show();
            }
        }

        /**
         * Undoes Refresh on the Handler's thread, in order: radio, Wi-Fi, sync, then the UI. Wi-Fi
         * and sync are restored only when their flags show this reconnect changed them.
         */
        class RestoreStateTask implements Runnable {
            public void run() {
                // Status 0 brings the radio back up.
                toggleAero(act, 0);
                if (wifiIsDisabled) {
                    WifiManager wifiManager = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
                    wifiManager.setWifiEnabled(true);
                    wifiIsDisabled = false;
                }
                if (syncDisabled) {
                    enableAutoSync();
                    syncDisabled = false;
                }
                // Drops any other pending post of the same Runnable, so one restore runs per
                // reconnect.
                mHandler.removeCallbacks(mToggleRef);
                // reset stays null until onCreateView runs, hence the check.
                if (reset != null)
                    reset.setEnabled(true);
                if (snackBar != null)
                    snackBar.dismiss();
                // Shown after the radio has been asked to come back.
                Toast.makeText(act, R.string.please_wait, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * True between a Refresh that turned master sync off and the restore that turns it back
         * on.
         */
        boolean syncDisabled = false;

        /**
         * Master sync is a device-wide setting that covers every account, not only this app.
         */
        public void enableAutoSync() {
            ContentResolver.setMasterSyncAutomatically(true);
        }

        public void disableAutoSync() {
            ContentResolver.setMasterSyncAutomatically(false);
        }

        /**
         * True between a Refresh that turned Wi-Fi off and the restore that turns it on again.
         */
        boolean wifiIsDisabled = false;

        /**
         * Returns the registered operator's name from TelephonyManager, which may be empty when
         * not registered.
         */
        String getNetworkName(Context c) {
            TelephonyManager manager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getNetworkOperatorName();
        }

        /**
         * Assigned in onCreateView and read again in onResume, which runs after it.
         */
        TextView textview_summary;

        private static final int PLUS_ONE_REQUEST_CODE = 0;

        /**
         * Recomputes the periodic summary each time the page becomes visible, so an interval
         * changed elsewhere is shown. The rules are the same as in onCreateView. Signal updates
         * that onStop ended start again here.
         */
        @Override
        public void onResume() {
            super.onResume();
            telephonyManager.listen(mSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(act);
            String periodicIntervalStr = sharedPref.getString("key_periodic_interval", "1440");
            // Same parsing as in onCreateView, so a non-integer value throws here too.
            int periodicInterval = Integer.parseInt(periodicIntervalStr);

            if (periodicInterval > 60) {
                int hours = periodicInterval / 60;
                textview_summary.setText(act.getResources().getString(R.string.automate_periodic_force_connect_summary_hours, hours));
            } else {
                textview_summary.setText(act.getResources().getString(R.string.automate_periodic_force_connect_summary_minutes, periodicInterval));
            }
        }

        /**
         * Status 1 takes the radio down and any other value brings it up. Every exception is
         * swallowed here, including ones toggleRadio does not catch.
         */
        private void toggleAero(Context context, int status) {
            try {
                toggleRadio(context, status == 1);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Releases the native ad if one was created; nativeAd is null when setNative ran offline or
     * failed early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) nativeAd.destroy();
    }


    /**
     * Sets mUseBackKey back to true when run; the field starts true.
     */
    class AllowBackKeyTask implements Runnable {
        public void run() {
            mUseBackKey=true;
        }
    }


    /**
     * Starts a new plain thread for every call and returns it already running, so the caller can
     * join or interrupt it; an exception from the runnable ends only that thread.
     */
    static public  Thread performOnBackgroundThread(final Runnable runnable) {
        final Thread t = new Thread() {
            @Override
            public void run() {
                runnable.run();
            }
        };
        t.start();
        return t;
    }


    /**
     * Stores HAS_RATED before opening the store, so the flag is set even if the store cannot be
     * opened.
     */
    class RateClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            shPref.edit().putBoolean(HAS_RATED, true).commit();
            LaunchGP(ActNetwork.this, getPackageName());
        }
    }



    /**
     * Opens the store page for pack. The market scheme goes to an installed store app; if
     * startActivity throws an Exception, such as ActivityNotFoundException when none is installed,
     * the https page is opened instead.
     */
    @SuppressLint("WrongConstant")
    public static void LaunchGP(Context c, String pack) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pack));
            // NEW_TASK allows starting from a non-activity context; NO_HISTORY and
            // EXCLUDE_FROM_RECENTS keep the store page out of the back stack and out of recents.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            c.startActivity(i);
        } catch (Exception e) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse
                    ("https://play.google.com/store/apps/details?id=" + pack));
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            c.startActivity(i);
        } catch (Throwable t) {
            Toast.makeText(c.getApplicationContext(), "Rating not supported", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Calls hidden telephony methods through reflection, with one path below API 21 and another
     * from API 21 on. The reflective failures listed in each catch are ignored, so on a device
     * where the hidden members differ the call does nothing.
     */
    public static void toggleRadio(Context context, boolean enabled) {

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                final ConnectivityManager conman = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                final Class conmanClass = Class.forName(conman.getClass()
                        .getName());
                // mService is the hidden service proxy inside ConnectivityManager; setAccessible
                // lets the private field be read.
                final Field iConnectivityManagerField = conmanClass
                        .getDeclaredField("mService");
                iConnectivityManagerField.setAccessible(true);
                final Object iConnectivityManager = iConnectivityManagerField
                        .get(conman);
                final Class iConnectivityManagerClass = Class
                        .forName(iConnectivityManager.getClass().getName());
                final Method setRadioMethod = iConnectivityManagerClass
                        .getDeclaredMethod("setRadio", int.class,
                                boolean.class);
                setRadioMethod.setAccessible(true);

                // setRadio receives the inverse of enabled, so enabled=true asks for the mobile
                // radio to be switched off.
                setRadioMethod.invoke(iConnectivityManager,
                        ConnectivityManager.TYPE_MOBILE, !enabled);
            } catch (SecurityException ignored) {

            } catch (IllegalArgumentException ignored) {

            } catch (ClassNotFoundException ignored) {

            } catch (NoSuchFieldException ignored) {

            } catch (IllegalAccessException ignored) {

            } catch (NoSuchMethodException ignored) {

            } catch (InvocationTargetException ignored) {

            }
        } else {


            try {
                TelephonyManager telephonyService = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                // getITelephony is a hidden accessor on TelephonyManager that returns the
                // telephony service proxy; setCellInfoListRate is then looked up on that proxy's
                // runtime class.
                Method method = Class
                        .forName(telephonyService.getClass().getName())
                        .getDeclaredMethod("getITelephony");
                method.setAccessible(true);
                Object obj = method
                        .invoke(telephonyService);
                method = Class
                        .forName(obj.getClass().getName())
                        .getDeclaredMethod("setCellInfoListRate", int.class);

                method.setAccessible(true);
                // enabled=true passes a rate of 10 and false passes 0.
                if (enabled) {
                    method.invoke(obj, 10);
                } else {
                    method.invoke(obj, 0);
                }
            } catch (SecurityException ignored) {

            } catch (IllegalArgumentException ignored) {

            } catch (ClassNotFoundException ignored) {

            } catch (IllegalAccessException ignored) {

            } catch (NoSuchMethodException ignored) {

            } catch (InvocationTargetException ignored) {

            }
        }

    }

    /**
     * Stores the data_pref flag each time the bound switch changes.
     */
    class DataPrefListener implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            shPref.edit().putBoolean("data_pref", isChecked).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent i){
        super.onNewIntent(i);
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    /**
     * Inflates the ad layout into nativeLay and starts loading an ad. The container is hidden
     * until onAdLoaded binds a matching ad, so a failed load leaves it hidden; onError does
     * nothing.
     */
    void setNative() {
        try{
            // adView is added to the container before any ad loads; viewNative fills it later.
            adView = (LinearLayout) getLayoutInflater().inflate(R.layout.rc_native_ad_unit, nativeLay, false);
            nativeLay.addView(adView);
            if (AppMy.isNetworkAvailable()) {
                nativeLay.setVisibility(View.GONE);
                // The placement id comes from a string resource.
                nativeAd = new NativeAd(ActNetwork.this, getString(R.string.tfb_native));
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        try{
                            // Ignores callbacks for an ad other than the current nativeAd, and
                            // does nothing when the layout is missing.
                            if ((nativeAd == null || nativeAd != ad)  || adView==null)
                                return;
                            // Clears any earlier registration before the views are bound again.
                            nativeAd.unregisterView();
                            adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                            adChoicesView = new AdChoicesView(getApplicationContext(), nativeAd, true);
                            // Index 0 puts the AdChoices icon first in its container.
                            adChoicesContainer.addView(adChoicesView, 0);
                            // The container becomes visible only after the AdChoices view is in
                            // place, just before the views are filled.
                            nativeLay.setVisibility(View.VISIBLE);
                            viewNative(nativeAd, adView);
                            nativeAd.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        int id = v.getId();
                                        switch (id) {
                                            case R.id.native_ad_call_to_action:
                                                Log.d("", "Call to action button clicked");
                                                break;
                                            case R.id.native_ad_media:
                                                Log.d("", "Main image clicked");
                                                break;
                                            default:
                                                Log.d("", "Other ad component clicked");
                                        }
                                    }
                                    // Returning false lets the touch go on to the ad SDK's own
                                    // click handling; this listener only logs.
                                    return false;
                                }
                            });
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                nativeAd.loadAd();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Fills the ad layout from ad and registers it for clicks. Any exception, such as a missing
     * view id in the layout, is printed and the ad stays partly bound.
     */
    public static void viewNative(NativeAd ad, View adView) {
        try{
            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);

            // This media listener only logs playback events.
            nativeAdMedia.setListener(new MediaViewListener() {
                    @Override
                    public void onVolumeChange(MediaView mediaView, float volume) {
                        Log.i("", "MediaViewEvent: Volume " + volume);
                    }

                    @Override
                    public void onPause(MediaView mediaView) {
                        Log.i("", "MediaViewEvent: Paused");
                    }

                    @Override
                    public void onPlay(MediaView mediaView) {
                        Log.i("", "MediaViewEvent: Play");
                    }

                    @Override
                    public void onFullscreenBackground(MediaView mediaView) {
                        Log.i("", "MediaViewEvent: FullscreenBackground");
                    }

                    @Override
                    public void onFullscreenForeground(MediaView mediaView) {
                        Log.i("", "MediaViewEvent: FullscreenForeground");
                    }

                    @Override
                    public void onExitFullscreen(MediaView mediaView) {
                        Log.i("", "MediaViewEvent: ExitFullscreen");
                    }

                    @Override
                    public void onEnterFullscreen(MediaView mediaView) {
                        Log.i("", "MediaViewEvent: EnterFullscreen");
                    }

                    @Override
                    public void onComplete(MediaView mediaView) {
                        Log.i("", "MediaViewEvent: Completed");
                    }

            });

            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            nativeAdSocialContext.setText(ad.getAdSocialContext());
            nativeAdCallToAction.setText(ad.getAdCallToAction());
            // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
            // call to action.
            nativeAdCallToAction.setVisibility(
                    ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            // The title view shows the advertiser name.
            nativeAdTitle.setText(ad.getAdvertiserName());
            nativeAdBody.setText(ad.getAdBodyText());
            sponsoredLabel.setText(ad.getSponsoredTranslation());

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdIcon);
            clickableViews.add(nativeAdMedia);
            clickableViews.add(nativeAdCallToAction);
            // Icon, media and button become clickable; title, body and the other views are not in
            // the list.
            ad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
            // The tags tell the SDK which ad component each view shows.
            NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
            NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
            NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
            NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
            NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
