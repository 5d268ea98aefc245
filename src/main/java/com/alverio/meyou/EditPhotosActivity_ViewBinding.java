/*
 * Looks up every view the photo-editing screen needs inside a root view, stores them into the
 * EditPhotosActivity fields, and attaches debounced click listeners that forward to the activity's
 * handler methods. The constructor does all the binding in one pass. It keeps each clicked view in
 * a private field, because unbind needs those same views to detach their listeners. unbind then
 * nulls the activity fields and listeners and drops its own reference to the activity, so it can
 * succeed only once after construction.
 */
package com.alverio.meyou;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.edmodo.cropper.CropImageView;

public class EditPhotosActivity_ViewBinding implements Unbinder {
  /**
   * Activity being filled; unbind sets it to null, which is how a second unbind is detected.
   */
  private EditPhotosActivity target;

  /**
   * Each View field below holds a view that was given a click listener, kept only so unbind can
   * remove that listener later.
   */
  private View btnSaveView;

  private View btnBackView;

  private View btnFlickSearchView;

  private View mainProfilePicView;

  private View takeSelfieButtonView;

  private View takeSelfieExistingButtonView;

  private View croppicNextButtonView;

  private View croppicGobackLayoutView;

  private View btnRemoveImageView;

  private View takeSelfieCancelButtonView;

  public EditPhotosActivity_ViewBinding(EditPhotosActivity target) {
    // Uses the window's decor view as the search root, so the activity must already have its
    // content view set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public EditPhotosActivity_ViewBinding(final EditPhotosActivity target, View source) {
    this.target = target;

    // Required lookups throw IllegalStateException, quoting the description string, when the id is
    // absent from source. The typed variant also fails when the view is of another class, so a
    // layout change surfaces here at bind time rather than as a null later.
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'mRootLayout'", RelativeLayout.class);
    View view;
    // A view that is both a field and a click target is looked up once, cast for the field, and
    // kept raw for unbind. The description names both uses so an error points at either.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onClickUpdatePhotos'");
    target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", Button.class);
    btnSaveView = view;
    // The debouncing listener drops further clicks until the main thread re-enables it, so a quick
    // double tap on save runs onClickUpdatePhotos once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUpdatePhotos();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onBackPress'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPress();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_flick_search, "field 'btnFlickSearch' and method 'onFlickSearchClick'");
    target.btnFlickSearch = Utils.castView(view, R.id.btn_flick_search, "field 'btnFlickSearch'", ImageView.class);
    btnFlickSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlickSearchClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_select_profile_pic, "field 'ivMainProfilePic' and method 'onClickMainProfileImage'");
    target.ivMainProfilePic = Utils.castView(view, R.id.iv_select_profile_pic, "field 'ivMainProfilePic'", ImageView.class);
    mainProfilePicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other handlers, this one is passed the clicked view itself.
        target.onClickMainProfileImage(p0);
      }
    });
    // Views from here through mPhotoEffectView are only stored, with no listener, so unbind just
    // nulls them.
    target.tvClickToChange = Utils.findRequiredViewAsType(source, R.id.tv_click_to_change, "field 'tvClickToChange'", TextView.class);
    target.mAdditionalPicLayout = Utils.findRequiredViewAsType(source, R.id.additional_pic_layout, "field 'mAdditionalPicLayout'", LinearLayout.class);
    target.ivAdditionalPic1 = Utils.findRequiredViewAsType(source, R.id.iv_additional_pic_1, "field 'ivAdditionalPic1'", ImageView.class);
    target.ivAdditionalPic2 = Utils.findRequiredViewAsType(source, R.id.iv_additional_pic_2, "field 'ivAdditionalPic2'", ImageView.class);
    target.ivAdditionalPic3 = Utils.findRequiredViewAsType(source, R.id.iv_additional_pic_3, "field 'ivAdditionalPic3'", ImageView.class);
    target.ivAdditionalPic4 = Utils.findRequiredViewAsType(source, R.id.iv_additional_pic_4, "field 'ivAdditionalPic4'", ImageView.class);
    // Plain findRequiredView leaves these as the base View type, which the matching activity
    // fields accept.
    target.mSelfieView = Utils.findRequiredView(source, R.id.selfie_view_layout, "field 'mSelfieView'");
    target.ivTakeSelfieIntro = Utils.findRequiredViewAsType(source, R.id.img_take_a_selfi, "field 'ivTakeSelfieIntro'", ImageView.class);
    target.mSelfieButtonContainer = Utils.findRequiredView(source, R.id.takeselfie_buttons_container, "field 'mSelfieButtonContainer'");
    target.mCropView = Utils.findRequiredView(source, R.id.photo_crop_layout, "field 'mCropView'");
    target.mCropImageView = Utils.findRequiredViewAsType(source, R.id.croppic_photo_iv, "field 'mCropImageView'", CropImageView.class);
    target.mPhotoEffectView = Utils.findRequiredView(source, R.id.edit_photo_effects_layout, "field 'mPhotoEffectView'");
    // These six views trigger handlers but have no activity field; the binding's own field is
    // their only reference for unbind.
    view = Utils.findRequiredView(source, R.id.takeselfie_button, "method 'onClickOpenCamera'");
    takeSelfieButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOpenCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.takeselfie_existing_button, "method 'onClickOpenGallery'");
    takeSelfieExistingButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOpenGallery();
      }
    });
    view = Utils.findRequiredView(source, R.id.croppic_next_button, "method 'onClickSaveCropImage'");
    croppicNextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSaveCropImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.croppic_goback_layout, "method 'onClickCloseCropImageLayout'");
    croppicGobackLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCloseCropImageLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_remove_image, "method 'onClickRemoveProfilePic'");
    btnRemoveImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRemoveProfilePic();
      }
    });
    view = Utils.findRequiredView(source, R.id.takeselfie_cancel_button, "method 'onClickCloseTakeSelfieView'");
    takeSelfieCancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCloseTakeSelfieView();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies to a local first so the field can be cleared before the rest runs; a second call then
    // sees null and throws instead of touching the views again.
    EditPhotosActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity fields lets the views be collected even while the activity object lives
    // on.
    target.mRootLayout = null;
    target.btnSave = null;
    target.btnBack = null;
    target.btnFlickSearch = null;
    target.ivMainProfilePic = null;
    target.tvClickToChange = null;
    target.mAdditionalPicLayout = null;
    target.ivAdditionalPic1 = null;
    target.ivAdditionalPic2 = null;
    target.ivAdditionalPic3 = null;
    target.ivAdditionalPic4 = null;
    target.mSelfieView = null;
    target.ivTakeSelfieIntro = null;
    target.mSelfieButtonContainer = null;
    target.mCropView = null;
    target.mCropImageView = null;
    target.mPhotoEffectView = null;

    // Each listener captures the activity, so removing it cuts the view-to-activity link; nulling
    // the field then leaves this binding holding nothing.
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnFlickSearchView.setOnClickListener(null);
    btnFlickSearchView = null;
    mainProfilePicView.setOnClickListener(null);
    mainProfilePicView = null;
    takeSelfieButtonView.setOnClickListener(null);
    takeSelfieButtonView = null;
    takeSelfieExistingButtonView.setOnClickListener(null);
    takeSelfieExistingButtonView = null;
    croppicNextButtonView.setOnClickListener(null);
    croppicNextButtonView = null;
    croppicGobackLayoutView.setOnClickListener(null);
    croppicGobackLayoutView = null;
    btnRemoveImageView.setOnClickListener(null);
    btnRemoveImageView = null;
    takeSelfieCancelButtonView.setOnClickListener(null);
    takeSelfieCancelButtonView = null;
  }
}
