package com.brataro.adfairs.expoxxi.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velvaza.secretsauce.utils.FontCache;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;
import com.brataro.adfairs.expoxxi.views.universal.ColorGenerator;
import com.brataro.adfairs.expoxxi.views.universal.TextDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class ViewUtils extends com.velvaza.secretsauce.utils.ViewUtils {

    public static final int BLUR_RADIUS = 15;

    /**
     * Method called for showing or hiding top status bar.
     * @param activity is desired activity
     * @param visible is true for showing top bar
     */
    public static void showStatusBar(Activity activity, boolean visible) {
        if(activity != null) {
            Window window = activity.getWindow();
            if(window == null) {
                return;
            }
            if (visible) {
                // Shows device status bar
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                // Hides device status bar
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public static void manageLogo(final Exhibitor exhibitor, final CircleLogoView favouritesBadge) {
        if(favouritesBadge == null || exhibitor == null) {
            return;
        }

        favouritesBadge.setPromotedIconVisible(exhibitor.isPromoted, false);
        favouritesBadge.setShowBorder(exhibitor.isPromoted);
        favouritesBadge.setFavoritesIconVisible(exhibitor.isFavourite, false);

        // Without a logo URL a round letter badge is drawn in place of the image.
        if (exhibitor.logoURL != null && !exhibitor.logoURL.isEmpty()) {
            ImageLoader.getInstance().displayImage(exhibitor.logoURL, favouritesBadge.getImageView());
        } else {
            ColorGenerator generator = ColorGenerator.MATERIAL;
            // A blank fallback keeps the badge drawable even when the title is null or empty.
            String firstLetter = " ";

            if (exhibitor.title != null && !exhibitor.title.isEmpty()) {
                firstLetter = String.valueOf(exhibitor.title.charAt(0));
            }

            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .useFont(FontCache.get("latolight.ttf", favouritesBadge.getContext()))
                    .endConfig()
                    .buildRound(firstLetter, generator.getRandomColor(exhibitor.title));

            favouritesBadge.setImageDrawable(drawable);
        }
    }

    /***
     * Returns blur style display options
     */
    public static DisplayImageOptions getBlurImageOption(final Context ctx) {
        return getBlurImageOption(ctx, BLUR_RADIUS);
    }

    public static DisplayImageOptions getBlurImageOption(final Context ctx, final int radius) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.white)
                .cacheInMemory(true).cacheOnDisk(true)
                .postProcessor(new BitmapProcessor() {

                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        // Background blur effect
                        if (bitmap != null) {
                            Bitmap bluredCover;
                            if (radius > 0) {
                                bluredCover = Blur.fastblur(ctx, bitmap, radius);
                                // The source bitmap is recycled after blurring; it must not be
                                // used elsewhere afterwards.
                                bitmap.recycle();// Release original bitmap
                            } else {
                                // A radius of zero or less returns the bitmap unchanged and keeps
                                // it alive.
                                bluredCover = bitmap;
                            }
                            bitmap = bluredCover;
                        }
                        return bitmap;
                    }
                }).build();
    }

    /**
     * Formats a byte count as a human-readable size using 1024-based units
     *
     * @return formated string
     */
    public static String readableFileSize(long size) {
        // Zero and negative sizes both give "0" with no unit.
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // Integer part of log base 1024 picks the unit, e.g. 1536 gives group 1, so 1536 / 1024 =
        // 1.5 and "1.5 kB". Sizes of 1024^5 or more give group 5 and overflow the units array.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static void changeImageMainColor(ImageView imageView, int color) {
        imageView.setColorFilter(getColorFilter(color));
    }

    @NonNull
    public static ColorMatrixColorFilter getColorFilter(int color) {
        float red = Color.red(color) / 255f;
        float green = Color.green(color) / 255f;
        float blue = Color.blue(color) / 255f;
        // Each channel becomes (1 - c) * x + c * 255, mixing the input toward the target colour;
        // alpha is scaled by the colour's alpha.
        ColorMatrix cm = new ColorMatrix(new float[]{
                1 - red, 0, 0, 0, red * 255,
                0, 1 - green, 0, 0, green * 255,
                0, 0, 1 - blue, 0, blue * 255,
                0, 0, 0, Color.alpha(color) / 255f, 0});
        return new ColorMatrixColorFilter(cm);
    }


    public static String getFileExtension(String url) {
        String extension = "";
        if (!TextUtils.isEmpty(url)) {
            int i = url.lastIndexOf('.');
            // A dot at index 0, as in ".png", gives no extension; a dot inside the path rather
            // than the file name is still used.
            if (i > 0) {
                extension = url.substring(i + 1);
            }
        }
        return extension;
    }

    public static void changeColor(Context context, @ColorRes int color, Drawable drawable, PorterDuff.Mode type) {
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(context, color), type);
        }
    }

    public static void changeColor(ImageView imageView, int color) {
        if (imageView != null) {
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void changeColor(Context context, @ColorRes int color, Drawable drawable) {
        if (drawable != null) {
            drawable.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_ATOP);
        }
    }


    public static void showHideMenuItem(Menu menu, int menuId, boolean show) {
        if (menu != null) {
            MenuItem item = menu.findItem(menuId);
            // The visibility is only set when it changes.
            if (item != null && item.isVisible() != show) {
                item.setVisible(show);
            }
        }
    }

    public static boolean isEmailValid(CharSequence email) {
        // A null email throws from the matcher.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Cropping image to desired width and height in order to set it as ImageView background
     * @throws FileNotFoundException
     */
    public static Bitmap getCroppedBitmap(Context context, Uri imageUri, int desiredWidth, int desiredHeight) throws FileNotFoundException {
        if (imageUri == null) {
            return null;
        }

        // Scaling image to calculated scale
        Bitmap scaledImage = scaleImage(context, imageUri, desiredWidth, desiredHeight);

        // Loads appropriate orientation for Photo
        scaledImage = getProperOrientationPhoto(context, scaledImage, imageUri);


        int width = scaledImage.getWidth();
        int height = scaledImage.getHeight();

        // Checking if images height and width are greater than output width and height
        if (width > desiredWidth && height > desiredHeight) {

            // Getting starting points for cropped bitmap
            int startXPos = (width - desiredWidth) / 2;
            // Centre crop, e.g. 1000x800 to 600x600 starts at (200, 100).
            int startYPos = (height - desiredHeight) / 2;

            // Scaling bitmap to desired height - width
            scaledImage = Bitmap.createBitmap(scaledImage, startXPos, startYPos, desiredWidth, desiredHeight);
        }

        return scaledImage;
    }

    /**
     * Opens image stream from given uri scale it and returns proper scaled bitmap
     * @param context - application context uses for opening image stream
     * @param imageUri - uri of image
     * @param desiredWidth - required img width
     * @param desiredHeight - required img height
     * @return scaled bitmap
     * @throws FileNotFoundException
     */
    public static Bitmap scaleImage(Context context, Uri imageUri, int desiredWidth, int desiredHeight) throws FileNotFoundException {
        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();

        // Decode only image height and width
        o.inJustDecodeBounds = true;

        // Reading with given bitmap factory initialized options
        InputStream boundsStream = context.getContentResolver().openInputStream(imageUri);
        try {
            BitmapFactory.decodeStream(boundsStream, null, o);
        } finally {
            closeQuietly(boundsStream);
        }

        // Find the correct scale value. It should be the power of 2
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        while (true) {
            // Halving stops before either side falls below the target, so both sides stay at least
            // the requested size. Example: 4000x3000 for 1000x1000 gives scale 2, and 1000x750
            // after one more halving would be too small.
            if (width_tmp / 2 < desiredWidth || height_tmp / 2 < desiredHeight) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        InputStream imageStream = context.getContentResolver().openInputStream(imageUri);
        try {
            return BitmapFactory.decodeStream(imageStream, null, o2);
        } finally {
            closeQuietly(imageStream);
        }
    }

    /**
     * Reads EXIF tags from Photo and creates the image with proper orientation
     * @param context - application context
     * @param bitmap - bitmap for orientation fixing
     * @param imageUri - image uri
     * @return scaled, orientation fixed Bitmap
     */
    public static Bitmap getProperOrientationPhoto(Context context, Bitmap bitmap, Uri imageUri) {
        Bitmap myBitmap = null;
        if(bitmap != null && imageUri != null) {
            try {
                ExifInterface exif = new ExifInterface(getRealPathFromURI(context, imageUri));

                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                // EXIF values 6, 3 and 8 mean rotations of 90, 180 and 270 degrees; any other
                // value keeps the image as is with an identity matrix.
                if (orientation == 6) {
                    matrix.postRotate(90);
                } else if (orientation == 3) {
                    matrix.postRotate(180);
                } else if (orientation == 8) {
                    matrix.postRotate(270);
                }
                myBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
            } catch (IOException e) {
                e.printStackTrace();
                myBitmap = bitmap;
            }
        }
        return myBitmap;
    }

    /**
     * Reads real path of an image
     * @param contentUri - Uri of an image returned from for intent result
     * @return String with an real path
     */
    public static String getRealPathFromURI(Context context ,Uri contentUri) {
        String res = "";
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor != null) {
            try {
                // Reads only the first row; an empty cursor or a missing DATA column leaves the
                // path empty.
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (cursor.moveToFirst() && idx >= 0) {
                    res = cursor.getString(idx);
                }
            } finally {
                cursor.close();
            }
        }
        return res;
    }

    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
