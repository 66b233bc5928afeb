/*
 * Shows BookBean items as a cover image and title. The cover is loaded with Glide from a fixed
 * server prefix joined with getLocal_image().
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreren.yeshiw.R;
import com.bumptech.glide.Glide;
import com.alreren.yeshiw.model.bean.BookBean;

import java.util.List;

public class OtherBookAdapter extends BaseAdapter {
    public Context context;
    /**
     * Kept by reference and read by position in getView, so an empty list gives no rows.
     */
    public List<BookBean> books;
    public OtherBookAdapter(Context context,List<BookBean> books)
    {
        this.context=context;
        this.books=books;
    }
    @Override
    public int getCount() {
        return books.size();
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
        convertView=View.inflate(context, R.layout.item_other_book,null);
        BookBean book=books.get(position);
        // This layout names the cover view img, unlike the image id used by the other book row
        // layouts.
        ImageView image=convertView.findViewById(R.id.img);
        TextView tvName=convertView.findViewById(R.id.tv_name);
        // book_default fills the cover while it loads and when the load fails.
        Glide.with(context).load("http://books.example:1819/"+book.getLocal_image()).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(image);
        tvName.setText(book.getTitle());
        return convertView;
    }
}
