/*
 * Lists menu names and marks the ones whose flag in the parallel checked array is true. Marked
 * rows get a white background and a visible indicator.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alreren.yeshiw.R;

public class MenuAdapter extends BaseAdapter {
    public Context context;
    public String[] names;
    /**
     * Parallel to names and read by the same position, so it must be at least as long as names.
     */
    public boolean[] checked;
    public MenuAdapter(Context context,String[] names,boolean[] checked)
    {
        this.context=context;
        this.names=names;
        this.checked=checked;
    }
    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, and getItem returns the name at that index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView=View.inflate(context, R.layout.item_shuji_menu,null);
        TextView tvName=convertView.findViewById(R.id.tv_name);
        View indicator=convertView.findViewById(R.id.indicator);
        tvName.setText(names[position]);
        if(checked[position])
        {
            convertView.setBackgroundColor(Color.WHITE);
            indicator.setVisibility(View.VISIBLE);
        }
        else
        {
            // Unchecked rows get a transparent background, and their indicator is removed from
            // layout with GONE.
            convertView.setBackgroundColor(Color.TRANSPARENT);
            indicator.setVisibility(View.GONE);
        }
        return convertView;
    }
}
