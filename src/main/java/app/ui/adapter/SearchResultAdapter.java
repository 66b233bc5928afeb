/*
 * Shows search results as BookBean rows with cover, title, introduction, author, serial status and
 * category name. Recycled rows are reused through a ViewHolder stored in the view's tag. Each
 * row's category name is fetched through BookRequests.loadCategoryName and written into the row
 * when the result arrives.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreren.yeshiw.R;
import com.bumptech.glide.Glide;
import com.alreren.yeshiw.model.bean.BookBean;

import java.util.List;

import app.net.BookRequests;

public class SearchResultAdapter extends BaseAdapter {
    public Context context;
    public List<BookBean> books;
    public SearchResultAdapter(Context context, List<BookBean> books)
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
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so that the result listener below can write into this row's category view.
        final ViewHolder holder;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // holder is saved in the tag. Otherwise the holder is taken back from the tag instead of
        // looking up the views again.
        if(convertView==null)
        {
            convertView=View.inflate(context,R.layout.item_search_result,null);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }

        BookBean book=books.get(position);
        Glide.with(context).load("http://books.example:1819/"+book.getLocal_image()).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(holder.cover);
        holder.title.setText(book.getTitle());
        holder.intro.setText(book.getIntroduction());
        holder.author.setText(book.getAuthor());
        // Because rows are reused, each field is set again on every call. A getFull() value other
        // than 0 or 1 sets no status text here.
        if(book.getFull()==0)
        {
            holder.status.setText("连载");
        }
        else if(1==book.getFull())
        {
            holder.status.setText("完结");
        }
        // The listener writes into this holder only while the row still shows this book, so a
        // row recycled before the load finishes keeps its new book's name.
        holder.category.setTag(book);
        // The category name is looked up by the book's category id
        BookRequests.loadCategoryName(book.getCid(), new BookRequests.ResultListener() {
            @Override
            public void onResult(String result) {
                if(holder.category.getTag()!=book)
                {
                    return;
                }
                // A null or empty result shows the fallback label instead of a blank category.
                if(TextUtils.isEmpty(result))
                {
                    holder.category.setText("其它");
                }
                else
                {
                    holder.category.setText(result);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the six child views, which are looked up once when a row is first inflated.
     */
    public class ViewHolder
    {
        public ImageView cover;
        public TextView title;
        public TextView intro;
        public TextView author;
        public TextView status;
        public TextView category;
        public ViewHolder(View view)
        {
            // With a null view, every field stays null.
            if(view!=null)
            {
                cover=view.findViewById(R.id.image);
                title=view.findViewById(R.id.tv_book);
                intro=view.findViewById(R.id.tv_intro);
                author=view.findViewById(R.id.tv_author);
                status=view.findViewById(R.id.tv_status);
                category=view.findViewById(R.id.tv_category);
            }

        }
    }
}
