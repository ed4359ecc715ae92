/*
 * Lets the user compose and post a "show": a description plus up to nine pictures tagged with
 * their current place. The add-image button opens the media picker for PICK_IMAGE; its result
 * reaches onActivityResult, and setSelectedImages decodes, downsizes, rotates and Base64-encodes
 * each path on a background thread. The encoded strings accumulate in bitmapImagesList, which
 * feeds both the grid adapter and the upload. Post goes through a connectivity check, then
 * sendShowDataToServer, which requires at least one picture and a description, builds one JSON
 * body and sends it with ServiceCallAsync. Its reply closes the screen and broadcasts
 * UPDATE_SHOW_ACTION on success, explains a block, or offers a retry.
 */
package com.privotix.travel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.travel.R;
import com.privotix.travel.adapter.AddShowImagesGVAdapter;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonDialog;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.Constants;
import com.privotix.travel.common.DialogClickInterface;
import com.privotix.travel.database.DBTravel;
import com.privotix.travel.helper.CustomeMediaHelper;
import com.privotix.travel.http.client.ServiceResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddShowActivity extends Activity {

	private TextView tvCancel, tvPostShow, tvCurrentLocation, tvLocation;
	private ShowClickListener clickListener;
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	private static final int PICK_IMAGE = 1;
	private EditText etShowDescription;
	private ImageView ivAddImage;
	ApplicationGlobal appGlobal;
	private GridView gvSelectedImages;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Holds the file paths already accepted and only counts them toward the nine-picture limit. It
	 * is static, so it lives on the class, but initView replaces it with a new list each time a
	 * screen is created.
	 */
	private static List<String> imageList;
	private AddShowImagesGVAdapter imageAdapter;
	/**
	 * Holds the Base64 JPEG of every accepted picture, in pick order, across all picks; the same
	 * list is shown in the grid and posted as ShowPictures.
	 */
	private ArrayList<String> bitmapImagesList;
	/**
	 * Upper bound in pixels for the longer side of each picture before it is encoded.
	 */
	static final double MAXIMAGEWIDTH = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_show);
		createView();
		initView();
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	private void createView() {
		ivAddImage = (ImageView) findViewById(R.id.iv_add_show_image);
		gvSelectedImages = (GridView) findViewById(R.id.gv_add_show_images);
		tvCancel = (TextView) findViewById(R.id.tv_cancel_show);
		tvCurrentLocation = (TextView) findViewById(R.id.tv_add_show_location);
		tvPostShow = (TextView) findViewById(R.id.tv_post_show);
		tvLocation = (TextView) findViewById(R.id.tv_add_show_location);
		etShowDescription = (EditText) findViewById(R.id.et_add_show);
	}

	private void initView() {
		appGlobal = (ApplicationGlobal) getApplicationContext();
		imageList = new ArrayList<String>();
		bitmapImagesList = new ArrayList<String>();
		imageAdapter = new AddShowImagesGVAdapter(AddShowActivity.this);
		gvSelectedImages.setAdapter(imageAdapter);
		clickListener = new ShowClickListener();
		ivAddImage.setOnClickListener(clickListener);
		tvCancel.setOnClickListener(clickListener);
		tvPostShow.setOnClickListener(clickListener);
		String currLocation = appGlobal.getCurrentAddress();
		tvCurrentLocation.setText(currLocation);
	}

	/**
	 * Request codes are told apart here: PICK_IMAGE with RESULT_OK loads the chosen files, while a
	 * cancelled or failed pick has no branch of its own.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			// if the result is capturing Image
			if (resultCode == RESULT_OK) {
				// nothing to do for a successful capture
			} else if (resultCode == RESULT_CANCELED) {
				// user cancelled Image capture
				Toast.makeText(this, "User cancelled image capture", Toast.LENGTH_SHORT).show();
			} else {
				// failed to capture image
				Toast.makeText(this, "Sorry! Failed to capture image", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PICK_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {
				setSelectedImages(data);

			}
		} else {

			// Any request code other than the two above ends here, where only a cancel or failure
			// toast is shown.
			if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), "User cancelled image selection", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Sorry! failed to pick image", Toast.LENGTH_SHORT).show();
			}

		}
	}

	private void setSelectedImages(final Intent data) {

		// Decoding and compressing full-size pictures runs off the UI thread; the progress dialog
		// is shown before the work starts and hidden once it ends, whatever the outcome.
		new AsyncTask<Void, Void, ArrayList<String>>() {

			@Override
			protected void onPreExecute() {
				CommonMethods.showProcess(getString(R.string.alert_please_wait), false, AddShowActivity.this);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(ArrayList<String> result) {
				// The adapter gets the whole accumulated list, not just this pick, so earlier
				// pictures stay in the grid; a null result from a rejected pick leaves the grid
				// unchanged.
				if (result != null && result.size() != 0) {
					imageAdapter.setEncodedImageList(result);
					imageAdapter.notifyDataSetChanged();

				}
				CommonMethods.hideProcess(AddShowActivity.this);
				super.onPostExecute(result);
			}

			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				// The picker returns all chosen paths in one "data" extra joined by '|', which is
				// a regex metacharacter and so is escaped.
				String[] imagesPath = data.getStringExtra("data").split("\\|");
				// The limit is checked before decoding, against the paths accepted so far plus
				// every path in this pick. For example, with 7 already accepted, picking 3 gives
				// 10 > 9, so the whole pick is rejected and the toast says 2 left.
				if (imagesPath.length != 0 && imageList.size() + imagesPath.length <= 9) {
					for (int i = 0; i < imagesPath.length; i++) {
						Bitmap img = BitmapFactory.decodeFile(imagesPath[i]);
						// A file that does not decode as a picture is left out and does not count.
						if (img == null) {
							continue;
						}
						// A path is counted only once its file has decoded, so skipped files leave
						// room for later picks.
						imageList.add(imagesPath[i]);
						// resize img
						double width = img.getWidth();
						double height = img.getHeight();
						System.out.println("old width= " + width + " height= " + height);
						// The longer side is scaled to the bound and the other side keeps the
						// ratio. For 2000x1500, newWidth becomes 1000 and newHeight 1000/2000*1500
						// = 750. A square picture takes the else branch, so 1500x1500 becomes
						// 1000x1000, and pictures within the bound are not resized.
						if (width > height) {
							if (width > MAXIMAGEWIDTH) {
								double newWidth = MAXIMAGEWIDTH / width * width;
								double newHeight = newWidth / width * height;
								System.out.println("#########width= " + newWidth + " height= " + newHeight);
								img = Bitmap.createScaledBitmap(img, (int) newWidth, (int) newHeight, true);
							}
						} else {
							// For a tall picture of 1200x3000, newHeight becomes 1000 and newWidth
							// 1000/3000*1200 = 400; the casts to int drop any fraction.
							if (height > MAXIMAGEWIDTH) {
								double newHeight = MAXIMAGEWIDTH / height * height;
								double newWidth = newHeight / height * width;
								System.out.println("#########width= " + newWidth + " height= " + newHeight);
								img = Bitmap.createScaledBitmap(img, (int) newWidth, (int) newHeight, true);
							}
						}

						try {
							// Rotation follows the EXIF orientation of the source file; if that
							// file cannot be read the picture is kept as it was decoded,
							// unrotated.
							ExifInterface exif = new ExifInterface(imagesPath[i]);
							int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
							img = CommonMethods.rotateBitmap(orientation, img);

						} catch (IOException e) {
							e.printStackTrace();
						}

						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// A JPEG quality of 30 trades detail for a smaller upload body.
						img.compress(Bitmap.CompressFormat.JPEG, 30, stream);
						byte[] byteArray = stream.toByteArray();
						// Base64.DEFAULT wraps the output with line breaks, and trim removes only
						// the final one.
						String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT).trim();
						bitmapImagesList.add(encodedImage);
					}
					// The same growing list is returned each time, so the adapter and the upload
					// both see every picture picked so far.
					return bitmapImagesList;
				} else {
					// toasts must be shown on the UI thread
					if (imageList.size() + imagesPath.length > 9) {
						final String message = "You can only select 9 images " + (9 - imageList.size()) + " left";
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(AddShowActivity.this, message, Toast.LENGTH_LONG).show();
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(AddShowActivity.this, "Please try again", Toast.LENGTH_LONG).show();
							}
						});
					}
					return null;
				}

			}
		}.execute();
	}

	private class ShowClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The picker's answer comes back through onActivityResult under PICK_IMAGE.
			if (v.getId() == R.id.iv_add_show_image) {
				Intent intent = new Intent(AddShowActivity.this, CustomeMediaHelper.class);
				AddShowActivity.this.startActivityForResult(intent, PICK_IMAGE);

			} else if (v.getId() == R.id.tv_cancel_show) {
				CommonMethods.hideSoftKeyboard(AddShowActivity.this);
				// Cancelling is confirmed first; only proceedClicked closes the screen, with the
				// reverse slide of the one played on open.
				CommonDialog dialog = new CommonDialog(getString(R.string.alert_cancel_show_help), AddShowActivity.this);
				dialog.showDialog(new DialogClickInterface() {

					@Override
					public void proceedClicked() {
						finish();
						overridePendingTransition(R.anim.left_in, R.anim.right_out);
					}
				});
			} else if (v.getId() == R.id.tv_post_show) {
				// Only connectivity is checked here; the picture and description checks are made
				// inside sendShowDataToServer.
				if (CommonMethods.isOnline(AddShowActivity.this)) {
					sendShowDataToServer();
				} else {
					Toast.makeText(AddShowActivity.this, getString(R.string.err_internet_connection), Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	private void sendShowDataToServer() {

		// Checks run in order: a missing picture is reported before an empty description, and
		// neither case shows the progress dialog.
		if (bitmapImagesList.size() == 0) {
			Toast.makeText(AddShowActivity.this, getString(R.string.toast_select_one_image), Toast.LENGTH_LONG).show();
		} else {
			if (CommonMethods.isEmpty(etShowDescription.getText().toString())) {
				Toast.makeText(AddShowActivity.this, getString(R.string.toast_enter_description), Toast.LENGTH_LONG).show();
			} else {
				CommonMethods.showProcess(getString(R.string.alert_posting_show_help), false, this);
				String userId = CommonMethods.getPreferences(this, getString(R.string.pref_user_id));
				String locationName = appGlobal.getCurrLocation();
				// The city id is looked up in the local database by the current location name.
				String cityId = new DBTravel(this).fetchCityId(locationName);
				String showDescription = etShowDescription.getText().toString().trim();
				double latitude = appGlobal.getLatitude();
				double longitude = appGlobal.getLongitude();
				String showTime = CommonMethods.getCurrentTime();

				JSONObject jsonobject = new JSONObject();

				try {
					jsonobject.put("UserId", userId);
					jsonobject.put("ShowCityId", cityId);
					jsonobject.put("ShowDescription", showDescription);
					jsonobject.put("PlaceLatitude", latitude);
					jsonobject.put("PlaceLongitude", longitude);
					jsonobject.put("ShowTime", showTime);
					jsonobject.put("ShowPlace", appGlobal.getCurrentAddress().toString());
					// The encoded pictures go in as one JSON array, in the order they were
					// accepted.
					jsonobject.put("ShowPictures", new JSONArray(bitmapImagesList));
				} catch (Exception e) {
					e.printStackTrace();
				}
				HashMap<String, String> postData = new HashMap<String, String>();
				// The whole JSON body travels as one string under the raw-content key.
				postData.put("raw-content", jsonobject.toString());

				ServiceCallAsync postShowAsync = new ServiceCallAsync(this, postData, getString(R.string.url_post_show), "post", new AsyncResponse() {

					@Override
					public void processFinish(Object output) {
						ServiceResponse result = (ServiceResponse) output;
						try {
							// No data (the network dropped before the request went out) reads as an empty
							// reply, which fails below like a malformed one and offers a retry.
							JSONObject response = new JSONObject(CommonMethods.trimToBlank(result.getData()));

							// Matching is exact and case-sensitive; any other Result value, apart
							// from "blocked", leads to the retry dialog.
							if (response.getString("Result").equals("Success")) {
								CommonMethods.hideSoftKeyboard(AddShowActivity.this);
								Intent i = new Intent(Constants.UPDATE_SHOW_ACTION);
								sendBroadcast(i);
								finish();
							} else {
								// A blocked user is only told so; proceeding closes the screen
								// without retrying.
								if (response.getString("Result").equals("blocked")) {
									CommonDialog dialog = new CommonDialog(getString(R.string.err_user_is_blocked), AddShowActivity.this);
									dialog.showDialog(new DialogClickInterface() {

										@Override
										public void proceedClicked() {
											finish();
										}
									});
								} else {
									CommonDialog dialog = new CommonDialog(getString(R.string.err_network_posting), AddShowActivity.this);
									dialog.showDialog(new DialogClickInterface() {

										@Override
										public void proceedClicked() {

											// The retry re-runs every check and rebuilds the
											// payload, including all pictures in bitmapImagesList,
											// from the current state.
											sendShowDataToServer();

										}
									});
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is not JSON, or has no Result, failed as well: the same retry.
							new CommonDialog(getString(R.string.err_network_posting), AddShowActivity.this).showDialog(new DialogClickInterface() {
								@Override
								public void proceedClicked() {
									sendShowDataToServer();
								}
							});
						}
						// Runs after every branch, so the progress dialog from the send is always
						// dismissed once a reply is handled.
						CommonMethods.hideProcess(AddShowActivity.this);
					}
				});
				postShowAsync.execute();
			}
		}
	}
}
