/*
 * Builds a diagnostics screen showing display density, SDK level, Android release, a launch
 * counter and a text block of stored preference values followed by filtered logcat output. The
 * twelve test buttons route clicks to this fragment only while it is resumed. Each click vibrates
 * and, if a listener is attached, forwards the matching TEST1–TEST12 interaction value.
 * getDescription runs logcat once during view creation, keeps lines containing the app's package
 * name, shows up to the last 200 of them and then clears the device log.
 */
package com.dorvario.espotoquiz.fragments;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvario.espotoquiz.MainActivity;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.enums.FragmentInteractionEnum;
import com.dorvario.espotoquiz.preferences.SettingsPreference;
import com.dorvario.espotoquiz.system.Util;
import com.dorvario.espotoquiz.websockets.WebSocketMaster;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class TestFragment extends AbstractFragment implements View.OnClickListener {
	private static final String LOG_TAG = TestFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		TextView density = layout.findViewById(R.id.density);
		TextView sdk = layout.findViewById(R.id.sdk);
		TextView androidVersion = layout.findViewById(R.id.android_version);
		TextView androidLaunchCounter = layout.findViewById(R.id.android_launch_counter);
		TextView logcat = layout.findViewById(R.id.android_logcat);

		// Starts at 1 so the density view still shows "1.0" if reading the display metrics throws
		// a NullPointerException.
		double densityValue = 1f;
		try {
			densityValue = getResources().getDisplayMetrics().density;
		} catch (NullPointerException e) {
			Log.e(LOG_TAG, "Error reading device density", e);
		}
		// One try wraps all four setText calls, so a failure in any of them skips the ones after
		// it. The logcat view is set outside this block and is filled regardless.
		try {
			// Formats with one decimal in the default locale, e.g. a density of 2.625 shows as
			// "2.6".
			density.setText(String.format("%.1f", densityValue));
			sdk.setText(String.format("%d", android.os.Build.VERSION.SDK_INT));
			androidVersion.setText(Build.VERSION.RELEASE);
			androidLaunchCounter.setText(String.format("%s", SettingsPreference.getLaunchCounter()));
		}
		catch (Exception e) {
			Log.e(LOG_TAG, "Error reading device meta data", e);
		}
		// getDescription starts a shell process and reads its whole output synchronously, so view
		// creation waits for it.
		logcat.setText(getDescription());
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are attached here and removed in onPause, so clicks are handled only while the
		// fragment is resumed.
		layout.findViewById(R.id.test1).setOnClickListener(this);
		layout.findViewById(R.id.test2).setOnClickListener(this);
		layout.findViewById(R.id.test3).setOnClickListener(this);
		layout.findViewById(R.id.test4).setOnClickListener(this);
		layout.findViewById(R.id.test5).setOnClickListener(this);
		layout.findViewById(R.id.test6).setOnClickListener(this);
		layout.findViewById(R.id.test7).setOnClickListener(this);
		layout.findViewById(R.id.test8).setOnClickListener(this);
		layout.findViewById(R.id.test9).setOnClickListener(this);
		layout.findViewById(R.id.test10).setOnClickListener(this);
		layout.findViewById(R.id.test11).setOnClickListener(this);
		layout.findViewById(R.id.test12).setOnClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		layout.findViewById(R.id.test1).setOnClickListener(null);
		layout.findViewById(R.id.test2).setOnClickListener(null);
		layout.findViewById(R.id.test3).setOnClickListener(null);
		layout.findViewById(R.id.test4).setOnClickListener(null);
		layout.findViewById(R.id.test5).setOnClickListener(null);
		layout.findViewById(R.id.test6).setOnClickListener(null);
		layout.findViewById(R.id.test7).setOnClickListener(null);
		layout.findViewById(R.id.test8).setOnClickListener(null);
		layout.findViewById(R.id.test9).setOnClickListener(null);
		layout.findViewById(R.id.test10).setOnClickListener(null);
		layout.findViewById(R.id.test11).setOnClickListener(null);
		layout.findViewById(R.id.test12).setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		// Vibration comes before the listener check, so a click still vibrates when no listener is
		// attached.
		Util.singleButtonVibration(v.getContext());
		if (mListener == null) {
			return;
		}

		// Ids are matched in an if-else chain, and an id outside test1..test12 does nothing.
		if (v.getId() == R.id.test1) {
			mListener.onFragmentInteraction(FragmentInteractionEnum.TEST1);
		} else if (v.getId() == R.id.test2) {
			mListener.onFragmentInteraction(FragmentInteractionEnum.TEST2);
		} else if (v.getId() == R.id.test3) {
			mListener.onFragmentInteraction(FragmentInteractionEnum.TEST3);
		} else if (v.getId() == R.id.test4) {
			mListener.onFragmentInteraction(FragmentInteractionEnum.TEST4);
		} else if (v.getId() == R.id.test5) {
			mListener.onFragmentInteraction(FragmentInteractionEnum.TEST5);
		} else if (v.getId() == R.id.test6) {
			mListener.onFragmentInteraction(FragmentInteractionEnum.TEST6);
		} else if (v.getId() == R.id.test7) {
			mListener.onFragmentInteraction(FragmentInteractionEnum.TEST7);
		} else if (v.getId() == R.id.test8) {
			mListener.onFragmentInteraction(FragmentInteractionEnum.TEST8);
		} else if (v.getId() == R.id.test9) {
			mListener.onFragmentInteraction(FragmentInteractionEnum.TEST9);
		} else if (v.getId() == R.id.test10) {
			mListener.onFragmentInteraction(FragmentInteractionEnum.TEST10);
		} else if (v.getId() == R.id.test11) {
			mListener.onFragmentInteraction(FragmentInteractionEnum.TEST11);
		} else if (v.getId() == R.id.test12) {
			mListener.onFragmentInteraction(FragmentInteractionEnum.TEST12);
		}
	}

	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_test;
	}

	private String getDescription() {
		// Stays empty if reading logcat fails, in which case the result is only the preference
		// block followed by a blank line.
		String logcat = "";
		// Every value here comes from SettingsPreference except the team, which is read from the
		// WebSocketMaster singleton.
		String sharedPref = "token: \t" + SettingsPreference.getToken()
				+ "\ntestToken: \t" + SettingsPreference.getTestToken()
				+ "\ncurrentToken: \t" + SettingsPreference.getCurrentToken()
				+ "\ntestName: \t" + SettingsPreference.getTestName()
				+ "\npersonId: \t" + SettingsPreference.getPlayerID()
				+ "\nteam: \t" + WebSocketMaster.getInstance().getMyTeam()
				+ "\nlanguage: \t" + SettingsPreference.getSelectedLanguage()
				+ "\neventId: \t" + SettingsPreference.getSelectedEvent();
		try {

			// "-d" dumps the current buffer and exits instead of streaming, so readLine eventually
			// returns null. "*:V" includes every tag at verbose priority.
			Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "*:V" });
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			List<String> log = new ArrayList<String>();
			while ((line = bufferedReader.readLine()) != null) {
				// Keeps only lines mentioning the app package or the package of MainActivity, e.g.
				// "com.dorvario.espotoquiz" from "com.dorvario.espotoquiz.MainActivity"; getActivity()
				// must be non-null here, otherwise the catch below swallows the failure and the
				// log section stays empty.
				if (line.contains(this.getActivity().getPackageName())
						|| line.contains(MainActivity.class.getName().substring(0, MainActivity.class.getName().lastIndexOf(".")))) {
					log.add(line);
				}
			}
			bufferedReader.close();
			StringBuilder builder = new StringBuilder();

			// show at most the last 200 matching lines
			for (int i = log.size() > 200 ? log.size() - 200 : 0; i < log.size(); i++) {
				builder.append(log.get(i));
				builder.append(System.getProperty("line.separator"));
			}
			logcat = builder.toString();

			// Clearing runs only after a successful read, so the next visit shows only entries
			// logged since. The clearing process is started but not waited on.
			Runtime.getRuntime().exec(new String[] { "logcat", "-c" });
		} catch (Exception | Error ex) {
			Log.e(LOG_TAG, "Error reading Log", ex);
		}
		return sharedPref + "\n\n" + logcat;
	}
}
