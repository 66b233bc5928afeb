/*
 * A loading dialog built in code rather than from a layout: a centred vertical column holding a
 * spinner above one line of text, on a translucent background, in a frameless, undimmed style. The
 * text starts as a fixed default that setMessage replaces. setDismissible decides whether the user
 * can cancel the dialog.
 */
package app.reader.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alreren.yeshiw.R;

/**
 * A spinner with a message, shown while something loads.
 */
public class LoadingDialog extends Dialog {
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.NoFrameNoDim_Dialog);
        // Padding is 16 dp, truncated rather than rounded: at density 2.75 it is 44 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.parseColor("#CC000000"));
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setText("正在加载...");
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /** Whether Back (or a tap outside) closes the dialog. */
    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
    }
}
