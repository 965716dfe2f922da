/*
 * Lets the user edit four settings kept in the "petition" shared preferences file: password,
 * recipient email, petition web URL and title. onCreateView fills each field from its stored
 * value, with an empty string as the default, and wires the update button to handleUpdate.
 * handleUpdate checks the fields in a fixed order and stops at the first failure, putting the
 * error on that field. Only when every check passes are the four trimmed values written and a
 * success toast shown.
 */
package net.allelio.adroid.petition;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.allelio.android.util.Validator;

public class ConfigTabFragment extends Fragment {

	private EditText mPasswordEdit;
	private EditText mToEmailEdit;
	private EditText mPetitionUrlEdit;
	private EditText mPetitionTitleEdit;
	private Button mUpdateButton;
	/**
	 * Set in onCreateView and reused by handleUpdate, so an update can only happen once the view
	 * exists.
	 */
	private SharedPreferences pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.config_tab, container, false);
		// The list tab reads this same "petition" file when it builds and mails the PDF.
		pref = getActivity()
				.getSharedPreferences(ConfigAttribute.PETITION, Context.MODE_PRIVATE);
		String passwordValue = pref.getString(ConfigAttribute.PASSWORD, "");
		String toEmailValue = pref.getString(ConfigAttribute.TO_EMAIL, "");
		String petitionUrlValue = pref.getString(
				ConfigAttribute.WEB_URL, "");
		String petitionTitleValue = pref.getString(
				ConfigAttribute.PETITION_TITLE, "");

		mPasswordEdit = (EditText) view.findViewById(R.id.passwordEdit);
		mToEmailEdit = (EditText) view.findViewById(R.id.toEmailEdit);
		mPetitionUrlEdit = (EditText) view.findViewById(R.id.petitionUrlEdit);
		mPetitionTitleEdit = (EditText) view
				.findViewById(R.id.petitionTitleEdit);
		mUpdateButton = (Button) view.findViewById(R.id.updateButton);
		mUpdateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleUpdate();
			}
		});
		mPasswordEdit.setText(passwordValue);
		mToEmailEdit.setText(toEmailValue);
		mPetitionUrlEdit.setText(petitionUrlValue);
		mPetitionTitleEdit.setText(petitionTitleValue);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows a simple alert built from string resource ids; its OK button only closes it.
	 */
	private void showDialog(int title, int message) {
		(new AlertDialog.Builder(getActivity()))
				.setIcon(android.R.attr.alertDialogIcon).setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create().show();
	}

	private void handleUpdate() {
		// The checks run in this order: password, email presence, email format, URL, title. At
		// most one field shows an error per click, so a form with several problems needs several
		// clicks.
		if(TextUtils.isEmpty(mPasswordEdit.getText().toString())){
			mPasswordEdit.setError(getString(R.string.validate_password_missing_message));
		}else if(TextUtils.isEmpty(mToEmailEdit.getText().toString())){
			mToEmailEdit.setError(getString(R.string.validate_toEmail_missing_message));
		}else if(!Validator.isEmailValid(mToEmailEdit.getText().toString().trim())){
			mToEmailEdit.setError(getString(R.string.invalid_toEmail));
		}else if(TextUtils.isEmpty(mPetitionUrlEdit.getText().toString()) || 
				!(URLUtil.isHttpUrl(mPetitionUrlEdit.getText().toString().trim())) && 
				!(URLUtil.isHttpsUrl(mPetitionUrlEdit.getText().toString().trim()))){
			mPetitionUrlEdit.setError(getString(R.string.validate_petition_url_missing_message));
		}else if(TextUtils.isEmpty(mPetitionTitleEdit.getText().toString())){
			mPetitionTitleEdit.setError(getString(R.string.validate_petition_title_missing_message));
		}else{
			// Every value is trimmed before it is saved, so readers of this file see no
			// surrounding spaces.
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(ConfigAttribute.PASSWORD, mPasswordEdit.getText()
					.toString().trim());
			editor.putString(ConfigAttribute.TO_EMAIL, mToEmailEdit.getText()
					.toString().trim());
			editor.putString(ConfigAttribute.WEB_URL, mPetitionUrlEdit.getText()
					.toString().trim());
			editor.putString(ConfigAttribute.PETITION_TITLE, mPetitionTitleEdit.getText().toString().trim());
			// commit writes synchronously before the toast, so the list tab reads the new values
			// as soon as it next opens the file.
			editor.commit();
			String toast_Text = getActivity().getResources().getString(R.string.success_config_update);
			Toast.makeText(getActivity(), toast_Text, Toast.LENGTH_LONG).show();
		}
	}

}
