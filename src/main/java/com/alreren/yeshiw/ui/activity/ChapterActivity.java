/*
 * Shows the chapter list of the book passed as the parcelable "mCollBookBean", from local storage
 * when chapters are stored and otherwise from the network. The sort button reverses the shared
 * chapters list in place and flips reversed. A tap returns the chapter's index in the original
 * order as "position" with RESULT_OK and closes the screen. BookDetailActivity2 then opens the
 * reader at that chapter.
 */
package com.alreren.yeshiw.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.reader.core.data.BookDataManager;
import app.net.ApiObserver;
import app.net.BookRequests;
import app.net.ObserverCallback;
import app.ui.adapter.BookChapterAdapter;
import app.reader.core.ui.dialog.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alreren.yeshiw.R;
import com.alreren.yeshiw.model.bean.BookChapterBean;
import com.alreren.yeshiw.model.bean.CollBookBean;
import com.alreren.yeshiw.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.disposables.Disposable;

/**
 * Desc 目录
 */

public class ChapterActivity extends BaseActivity implements View.OnClickListener
{

	private ImageView backButton;
	private ImageView sortButton;
	private ListView listView;

	BookChapterAdapter adapter;
	/**
	 * Shared with BookChapterAdapter, so reversing or appending to it only needs
	 * notifyDataSetChanged.
	 */
	private List<BookChapterBean> chapters =new ArrayList<>();
	private CollBookBean collBook;

	protected LoadingDialog loadingDialog;

	/**
	 * True while the list is shown in the reverse of its loaded order; it is used to turn a tapped
	 * row back into its original index.
	 */
	private boolean reversed;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chapter);
		// collBook is read at once for its id, so callers must pass the book; BookDetailActivity2
		// starts this screen only when its book is set.
		collBook = getIntent().getParcelableExtra("mCollBookBean");
		loadingDialog=new LoadingDialog(this);
		backButton = findViewById(R.id.iv_back);
		sortButton = findViewById(R.id.iv_sort);
		listView = findViewById(R.id.listView);

		adapter = new BookChapterAdapter(this,chapters);
		listView.setAdapter(adapter);

		listView.setFastScrollEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				if(reversed){
					// Maps the displayed row back to its original index; with 100 chapters
					// reversed, tapping row 0 returns 99.
					intent.putExtra("position",(chapters.size()-1-position));
				}else{
					intent.putExtra("position",position);
				}
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});

		backButton.setOnClickListener(this);
		sortButton.setOnClickListener(this);

		// The dialog covers both paths; the local path dismisses it right away, and loadChapters
		// dismisses it when its request ends.
		loadingDialog.show();
		List<BookChapterBean> chapterBeans = BookDataManager.getInstance().getBookChapters(collBook.getId());
		// Null or empty stored chapters both fall back to the network request.
		if(null!=chapterBeans&&chapterBeans.size()!=0){
			chapters.addAll(chapterBeans);
			adapter.notifyDataSetChanged();
			loadingDialog.dismiss();
		}else{
			loadChapters();
		}

	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_sort:
				if(reversed){
					reversed =false;
					sortButton.setImageResource(R.drawable.ico_mulu_xia);
				}else{
					reversed =true;
					sortButton.setImageResource(R.drawable.ico_mulu_shang);
				}
				// The list is reversed in place, and the arrow icon follows the new order.
				Collections.reverse(chapters);
				adapter.notifyDataSetChanged();
				break;
		}
	}

	private void loadChapters(){
		// Uses the same chapter request as adding to the shelf, but here the chapters are only
		// shown and not stored.
		BookRequests.loadChapterList("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=", collBook.getId(), collBook.getFlag(), new ApiObserver(new ObserverCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String jsonData = jsonObject.getString("data");
					chapters.addAll(new Gson().fromJson(jsonData,new TypeToken<List<BookChapterBean>>() {
					}.getType()));
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(e.getMessage());
				}
				// Runs after both a parsed response and a JSONException, so the dialog never stays
				// open after a reply.
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(String message) {
				ToastUtil.show(message);
				loadingDialog.dismiss();
			}

			@Override
			public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
			}
		}));
	}
}
