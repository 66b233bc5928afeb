/*
 * Lists reader ChapterItem titles, coloring the row at selectedPosition with a highlight color and
 * the others with a plain text color. setSelectedPosition moves the highlight and redraws the
 * list.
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

import app.reader.core.widget.page.ChapterItem;

public class ChapterListAdapter extends BaseAdapter {
    public Context context;
    public List<ChapterItem> chapters;
    public int selectedPosition=0;
    public ChapterListAdapter(Context context,List<ChapterItem> chapters)
    {
        this.context=context;
        this.chapters=chapters;
    }

    /**
     * notifyDataSetChanged after the assignment makes the list rebuild its rows, so the old and
     * new rows change color together. For example, moving from 3 to 5 repaints both rows.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, matching the index getItem uses into chapters.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView=View.inflate(context, R.layout.item_chapter,null);
        ChapterItem chapter=chapters.get(position);
        TextView tvName=convertView.findViewById(R.id.tv_name);
        tvName.setText(chapter.getTitle());
        if(selectedPosition==position)
        {
            tvName.setTextColor(Color.parseColor("#FC6D5E"));
        }
        else
        {
            tvName.setTextColor(Color.parseColor("#333333"));
        }
        return convertView;
    }
}
