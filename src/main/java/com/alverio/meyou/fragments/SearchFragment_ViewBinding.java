/*
 * Connects SearchFragment's annotated fields to views in its layout and routes taps on the save
 * view to onBtnSaveClick. The constructor looks up each required view by id, fails if one is
 * missing or of the wrong type, and keeps the save view so unbind can detach its listener. unbind
 * clears the target's fields and the listener and may be called only once.
 */
package com.alverio.meyou.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alverio.meyou.R;
import com.alverio.meyou.utils.RobotRegTextView;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  /**
   * Held only so unbind can remove the click listener from the save view.
   */
  private View view7f080306;

  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted field name when the id is absent or the view has the wrong
    // type.
    target.mAgeRangeBarLayout = Utils.findRequiredViewAsType(source, R.id.lay_csb_age_range, "field 'mAgeRangeBarLayout'", LinearLayout.class);
    target.mReligionLayout = Utils.findRequiredViewAsType(source, R.id.lay_religion_flow, "field 'mReligionLayout'", LinearLayout.class);
    target.etHeightFrom = Utils.findRequiredViewAsType(source, R.id.basic_search_et_height_from, "field 'etHeightFrom'", RobotRegTextView.class);
    target.etHeightTo = Utils.findRequiredViewAsType(source, R.id.basic_search_et_height_to, "field 'etHeightTo'", RobotRegTextView.class);
    target.mSpinnerDiet = Utils.findRequiredViewAsType(source, R.id.basic_search_spinner_diet, "field 'mSpinnerDiet'", Spinner.class);
    target.mSpinnerDrinker = Utils.findRequiredViewAsType(source, R.id.basic_search_spinner_drinker, "field 'mSpinnerDrinker'", Spinner.class);
    target.mSpinnerSmoker = Utils.findRequiredViewAsType(source, R.id.basic_search_spinner_smoker, "field 'mSpinnerSmoker'", Spinner.class);
    target.mSpinnerSortBy = Utils.findRequiredViewAsType(source, R.id.basic_search_spinner_sort_by, "field 'mSpinnerSortBy'", Spinner.class);
    target.btnFlickSearch = Utils.findRequiredViewAsType(source, R.id.flick_search_iv, "field 'btnFlickSearch'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.save, "method 'onBtnSaveClick'");
    view7f080306 = view;
    // The debouncing listener drops rapid repeat taps, so one press saves and navigates once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnSaveClick();
      }
    });
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAgeRangeBarLayout = null;
    target.mReligionLayout = null;
    target.etHeightFrom = null;
    target.etHeightTo = null;
    target.mSpinnerDiet = null;
    target.mSpinnerDrinker = null;
    target.mSpinnerSmoker = null;
    target.mSpinnerSortBy = null;
    target.btnFlickSearch = null;

    // Removing the listener drops the reference to the fragment held by the save view.
    view7f080306.setOnClickListener(null);
    view7f080306 = null;
  }
}
