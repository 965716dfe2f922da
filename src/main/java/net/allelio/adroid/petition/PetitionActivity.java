package net.allelio.adroid.petition;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import net.allelio.adroid.logging.Logger;
import net.allelio.android.common.inject.InjectView;
import net.allelio.android.common.inject.Injector;
import net.allelio.android.util.Constants;

/**
 * Main activity definition. This class display the various components of the sign up UI.
 *
 */
public class PetitionActivity extends Activity{

	private static final float LENGTH_THRESHOLD = 60.0f;
    
	private Logger  log = Logger.getLogger();

	@InjectView(R.id.full_name_txt)
	private EditText mFullNameEdit;
	@InjectView(R.id.mobile_txt)
	private EditText mPhoneEdit;
	@InjectView(R.id.email_txt)
	private EditText mEmailEdit;
	@InjectView(R.id.address_txt)
	private EditText mAddressEdit;

	@InjectView(R.id.signBtn)
	private Button mSignBtn;
	
	/** 
	 * define the place where we will store the signature created by the user
	 */
	private File mStoreFile;

	/*
	 * Used to store the gesture created by te user if some
	 */
	private Gesture mGesture;
	
	/*
	 * Library in which the signatures are saved
	 */
	private static GestureLibrary sStore; 
    
    Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_petition);
		
		/* hide the top notification bar */
		Window window = getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		window.setAttributes(attributes);
		/* hide the action bar */
		getActionBar().hide();
        Injector.get(this).inject();
		
		/* A signature ? wait the user is giving it, stay clam and keep coding .. */
		mSignBtn.setEnabled(false);
		
		/* initialize the webview */
		populateWebView();
		
		/* set the gesture listener to poke and find out if the user has scribbled wildly on the screen
         */
		GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures_overlay);
		gestures.addOnGestureListener(new GesturesProcessor());	
		
		/* create the location where we will store the signature created by the user */
		createGestureStore();
	}
    
	/**
	 * populate the webview with the configured index.html or sign up url
	 * the default index static page is displayed if no web_url is configured
	 */
	private void populateWebView() {		
		WebView webview;
		webview = (WebView) findViewById(R.id.webView1);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new MyWebClient());
		String web_url = getSharedPreferences(ConfigAttribute.PETITION, android.content.Context.MODE_PRIVATE)
			.getString(ConfigAttribute.WEB_URL, "");
		if(TextUtils.isEmpty(web_url)) {
			web_url = "file:///android_asset/index.html";
			webview.loadUrl(web_url);
		} else if( URLUtil.isHttpUrl(web_url) || URLUtil.isHttpsUrl(web_url) ) {
			webview.loadUrl(web_url.trim());
		} else {
			StringBuilder msg  = new StringBuilder(getResources().getString(R.string.alert_dialog_invalid_url))
					.append(" '" + web_url +"'");
			new AlertDialog.Builder(this)
    	    .setIconAttribute(android.R.attr.alertDialogIcon)
    	    .setTitle(msg.toString())	
    	    .setPositiveButton(R.string.alert_dialog_ok,
    	        new DialogInterface.OnClickListener() {
    	            public void onClick(DialogInterface dialog, int whichButton) {
    	            	
    	            }
    	        }
    	    ).show();			
		}
	}
    
    /**
    * Select the file where the signatures are stored and open the gesture library on it.
    */
   private void createGestureStore() {
       if (isExternalStorageAvailable()) {
    	   log.i("Using external media storage file ");
    	   File petitionDir = new File(Environment.getExternalStorageDirectory() + File.separator + Constants.APP_FOLDER);
    	   if(!petitionDir.exists()) {
    		   if(petitionDir.mkdir()) {
    			   mStoreFile = new File(petitionDir, Constants.GESTURE_STORE);
    			   log.i("Using external storage file with appRoot created ");
    		   }
    		   else{
    			   mStoreFile = new File(Environment.getExternalStorageDirectory(), Constants.GESTURE_STORE);
    			   log.i("Using external storage file without appRoot");    			   
    		   }

    	   }
    	   else {
   			   mStoreFile = new File(petitionDir, Constants.GESTURE_STORE);
   			   log.i("Using external storage file with appRoot exist");
    	   }
       } else {
    	   log.i("Using application storage file ");
           mStoreFile =  new File(getDir(Constants.APP_FOLDER, MODE_PRIVATE), Constants.GESTURE_STORE);
       }

       if (sStore == null) {
           sStore = GestureLibraries.fromFile(mStoreFile);
           sStore.load();
       }

   }

   protected boolean isExternalStorageAvailable() {
       String state = Environment.getExternalStorageState();

       if (Environment.MEDIA_MOUNTED.equals(state)) {
     	  return true;
       }
       else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
           return false;
       } else {
           return false;
       } 
   }
    
    /**
    * Call when the user clicks on the Sign button. Stores the currently displayed gesture.
    */
    public void handleSign(View target) {
    	if(TextUtils.isEmpty(mFullNameEdit.getText().toString())){	
	    	/* user has set no name, hence we add the error message */
			mFullNameEdit.setError(getString(R.string.validate_name_missing_message));    		
    	} else {
    		/* user has set a name, we store the data created */
	        if (mGesture != null) {
	            long gesture_id = mGesture.getID();
	            sStore.addGesture("" + gesture_id, mGesture);
	            boolean result = sStore.save();
	            log.i("gesture saved??");
	            insertPetition(gesture_id+"");
	            /* stay clam and don't sign wildly , we also reset the gesture view  as well as the
	             * field we have to keep the UI consistent	
	             */
	            mSignBtn.setEnabled(false);
	            if(result) {
					Toast.makeText(this, getResources().getString(R.string.signature_saved), Toast.LENGTH_LONG).show();	            	
	            }else {
					Toast.makeText(this, getResources().getString(R.string.signature_not_saved), Toast.LENGTH_LONG).show();	            	            	
	            }
	            clearForm();	            
	        }    		    		
    	}
    }
    /**
    * Call when the user clicks on the clear button. the gestures overlay view is cleared
    */
    public void handleClearGesture(View target) {
        final GestureOverlayView gestures = (GestureOverlayView)
                findViewById(R.id.gestures_overlay);
        // passing false here cancel the current gesture
        gestures.clear(false);
    }

    
    /**
     * insert data that have been collected by the UI into the DB
     * 
     * @param signature_id
     *        the id of the gesture used as the signature
     */
	private void insertPetition(String signature_id) {
		ContentResolver resolver = getContentResolver();

		/* insert the values entered by the user into the provider using the ContentValues object */
		ContentValues values = new ContentValues();
		/* we use device time for date */
		values.put(PetitionModel.Petition.COLUMN_NAME_CREATE_DATE, System.currentTimeMillis());
		values.put(PetitionModel.Petition.COLUMN_NAME_FULL_NAME, mFullNameEdit.getText().toString());
		values.put(PetitionModel.Petition.COLUMN_NAME_PHONE, mPhoneEdit.getText().toString());
		values.put(PetitionModel.Petition.COLUMN_NAME_EMAIL, mEmailEdit.getText().toString());
		values.put(PetitionModel.Petition.COLUMN_NAME_ADRESS, mAddressEdit.getText().toString());
		values.put(PetitionModel.Petition.COLUMN_NAME_SIGNATURE_ID, signature_id);
		
		/* CONTENT_URI: An object of type Uri that is a URI that identifies the provider.
		 */
		resolver.insert(PetitionModel.Petition.CONTENT_URI, values);

	}

    /**
     * clear the form to get ready to fill the next user form
     * 
     */
	private void clearForm() {	
		mFullNameEdit.setText("");
		mPhoneEdit.setText("");
		mEmailEdit.setText("");
		mAddressEdit.setText("");
        final GestureOverlayView gestures = (GestureOverlayView) findViewById(R.id.gestures_overlay);
        gestures.post(new Runnable() {
            public void run() {
                gestures.clear(false);
            }
        });	
	}
	
	
    /**
     * When the user clicks on the Admin button, this method is called. it asks for the
     * password that leads to the control panel
     */
	public void handleLogin(View v) {
	   showPasswordDialog();
	}
    /**
    * Store the gesture so that the user is not required to redraw it when the screen is rotated.
    */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);    

        if (mGesture != null) {
            outState.putParcelable("gesture", mGesture);
        }    
        if(!TextUtils.isEmpty(mFullNameEdit.getText().toString())) {
			outState.putCharSequence("fullName", mFullNameEdit.getText().toString());
		}
		if(!TextUtils.isEmpty(mPhoneEdit.getText().toString())){
	 		outState.putCharSequence("phone", mPhoneEdit.getText().toString());		
		}	
		if(!TextUtils.isEmpty(mEmailEdit.getText().toString())) {
			outState.putCharSequence("email", mEmailEdit.getText().toString());
		}
		if(!TextUtils.isEmpty(mAddressEdit.getText().toString())) {
			outState.putCharSequence("address",mAddressEdit.getText().toString());
		}

    }

    /**
    * Restores the gesture after an orientation change.
    */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        mGesture = savedInstanceState.getParcelable("gesture");
        if (mGesture != null) {
            final GestureOverlayView gestures = (GestureOverlayView)
                    findViewById(R.id.gestures_overlay);
            gestures.post(new Runnable() {
                public void run() {
                    gestures.setGesture(mGesture);
                }
            });

			String fullName = savedInstanceState.getString("fullName");
			if(fullName != null) {
				mFullNameEdit.setText(fullName);
			}
			String phone = savedInstanceState.getString("phone");
			if(phone != null) {
				mPhoneEdit.setText(phone);
			}
			String email = savedInstanceState.getString("email");
			if(email != null) {
				mEmailEdit.setText(email);
			}
			String address = savedInstanceState.getString("address");
			if(address != null) {
				mAddressEdit.setText(address);
			}

            mSignBtn.setEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
		populateWebView();
    }

	@Override
	public void onPause() {
		super.onPause();

	}
    
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    

    private class MyWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
		}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
    
    /**
     * Display an alert dialog that will allow user to enter a password that should match the stored one
     */
    void showPasswordDialog() {
        MyAlertDialogFragment newFragment = MyAlertDialogFragment.newInstance(R.string.alert_dialog_text_entry_title);
        newFragment.show(getFragmentManager(), "dialog");
    }

    
	public static class MyAlertDialogFragment extends DialogFragment {
	
	    public static MyAlertDialogFragment newInstance(int title) {
	        MyAlertDialogFragment frag = new MyAlertDialogFragment();
	        Bundle args = new Bundle();
	        args.putInt("title", title);
	        frag.setArguments(args);
	        return frag;
	    }
	
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        int title = getArguments().getInt("title");
	        final View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_text_entry, null);	      
	        return new AlertDialog.Builder(getActivity())
	                .setIconAttribute(android.R.attr.alertDialogIcon)
	                .setTitle(title)
	                .setView(textEntryView)
	                .setPositiveButton(R.string.alert_dialog_enter, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {    
	                    	/* call the doLoginIn in the main activity to manage the
	                    	 * business logic from there
	                    	 */
	                        ((PetitionActivity)getActivity()).doLoginIn(textEntryView);	                        
	                    }
	                })
	                .setNegativeButton(R.string.alert_dialog_cancel,
	                    new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            ((PetitionActivity)getActivity()).doNegativeClick();
	                        }
	                    }
	                )
	                .create();
	    }
	}
	
	static GestureLibrary getStore() {
	    return sStore;
	}
	
	/**
	 * try to login by comparing the password entered with the one stored in the shared preferences
	 * @param view
	 */
    public void doLoginIn(View view) {
    	EditText passwordEdit = (EditText) view.findViewById(R.id.password_edit);
    	SharedPreferences settings = getSharedPreferences(ConfigAttribute.PETITION, android.content.Context.MODE_PRIVATE);
    	String storedPassword = settings.getString(ConfigAttribute.PASSWORD, "");
    	log.i("trying to validate password entry");
    	if(passwordEdit.getText().toString().equals(storedPassword)) { 
    		log.i("correct password supplied ..."); 
    		/* password ok, user enter the admin part
    		 * of the application. The password is handed over to it
    		 */
       		Intent intent = new Intent(this, ControlPanelTabActivity.class);
       		intent.putExtra("password", storedPassword);
       		startActivity(intent);
    	}else {
    		Toast.makeText(this, "password given '"+ passwordEdit.getText().toString() + " is incorrect",Toast.LENGTH_SHORT).show();
    	}
    	
    	
    }

    public void doNegativeClick() {
    	log.i("Negative click!");	
    }
    
    /**
     * this method have been redefined to disable back button
     * when in the main /  login screen
     */
    @Override
    public void onBackPressed() {
    }
    	
    
	private class GesturesProcessor implements GestureOverlayView.OnGestureListener {
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
            mSignBtn.setEnabled(false);
            mGesture = null;
        }

        public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        }

        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
            // We received the gesture, store it into the activity so we can
            // retrieve it if the screen is rotated or if the activity is recreated
            mGesture = overlay.getGesture();
            mSignBtn.setEnabled(true);
        }

        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        }
    }

    
}
