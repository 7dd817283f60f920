package com.Player.whatsthesongdevelopment.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Small helpers shared by the screens: the loading dialog, toasts, the dim behind popups and the
 * device id.
 */
public class Utils {

    /**
     * Tells the callers of the web requests which request a response belongs to.
     */
    public enum TYPE {
        GoogleToken, GoogleAuth, FacebookAuth, FreeCount, AudioUpload, MoreSongArtist, SaveHistory,
        HomeList, TrendingList, TrendingList2, RecentlyPlayed, UserHistory,
        AllCharts, AllDecades, AllGenres, AllArtist, AllActivities, LoadMore, SongList,
        PlaylistList, AddPlaylist, AddSongPlaylist, RemoveSongPlaylist,
        AuddSongCount, ClearSearch, ClearFavourite
    }

    // Only one loading dialog shows at a time; a new one replaces the old.
    private static Dialog loadingDialog;
    private static Activity loadingActivity;

    public static void showLoading(Activity activity, boolean cancelable) {
        hideLoading();
        loadingActivity = activity;
        loadingDialog = new Dialog(activity);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(new ProgressBar(activity));
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(cancelable);
        loadingDialog.show();
    }

    /**
     * Called after every response, whether or not a dialog is showing. A dialog whose activity
     * is gone or finishing is only forgotten, because dismissing it then would throw.
     */
    public static void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()
                && !loadingActivity.isFinishing() && !loadingActivity.isDestroyed()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        loadingActivity = null;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dims the whole root behind a popup: a black layer with alpha dimAmount * 255 on the root's
     * overlay. clearDim takes it away again.
     */
    public static void applyDim(ViewGroup parent, float dimAmount) {
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        dim.setAlpha((int) (255 * dimAmount));
        ViewGroupOverlay overlay = parent.getOverlay();
        overlay.add(dim);
    }

    public static void clearDim(ViewGroup parent) {
        ViewGroupOverlay overlay = parent.getOverlay();
        overlay.clear();
    }

    /**
     * An id that stays the same for this device (and app signing key), used for the guest count.
     */
    public static String deviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
