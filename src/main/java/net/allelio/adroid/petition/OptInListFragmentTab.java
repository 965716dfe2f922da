/*
 * Lists the stored petition sign-ups that have a matching signature gesture, and turns them into a
 * PDF to mail. GesturesLoadTask reads every row from the petition provider into dataList and draws
 * each gesture in the shared GestureLibrary as a bitmap. It publishes only the rows whose
 * signature id equals a gesture id, and the adapter keeps them sorted by name. The adapter's
 * thumbnail map and dataList are the state the PDF step reuses: the send menu runs
 * GeneratePdfTask, which passes both to PdfGenerator with the settings file, then offers an email
 * chooser for the result. A row's popup menu deletes that row from the provider and from both
 * lists.
 */
package net.allelio.adroid.petition;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.allelio.android.util.PdfGenerator;

/**
 * THis class holds the logic of petition tab and also support for opted in list
 * listing.
 * 
 * 
 */
public class OptInListFragmentTab extends ListFragment implements
		PopupMenu.OnMenuItemClickListener {

	/**
	 * Columns for the CursorLoader built in onCreateLoader; the background load uses the
	 * provider's own projection instead.
	 */
	private static final String[] PROJECTION = {
			"_id",
			"full_name",
			"phone",
			"email",
			"address",
			"signature_id" };

	/**
	 * Results of GesturesLoadTask.doInBackground. Its onPostExecute treats only STATUS_NO_STORAGE
	 * specially, and every other value ends in the empty-text check.
	 */
	private static final int STATUS_SUCCESS = 0;
	private static final int STATUS_CANCELLED = 1;
	private static final int STATUS_NO_STORAGE = 2;
	private static final int STATUS_NOT_LOADED = 3;

	private GesturesLoadTask mTask;
	private GeneratePdfTask mPdfTask;
	private GesturesAdapter mAdapter;
	private PdfGenerator pdfGenerator;
	/**
	 * Every row read by the last load, including rows with no matching gesture, while the adapter
	 * holds only matched rows. Each load replaces it with a new list, and it is what the PDF
	 * receives.
	 */
	private List<PetitionData> dataList;
	private ProgressDialog progressDialog;

	/**
	 * Set in onListItemClick and read when the popup's item is chosen, since the popup callback
	 * gets no position.
	 */
	private long mSelectedRowId;
	private int mPosition;

	/**
	 * Orders rows by String.compareTo on the name, which is case-sensitive: "Zoe" sorts before
	 * "adam" because 'Z' (90) is below 'a' (97). Names must be non-null.
	 */
	private final Comparator<PetitionData> mSorter = new Comparator<PetitionData>() {
		public int compare(PetitionData object1, PetitionData object2) {
			return object1.getName().compareTo(object2 .getName());
		}
	};

	/**
	 * Gesture library taken from PetitionActivity in onActivityCreated; each load task calls load
	 * on it before reading its entries.
	 */
	private static GestureLibrary sStore;

	@SuppressWarnings("deprecation")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String emptyText = getResources().getString(
				R.string.petition_list_no_data);
		this.setEmptyText(emptyText);
		// onCreateLoader queries the data URI of the activity's intent. It is set to the petition
		// content URI when the activity was started without one.
		Intent intent = getActivity().getIntent();

		sStore = PetitionActivity.getStore();
		if (intent.getData() == null) {
			intent.setData(PetitionModel.Petition.CONTENT_URI);
		}

		setHasOptionsMenu(true);

		mAdapter = new GesturesAdapter(getActivity());
		setListAdapter(mAdapter);
		// Shows the progress indicator until GesturesLoadTask.onPostExecute calls
		// setListShown(true).
		setListShown(false);
		loadGestures();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume. On first display this follows the load started in
		// onActivityCreated, which loadGestures cancels if it is still running.
		loadGestures();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The tasks' onPostExecute needs the list view and the activity; onActivityCreated starts a
		// new load with the next view, and the PDF is sent again from its menu.
		mTask.cancel(true);
		if (mPdfTask != null) {
			mPdfTask.cancel(true);
		}
	}

	private void loadGestures() {
		// Only one load runs at a time: an unfinished one is cancelled, so its onPostExecute is
		// skipped, and the new task's onPreExecute clears the adapter.
		if (mTask != null && mTask.getStatus() != GesturesLoadTask.Status.FINISHED) {
			mTask.cancel(true);
		}
		mTask = (GesturesLoadTask) new GesturesLoadTask().execute();
	}

	private void checkForEmpty() {
		// Needs an attached activity for getResources. The empty text only shows when the adapter
		// has no rows.
		if (mAdapter.getCount() == 0 && getActivity() != null) {
			String emptyText = getResources().getString(
					R.string.petition_list_no_data);
			this.setEmptyText(emptyText);
		}
	}

	/* Creates the menu items */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.send_action_bar, menu);
	}

	/* Handles action bar item clicks here */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The send item starts the PDF flow; other items go to the default handling.
		if (id == R.id.send_email_via_client) {
			send_via_email_client();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Returns a confirmation dialog that the caller must show. The recipient is read from settings
	 * only when Send is pressed, so the value saved last on the config tab is used.
	 */
	public AlertDialog mailPdf(final File file) {
		Resources resources = getActivity().getResources();
		String title = resources.getString(R.string.pdf_subject);
		String question = resources.getString(R.string.pdf_send_petition_list_now);
		String sendNow = resources.getString(R.string.send);
		String cancel = resources.getString(R.string.cancel);
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(question)
				.setPositiveButton(sendNow,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								SharedPreferences pref = getActivity()
										.getSharedPreferences(
												ConfigAttribute.PETITION, Context.MODE_PRIVATE);
								String toEmailAddr = pref.getString(
										ConfigAttribute.TO_EMAIL, "");
								String email_subject = getActivity()
										.getResources()
										.getString(
												R.string.petition_list_email_subject);
								// ACTION_SEND with a PDF MIME type. EXTRA_EMAIL takes an array of
								// addresses, and EXTRA_STREAM points the mail app at the generated
								// file.
								Intent emailIntent = new Intent(
										Intent.ACTION_SEND);
								emailIntent.setType("application/pdf");
								emailIntent.putExtra(Intent.EXTRA_SUBJECT,
										email_subject);
								emailIntent.putExtra(Intent.EXTRA_EMAIL,
										new String[] { toEmailAddr });
								emailIntent.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(file));
								// The chooser lets the user pick the app to send with each time.
								startActivity(Intent.createChooser(emailIntent,
										getActivity().getResources().getString(
												R.string.choose_email)));
							}
						})
				.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();

	}

	/**
	 * Builds the PDF off the UI thread from the adapter's thumbnails and dataList. The file stays
	 * null when openPdf returns false, and onPostExecute then shows a toast instead of the mail
	 * dialog.
	 */
	private class GeneratePdfTask extends AsyncTask<Void, Void, File> {
		// Taken on the UI thread, as the fragment may be detached while the PDF is made.
		private final Activity mActivity = getActivity();

		@Override
		protected File doInBackground(Void... params) {
			pdfGenerator = new PdfGenerator();
			File pdfFile = null;
			if (pdfGenerator.openPdf(mActivity)) {
				pdfFile = pdfGenerator.generatePdf(mAdapter.getGesture(),
						dataList, mActivity, mActivity
								.getSharedPreferences(ConfigAttribute.PETITION,
										Context.MODE_PRIVATE));
				pdfGenerator.closePdf();
			}
			return pdfFile;
		}

		@Override
		protected void onPostExecute(File file) {
			// send_via_email_client shows this dialog before it starts the task, so the field is
			// already set when this runs.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (file != null) {
				mailPdf(file).show();
			} else {
				String msg = getActivity().getResources().getString(
						R.string.pdf_not_generated);
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void send_via_email_client() {
		Resources resources = getActivity().getResources();
		String title = resources.getString(R.string.please_wait_pdf);
		String message = resources.getString(R.string.generating_pdf_file);
		String csv_empty = resources.getString(R.string.generating_empty);
		// There is nothing to send until a load has filled dataList. Otherwise a progress dialog
		// covers the screen while the task runs, and the task's onPostExecute closes it.
		if (dataList == null || mAdapter.getGesture() == null) {
			Toast.makeText(getActivity(), csv_empty, Toast.LENGTH_LONG).show();
		} else {
			progressDialog = ProgressDialog.show(getActivity(), title, message);
			mPdfTask = (GeneratePdfTask) new GeneratePdfTask().execute();
		}

	}

	@Override
	public void onListItemClick(ListView listView, View v, int position,
			long id) {
		// The id here is the signature id returned by GesturesAdapter.getItemId, not the row id.
		Log.i("OptInListFragmentTab", "Item clicked: " + id);
		mSelectedRowId = id;
		mPosition = position;
		// The fragment itself is the popup's listener, so the clicked row is remembered in fields
		// for onMenuItemClick.
		final PopupMenu popup = new PopupMenu(getActivity(), v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.petition_popup_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(this);
		popup.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Only the delete item acts, yet true is returned for any item, marking the click as
		// handled.
		if (item.getItemId() == R.id.delet_petition) {
			doDeleteRow(mSelectedRowId, mPosition);
		}
		return true;
	}

	private void doDeleteRow(long id, int position) {
		// Does nothing until a load has produced rows. The confirmation dialog runs the delete
		// only on its positive button.
		if (dataList != null && dataList.size() > 0) {
			// The position refers to the sorted adapter, not to dataList
			final PetitionData data = mAdapter.getItem(position);
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.row_delete_row_confirm_msg)
					.setPositiveButton(
							R.string.row_delete_confirm_positive_btn,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletes by the row's own id. The list id passed to
									// onListItemClick comes from getItemId, which returns the
									// signature id. Removing the item from the adapter updates the
									// list without a reload, and from dataList keeps it out of the
									// PDF.
									Uri uri = ContentUris.withAppendedId(
											PetitionModel.Petition.CONTENT_URI,
											data.getId());
									getActivity().getContentResolver().delete(
											uri, null, null);
									mAdapter.remove(data);
									dataList.remove(data);
									mAdapter.notifyDataSetChanged();
								}
							})
					.setNegativeButton(
							R.string.row_delete_confirm_negative_btn,
							new DialogInterface.OnClickListener() {
								// The dialog closes by itself and nothing is deleted.
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}

	/**
	 * Loads the rows and their signature thumbnails. onPreExecute reads sizes on the UI thread and
	 * clears the adapter, doInBackground fills dataList and publishes matched rows,
	 * onProgressUpdate adds them in sorted order, and onPostExecute reveals the list.
	 */
	private class GesturesLoadTask extends
			AsyncTask<Void, PetitionData, Integer> {
		private int mThumbnailSize_width;
		private int mThumbnailSize_height;
		private int mThumbnailInset;
		private int mPathColor;
		// Taken on the UI thread, as the fragment may be detached before doInBackground runs.
		private final ContentResolver mResolver = getActivity().getContentResolver();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			final Resources resources = getResources();
			mPathColor = resources.getColor(R.color.gesture_color);
			mThumbnailInset = (int) resources
					.getDimension(R.dimen.gesture_thumbnail_inset);
			mThumbnailSize_height = (int) resources
					.getDimension(R.dimen.gesture_thumbnail__height_size);
			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			Point screenSize = new Point();
			display.getSize(screenSize);
			// Thumbnails span the full screen width in pixels, e.g. 1080 on a 1080-pixel-wide
			// display, and their height comes from the dimension resource.
			mThumbnailSize_width = screenSize.x;
			// With notifications off, clearing does not redraw the list now; the next
			// notifyDataSetChanged in onProgressUpdate refreshes it.
			mAdapter.setNotifyOnChange(false);
			mAdapter.clear();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (isCancelled()) {
				return STATUS_CANCELLED;
			}
			// Stops before touching the provider when external storage is not mounted, so dataList
			// keeps the previous load's rows.
			if (!Environment.MEDIA_MOUNTED
					.equals(Environment.getExternalStorageState())) {
				return STATUS_NO_STORAGE;
			}
			// The provider's projection must return the id as column 0, followed by the five
			// strings in the order the PetitionData constructor takes them.
			Cursor cursor = mResolver.query(
					PetitionModel.Petition.CONTENT_URI,
					PetitionProvider.READ_PETITION_PROJECTION, null, null,
					null);
			dataList = new ArrayList<PetitionData>();
			while (cursor.moveToNext()) {
				PetitionData petitionData = new PetitionData(cursor.getLong(0),
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5));
				dataList.add(petitionData);
			}
			cursor.close();
			final GestureLibrary store = sStore;
			// When the library cannot be loaded, the rows stay in dataList but none reach the
			// adapter, and STATUS_NOT_LOADED is returned.
			if (store.load()) {
				ArrayList<Gesture> list;
				final Set<String> entries = store.getGestureEntries();
				for (String entry : entries) {
					// Cancellation is checked once per entry, so the entry in progress is finished
					// first. A break still returns STATUS_SUCCESS, though a cancelled task's
					// onPostExecute is not called.
					if (isCancelled()) {
						break;
					}
					list = store.getGestures(entry);
					for (final Gesture gesture : list) {
						final Bitmap bitmap = gesture.toBitmap(
								mThumbnailSize_width, mThumbnailSize_height,
								mThumbnailInset, mPathColor);
						// Pixels equal to 0 (fully transparent) are set to light grey.
						// This visits every pixel, e.g. 1080 x 200 = 216,000 calls per gesture.
						for (int i = 0; i < bitmap.getWidth(); i++) {
							for (int j = 0; j < bitmap.getHeight(); j++) {
								if (bitmap.getPixel(i, j) == 0)
									bitmap.setPixel(i, j, Color.LTGRAY);
							}
						}

						// Each gesture is compared with every row, so the cost is gestures times
						// rows. Each signature id must be a decimal number or parseLong throws.
						// Several rows with the same id each get this gesture and are published
						// separately.
						for (PetitionData data : dataList) {
							long gestureId = Long.parseLong(data.gestureId());
							if (gestureId == gesture.getID()) {
								data.setGesture(gesture);
								// Stored before publishing, because getView looks the thumbnail up
								// by gesture id when the row is drawn.
								mAdapter.addBitmap(gesture.getID(), bitmap);
								publishProgress(data);
							}
						}

					}
				}
				return STATUS_SUCCESS;
			}
			return STATUS_NOT_LOADED;
		}

		@Override
		protected void onProgressUpdate(PetitionData... values) {
			super.onProgressUpdate(values);
			final GesturesAdapter adapter = mAdapter;
			// Adds and sorts without a redraw for each call, then notifies once. Sorting after
			// each batch keeps the list in name order as rows arrive.
			adapter.setNotifyOnChange(false);
			for (PetitionData value : values) {
				adapter.add(value);
			}
			adapter.sort(mSorter);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// No storage hides the list view itself; otherwise the empty text is refreshed. The
			// list is revealed in both cases.
			if (result == STATUS_NO_STORAGE) {
				getListView().setVisibility(View.GONE);
			} else {
				checkForEmpty();
			}
			setListShown(true);
		}
	}

	/**
	 * Holds the matched rows and a map of thumbnails keyed by gesture id; the same map gives the
	 * PDF its signature images.
	 */
	private class GesturesAdapter extends ArrayAdapter<PetitionData> {
		private final LayoutInflater mInflater;
		/**
		 * Synchronized because addBitmap runs on the load task's thread while getView and the PDF
		 * task read the map.
		 */
		private final Map<Long, Drawable> mThumbnails = Collections
				.synchronizedMap(new HashMap<Long, Drawable>());

		public GesturesAdapter(Context context) {
			// Resource id 0 is never inflated, since getView supplies its own row layout.
			super(context, 0);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		void addBitmap(Long id, Bitmap bitmap) {
			mThumbnails.put(id,
					new BitmapDrawable(getContext().getResources(), bitmap));
		}

		@Override
		public long getItemId(int position) {
			PetitionData data = getItem(position);
			return Long.parseLong(data.gestureId());
		}

		public Map<Long, Drawable> getGesture() {
			return mThumbnails;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused when given, so every field below is reset for the new
			// item.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row, parent, false);
			}

			final PetitionData data = getItem(position);

			ImageView thumbnail = (ImageView) convertView
					.findViewById(R.id.column_image_id);

			TextView name = (TextView) convertView
					.findViewById(R.id.column_full_name);

			TextView phone = (TextView) convertView
					.findViewById(R.id.column_phone);

			TextView email = (TextView) convertView
					.findViewById(R.id.column_email);

			TextView address = (TextView) convertView
					.findViewById(R.id.column_address);

			name.setText(data.getName());
			phone.setText(data.getPhone());
			email.setText(data.getEmail());
			address.setText(data.getAddress());
			// Rows enter the adapter only through onProgressUpdate, after the load task has set
			// their gesture, so getGesture() is non-null here.
			thumbnail.setTag(data.getGesture());
			thumbnail.setImageDrawable(mThumbnails.get(data
					.getGesture().getID()));
			return convertView;
		}
	}

	/**
	 * Builds a loader on the intent's data URI with PROJECTION, newest rows first by the created
	 * column.
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), getActivity().getIntent()
				.getData(), PROJECTION, null, null,
				"created DESC");
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Animates the reveal only when resumed; otherwise the list appears without animation.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	public void onLoaderReset(Loader<Cursor> loader) {
	}

}
