/*
 * Binds CardModel data to card views: each card shows a remote image loaded through the Universal
 * Image Loader singleton, an id drawable, a country flag, a title, a description and a distance
 * label. The constructor builds display options and initializes the ImageLoader only if it is not
 * yet initialized. getCardView reuses a recycled view when one is passed, and maps the model's
 * "CountryISO" entry to a flag drawable through getCountryFlags.
 */
package com.syvazo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvazo.R;
import com.syvazo.model.CardModel;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * A basic adapter that provides card views with image, flag, title, description and distance.
 */
public final class SimpleCardStackAdapter extends CardStackAdapter {

    DisplayImageOptions options;

    public SimpleCardStackAdapter(Context context) {
        super(context);

        // Images are cached in memory and on disc, scaled exactly to the target view, and faded in
        // over 100 ms.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
        // The singleton is configured only once; if other code initialized it first, that
        // configuration stays.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(options)
                    .memoryCache(new WeakMemoryCache())
                    .discCacheSize(100 * 1024 * 1024).build();
            ImageLoader.getInstance().init(config);
        }
    }

    @Override
    public View getCardView(int position, CardModel model, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated with attachToRoot false because the card stack's parent adds the view
            // itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.std_card_inner, parent, false);
        }
        // Loading is asynchronous; on a recycled view the image request is made for the new URI.
        ImageLoader.getInstance().displayImage(model.getImageUri(), (ImageView) convertView.findViewById(R.id.image), options);
        ImageView heartIv = (ImageView) convertView.findViewById(R.id.image_id);
        heartIv.setImageDrawable(model.getIdDrawable());

        ImageView flagIv = (ImageView) convertView.findViewById(R.id.flag_iv);
        // The user map must hold a String under "CountryISO"; the value is passed to
        // getCountryFlags, which needs it non-null.
        flagIv.setImageResource(getCountryFlags((String)model.getUserMap().get("CountryISO")));

        TextView nameTextView = (TextView) convertView.findViewById(R.id.name_tv);
        nameTextView.setText(model.getTitle());

        TextView religionTextView = (TextView) convertView.findViewById(R.id.religion_tv);
        religionTextView.setText(model.getDescription());

        // The label shows the distance when one is present and is cleared otherwise;
        // getDistance() must not return null.
        if(!model.getDistance().isEmpty()) {
            TextView distanceTextView = (TextView) convertView.findViewById(R.id.miles_tv);
            distanceTextView.setText(model.getDistance() + " Miles Away");
        }
        else ((TextView) convertView.findViewById(R.id.miles_tv)).setText("");
        // The position tag lets later code find which card this view shows.
        convertView.setTag(position);
        return convertView;
    }

    /**
     * Matches the code case-insensitively, so "US" gives R.drawable.us; a code not listed, such as
     * "jp", returns 0.
     */
    private int getCountryFlags(String countryIso) {
        int flag = 0;
        if (countryIso.equalsIgnoreCase("in")) {
            flag = R.drawable.in;
        }else if (countryIso.equalsIgnoreCase("ae")) {
            flag = R.drawable.ae;
        }else if (countryIso.equalsIgnoreCase("at")) {
            flag = R.drawable.at;
        }else if (countryIso.equalsIgnoreCase("au")) {
            flag = R.drawable.au;
        }else if (countryIso.equalsIgnoreCase("be")) {
            flag = R.drawable.be;
        }else if (countryIso.equalsIgnoreCase("ca")) {
            flag = R.drawable.ca;
        }else if (countryIso.equalsIgnoreCase("ch")) {
            flag = R.drawable.ch;
        }else if (countryIso.equalsIgnoreCase("de")) {
            flag = R.drawable.de;
        }else if (countryIso.equalsIgnoreCase("dk")) {
            flag = R.drawable.dk;
        }else if (countryIso.equalsIgnoreCase("es")) {
            flag = R.drawable.es;
        }else if (countryIso.equalsIgnoreCase("fr")) {
            flag = R.drawable.fr;
        }else if (countryIso.equalsIgnoreCase("gb")) {
            flag = R.drawable.gb;
        }else if (countryIso.equalsIgnoreCase("gr")) {
            flag = R.drawable.gr;
        }else if (countryIso.equalsIgnoreCase("hk")) {
            flag = R.drawable.hk;
        }else if (countryIso.equalsIgnoreCase("ie")) {
            flag = R.drawable.ie;
        }else if (countryIso.equalsIgnoreCase("it")) {
             flag = R.drawable.it;
        }else if (countryIso.equalsIgnoreCase("nl")) {
            flag = R.drawable.nl;
        }else if (countryIso.equalsIgnoreCase("no")) {
            flag = R.drawable.no;
        }else if (countryIso.equalsIgnoreCase("nz")) {
            flag = R.drawable.nz;
        }else if (countryIso.equalsIgnoreCase("pt")) {
            flag = R.drawable.pt;
        }else if (countryIso.equalsIgnoreCase("se")) {
            flag = R.drawable.se;
        }else if (countryIso.equalsIgnoreCase("sg")) {
            flag = R.drawable.sg;
        }else if (countryIso.equalsIgnoreCase("us")) {
            flag = R.drawable.us;
        }else if (countryIso.equalsIgnoreCase("za")) {
            flag = R.drawable.za;
        }
        return flag;
    }
}
