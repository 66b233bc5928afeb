/*
 * Renders a ranked list of hot search keywords. Each row shows its 1-based rank in a colored badge
 * next to the keyword.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alreren.yeshiw.R;

import java.util.List;

public class HotSearchAdapter extends BaseAdapter {
    public Context context;
    /**
     * List order is rank order: index 0 is shown as rank 1 and gets the first highlight color.
     */
    public List<String> keywords;
    public HotSearchAdapter(Context context, List<String> keywords)
    {
        this.context=context;
        this.keywords=keywords;
    }
    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated each time, so the badge color is always set from scratch for
        // this position.
        convertView=View.inflate(context, R.layout.item_hot_search,null);
        TextView tvNumber=convertView.findViewById(R.id.tv_num);
        TextView tvName=convertView.findViewById(R.id.tv_name);
        // The rank is the position plus one, turned into text, so position 4 shows 5.
        tvNumber.setText((position+1)+"");
        tvName.setText(keywords.get(position));
        // The first three ranks get their own highlight colors
        if(position==0)
        {
            tvNumber.setBackgroundColor(Color.parseColor("#F27654"));
        }
        else if(position==1)
        {
            tvNumber.setBackgroundColor(Color.parseColor("#FF9783"));
        }
        else if(position==2)
        {
            tvNumber.setBackgroundColor(Color.parseColor("#FFB3A9"));
        }
        else
        {
            // Ranks from 4 onward share one neutral badge color; for example, position 3 shows 4
            // in this color.
            tvNumber.setBackgroundColor(Color.parseColor("#D0D0D0"));
        }
        return convertView;
    }
}
