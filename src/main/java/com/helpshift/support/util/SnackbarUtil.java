package com.helpshift.support.util;

import android.view.View;
import android.widget.TextView;

import com.helpshift.R;

/**
 * Shows an error in the screen's snackbar bar (the view hs_snackbar) for a while. Status -1 means
 * the server could not be reached; any other is the server's HTTP status.
 */
public final class SnackbarUtil {
    private static final long DURATION = 2750L;

    private SnackbarUtil() {
    }

    public static void showErrorSnackbar(Integer status, View view) {
        if (view == null) {
            return;
        }
        final TextView bar = (TextView) view.findViewById(R.id.hs_snackbar);
        bar.setText(status == -1 ? view.getContext().getString(R.string.hs_network_error)
                : view.getContext().getString(R.string.hs_server_error, status));
        bar.setVisibility(View.VISIBLE);
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                bar.setVisibility(View.GONE);
            }
        }, DURATION);
    }
}
