/*
 * Shows a grid of book categories fetched from the network, and opens either a book list for a
 * tapped category or the search screen. onCreateView builds the views, binds a CategoryAdapter to
 * the shared categories list, wires the two click handlers, then calls loadCategories.
 * loadCategories empties that list and requests the category data. On success it parses the
 * response's "data" field into CategoryBean objects, appends them and tells the adapter to redraw;
 * the loading dialog is shown before the request and dismissed on success or failure.
 */
package com.alreren.yeshiw.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import app.net.ApiObserver;
import app.net.BookRequests;
import app.net.ObserverCallback;
import app.ui.adapter.CategoryAdapter;
import app.reader.core.ui.dialog.LoadingDialog;
import com.alreren.yeshiw.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alreren.yeshiw.R;
import com.alreren.yeshiw.model.bean.CategoryBean;
import com.alreren.yeshiw.ui.activity.BookListActivity;
import com.alreren.yeshiw.ui.activity.SearchActivity;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends BaseFragment {

    private ImageView searchIcon;
    private GridView gridView;

    /**
     * The adapter and the click handler share this list by reference, so grid positions map
     * directly to indexes here; it must be changed in place, not reassigned.
     */
    private List<CategoryBean> categories = new ArrayList<>();
    private CategoryAdapter adapter;

    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, null);
        // Created before loadCategories runs, since that method shows it straight away.
        loadingDialog = new LoadingDialog(getActivity());


        searchIcon = view.findViewById(R.id.iv_search);
        gridView = view.findViewById(R.id.gridView);

        adapter = new CategoryAdapter(getActivity(),categories);
        gridView.setAdapter(adapter);


        //GridView的点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookListActivity.class);
                // position indexes the same list the adapter displays, so tapping the third cell
                // reads categories.get(2) and passes its name and id on.
                CategoryBean categoryBean = categories.get(position);
                intent.putExtra("title",categoryBean.getName());
                intent.putExtra("cid",categoryBean.getId());
                startActivity(intent);

            }
        });

        //进入搜索界面
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),SearchActivity.class);
                startActivity(intent);
            }
        });

        loadCategories(0);
        // Requests channel 0 as soon as the view exists, so the grid is filled from the network on
        // every onCreateView rather than from saved state.
        return view;
    }

    //查询类别
    private void loadCategories(int channel) {
        loadingDialog.show();
        // Cleared before the request so that a repeated load does not append duplicates to the
        // earlier results.
        categories.clear();
        BookRequests.loadCategoryList("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=",channel,new ApiObserver(new ObserverCallback(){

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // The category array sits under the "data" key, and getString returns it as
                    // JSON text for Gson to parse.
                    String data = jsonObject.getString("data");

                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic List<CategoryBean> type,
                    // which erasure would otherwise lose.
                    Type listType = new TypeToken<List<CategoryBean>>(){}.getType();
                    categories.addAll(gson.fromJson(data, listType));


                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(e.getMessage());
                }
                // Reached both after a successful parse and after a caught JSONException, so the
                // dialog is not left open in either case.
                if(loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(msg);
                if(loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Registers the subscription through addDisposable, inherited from BaseFragment.
                addDisposable(d);
            }


        }));
    }



}
