/*
 * Base activity with one reusable status dialog. It shows a spinner while loading, or a failed or
 * succeeded image that closes itself after one second. A Handler runnable performs the delayed
 * close, and every show or hide first cancels that runnable so an older timer cannot close a newer
 * dialog.
 */
package com.miridex.app.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.miridex.app.R;

public class BaseActivity extends Activity {

    private Dialog loadingDialog;

    private final Handler handler = new Handler();

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoadingDialog();
        }
    };

    public void showLoadingDialog() {
        showDialog(true, 0, "加载中…");
    }

    public void hideLoadingDialog() {
        handler.removeCallbacks(dismissRunnable);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoadingFailedDialog() {
        showDialog(false, R.drawable.loading_failed, "加载失败");
        // Posted after the dialog is shown, so the result stays visible for 1000 ms.
        handler.postDelayed(dismissRunnable, 1000);
    }

    public void showLoadingSucceedDialog() {
        showDialog(false, R.drawable.loading_succeed, "加载成功");
        handler.postDelayed(dismissRunnable, 1000);
    }

    private void showDialog(boolean loading, int imageResId, String text) {
        // Nothing is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        handler.removeCallbacks(dismissRunnable);
        // The dialog is created once and reused; each call only changes the visibility, the image
        // and the text.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loading_dialog);
        }
        loadingDialog.findViewById(R.id.loading_dialog_progress_bar).setVisibility(loading ? View.VISIBLE : View.GONE);
        ImageView imageView = (ImageView) loadingDialog.findViewById(R.id.loading_dialog_image_view);
        imageView.setVisibility(loading ? View.GONE : View.VISIBLE);
        if (!loading) {
            imageView.setImageResource(imageResId);
        }
        ((TextView) loadingDialog.findViewById(R.id.loading_dialog_text_view)).setText(text);
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before destruction, so it does not outlive the window and no
        // pending close runs later.
        hideLoadingDialog();
        super.onDestroy();
    }
}
