/*
 * A bottom panel that sets the reader window's brightness without dimming the page behind it. The
 * seek bar and the follow-system box start from the values stored in AppConfig. Dragging the bar
 * stores the level and applies it to the activity window through BrightnessUtil. Toggling the box
 * stores the flag, then either hands the window back to the system level or applies the bar's
 * level. Opening the dialog only shows the stored values; it does not apply them to the window.
 */
package app.reader.core.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.alreren.yeshiw.R;

import app.reader.core.util.AppConfig;
import app.reader.core.util.BrightnessUtil;
import app.reader.core.widget.page.ReadController;

/**
 * The reader window's brightness: a level, or follow the system.
 */
public class BrightnessDialog extends Dialog {
    public Activity activity;
    public SeekBar seekBar;
    public CheckBox followSystemBox;

    // The controller is not needed here: brightness belongs to the window.
    public BrightnessDialog(final Activity activity, ReadController readController) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_brightness);
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.read_dialog_bg);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without the dim, the page behind the panel shows at the brightness being chosen.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        seekBar = findViewById(R.id.sb_brightness);
        followSystemBox = findViewById(R.id.cb_follow_system);
        // These values are set before the listeners are attached, so they fire no callbacks.
        seekBar.setProgress(AppConfig.getInstance().getBrightness());
        followSystemBox.setChecked(AppConfig.getInstance().isAutoBrightness());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code is ignored, so only a drag by the user unchecks the box
                // or changes the level.
                if (!fromUser) {
                    return;
                }
                // moving the level leaves "follow system"
                followSystemBox.setChecked(false);
                // If the box was checked, unchecking it has already run its listener, which stored
                // auto off and applied this same new progress. Applying it again here is harmless.
                BrightnessUtil.setBrightness(activity, progress);
                AppConfig.getInstance().setBrightness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        followSystemBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.getInstance().setAutoBrightness(isChecked);
                if (isChecked) {
                    BrightnessUtil.setDefaultBrightness(activity);
                } else {
                    // Leaving follow-system restores the level the bar shows, which is the stored
                    // one unless the user has dragged since.
                    BrightnessUtil.setBrightness(activity, seekBar.getProgress());
                }
            }
        });
    }

    /**
     * Reflects the stored flag at opening plus any changes the user has made since.
     */
    public boolean isFollowSystem() {
        return followSystemBox.isChecked();
    }
}
