/*
 * Shows collected books on the shelf, each with a cover, title, update badge and status icon, plus
 * a check marker per row in edit mode. The checked state is not kept here; it is read by position
 * from the BookSelfFragment passed to setFragment. setEditMode turns the markers on or off and
 * redraws the list.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alreren.yeshiw.R;
import com.bumptech.glide.Glide;
import com.alreren.yeshiw.model.bean.CollBookBean;
import com.alreren.yeshiw.ui.fragment.BookSelfFragment;

import java.util.List;

public class CollBookAdapter extends BaseAdapter {

    public List<CollBookBean> books;
    public Context context;
    /**
     * When true, every row shows the check layout, which requires fragment to have been set.
     */
    public boolean editMode;
    public BookSelfFragment fragment;
    public CollBookAdapter(Context context,List<CollBookBean> books) {
        this.context=context;
        this.books=books;
    }

    /**
     * The notifyDataSetChanged that follows rebuilds all rows, so the check layout appears or
     * hides on each of them at once.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView=View.inflate(context, R.layout.item_book_self,null);
        CollBookBean book=books.get(position);
        ImageView image=convertView.findViewById(R.id.image);
        ImageView ivStatus=convertView.findViewById(R.id.iv_status);
        ImageView ivUpdate=convertView.findViewById(R.id.iv_update);
        TextView tvName=convertView.findViewById(R.id.tv_book);
        RelativeLayout layoutChecked=convertView.findViewById(R.id.layout_checked);
        ImageView ivChecked=convertView.findViewById(R.id.iv_checked);
        Glide.with(context).load("http://books.example:1819/"+book.getLocal_image()).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(image);
        // The update badge is shown only when getIsUpdate() is true and is removed from layout
        // otherwise.
        if(book.getIsUpdate())
        {
            ivUpdate.setVisibility(View.VISIBLE);
        }
        else
        {
            ivUpdate.setVisibility(View.GONE);
        }
        // A getFull() of 1 gets the finished icon; any other value, including 0, gets the serial
        // icon.
        if(1==book.getFull())
        {
            ivStatus.setImageResource(R.drawable.ico_finish);
        }
        else
        {
            ivStatus.setImageResource(R.drawable.ico_serial);
        }
        tvName.setText(book.getTitle());
        if(editMode)
        {
            layoutChecked.setVisibility(View.VISIBLE);
            // Requires setFragment to have been called and the fragment's checked states to cover
            // this position, since they are read by the same index as books.
            boolean isChecked=fragment.getCheckedStates().get(position);
            if(isChecked)
            {
                ivChecked.setImageResource(R.drawable.ico_xuanzhong);
            }
            else
            {
                ivChecked.setImageResource(R.drawable.ico_weixuan);
            }
        }
        else
        {
            layoutChecked.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setFragment(BookSelfFragment fragment) {
        this.fragment = fragment;
    }
}
