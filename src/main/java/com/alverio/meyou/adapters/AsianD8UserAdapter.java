/*
 * Fills a RecyclerView grid of users, where a null entry in the list stands for a footer row. Each
 * user cell shows age, city or else distance, religion, a country flag and a profile picture,
 * which the Universal Image Loader fetches while an animated placeholder runs. Taps on a cell go
 * to the registered OnItemClickListener with the cell's position. The footer shows either a
 * progress bar or an edit-search button that swaps in SearchFragment; which one depends on the
 * static HomeFragment.showFooterButton at the moment the footer is bound. The list is shared with
 * the caller, who changes it and then notifies the adapter.
 */
package com.alverio.meyou.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alverio.meyou.R;
import com.alverio.meyou.customviews.SquareImageView;
import com.alverio.meyou.fragments.HomeFragment;
import com.alverio.meyou.fragments.SearchFragment;
import com.alverio.meyou.models.AsianD8User;
import com.alverio.meyou.utils.CountryFlagUtils;
import com.alverio.meyou.utils.FragmentUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class AsianD8UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private Activity mActivity;
    /**
     * Held by reference, not copied: the caller adds users or the null footer marker to this same
     * list and must notify the adapter afterwards.
     */
    private ArrayList<AsianD8User> arrayList;
    private DisplayImageOptions defaultOptions;
    private ImageLoader imageLoader;

    /**
     * View type values; getItemViewType returns FOOTER_VIEW for a null entry and GRID_ITEM for any
     * user.
     */
    public static final int FOOTER_VIEW = 0;
    public static final int GRID_ITEM = 1;
    private OnItemClickListener listener;


    public AsianD8UserAdapter(Activity mActivity, ArrayList<AsianD8User> arrayList) {
        this.mActivity = mActivity;
        this.arrayList = arrayList;

        // Shared by every cell: cached in memory and on disk, the animated drawable while loading,
        // default_img for an empty URI or a failed load, and a 300 ms fade-in.
        defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .resetViewBeforeLoading(false)
                .showImageForEmptyUri(R.drawable.default_img)
                .showImageOnLoading(R.drawable.image_loading_anim)
                .showImageOnFail(R.drawable.default_img)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        imageLoader = ImageLoader.getInstance();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private SquareImageView mImageView;
        private ImageView ivCountryFlag;
        private TextView tvUserName, tvUserAge, tvDistance, tvRelegion;

        ViewHolder(View itemView) {
            super(itemView);
            mImageView = (SquareImageView) itemView.findViewById(R.id.user_grid_iv_profile_pic);
            ivCountryFlag = (ImageView) itemView.findViewById(R.id.user_grid_iv_country_flag);
            tvUserAge = (TextView) itemView.findViewById(R.id.user_grid_tv_age);
            tvDistance = (TextView) itemView.findViewById(R.id.user_grid_tv_distance);
            tvRelegion = (TextView) itemView.findViewById(R.id.user_grid_tv_religion);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so it matches the current layout even
                    // after the holder has been rebound to another entry.
                    if (listener != null) listener.onItemClick(view, getLayoutPosition());
                }
            });
        }
    }

    private class FooterHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private Button btnEditSearch;

        FooterHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.footer_view_progress_bar);
            btnEditSearch = (Button) itemView.findViewById(R.id.footer_view_btn_edit_search);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // FOOTER_VIEW inflates the footer layout; every other type inflates a grid cell.
        if (viewType == FOOTER_VIEW) {
            view = inflater.inflate(R.layout.footer_view, parent, false);
            holder = new FooterHolder(view);
        } else {
            view = inflater.inflate(R.layout.user_grid_item, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            AsianD8User user = arrayList.get(position);

            // The age is suffixed with a comma and space, e.g. 27 becomes "27, ".
            String age = user.getAge() + ", ";
            viewHolder.tvUserAge.setText(age);
            // With no city the distance is shown instead: "12.8" is cut to "12 Miles", and a value
            // that doesn't parse as a number is shown as given, since the finally block sets the
            // text either way.
            if (TextUtils.isEmpty(user.getCity())) {
                String distance = user.getDistance();
                try {
                    distance = (int) Float.parseFloat(user.getDistance()) + " Miles";
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                } finally {
                    viewHolder.tvDistance.setText(distance);
                }
            } else {
                viewHolder.tvDistance.setText(user.getCity());
            }

            viewHolder.tvRelegion.setText(user.getReligionDesc());

            // The user must carry an image object; its value is passed on as the picture URI.
            setupLoadingImage(user.getUserImage().getValue(), viewHolder.mImageView);

            viewHolder.ivCountryFlag.setImageResource(CountryFlagUtils.getCountryFlag(user.getCountryISO()));

        } else if (holder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) holder;
            // The listener is set again on each bind and replaces the current fragment with a new
            // SearchFragment tagged "SearchFragment".
            footerHolder.btnEditSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentUtils.replaceFragment(mActivity, new SearchFragment(), "SearchFragment");
                }
            });
            // The flag is read only at bind time, so a later change shows only after the footer is
            // rebound.
            showFooterSearchButton(footerHolder, HomeFragment.showFooterButton);
        }
    }

    @Override
    public int getItemCount() {
        // The footer marker is an entry of the list, so it is counted here too.
        return arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (arrayList.get(position) == null) ? FOOTER_VIEW : GRID_ITEM;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * true shows the edit-search button and hides the spinner; false does the reverse.
     */
    private void showFooterSearchButton(FooterHolder footerHolder, boolean visibility) {
        if (visibility) {
            footerHolder.btnEditSearch.setVisibility(View.VISIBLE);
            footerHolder.progressBar.setVisibility(View.GONE);
        } else {
            footerHolder.btnEditSearch.setVisibility(View.GONE);
            footerHolder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener drives the animated placeholder: it is started when loading begins, stopped
     * when loading ends, and replaced with default_img after a failure or a cancel.
     */
    private void setupLoadingImage(String uri, final SquareImageView imageView) {
        imageLoader.displayImage(uri, imageView, defaultOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Drawable mDrawable = imageView.getDrawable();
                // An AnimationDrawable set as an image doesn't run until start is called, so the
                // placeholder is started by hand here.
                if (mDrawable != null && mDrawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) mDrawable).start();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                log("onLoadingFailed : " + failReason.toString());

                Drawable mDrawable = imageView.getDrawable();
                if (mDrawable != null && mDrawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) mDrawable).stop();
                    // default_img is set only while the placeholder is still showing; a cell
                    // already showing another picture keeps it.
                    imageView.setImageResource(R.drawable.default_img);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Drawable mDrawable = imageView.getDrawable();
                if (mDrawable != null && mDrawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) mDrawable).stop();
                }
                // The loaded bitmap is placed on the captured cell whether or not a placeholder
                // was showing.
                imageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                log("onLoadingCancelled");

                Drawable mDrawable = imageView.getDrawable();
                if (mDrawable != null && mDrawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) mDrawable).stop();
                    imageView.setImageResource(R.drawable.default_img);
                }
            }
        });
    }

    private void log(String msg) {
        // Verbose log under the tag "UserAdapter", used for failed and cancelled loads.
        Log.v("UserAdapter", msg);
    }

}
