/*
 * Shows each CategoryBean as a name beside an icon. The icon is loaded by Glide from a fixed
 * server prefix joined with getIcon().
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
import com.alreren.yeshiw.model.bean.CategoryBean;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    public Context context;
    public List<CategoryBean> categories;
    public CategoryAdapter(Context context,List<CategoryBean> categories)
    {
        this.context=context;
        this.categories=categories;
    }
    @Override
    public int getCount() {
        // An empty categories list gives zero rows. A null one fails here, because size() is
        // called directly.
        return categories.size();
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
        // Each call inflates item_category afresh and ignores convertView.
        convertView=View.inflate(context, R.layout.item_category,null);
        CategoryBean category=categories.get(position);
        TextView tvName=convertView.findViewById(R.id.tv_name);
        ImageView image=convertView.findViewById(R.id.image);
        tvName.setText(category.getName());
        // Falls back to book_default both while loading and when the icon cannot be fetched.
        Glide.with(context).load("http://books.example:1819/"+category.getIcon()).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(image);
        return convertView;
    }
}
