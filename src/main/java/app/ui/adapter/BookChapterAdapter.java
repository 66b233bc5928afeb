/*
 * Feeds a list of BookChapterBean titles to a list view. The row at selectedPosition gets a
 * highlight text color and every other row gets a plain text color.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alreren.yeshiw.R;
import com.alreren.yeshiw.model.bean.BookChapterBean;

import java.util.List;

public class BookChapterAdapter extends BaseAdapter {
    public Context context;
    public List<BookChapterBean> chapters;
    /**
     * Index of the highlighted row, 0 by default. Nothing here refreshes the list when this is
     * assigned, so a new value shows only once the rows are rebuilt.
     */
    public int selectedPosition=0;
    public BookChapterAdapter(Context context,List<BookChapterBean> chapters)
    {
        this.context=context;
        this.chapters=chapters;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, so no text or color carries over from a recycled
        // convertView.
        convertView=View.inflate(context, R.layout.item_chapter,null);
        BookChapterBean chapter=chapters.get(position);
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
