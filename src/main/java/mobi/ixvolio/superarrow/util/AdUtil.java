/*
 * The download runs on a new background thread, and the dialog is built and shown only after the
 * image has decoded, through a hop back to the activity's UI thread. The page address is built
 * when the image is tapped, by adding the user id as a query parameter, and the dialog closes
 * after the ACTION_VIEW intent starts. A failed download or an image that doesn't decode ends the
 * thread silently, with no dialog and no report.
 */
package mobi.ixvolio.superarrow.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows an ad after login: its image in a dialog over the game; a tap opens the ad's page for
 * that user.
 */
public class AdUtil {

    public static void showAdsOnLogin(Context context, final String imageUrl, final String url, final long userId) {
        // The cast requires an Activity; any other Context throws ClassCastException on the
        // caller's thread, before any thread starts.
        final Activity activity = (Activity) context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network read stays off the UI thread, because Android forbids network I/O on
                // the main thread.
                final Bitmap image = loadImage(imageUrl);
                // null covers both an IOException and a stream that BitmapFactory could not
                // decode.
                if (image == null) {
                    return;
                }
                // Views and dialogs must be created on the UI thread, so the work is posted back
                // to it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final Dialog dialog = new Dialog(activity);
                        ImageView view = new ImageView(activity);
                        view.setImageBitmap(image);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri page = Uri.parse(url).buildUpon()
                                        .appendQueryParameter("user_id", String.valueOf(userId)).build();
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
                                dialog.dismiss();
                            }
                        });
                        dialog.setContentView(view);
                        dialog.show();
                    }
                });
            }
        }).start();
    }

    private static Bitmap loadImage(String imageUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            // Each 15-second limit turns a stalled connect or read into an IOException, so the
            // thread ends with no dialog instead of hanging.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
