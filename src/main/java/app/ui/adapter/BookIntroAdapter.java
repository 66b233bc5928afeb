/*
 * Shows one row per BookBean with its cover, title, introduction and author. The cover is loaded
 * through Glide from a fixed server prefix joined with the book's getLocal_image() path.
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

public class BookIntroAdapter extends BaseAdapter {
    public Context context;
    /**
     * Stored as given and read live by getCount and getView, so changes to this list show once the
     * list view redraws.
     */
    public List<BookBean> books;
    public BookIntroAdapter(Context context,List<BookBean> books)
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
        convertView=View.inflate(context, R.layout.item_book_store2,null);
        BookBean book=books.get(position);
        ImageView image=convertView.findViewById(R.id.image);
        TextView tvName=convertView.findViewById(R.id.tv_name);
        TextView tvIntro=convertView.findViewById(R.id.tv_intro);
        TextView tvAuthor=convertView.findViewById(R.id.tv_author);
        // The book_default drawable stands in while the cover loads and stays if the load fails.
        // The URL is the server prefix plus the book's relative image path.
        Glide.with(context).load("http://books.example:1819/"+book.getLocal_image()).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(image);

        tvName.setText(book.getTitle());
        tvIntro.setText(book.getIntroduction());
        tvAuthor.setText(book.getAuthor());
        return convertView;
    }
}
