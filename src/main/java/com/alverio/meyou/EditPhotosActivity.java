/*
 * Lets the user fill, crop, upload and remove up to five profile pictures: one main slot and four
 * additional slots. On creation a background task loads the user's profile, draws the stored
 * pictures into the slots and sets each slot's Boolean tag to true when it holds a real picture.
 * Tapping a slot records it in mClickedImageView and opens a panel for the camera, the gallery or
 * removal. A chosen image returns through onActivityResult, passes through the square crop view,
 * is saved locally and is queued in mSelectedImages under a slot tag such as "main" or
 * "additional_2". Save uploads each queued crop to S3 in every configured size, collects the
 * base-size file names and sends them to the app server in one update; removal deletes by server
 * key 1 to 5.
 */
package com.alverio.meyou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.alverio.meyou.firebase.FirebaseUtils;
import com.alverio.meyou.listener.OnConfirmationListener;
import com.alverio.meyou.models.UserImage;
import com.alverio.meyou.models.ownprofile.OwnProfile;
import com.alverio.meyou.models.ownprofile.ProfileData;
import com.alverio.meyou.utils.AnimationsClass;
import com.alverio.meyou.utils.LoadingDialog;
import com.alverio.meyou.utils.LocalFileUtils;
import com.alverio.meyou.utils.LocalImageUtils;
import com.alverio.meyou.utils.LocalUtils;
import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.UserDataRepository;
import com.alverio.meyou.utils.Utility;
import com.alverio.meyou.volley.CustomAlertDialog;
import com.alverio.meyou.volley.JsonParser;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPhotosActivity extends Activity {
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private static final int RC_CAMERA = 9;
    private static final int RC_GALLERY = 11;
    /**
     * The camera writes its picture to this Uri, so RC_CAMERA results are read back from here
     * rather than from the result intent.
     */
    private Uri mCameraUri;
    private Activity mActivity;
    private Uri mSelectedImageUri;
    private LoadingDialog mLoadingDialog;
    private ProfileData mOwnProfileData;
    private Utility mUtils;
    /**
     * Holds the last decoded picture, then the crop made from it; onActivityResult and
     * onClickSaveCropImage both overwrite it.
     */
    private Bitmap mImageBitmap;
    /**
     * Crops waiting for upload, keyed by slot tag ("main", "additional_1" to "additional_4"); a
     * second crop for the same slot replaces the first, and a successful save clears the map.
     */
    private HashMap<String, Uri> mSelectedImages;
    /**
     * Slot the user last tapped; cropping, removal and tag updates all act on this view, so it
     * must be set before the action panel opens.
     */
    private View mClickedImageView;
    private String mClickedImageTag;
    /**
     * Server key (1 to 5) mapped to the uploaded file name of the base size; filled during upload
     * and read to build the update request.
     */
    private HashMap<Integer, String> mImagesName;
    /**
     * Set on any upload exception; a save then counts as failed even if the server update itself
     * succeeds.
     */
    private boolean mUploadFailed;
    /**
     * The four additional slots in order: position i maps to tag "additional_" + (i+1) and to
     * server key i+2.
     */
    private ImageView[] additionalImages;
    /**
     * S3 credentials and bucket are read once from Utility.imagePropertiesMap in initViews.
     */
    private String mAccessKey;
    private String mSecretKey;
    private String mBucketName;
    @BindView(R.id.additional_pic_layout) LinearLayout mAdditionalPicLayout;
    @BindView(R.id.takeselfie_buttons_container) View mSelfieButtonContainer;
    @BindView(R.id.selfie_view_layout) View mSelfieView;
    @BindView(R.id.img_take_a_selfi) ImageView ivTakeSelfieIntro;
    @BindView(R.id.croppic_photo_iv) CropImageView mCropImageView;
    @BindView(R.id.photo_crop_layout) View mCropView;
    @BindView(R.id.edit_photo_effects_layout) View mPhotoEffectView;
    @BindView(R.id.root_layout) RelativeLayout mRootLayout;
    @BindView(R.id.iv_additional_pic_1) ImageView ivAdditionalPic1;
    @BindView(R.id.iv_additional_pic_2) ImageView ivAdditionalPic2;
    @BindView(R.id.iv_additional_pic_3) ImageView ivAdditionalPic3;
    @BindView(R.id.iv_additional_pic_4) ImageView ivAdditionalPic4;
    @BindView(R.id.iv_select_profile_pic) ImageView ivMainProfilePic;
    @BindView(R.id.tv_click_to_change) TextView tvClickToChange;
    @BindView(R.id.btn_back) ImageView btnBack;
    @BindView(R.id.btn_flick_search) ImageView btnFlickSearch;
    @BindView(R.id.btn_save) Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photos);
        ButterKnife.bind(this);
        mActivity = this;
        initViews();

        // Runs after initViews because the task's onPreExecute shows mLoadingDialog, which
        // initViews creates.
        new GetOwnProfileDetails().execute();
    }

    private void initViews() {
        mLoadingDialog = new LoadingDialog(mActivity, mRootLayout);
        mUtils = new Utility(mActivity);
        tvClickToChange.setTypeface(Utility.helvetica_bold);
        mSelectedImages = new HashMap<>();
        mImagesName = new HashMap<>();

        // Fixes the crop frame at a 1:1 ratio, so every crop is square.
        mCropImageView.setAspectRatio(1200, 1200);
        mCropImageView.setFixedAspectRatio(true);
        mAccessKey = Utility.imagePropertiesMap.get("AccessKey");
        mSecretKey = Utility.imagePropertiesMap.get("SecretKey");
        mBucketName = Utility.imagePropertiesMap.get("BucketName");

        // Each slot's tag is a Boolean meaning "holds a picture"; showSelfieLayout casts it, so
        // every slot needs a tag before its first click. Slots start false until
        // setupProfileImages or a crop marks them.
        ivMainProfilePic.setTag(false);
        ivAdditionalPic1.setTag(false);
        ivAdditionalPic2.setTag(false);
        ivAdditionalPic3.setTag(false);
        ivAdditionalPic4.setTag(false);
        initAdditionalImageClick();

        ivTakeSelfieIntro.setVisibility(View.INVISIBLE);
        mSelfieButtonContainer.setVisibility(View.INVISIBLE);

        // Setting a click listener, even a null one, makes these overlays clickable, so taps on
        // them are consumed instead of reaching the slots underneath.
        mSelfieView.setOnClickListener(null);
        mCropView.setOnClickListener(null);
        mPhotoEffectView.setOnClickListener(null);
    }

    private void initAdditionalImageClick() {

        this.additionalImages = new ImageView[]{
                ivAdditionalPic1,
                ivAdditionalPic2,
                ivAdditionalPic3,
                ivAdditionalPic4
        };

        // The loop variable is final so that each listener records its own slot.
        for (final ImageView imageView : additionalImages) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickedImageView = imageView;
                    showSelfieLayout();
                }
            });
        }
    }

    /**
     * Opens the action panel for mClickedImageView. The remove button is shown only when that
     * slot's tag says it holds a picture.
     */
    private void showSelfieLayout() {
        Button btnRemoveImage = (Button) findViewById(R.id.btn_remove_image);
        ImageView clickedImageView = getClickedImageView();

        if (clickedImageView != null) {
            boolean isUploaded = (boolean) clickedImageView.getTag();
            if (isUploaded) {
                btnRemoveImage.setVisibility(View.VISIBLE);
            } else {
                btnRemoveImage.setVisibility(View.GONE);
            }
        }
        // Fades in the overlay first; the button container slides in from the bottom only after
        // the fade ends.
        addAdditionalImageAnimation(mSelfieButtonContainer);
    }

    /**
     * Returns the slot that matches mClickedImageView, or null when the field points at none of
     * the five slots.
     */
    private ImageView getClickedImageView() {
        ImageView imageView = null;
        if (mClickedImageView == ivMainProfilePic) {
            imageView = ivMainProfilePic;
        } else {
            for (ImageView iv : additionalImages) {
                if (iv == mClickedImageView) {
                    imageView = iv;
                    break;
                }
            }
        }
        return imageView;
    }

    @OnClick(R.id.btn_back)
    void onBackPress() {
        onBackPressed();
    }

    @OnClick(R.id.iv_select_profile_pic)
    void onClickMainProfileImage(View v) {
        mClickedImageView = v;
        showSelfieLayout();
    }

    @OnClick(R.id.btn_flick_search)
    void onFlickSearchClick(){
        mUtils.generateHit("Press", "TopBarFlickSearchIcon");

        Intent intent = new Intent(mActivity, MainActivity.class);
        // Together these flags clear the task, so MainActivity becomes its only activity and back
        // does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.takeselfie_button)
    void onClickOpenCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Stores the capture path before launching so that the RC_CAMERA branch of
        // onActivityResult can decode it.
        mCameraUri = Utility.getOutputMediaFileUri(Utility.MEDIA_TYPE_IMAGE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        startActivityForResult(intent, RC_CAMERA);
        // Hides the action panel while the camera app is open.
        addAnimationToActionButton(mSelfieButtonContainer);
    }

    @OnClick(R.id.takeselfie_existing_button)
    void onClickOpenGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, RC_GALLERY);
        addAnimationToActionButton(mSelfieButtonContainer);
    }

    @OnClick(R.id.croppic_next_button)
    void onClickSaveCropImage() {

        // Example: cropping after tapping ivAdditionalPic3 (i = 2) gives the tag "additional_3"
        // and the local file name "MeYou_additional_3", and save later uploads it under key 4.
        mImageBitmap = mCropImageView.getCroppedImage();

        if (mClickedImageView != ivMainProfilePic) {
            for (int i=0; i<additionalImages.length; i++) {
                ImageView imageView = additionalImages[i];
                if (mClickedImageView == imageView) {
                    imageView.setImageBitmap(mImageBitmap);
                    mClickedImageTag = "additional_" + (i+1);
                    break;
                }
            }
        } else {
            ivMainProfilePic.setImageBitmap(mImageBitmap);
            mClickedImageTag = "main";
        }

        mSelectedImageUri = LocalFileUtils.saveProfilePic(mImageBitmap, "MeYou_" + mClickedImageTag);

        mSelfieView.setVisibility(View.GONE);
        mCropView.setVisibility(View.GONE);
        new AnimationsClass(this, mCropView).slideOutToRight(View.GONE);
        // Marks the slot as filled right away, so the remove button appears on its next tap even
        // before the crop is uploaded.
        updateSelectedImageViewTag(true);

        mSelectedImages.put(mClickedImageTag, mSelectedImageUri);
    }

    @OnClick(R.id.croppic_goback_layout)
    void onClickCloseCropImageLayout() {
        new AnimationsClass(mActivity, mCropView).slideOutToRight(View.GONE);
    }

    @OnClick(R.id.btn_remove_image)
    void onClickRemoveProfilePic() {
        // Recomputes the tag from the tapped view, because mClickedImageTag may still hold the
        // slot of an earlier crop.
        mClickedImageTag = getClickedImageTag();
        if (mClickedImageTag.contains("main")) {
            showAlertDialog(getString(R.string.remove_image_title), getString(R.string.remove_image_message));
        } else if (mClickedImageTag.contains("additional")) {
            showAlertDialog("Remove photo!", "Are you sure?");
        }
    }

    @OnClick(R.id.takeselfie_cancel_button)
    void onClickCloseTakeSelfieView() {
        addAnimationToActionButton(mSelfieButtonContainer);
    }

    @OnClick(R.id.btn_save)
    void onClickUpdatePhotos() {

        // Resets per-save state so that names and failures from an earlier attempt do not carry
        // into this one.
        mImagesName.clear();
        mUploadFailed = false;

        // With no queued crops nothing is sent and no loading dialog is shown.
        if (mSelectedImages.isEmpty()) {
            showToastMsg("Nothing to update!");
            return;
        }
        showLoadingDialog();
        new UpdatePictureOnAppServer().execute();
    }

    /**
     * Fetches the profile on a background thread, then fills the slots on the UI thread in
     * onPostExecute.
     */
    private class GetOwnProfileDetails extends AsyncTask<Void, Void, Void> {

        private OwnProfile mOwnProfile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            RestClient mRestClient = new RestClient(mActivity);
            String response = mRestClient.getOwnProfileDetail();
            if (response != null) {
                try {
                    JsonParser parser = new JsonParser();
                    mOwnProfile = parser.getOwnProfileData(response);
                    if (mOwnProfile.getStatusCode() == Utility.STATUS_SUCCESS) {
                        mOwnProfileData = mOwnProfile.getProfileData();

                        UserDataRepository userDataRepository = new UserDataRepository(mActivity);
                        // Key 1 is the main picture and is also stored in UserDataRepository;
                        // every picture is cached as "Picture" + key, so key 3 becomes "Picture3".
                        for (UserImage userImage : mOwnProfileData.getPictures()) {
                            if (userImage.getKey() == 1) {
                                userDataRepository.setMainProfilePic(userImage.getValue());
                            }
                            Utility.userPicturesMap.put("Picture" + userImage.getKey(), userImage.getValue());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideLoadingDialog();

            // If no profile was parsed, the call on mOwnProfile throws and is caught below, and
            // the slots keep their placeholder images and false tags.
            try {
                if (mOwnProfile.getStatusCode() != Utility.STATUS_SUCCESS) {
                    mUtils.showErrorDialog(mOwnProfile.getStatusDesc(), "Alert!");
                    return;
                }
                mOwnProfileData = mOwnProfile.getProfileData();
                setupProfileImages();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Deletes one picture on the server by its key, then resets the slot on the UI thread.
     */
    private class RemoveProfilePic extends AsyncTask<String, String, String> {

        private int index = -1;

        RemoveProfilePic(int jsonIndex) {
            index = jsonIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... args) {

            RestClient restClient = new RestClient(mActivity);
            // The key goes as text; for example, slot "additional_2" sends "3". An unknown tag
            // sends "-1".
            return restClient.deleteProfilePic(String.valueOf(index));
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideLoadingDialog();
            // The reset targets mClickedImageView, so it depends on that field still pointing at
            // the slot confirmed in the dialog.
            ImageView itemToRemove = getClickedImageView();
            if (itemToRemove != null) {
                itemToRemove.setImageResource(R.drawable.clickhere_to_upload);
                onClickCloseTakeSelfieView();
                updateSelectedImageViewTag(false);
                // A crop of the removed slot that was not saved yet is not uploaded either.
                mSelectedImages.remove(mClickedImageTag);
            }
            new UserDataRepository(mActivity).setUpdated(true);
        }

    }

    /**
     * Runs in two phases: upload every queued crop to S3, then report the recorded base-image
     * names to the app server in one request.
     */
    private class UpdatePictureOnAppServer extends AsyncTask<Void, Void, Void> {

        private boolean isSaved;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                Iterator<Map.Entry<String, Uri>> entries = mSelectedImages.entrySet().iterator();

                while (entries.hasNext()) {
                    Map.Entry<String, Uri> entry = entries.next();
                    Uri uri = mSelectedImages.get(entry.getKey());
                    // Converts the slot tag to its server key; for example, "additional_1" becomes
                    // 2.
                    int key = getIndex(entry.getKey());
                    uploadPictureToAmazon(uri, key);
                }

                // Each recorded name becomes an object {"Key": k, "Value": file name}. The array
                // follows HashMap iteration order, so its order is not fixed.
                JSONArray picArray = new JSONArray();
                Iterator<Map.Entry<Integer, String>> imgNameIterator = mImagesName.entrySet().iterator();
                while (imgNameIterator.hasNext()) {
                    Map.Entry<Integer, String> entry = imgNameIterator.next();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Key", entry.getKey());
                    jsonObject.put("Value", entry.getValue());
                    picArray.put(jsonObject);
                }
                RestClient restClient = new RestClient(mActivity);
                String response = restClient.updatePictures(picArray);
                showLog("R-Update Picture : " + response);
                // True only when no upload failed, the server answered and its StatusCode equals
                // STATUS_SUCCESS. A JSONException thrown while reading the response leaves the
                // flag false.
                isSaved = !mUploadFailed && response != null && new JSONObject(response).getInt("StatusCode") == Utility.STATUS_SUCCESS;
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Marks the data as updated even on failure, since some sizes may already have reached
            // S3.
            new UserDataRepository(mActivity).setUpdated(true);
            hideLoadingDialog();
            if (!isSaved) {
                mUtils.showErrorDialog("Please try again.", "Error");
                return;
            }
            // Sent crops are not uploaded again by a later save.
            mSelectedImages.clear();
            CustomAlertDialog.showSimpleAlertDialog(mActivity, "Success", "Your pictures have been successfully sent for approval.");
        }
    }

    // Maps an image tag to its picture key on the server (main = 1, additional = 2..5)
    public int getIndex(String key) {
        // Any other tag leaves -1.
        int index = -1;
        switch (key) {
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
     * For each entry in the JSON "Sizes" property, decodes the crop again, scales it to width by
     * height, saves a local copy and stores it in the bucket under SubFolder + file name. For
     * example, UserId "42", key 2 and type "X" give "42_2X.jpg".
     */
    private void uploadPictureToAmazon(Uri uri, int key) {

        try {
        // Without a "Sizes" property nothing is uploaded and mUploadFailed stays unchanged.
        if (!Utility.imagePropertiesMap.containsKey("Sizes")) {
            return;
        }

        JSONArray jsonArray = new JSONArray(Utility.imagePropertiesMap.get("Sizes"));

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject sizeObject = jsonArray.getJSONObject(i);

            int width = sizeObject.getInt("width");
            int height = sizeObject.getInt("height");

            // Scales to the exact configured width and height without keeping the aspect ratio;
            // the crops are already square.
            Bitmap squareBitmap = Bitmap.createScaledBitmap(mUtils.decodeUri(uri), width, height, true);
            Uri localUri = LocalFileUtils.saveProfilePic(squareBitmap, "MeYou_" + key + sizeObject.getString("type"));

            try {
                String imageName = Utility.userProfileMap.get("UserId") + "_" + key + sizeObject.getString("type") + ".jpg";

                AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(mAccessKey, mSecretKey));
                s3Client.putObject(new PutObjectRequest(mBucketName, Utility.imagePropertiesMap.get("SubFolder") + imageName, new File(mUtils.getPath(localUri))));
                // Only the first size flagged IsBaseImage is recorded per key, once it is stored,
                // and only recorded names reach the server update. If no size carries the flag,
                // that picture is uploaded but never reported.
                if (!mImagesName.containsKey(key) && sizeObject.has("IsBaseImage")) {
                    if (sizeObject.getBoolean("IsBaseImage")) {
                        mImagesName.put(key, imageName);
                    }
                }
                // Builds a signed URL with a JPEG content type, used here only for the debug log.
                ResponseHeaderOverrides override = new ResponseHeaderOverrides();
                override.setContentType("image/jpg");
                GeneratePresignedUrlRequest urlRequest = new GeneratePresignedUrlRequest(mBucketName, Utility.imagePropertiesMap.get("SubFolder") + imageName);
                urlRequest.setExpiration(new Date(System.currentTimeMillis() + 3600000));  // Added an hour's worth of milliseconds to the current time.
                urlRequest.setResponseHeaders(override);
                URL url = s3Client.generatePresignedUrl(urlRequest);
                new UserDataRepository(mActivity).setUpdated(true);
                Log.d("Amazon URL", url.toString());
            } catch (Exception amazonEx) {
                amazonEx.printStackTrace();
                mUploadFailed = true;
            }
        }
        } catch (Exception ex) {
            ex.printStackTrace();
            mUploadFailed = true;
        }
    }

    /**
     * Keys 1 to 5 map to the main slot and then additional slots 1 to 4; pictures with other keys
     * are ignored.
     */
    private void setupProfileImages() {
        List<UserImage> userImages = mOwnProfileData.getPictures();

        for (UserImage userImage : userImages) {
            if (userImage.getKey() == 1) {
                setProfilePic(ivMainProfilePic, userImage);
            } else if (userImage.getKey() == 2) {
                setProfilePic(ivAdditionalPic1, userImage);
            } else if (userImage.getKey() == 3) {
                setProfilePic(ivAdditionalPic2, userImage);
            } else if (userImage.getKey() == 4) {
                setProfilePic(ivAdditionalPic3, userImage);
            } else if (userImage.getKey() == 5) {
                setProfilePic(ivAdditionalPic4, userImage);
            }
        }
    }

    private void setProfilePic(final ImageView imageView, final UserImage userImage) {
        boolean isAdditionalImage = userImage.getKey() != 1;
        LocalImageUtils.setProfilePic(userImage.getValue(), imageView, isAdditionalImage);

        // A URL containing "noprofilepicture" is a placeholder, so the slot stays unmarked and its
        // remove button stays hidden.
        if (userImage.getValue().contains("noprofilepicture")){
            imageView.setTag(false);
        } else{
            imageView.setTag(true);
        }

        showLog("Profile Pic #" + userImage.getKey() + " : " + userImage.getValue());
        tvClickToChange.setVisibility(View.VISIBLE);
    }


    /**
     * Falls back to the current mClickedImageTag when the tapped view is none of the slots.
     */
    private String getClickedImageTag() {
        String tag = mClickedImageTag;

        if (mClickedImageView == ivMainProfilePic) {
            tag = "main";
        } else {
            for (int i=0; i<additionalImages.length; i++) {
                ImageView imageView = additionalImages[i];
                if (mClickedImageView == imageView) {
                    tag = "additional_" + (i+1);
                    break;
                }
            }
        }
        return tag;
    }

    /**
     * Sets the "holds a picture" tag on the tapped slot. For the main slot it also hides the hint
     * text, both when marking and when clearing.
     */
    private void updateSelectedImageViewTag(boolean isTrue) {
        if (mClickedImageView != ivMainProfilePic) {
            for (ImageView iv : additionalImages) {
                if (iv == mClickedImageView) {
                    iv.setTag(isTrue);
                    break;
                }
            }
        } else {
            ivMainProfilePic.setTag(isTrue);
            tvClickToChange.setVisibility(View.GONE);
        }
    }

    private void addAdditionalImageAnimation(final View view) {
        new AnimationsClass(this, mSelfieView).fadeInView().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new AnimationsClass(mActivity, view).slideInFromBottom(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Reverses addAdditionalImageAnimation: the buttons slide out first, and the overlay fades out
     * once that ends.
     */
    private void addAnimationToActionButton(View view) {
        new AnimationsClass(this, view).slideOutFromTop(View.INVISIBLE).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new AnimationsClass(mActivity, mSelfieView).fadeOutView(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void slideInRight(View view) {
        new AnimationsClass(this, view).slideInFromRight(View.VISIBLE);
    }

    private void showAlertDialog(String title, String message) {
        // Both remove dialogs lead here; on confirm, RemoveProfilePic starts only when RestClient
        // reports a network connection.
        CustomAlertDialog.showConfirmationDialog(this, title, message, "Remove", "Cancel", new OnConfirmationListener() {
            @Override
            public void onConfirm(boolean isPositiveBtnClicked) {
                if (isPositiveBtnClicked) {
                    if (RestClient.isNetworkAvailable(mActivity, mUtils)) {
                        // Rebuilt at confirm time from the view that is selected then, since the
                        // dialog answer arrives later.
                        mClickedImageTag = getClickedImageTag();
                        new RemoveProfilePic(getIndex(mClickedImageTag)).execute();
                    }
                }
            }
        });
    }

    private void showLoadingDialog() {
        mLoadingDialog.showLoadingDialog();
    }

    private void hideLoadingDialog() {
        mLoadingDialog.hideLoadingDialog();
    }

    private void showToastMsg(String msg) {
        LocalUtils.showToastMsg(mActivity, msg);
    }

    private void showLog(String msg) {
        LocalUtils.showLog("rv911", msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks leave the crop view and all pending state unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Stays null unless a known request code delivered a usable source, which blocks the crop
        // step below.
        Uri rotateImageUri = null;
        switch (requestCode) {
            case RC_CAMERA:
                if (mCameraUri != null) {
                    mImageBitmap = LocalImageUtils.decodeImageUri(mActivity, mCameraUri);
                    rotateImageUri = mCameraUri;
                }
                break;

            case RC_GALLERY:
                if (data != null && data.getData() != null) {
                    Uri selectedImage = data.getData();
                    mImageBitmap = LocalImageUtils.decodeImageUri(mActivity, selectedImage);
                    rotateImageUri = selectedImage;
                }
                break;

        }

        if (mImageBitmap != null && rotateImageUri != null) {
            // Corrects orientation from the source Uri before the bitmap reaches the crop view;
            // the crop view then slides in from the right.
            mImageBitmap = LocalImageUtils.checkImageOrientation(mActivity, mImageBitmap, rotateImageUri);
            mCropImageView.setImageBitmap(mImageBitmap);
            slideInRight(mCropView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen through FirebaseUtils each time the activity starts.
        FirebaseUtils.setCurrentScreen(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Replaces the default exit transition: the next screen holds while this one slides out to
        // the right.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_from_right);
    }
}
