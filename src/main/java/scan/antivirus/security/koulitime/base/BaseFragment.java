/*
 * Gives fragments the same preference setup as BaseActivity: onCreate creates the helper and opens
 * the host's private "MyPreferences" store with an editor, so subclasses can use them from
 * onCreate onward.
 */
package scan.antivirus.security.koulitime.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import scan.antivirus.security.koulitime.utils.SharedPreference;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment {

	protected SharedPreference preferences;
	protected SharedPreferences sharedPreferences;
	protected SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences=new SharedPreference();
		// getActivity is non-null here because a fragment's onCreate runs only after it is
		// attached.
		sharedPreferences = getActivity().getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}

}
