/*
 * Offers a fixed set of reading background colors as circle swatches. A check mark shows on the
 * swatch whose position equals selectedStyle.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alreren.yeshiw.R;
import com.alreren.yeshiw.widgets.CircleView;

public class ReadStyleAdapter extends BaseAdapter {
    public Context context;
    public int selectedStyle;
    /**
     * Color resources in display order, and their count sets the number of swatches. For example,
     * position 0 shows nb_read_bg_5 and position 1 shows nb_read_bg_1.
     */
    public int[] colors={R.color.nb_read_bg_5,R.color.nb_read_bg_1,R.color.nb_read_bg_2,R.color.nb_read_bg_3,R.color.nb_read_bg_4};
    public ReadStyleAdapter(Context context)
    {
        this.context=context;
    }
    /**
     * Only stores the value, so the check mark moves once getView runs again.
     */
    public void setSelectedStyle(int style)
    {
        this.selectedStyle=style;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=View.inflate(context,R.layout.item_page_style,null);
        CircleView circleView=view.findViewById(R.id.bg_view);
        ImageView ivChecked=view.findViewById(R.id.iv_checked);
        // The resource id at this position is turned into an actual color value before it is given
        // to the CircleView.
        int color=context.getResources().getColor(colors[position]);
        circleView.setColor(color);
        if(selectedStyle==position)
        {
            ivChecked.setVisibility(View.VISIBLE);
        }
        else
        {
            ivChecked.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
