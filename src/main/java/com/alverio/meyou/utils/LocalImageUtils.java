/*
 * Loads profile pictures into ImageViews through Picasso and prepares gallery images for upload.
 * decodeImageUri shrinks a picked image by a power-of-two sample size, and checkImageOrientation
 * then rotates the result to match its EXIF orientation. UserDataRepository.isUpdated decides
 * whether Picasso's cached copy of a URL is dropped first.
 */
package com.alverio.meyou.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.alverio.meyou.R;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;

public class LocalImageUtils {

    public static void setProfilePic(String path, ImageView ivToSetImage, boolean isAnimationNeeded) {
        Context context = ivToSetImage.getContext();

        // When user data is marked updated, the cached image for this path is evicted so Picasso
        // fetches it again instead of showing the old picture.
        if (new UserDataRepository(context).isUpdated()) {
            Picasso.get().invalidate(path);
        }

        // The image currently shown serves as the placeholder, so the view keeps its old picture
        // until the new one arrives.
        Drawable placeholder = ivToSetImage.getDrawable();
        Picasso.get()
                .load(path)
                .resize(200, 200)
                .placeholder(placeholder)
                .into(ivToSetImage);

        Log.v("rv911", "Profile Pics : " + path);
    }

    private static void startLoadingAnimation(ImageView ivToSetImage) {
        ivToSetImage.setImageResource(R.drawable.image_loading_anim);
        Drawable drawable = ivToSetImage.getDrawable();
        // The instanceof check guards against the resource not being a frame animation.
        if (drawable != null && drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    private static void stopLoadingAnimation(ImageView ivToSetImage) {
        Drawable drawable = ivToSetImage.getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }

    /**
     * Does nothing if the view has no context, if that context is not an Activity, or if no main
     * profile URL is stored.
     */
    public static void loadMainProfileImage(ImageView ivToSetImage) {
        Context context = ivToSetImage.getContext();
        if (context == null) {
            return;
        }
        boolean dataUpdated = new UserDataRepository(context).isUpdated();

        if (context instanceof Activity) {
            String picUrl = new UserDataRepository(context).getMainProfilePic();
            if (TextUtils.isEmpty(picUrl)) {
                return;
            }

            if (dataUpdated){
                Picasso.get().invalidate(picUrl);
            }

            Drawable placeholder = ivToSetImage.getDrawable();

            Picasso.get()
                    .load(picUrl)
                    .resize(200, 200)
                    .placeholder(placeholder)
                    .into(ivToSetImage);
        }
    }

    /**
     * Decodes in two passes: first only the dimensions, then the pixels with a sample size chosen
     * from them. Example: 4000x3000 halves to 2000x1500 (scale 2) and then to 1000x750 (scale 4);
     * a further halving gives 500x375, below 600, so the loop stops and the decoded bitmap is
     * about 1000x750.
     */
    public static Bitmap decodeImageUri(Activity activity, Uri imageUri) {
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixel
            // memory is allocated.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(imageUri), null, o);

            //The new size we want to scale to
            final int REQUIRED_SIZE = 600;
            //Find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;

            while (true) {
                // The loop stops as soon as either side would drop below 600, so both sides stay
                // at or above 600 unless the original was already smaller.
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;

            // A new stream is opened because the first one was consumed by the bounds pass.
            return BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(imageUri), null, options);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Any failure while resolving the path or reading EXIF returns the bitmap unchanged, as do
     * orientation values other than the three rotations, such as flips.
     */
    public static Bitmap checkImageOrientation(Activity activity, Bitmap resizedBitmap, Uri imageUri) {
        try {
            String filePath = new Utility(activity).getPath(imageUri);

            ExifInterface ei = new ExifInterface(filePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    resizedBitmap = rotateBitmap(resizedBitmap, 90);

                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    resizedBitmap = rotateBitmap(resizedBitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    resizedBitmap = rotateBitmap(resizedBitmap, 270);

                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return resizedBitmap;
    }

    private static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Passing the rotation matrix to createBitmap produces a new bitmap whose width and height
        // swap for 90 and 270 degrees, and filter=true smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }

}
