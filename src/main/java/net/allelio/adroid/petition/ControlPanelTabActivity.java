package net.allelio.adroid.petition;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

/**
 * The admin side, reached from the sign-up screen's login: the signature list and the settings,
 * one tab each in the action bar.
 */
public class ControlPanelTabActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText(R.string.signatures_tab)
				.setTabListener(new TabListener(this, "list", OptInListFragmentTab.class)));
		actionBar.addTab(actionBar.newTab().setText(R.string.settings_tab)
				.setTabListener(new TabListener(this, "config", ConfigTabFragment.class)));
	}

	/**
	 * Adds its fragment the first time its tab is selected, then attaches and detaches that same
	 * fragment as the tab is selected and left.
	 */
	private static class TabListener implements ActionBar.TabListener {
		private final Activity mActivity;
		private final String mTag;
		private final Class<? extends Fragment> mClass;
		private Fragment mFragment;

		TabListener(Activity activity, String tag, Class<? extends Fragment> cls) {
			mActivity = activity;
			mTag = tag;
			mClass = cls;
			mFragment = activity.getFragmentManager().findFragmentByTag(tag);
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment == null) {
				mFragment = Fragment.instantiate(mActivity, mClass.getName());
				ft.add(android.R.id.content, mFragment, mTag);
			} else {
				ft.attach(mFragment);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (mFragment != null) {
				ft.detach(mFragment);
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
