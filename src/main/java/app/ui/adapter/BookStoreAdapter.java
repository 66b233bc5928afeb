/*
 * Lists BookBean items in a compact row of cover, title and author. Each cover is fetched with
 * Glide from a fixed server prefix joined with getLocal_image().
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

public class BookStoreAdapter extends BaseAdapter {
    public Context context;
    public List<BookBean> books;
    public BookStoreAdapter(Context context,List<BookBean> books)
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
        // Inflates item_book_store1 anew for each position instead of reusing convertView, so each
        // cover request targets a new ImageView.
        convertView=View.inflate(context, R.layout.item_book_store1,null);
        BookBean book=books.get(position);
        ImageView image=convertView.findViewById(R.id.image);
        TextView tvName=convertView.findViewById(R.id.tv_name);
        TextView tvAuthor=convertView.findViewById(R.id.tv_author);
        // The book_default drawable shows while loading and on error, so a missing or bad image
        // path still leaves a cover.
        Glide.with(context).load("http://books.example:1819/"+book.getLocal_image()).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(image);

        tvName.setText(book.getTitle());
        tvAuthor.setText(book.getAuthor());
        return convertView;
    }
}
