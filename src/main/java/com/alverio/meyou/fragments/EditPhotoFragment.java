/*
 * Lets the user replace a main profile picture and four additional ones, then upload them in
 * several sizes to S3 and register them with the server. onCreateView loads the existing picture
 * URLs from Utility.userPicturesMap into five image views and stores each URL as that view's tag.
 * Tapping a slot records it in current_image and shows an overlay with camera, gallery and remove
 * buttons. A picked picture returns through onActivityResult, where it is downscaled, rotated by
 * EXIF and shown for square cropping. The crop is saved as a local JPEG and recorded in imageMap
 * by slot, and Save starts a background thread that uploads every recorded slot and posts the
 * base-image keys collected in imageNames.
 */
package com.alverio.meyou.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.Ragnarok.BitmapFilter;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.alverio.meyou.MainActivity;
import com.alverio.meyou.R;
import com.alverio.meyou.fbphotopicker.FBPhotoPickerActivity;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.listener.OnConfirmationListener;
import com.alverio.meyou.utils.AnimationsClass;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.LocalUtils;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;
import com.alverio.meyou.volley.CustomAlertDialog;
import com.edmodo.cropper.CropImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditPhotoFragment extends Fragment implements OnClickListener {
	/**
	 * Number of filter thumbnails populateImageFilters builds; their tags, 0 to 6, are the
	 * positions passed to applyStyle.
	 */
	final int FILTERS_COUNT = 7;
	ImageView img_select_pic, effectsPicIv;
	View selfieView, cropView, effectsView, editPhotoView;
	CropImageView cropIv;
	Uri cameraUri, selectedImageUri;
	Bitmap selectedPic;
	/**
	 * Slot key, "main" or "additional_1" to "additional_4", set when a slot is tapped; it picks
	 * which view shows the cropped bitmap, the local file name, the imageMap key and, through
	 * getIndex, the server index.
	 */
	String current_image = "main";
	LoadingDialog loadingDialog;
	Utility util;
	/**
	 * Slot key to the Uri of that slot's saved crop; a slot cropped twice keeps only its latest
	 * file, and the map lives as long as this view, so every slot edited since then is uploaded on
	 * each Save.
	 */
	HashMap<String, Uri> imageMap;
	/**
	 * Server picture index (1 to 5) to the S3 key of that slot's base-size upload; cleared at each
	 * Save and posted by updatePicture.
	 */
	HashMap<Integer, String> imageNames;
	String accessKey, secretKey, bucketName;
	/**
	 * Position i is slot "additional_(i+1)", picture key "Picture(i+2)" and server index i+2.
	 */
	ImageView imgAdditional[];
	DisplayImageOptions defaultOptions;
	private TextView txt_click_to_change;
	private Button btn_save;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		editPhotoView = inflater.inflate(R.layout.activity_edit_photo_fragment, null);

		// Setting even a null listener marks the root clickable, so taps on its empty area are
		// consumed instead of reaching views behind the fragment.
		editPhotoView.setOnClickListener(null);

		imageNames = new HashMap<Integer, String>();
		loadingDialog = new LoadingDialog(getActivity(), (RelativeLayout) editPhotoView.findViewById(R.id.login_root_layout));
		util = new Utility(getActivity());
		imageMap = new HashMap<String, Uri>();

		btn_save = editPhotoView.findViewById(R.id.save);
		btn_save.setOnClickListener(this);
		effectsPicIv = editPhotoView.findViewById(R.id.piceffect_photo_iv);
		img_select_pic = editPhotoView.findViewById(R.id.selectpic_photo_iv);
		img_select_pic.setOnClickListener(this);

		// These keys must be in Utility.imagePropertiesMap before the view is created; a missing
		// key leaves the field null.
		accessKey = Utility.imagePropertiesMap.get("AccessKey");
		secretKey = Utility.imagePropertiesMap.get("SecretKey");
		bucketName = Utility.imagePropertiesMap.get("BucketName");

		imgAdditional = new ImageView[4];
		imgAdditional[0] = editPhotoView.findViewById(R.id.img_additional_1);
		imgAdditional[1] = editPhotoView.findViewById(R.id.img_additional_2);
		imgAdditional[2] = editPhotoView.findViewById(R.id.img_additional_3);
		imgAdditional[3] = editPhotoView.findViewById(R.id.img_additional_4);

		for (int j = 0; j < imgAdditional.length; j++) {
			imgAdditional[j].setOnClickListener(this);
		}

		txt_click_to_change = editPhotoView.findViewById(R.id.txt_click_to_change);
		selfieView = editPhotoView.findViewById(R.id.lay_image_picker);

		// ImageLoader must be initialized before displayImage is called, and only once, hence the
		// check.
		if (!ImageLoader.getInstance().isInited()) {
			util.initImageLoader();
		}
		// No disk or memory caching, so the slots show freshly fetched pictures each time; images
		// load to the exact view size with a 300 ms fade.
		defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(false).cacheInMemory(false).
				imageScaleType(ImageScaleType.EXACTLY).showImageOnLoading(0).resetViewBeforeLoading(false).
				displayer(new FadeInBitmapDisplayer(300)).build();

		// The URL tag is what getValidUrl later checks to decide whether the main slot has a
		// picture that can be removed; a blank URL hides the change hint.
		if (Utility.userPicturesMap != null && Utility.userPicturesMap.containsKey("Picture1")) {
			if (Utility.userPicturesMap.get("Picture1").toString().trim().length() != 0) {
				ImageLoader.getInstance()
						.displayImage(Utility.userPicturesMap.get("Picture1"), img_select_pic, defaultOptions);
				img_select_pic.setTag(Utility.userPicturesMap.get("Picture1"));
				txt_click_to_change.setVisibility(View.VISIBLE);
			} else
				txt_click_to_change.setVisibility(View.GONE);
		}

		// i = 0 reads "Picture2" and i = 3 reads "Picture5"; a slot whose key is absent gets no
		// tag, which removeImage treats as empty.
		for (int i = 0; i < imgAdditional.length; i++) {
			if (Utility.userPicturesMap != null && Utility.userPicturesMap.containsKey("Picture" + (i + 2))) {
				ImageLoader.getInstance()
						.displayImage(Utility.userPicturesMap.get("Picture" + (i + 2)), imgAdditional[i], defaultOptions);
				imgAdditional[i].setTag(Utility.userPicturesMap.get("Picture" + (i + 2)));
			}
		}

		((ImageView) editPhotoView.findViewById(R.id.flick_menu_iv)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((MainActivity) getActivity()).slidingMenu.toggle();
			}
		});

		((ImageView) editPhotoView.findViewById(R.id.flick_search_iv)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				util.generateHit("Press", "TopBarFlickSearchIcon");
				((MainActivity) getActivity()).loadFragment(5);
			}
		});

		((Button) editPhotoView.findViewById(R.id.takeselfie_cancel_button)).setOnClickListener(this);
		Button takeSelfieButton =  editPhotoView.findViewById(R.id.takeselfie_button);
		takeSelfieButton.setOnClickListener(this);
		Button existingPhotoButton =  editPhotoView.findViewById(R.id.takeselfie_existing_button);
		existingPhotoButton.setOnClickListener(this);
		Button btnRemoveImage =  editPhotoView.findViewById(R.id.btn_remove_image);
		btnRemoveImage.setOnClickListener(this);

		((Button) editPhotoView.findViewById(R.id.croppic_next_button)).setOnClickListener(this);
		((Button) editPhotoView.findViewById(R.id.piceffect_next_button)).setOnClickListener(this);

		effectsView = editPhotoView.findViewById(R.id.edit_photo_effects_view);
		cropView = editPhotoView.findViewById(R.id.photo_crop_view);

		cropIv = editPhotoView.findViewById(R.id.croppic_photo_iv);
		// Equal aspect values with the ratio fixed make every crop square.
		cropIv.setAspectRatio(1200, 1200);
		cropIv.setFixedAspectRatio(true);

		// Null listeners make the overlays swallow taps so the slots beneath them cannot be
		// clicked through.
		selfieView.setOnClickListener(null);
		cropView.setOnClickListener(null);
		effectsView.setOnClickListener(null);

		util.setBoldFont(takeSelfieButton);
		util.setBoldFont(existingPhotoButton);
		util.setBoldFont(btnRemoveImage);
		txt_click_to_change.setTypeface(Utility.helvetica_bold);

		editPhotoView.findViewById(R.id.croppic_goback_layout).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				new AnimationsClass(getActivity(), cropView).slideOutToRight(View.GONE);
			}
		});

		editPhotoView.findViewById(R.id.piceffect_goback_layout).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				new AnimationsClass(getActivity(), effectsView).slideOutToRight(View.GONE);
			}
		});


		return editPhotoView;
	}

	public void onClick(View v) {
		switch (v.getId()) {
			// The overlay fade starts from onAnimationEnd so it waits for the buttons to finish
			// sliding out.
			case R.id.takeselfie_cancel_button:
				final View buttonsContainer = editPhotoView.findViewById(R.id.takeselfie_buttons_container);
				new AnimationsClass(getActivity(), buttonsContainer).slideOutFromTop(View.INVISIBLE).setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) { }

					public void onAnimationRepeat(Animation animation) { }

					public void onAnimationEnd(Animation animation) {
						new AnimationsClass(getActivity(), selfieView).fadeOutView(View.INVISIBLE);
					}
				});
				break;
			// removeImage runs at once, not after the animation, and acts on the slot last tapped.
			case R.id.btn_remove_image:
				final View bView = editPhotoView.findViewById(R.id.takeselfie_buttons_container);
				new AnimationsClass(getActivity(), bView).slideOutFromTop(View.INVISIBLE).setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) { }

					public void onAnimationRepeat(Animation animation) { }

					public void onAnimationEnd(Animation animation) {
						new AnimationsClass(getActivity(), selfieView).fadeOutView(View.INVISIBLE);
					}
				});
				removeImage();
				break;
			case R.id.takeselfie_button:
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera app writes the full picture to cameraUri rather than returning it, so
				// the Uri is kept in a field for onActivityResult under request code 1.
				cameraUri = Utility.getOutputMediaFileUri(Utility.MEDIA_TYPE_IMAGE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				startActivityForResult(intent, 1);
				final View selfieButtonsContainer = editPhotoView.findViewById(R.id.takeselfie_buttons_container);
				new AnimationsClass(getActivity(), selfieButtonsContainer).slideOutFromTop(View.INVISIBLE).setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) { }

					public void onAnimationRepeat(Animation animation) { }

					public void onAnimationEnd(Animation animation) {
						new AnimationsClass(getActivity(), selfieView).fadeOutView(View.INVISIBLE);
					}
				});
				break;
			case R.id.takeselfie_existing_button:
				Intent pickIntent = new Intent();
				pickIntent.setType("image/*");
				pickIntent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 2; the picked content Uri comes back in the result Intent.
				startActivityForResult(pickIntent, 2);
				final View existingButtonsContainer = editPhotoView.findViewById(R.id.takeselfie_buttons_container);
				new AnimationsClass(getActivity(), existingButtonsContainer).slideOutFromTop(View.INVISIBLE).setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) { }

					public void onAnimationRepeat(Animation animation) { }

					public void onAnimationEnd(Animation animation) {
						new AnimationsClass(getActivity(), selfieView).fadeOutView(View.INVISIBLE);
					}
				});
				break;
			case R.id.croppic_next_button:
				// The crop goes to the slot named by current_image; for "additional_2" it is shown
				// in imgAdditional[1] and written to MeYou_additional_2.jpg under that same
				// imageMap key.
				selectedPic = cropIv.getCroppedImage();
				if (current_image.equals("main")) {
					img_select_pic.setImageBitmap(selectedPic);
				} else {
					for (int i = 0; i < imgAdditional.length; i++) {
						if (current_image.equals("additional_" + (i + 1))) {
							imgAdditional[i].setImageBitmap(selectedPic);
						}
					}
				}
				selectedImageUri = saveProfilePic(selectedPic, "MeYou_" + current_image, true);
				selfieView.setVisibility(View.GONE);
				cropView.setVisibility(View.GONE);
				new AnimationsClass(getActivity(), cropView).slideOutToRight(View.GONE);
				break;

			case R.id.img_additional_1:
				// The button container is hidden first so it can slide in from the bottom once the
				// overlay has faded in; the selfie image is hidden for slot changes.
				current_image = "additional_1";
				final View shootButtonsContainer = editPhotoView.findViewById(R.id.takeselfie_buttons_container);
				shootButtonsContainer.setVisibility(View.INVISIBLE);

				editPhotoView.findViewById(R.id.img_take_a_selfi).setVisibility(View.INVISIBLE);

				new AnimationsClass(getActivity(), selfieView).fadeInView().setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) { }

					public void onAnimationRepeat(Animation animation) { }

					public void onAnimationEnd(Animation animation) {
						new AnimationsClass(getActivity(), shootButtonsContainer).slideInFromBottom(View.VISIBLE);
					}
				});
				break;
			case R.id.img_additional_2:
				current_image = "additional_2";
				final View shootButtonsContainer1 = editPhotoView.findViewById(R.id.takeselfie_buttons_container);
				shootButtonsContainer1.setVisibility(View.INVISIBLE);

				editPhotoView.findViewById(R.id.img_take_a_selfi).setVisibility(View.INVISIBLE);

				new AnimationsClass(getActivity(), selfieView).fadeInView().setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) { }

					public void onAnimationRepeat(Animation animation) { }

					public void onAnimationEnd(Animation animation) {
						new AnimationsClass(getActivity(), shootButtonsContainer1).slideInFromBottom(View.VISIBLE);
					}
				});
				break;
			case R.id.img_additional_3:
				current_image = "additional_3";
				final View shootButtonsContainer2 = editPhotoView.findViewById(R.id.takeselfie_buttons_container);
				shootButtonsContainer2.setVisibility(View.INVISIBLE);

				editPhotoView.findViewById(R.id.img_take_a_selfi).setVisibility(View.INVISIBLE);

				new AnimationsClass(getActivity(), selfieView).fadeInView().setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) { }

					public void onAnimationRepeat(Animation animation) { }

					public void onAnimationEnd(Animation animation) {
						new AnimationsClass(getActivity(), shootButtonsContainer2).slideInFromBottom(View.VISIBLE);
					}
				});
				break;
			case R.id.img_additional_4:
				current_image = "additional_4";
				final View shootButtonsContainer3 = editPhotoView.findViewById(R.id.takeselfie_buttons_container);
				shootButtonsContainer3.setVisibility(View.INVISIBLE);

				editPhotoView.findViewById(R.id.img_take_a_selfi).setVisibility(View.INVISIBLE);

				new AnimationsClass(getActivity(), selfieView).fadeInView().setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) { }

					public void onAnimationRepeat(Animation animation) { }

					public void onAnimationEnd(Animation animation) {
						new AnimationsClass(getActivity(), shootButtonsContainer3).slideInFromBottom(View.VISIBLE);
					}
				});
				break;

			case R.id.piceffect_next_button:
				try {
					// Uses whatever bitmap effectsPicIv currently shows; if its drawable is not a
					// BitmapDrawable the exception is ignored and selectedPic keeps its earlier
					// value.
					BitmapDrawable drawable = (BitmapDrawable) effectsPicIv.getDrawable();
					selectedPic = drawable.getBitmap();
				} catch (Exception e) {
				}
				if (current_image.equals("main")) {
					img_select_pic.setImageBitmap(selectedPic);
				} else {
					for (int i = 0; i < imgAdditional.length; i++) {
						if (current_image.equals("additional_" + (i + 1))) {
							imgAdditional[i].setImageBitmap(selectedPic);
						}
					}
				}
				selectedImageUri = saveProfilePic(selectedPic, "MeYou_" + current_image, true);
				selfieView.setVisibility(View.GONE);
				cropView.setVisibility(View.GONE);
				new AnimationsClass(getActivity(), effectsView).slideOutToRight(View.GONE);
				break;

			case R.id.selectpic_photo_iv:
				current_image = "main";
				final View shootButtonsContainer4 = editPhotoView.findViewById(R.id.takeselfie_buttons_container);
				shootButtonsContainer4.setVisibility(View.INVISIBLE);

				editPhotoView.findViewById(R.id.img_take_a_selfi).setVisibility(View.INVISIBLE);

				new AnimationsClass(getActivity(), selfieView).fadeInView().setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) { }

					public void onAnimationRepeat(Animation animation) { }

					public void onAnimationEnd(Animation animation) {
						new AnimationsClass(getActivity(), shootButtonsContainer4).slideInFromBottom(View.VISIBLE);
					}
				});

				break;
			case R.id.save:
				// imageNames is emptied so only keys uploaded by this Save are posted to the
				// server.
				util.clearImageLoaderCache();
				imageNames.clear();
				Log.d("Image Map", imageMap.toString());
				uploadPicCall();
				break;
		}
	}

	/**
	 * For request 1 or 2 with RESULT_OK, decodes the picture downscaled, corrects its rotation and
	 * opens the crop view; the crop view opens only when decoding produced a bitmap.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 1 && cameraUri != null) {
					selectedPic = decodeUri(cameraUri);
				}
				Uri uri = null;
				if (requestCode == 2) {
					try {
						uri = data.getData();
						selectedPic = decodeUri(uri);
					} catch (Exception e) {
					}
				}

				// EXIF orientation is read from cameraUri for a camera picture, and from the picked
				// Uri otherwise.
				if (selectedPic != null) {
					// checkImageOrientation replaces selectedPic itself, so the bitmap given to
					// the crop view is the rotated one.
					if (requestCode == 1 && cameraUri != null)
						checkImageOrientation(selectedPic, cameraUri);
					else if (uri != null) {
						checkImageOrientation(selectedPic, uri);
					}
					cropIv.setImageBitmap(selectedPic);
					new AnimationsClass(getActivity(), cropView).slideInFromRight(View.VISIBLE);
				}
			} else if (requestCode == 99) {
				if (data == null) {
					return;
				}
				// The picker's URL is only displayed in the main slot; it is not cropped, saved or
				// added to imageMap, so Save does not upload it.
				String photoUrl = data.getStringExtra("photoUrl");
				if (photoUrl != null) {
					ImageLoader.getInstance().displayImage(photoUrl, img_select_pic, defaultOptions);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG to MeYou/Images/<name>.jpg on external storage and
	 * returns its file Uri, which is returned even when the write fails. Callers pass addToMap
	 * false while imageMap is being iterated, because adding to it then would break the iteration.
	 */
	private Uri saveProfilePic(Bitmap bitmap, String name, boolean addToMap) {
		String file_path = Environment.getExternalStorageDirectory().toString() + "/MeYou/Images";
		File dir = new File(file_path);
		dir.mkdirs();

		String file_name = name + ".jpg";
		File file = new File(dir, file_name);

		Uri imageUri = Uri.fromFile(file);

		// Any earlier file with this name is replaced, so each name maps to one file on disk.
		if (file.exists()) {
			file.delete();
		}

		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Writing the bitmap to the output stream
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (addToMap)
			imageMap.put(current_image, imageUri);

		return imageUri;
	}

	/**
	 * Reads only the dimensions first, then halves the size until another halving would take
	 * either side under 600 pixels. A 3000x2000 picture halves once to 1500x1000; the next step
	 * would give 500 for the height, so inSampleSize is 2. A 800x500 picture keeps scale 1.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(selectedImage), null, o);

		final int REQUIRED_SIZE = 600;

		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) { break; }
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		// A fresh stream is opened because the bounds pass has already read the first one.
		return BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(selectedImage), null, o2);
	}

	/**
	 * Resolves a content Uri to a file path from the DATA column of the query's first row.
	 */
	public String getPath(Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Rebuilds the filter strip from scratch; each thumbnail carries its filter position as tag,
	 * and tapping it applies that filter to the full selectedPic in effectsPicIv.
	 */
	public void populateImageFilters() {
		LinearLayout itemsHolder = ((LinearLayout) editPhotoView.findViewById(R.id.piceffect_items_container));
		itemsHolder.removeAllViews();

		for (int i = 0; i < FILTERS_COUNT; i++) {
			ImageView iv = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
			params.setMargins(10, 0, 0, 0);
			iv.setLayoutParams(params);
			iv.setScaleType(ScaleType.FIT_XY);
			iv.setTag(i);
			try {
				// Thumbnails filter a 100x100 scaled copy so the previews stay cheap; a filter
				// error leaves that thumbnail blank.
				iv.setImageBitmap(applyStyle(i, getResizedBitmap(selectedPic, 100, 100)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			iv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showLoadingDialog("Applying Filter..");
					// The filter runs on the full bitmap on the UI thread; the dialog stays up for
					// 2 seconds after it via hideLoadingDialog.
					effectsPicIv.setImageBitmap(applyStyle(Integer.parseInt(v.getTag().toString()), selectedPic));
					hideLoadingDialog();
				}
			});

			itemsHolder.addView(iv);
		}
	}

	public Bitmap getResizedBitmap(Bitmap image, int bitmapWidth, int bitmapHeight) {
		return Bitmap.createScaledBitmap(image, bitmapWidth, bitmapHeight, true);
	}

	/**
	 * Position 0 returns the input bitmap itself; positions 1 to 7 return a copy through
	 * BitmapFilter with fixed strength values, and any other position also returns the input.
	 */
	private Bitmap applyStyle(int position, Bitmap bitmap) {
		Bitmap ret = bitmap;
		switch (position) {
			case 1:
				ret = BitmapFilter.changeStyle(bitmap, BitmapFilter.GAUSSIAN_BLUR_STYLE, 1.2);
				break;
			case 2:
				ret = BitmapFilter.changeStyle(bitmap, BitmapFilter.SOFT_GLOW_STYLE, 0.6);
				break;
			case 3:
				ret = BitmapFilter.changeStyle(bitmap, BitmapFilter.NEON_STYLE, 200, 100, 50);
				break;
			case 4:
				ret = BitmapFilter.changeStyle(bitmap, BitmapFilter.PIXELATE_STYLE, 10);
				break;
			case 5:
				ret = BitmapFilter.changeStyle(bitmap, BitmapFilter.MOTION_BLUR_STYLE, 10, 1);
				break;
			case 6:
				ret = BitmapFilter.changeStyle(bitmap, BitmapFilter.OIL_STYLE, 5);
				break;
			case 7:
				ret = BitmapFilter.changeStyle(bitmap, BitmapFilter.BLUR_STYLE, 5);
				break;
		}

		return ret;
	}

	private void showLoadingDialog(final String message) {
		loadingDialog.showLoadingDialog();
	}

	private void hideLoadingDialog() {
		// new Handler() binds to the calling thread's looper, so this must be called from a thread
		// with one, here the UI thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loadingDialog.hideLoadingDialog();
			}
		}, 2000);
	}

	public View getSelfieView() {
		return selfieView;
	}

	public View getButtonView() {
		return editPhotoView.findViewById(R.id.takeselfie_buttons_container);
	}

	/**
	 * Request code 99 matches the branch in onActivityResult that reads the "photoUrl" extra.
	 */
	private void showFBPhotoPicker() {
		Intent i = new Intent(getActivity(), FBPhotoPickerActivity.class);
		startActivityForResult(i, 99);
	}

	/**
	 * Runs on the upload thread. For each entry in the "Sizes" JSON array (width, height, type,
	 * optional IsBaseImage) it scales the slot's saved file, saves it locally and uploads it to
	 * bucketName under SubFolder plus key. With UserId 42, index 3 and type "L", the key is
	 * "42_3L.jpg" and the local file is MeYou_3L.jpg.
	 */
	private void uploadPicToAmazon(final Uri profilePicUri, final int index) {

		try {
			String attrJson = Utility.imagePropertiesMap.get("Sizes");
			// Without a "Sizes" entry nothing is uploaded and no failure is flagged.
			if (Utility.imagePropertiesMap.containsKey("Sizes")) {

				JSONArray ja = new JSONArray(attrJson);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					// The saved file is decoded again for each size and scaled to exactly the
					// given width and height, so the aspect ratio follows the JSON values.
					Bitmap resizedBitmap = Bitmap.createScaledBitmap(util.decodeUri(profilePicUri),
							jo.getInt("width"), jo.getInt("height"), true);
					Uri uri = saveProfilePic(resizedBitmap, "MeYou_" + index + jo.getString("type"), false);
					try {
						String key = Utility.userProfileMap.get("UserId") + "_" + index + jo.getString("type") + ".jpg";
						// Only the first size flagged IsBaseImage for an index is recorded; later
						// base sizes for the same index are still uploaded but not posted.
						if (!imageNames.containsKey(index) && jo.has("IsBaseImage") && jo.getBoolean("IsBaseImage")) {
							imageNames.put(index, key);
						}
						AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials(accessKey, secretKey));
						s3.putObject(new PutObjectRequest(bucketName, Utility.imagePropertiesMap.get("SubFolder") + key, new File(util.getPath(uri))));
						ResponseHeaderOverrides override = new ResponseHeaderOverrides();
						override.setContentType("image/jpg");
						GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(bucketName, Utility.imagePropertiesMap.get("SubFolder") + key);
						// The presigned URL expires after 3600000 ms, one hour, and is only
						// logged.
						request.setExpiration(new Date(System.currentTimeMillis() + 3600000));
						request.setResponseHeaders(override);
						URL url = s3.generatePresignedUrl(request);
						Log.d("Amazon URL", url.toString());
					} catch (Exception e) {
						e.printStackTrace();
						// A failed size marks the whole Save as failed, but the loop still uploads
						// the remaining sizes.
						isUploadFailed = true;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			isUploadFailed = true;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		FirebaseUtils.setCurrentScreen(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	//uploading picture thread runnable
	Runnable uploadThread;
	/**
	 * Reset at the start of each upload run, set by uploadPicToAmazon, then read after the loop
	 * and in the result dialog.
	 */
	boolean isUploadFailed;

	/*Method to calculate index*/
	public int getIndex(String imageSlot) {
		// Maps a slot key to its server index: "main" is 1 and "additional_3" is 4; any other
		// string falls back to 1.
		int index = 1;
		switch (imageSlot) {
			case "main":
				index = 1;
				break;
			case "additional_1":
				index = 2;
				break;
			case "additional_2":
				index = 3;
				break;
			case "additional_3":
				index = 4;
				break;
			case "additional_4":
				index = 5;
				break;
		}

		return index;
	}

	/**
	 * Posts imageNames as a JSON array of {Key: index, Value: S3 key} objects on its own thread; a
	 * success response is only logged and failures are printed.
	 */
	private void updatePicture() {
		Thread updatePicThread = new Thread(new Runnable() {
			public void run() {
				try {
					JSONArray ja = new JSONArray();
					for (Map.Entry<Integer, String> entry : imageNames.entrySet()) {
						JSONObject jo = new JSONObject();
						jo.put("Key", entry.getKey());
						jo.put("Value", entry.getValue());
						ja.put(jo);
					}

					String response = new RestClient(getActivity()).updatePictures(ja);
					if (response != null) {
						JSONObject jObj = new JSONObject(response);

						if (jObj.getInt("StatusCode") == Utility.STATUS_SUCCESS && jObj.has("Data")) {
							Log.v("updatePicture", ja.toString());
						}
					}
				} catch (Exception je) {
					je.printStackTrace();
				}
			}
		});

		// Without a network connection the thread is never started and nothing is posted.
		if (RestClient.isNetworkAvailable(getActivity(), util)) {
			updatePicThread.start();
		}
	}

	private void uploadPicCall() {
		uploadThread = new Runnable() {
			public void run() {
				isUploadFailed = false;
				// Each slot's crop is uploaded in every configured size; getIndex turns its key
				// into the number used in file names and S3 keys.
				for (Map.Entry<String, Uri> entry : imageMap.entrySet()) {
					String key = entry.getKey();
					uploadPicToAmazon(imageMap.get(key), getIndex(key));
				}

				// Pictures are registered with the server only when every upload went through and
				// at least one size was marked as the base image.
				if (!imageNames.isEmpty() && !isUploadFailed) {
					updatePicture();
				}

				loadingDialog.hideLoadingDialog();

				// A detached fragment has no Activity to show the result dialog, so the run ends
				// quietly.
				if (getActivity() == null) {
					return;
				}

				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (isUploadFailed)
							util.showErrorDialog("Please try again.", "Error");
						else
							util.showErrorDialog("Your pictures have been successfully sent for approval.", "Success");
					}
				});
			}
		};
		Thread uploadPicThread = new Thread(uploadThread);

		// The loading dialog is shown only when the thread actually starts.
		if (RestClient.isNetworkAvailable(getActivity(), util)) {
			uploadPicThread.start();
			loadingDialog.showLoadingDialog();
		}
	}

	@Override
	public void onDestroy() {
		// Only drops the fragment's reference; a thread already started keeps its own reference to
		// the Runnable and runs to completion.
		uploadThread = null;
		super.onDestroy();
	}

	/**
	 * Reads the EXIF orientation tag from the file behind the Uri and replaces selectedPic with a
	 * copy rotated 90, 180 or 270 degrees. Any other value, including 1 when the tag is missing,
	 * leaves selectedPic unchanged, as does any failure to resolve the path or read the file.
	 */
	protected void checkImageOrientation(Bitmap bit, Uri uri) {
		try {
			ExifInterface exif;
			String imagePath = util.getPath(uri);

			exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:

					selectedPic = util.rotateBitmap(bit, 90);
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:

					selectedPic = util.rotateBitmap(bit, 180);
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:

					selectedPic = util.rotateBitmap(bit, 270);
					break;
			}
		} catch (Exception ie) {
			ie.printStackTrace();
		}
	}

	/**
	 * The main slot needs a usable URL before removal is offered, while an additional slot only
	 * needs a non-null tag; both cases end in a confirmation dialog carrying the slot's server
	 * index.
	 */
	private void removeImage() {
		int index = getIndex(current_image);
		Object tagObj = getClickedImageView().getTag();

		if (index == 1) { // Main Image
			if (getValidUrl(tagObj) == null) {
				showToastMsg("Please setup image for Image number : " + index);
				return;
			}
			showAlertDialog(getString(R.string.remove_image_title), getString(R.string.remove_image_message), index);

		} else {
			if (tagObj != null) {
				showAlertDialog("Remove photo!", "Are you sure?", index);
			} else {
				showToastMsg("Please setup image for Image number : " + index);
			}
		}
	}

	private String getValidUrl(Object tagObj) {
		String imageUrl = null;
		// A tag that is not a String, including null, yields null; a String is rejected when
		// empty, when LocalUtils.isUrlOpenable fails, or when it contains "noprofilepicture" in
		// any case.
		if (tagObj instanceof String) {
			imageUrl = tagObj.toString();
			if (TextUtils.isEmpty(imageUrl)) {
				return null;
			} else if (!LocalUtils.isUrlOpenable(imageUrl)) {
				return null;
			} else if (imageUrl.toLowerCase().contains("noprofilepicture")) {
				return null;
			}
		}
		return imageUrl;
	}

	public ImageView getClickedImageView() {
		// Index 2 to 5 maps back to imgAdditional[index - 2]; "additional_4" gives index 5 and
		// imgAdditional[3].
		int index = getIndex(current_image);
		if (index == 1) {
			return img_select_pic;
		} else {
			return imgAdditional[index - 2];
		}
	}

	private Toast mToast;

	private void showToastMsg(String msg) {
		// The previous toast is cancelled so repeated messages replace each other instead of
		// queuing.
		if (mToast != null) {
			mToast.cancel();
		}
		mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		mToast.show();
	}

	private void showAlertDialog(String title, String content, final int index) {
		CustomAlertDialog.showConfirmationDialog(getActivity(), title, content, "Remove", "Cancel", new OnConfirmationListener() {
			public void onConfirm(boolean isConfirmed) {
				// The delete request is sent only when the user confirms.
				if (isConfirmed) {
					performDeleteProfilePicCall(String.valueOf(index));
				}
			}
		});
	}

	private void performDeleteProfilePicCall(String index) {
		// Without a network connection the task is not started and nothing is deleted.
		if (RestClient.isNetworkAvailable(getActivity(), util)) {
			new RemoveProfilePic().execute(index);
		}
	}

	/**
	 * Shows the loading dialog, sends the delete request for the index string in the background,
	 * then hides the dialog; a non-null response brings up a success toast, while the slot's image
	 * and tag are left as they are.
	 */
	private class RemoveProfilePic extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.showLoadingDialog();
		}

		@Override
		protected String doInBackground(String... args) {
			return new RestClient(getActivity()).deleteProfilePic(args[0]);
		}

		@Override
		protected void onPostExecute(final String response) {
			super.onPostExecute(response);
			loadingDialog.hideLoadingDialog();
			if (response != null) {
				showToastMsg("Image removed successfully!");
			}
		}
	}
}
