/*
 * Builds a sectioned bookshelf where each entry of groupNames becomes a header row. The entry of
 * childBooks at the same index supplies that section's book rows. The overrides take a section
 * index and a row index within that section. Tapping a book row opens BookDetailActivity with that
 * book's id.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreren.yeshiw.R;
import com.bumptech.glide.Glide;
import com.alreren.yeshiw.model.bean.BookBean;
import com.alreren.yeshiw.ui.activity.BookDetailActivity;

import java.util.List;

import app.widget.section.SectionedListAdapter;

public class BookShelfAdapter extends SectionedListAdapter {
    public Context context;
    /**
     * One name per section, and its length alone fixes the section count. So when childBooks is
     * not null, it needs at least as many lists as there are names.
     */
    public String[] groupNames;
    public List<List<BookBean>> childBooks;
    public BookShelfAdapter(Context context, String[] groupNames, List<List<BookBean>> childBooks)
    {
        this.context=context;
        this.groupNames=groupNames;
        this.childBooks=childBooks;
    }
    @Override
    public int getSectionCount() {
        return groupNames.length;
    }

    @Override
    public int getCountForSection(int groupPosition) {
        if(childBooks==null)
        {
            return 0;
        }
        List<BookBean> books=childBooks.get(groupPosition);
        if(books==null)
        {
            return 0;
        }
        return books.size();
    }

    @Override
    public Object getItem(int groupPosition, int childPosition) {
        return childBooks.get(groupPosition).get(childPosition);
    }

    @Override
    public long getItemId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        convertView=View.inflate(context, R.layout.item_shuji_main,null);
        // Final because the click listener below captures it to read the book id when the row is
        // tapped.
        final BookBean book=childBooks.get(groupPosition).get(childPosition);
        ImageView image=convertView.findViewById(R.id.image);
        TextView tvName=convertView.findViewById(R.id.tv_name);
        TextView tvIntro=convertView.findViewById(R.id.tv_intro);
        TextView tvAuthor=convertView.findViewById(R.id.tv_author);
        Glide.with(context).load("http://books.example:1819/"+book.getLocal_image()).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(image);

        tvName.setText(book.getTitle());
        tvIntro.setText(book.getIntroduction());
        tvAuthor.setText(book.getAuthor());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,BookDetailActivity.class);
                intent.putExtra("bookId",book.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
        // The header row is inflated afresh on each call and marked not clickable. It only shows
        // the section's name.
        convertView=View.inflate(context, R.layout.item_shuji_main_header,null);
        TextView tvName=convertView.findViewById(R.id.tv_name);
        tvName.setText(groupNames[groupPosition]);
        convertView.setClickable(false);
        return convertView;
    }
}
