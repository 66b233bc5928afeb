/*
 * A bottom panel for text size and page background that leaves the page visible. The minus and
 * plus buttons step the size by one through changeTextSize, inside 12 to 36. Tapping a swatch
 * marks it in the adapter and hands its position to the controller. Both the size and the style
 * are stored and applied by the ReadController; this dialog only shows the controller's current
 * values.
 */
package app.reader.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alreren.yeshiw.R;

import app.reader.core.widget.page.ReadController;
import app.ui.adapter.ReadStyleAdapter;

/**
 * Text size smaller/larger and the page background; the controller repages and stores them.
 */
public class TypefaceDialog extends Dialog {
    /**
     * The bounds are inclusive: 12 and 36 are both allowed.
     */
    public static final int MIN_TEXT_SIZE = 12;
    public static final int MAX_TEXT_SIZE = 36;

    public ReadController readController;
    public TextView sizeView;
    public ReadStyleAdapter styleAdapter;

    public TypefaceDialog(Context context, final ReadController readController) {
        super(context);
        this.readController = readController;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_typeface);
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.read_dialog_bg);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        sizeView = findViewById(R.id.tv_size);
        // Shows the controller's live size, which it read from AppConfig when it was created.
        sizeView.setText(String.valueOf(readController.textSize));
        findViewById(R.id.tv_size_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextSize(-1);
            }
        });
        findViewById(R.id.tv_size_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextSize(1);
            }
        });

        GridView styleGrid = findViewById(R.id.gv_style);
        styleAdapter = new ReadStyleAdapter(context);
        // The position doubles as an index into ReadController.STYLE_COLORS, so the grid's order
        // and count must match that array.
        styleAdapter.setSelectedStyle(readController.pageStyle);
        styleGrid.setAdapter(styleAdapter);
        styleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                styleAdapter.setSelectedStyle(position);
                styleAdapter.notifyDataSetChanged();
                readController.setPageStyle(position);
            }
        });
    }

    /**
     * Sizes out of range are dropped with nothing changed: at 36, plus gives 37 and returns. At
     * 18, minus gives 17, which is stored and triggers a repage.
     */
    public void changeTextSize(int step) {
        int size = readController.textSize + step;
        if (size < MIN_TEXT_SIZE || size > MAX_TEXT_SIZE) {
            return;
        }
        readController.setTextSize(size);
        sizeView.setText(String.valueOf(size));
    }
}
