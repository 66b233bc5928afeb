/*
 * Shows one book's details, fetched by the id in the "bookId" extra, and lets the user read it,
 * open its catalog, add it to the bookshelf or cache all its chapters. loadBookDetail fills the
 * views through showBookDetail and then sets the shared collBook field. That field comes from the
 * locally stored copy when one exists, which also sets isCollected, or else from the fetched bean.
 * It then calls loadOtherBooks for more books by the same author. The catalog's result under
 * request code 200 starts the reader under code 100, and the reader's result updates isCollected
 * and the shelf label; addToBookshelf fetches chapters, stores the book, and then shows a toast or
 * starts a download.
 */
package com.alreren.yeshiw.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import app.reader.core.data.BookDataManager;
import app.net.ApiObserver;
import app.net.BookRequests;
import app.net.ObserverCallback;
import app.ui.adapter.OtherBookAdapter;
import app.reader.core.ui.dialog.LoadingDialog;
import com.alreren.yeshiw.utils.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alreren.yeshiw.R;
import com.alreren.yeshiw.model.bean.BookBean;
import com.alreren.yeshiw.model.bean.BookChapterBean;
import com.alreren.yeshiw.model.bean.CollBookBean;
import com.alreren.yeshiw.widgets.MyGridView;
import com.alreren.yeshiw.widgets.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.disposables.Disposable;

/**
 * Desc 书本详情页
 */

public class BookDetailActivity2 extends BaseActivity implements View.OnClickListener
{

	private ImageView backButton,shareButton;

	private RefreshLayout refreshLayout;
	private ImageView coverImage;
	private TextView titleText,authorText,introText,lastChapterText,cacheAllText,readText,addShelfText;
	private LinearLayout catalogLayout;
	private MyGridView otherBooksGrid;
	private OtherBookAdapter otherBooksAdapter;

	/**
	 * Shared with otherBooksAdapter as the same list instance, so loadOtherBooks only appends to
	 * it and calls notifyDataSetChanged.
	 */
	private List<BookBean> otherBooks = new ArrayList<>();
	/**
	 * Used for the detail request, the local lookups, the chapter id prefix, and to drop this book
	 * from the related-books results.
	 */
	private String bookId;

	/**
	 * Stays null until a detail load succeeds; the catalog, read, shelf and cache actions check it
	 * first, or rely on isCollected, which is only set once collBook exists.
	 */
	private CollBookBean collBook;
	protected LoadingDialog loadingDialog;

	/**
	 * True when the book is stored locally; it picks the shelf label and decides whether cache all
	 * downloads at once or first adds the book to the shelf.
	 */
	private boolean isCollected =false;

	/**
	 * Requested as a group, with request code 123, when share is tapped without write-storage
	 * permission.
	 */
	private String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
			"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE",
			"android.permission.READ_EXTERNAL_STORAGE", "android.permission.SYSTEM_ALERT_WINDOW",
			"android.permission.GET_ACCOUNTS", "android.permission.WRITE_APN_SETTINGS"};

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		bookId = getIntent().getStringExtra("bookId");
		loadingDialog=new LoadingDialog(this);
		backButton = findViewById(R.id.iv_back);
		shareButton = findViewById(R.id.iv_share);
		refreshLayout = findViewById(R.id.refreshLayout);
		coverImage = findViewById(R.id.iv_book);
		titleText = findViewById(R.id.tv_book);
		authorText = findViewById(R.id.tv_author);
		introText = findViewById(R.id.tv_intro);
		lastChapterText = findViewById(R.id.tv_last_chapter_name);
		catalogLayout = findViewById(R.id.layout_catalog);
		otherBooksGrid = findViewById(R.id.gv_other);
		cacheAllText = findViewById(R.id.tv_cache_all);
		readText = findViewById(R.id.tv_read);
		addShelfText=findViewById(R.id.tv_add_bookshelf);

		otherBooksAdapter = new OtherBookAdapter(this,otherBooks);
		otherBooksGrid.setAdapter(otherBooksAdapter);
         // A tapped related book opens another instance of this same activity for that book's id,
         // stacked above the current one.
         otherBooksGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 Intent intent = new Intent(BookDetailActivity2.this,BookDetailActivity2.class);
				 intent.putExtra("bookId",otherBooks.get(position).getId());
				 startActivity(intent);
			 }
		 });

		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		catalogLayout.setOnClickListener(this);
		cacheAllText.setOnClickListener(this);
		readText.setOnClickListener(this);
		addShelfText.setOnClickListener(this);
		// Tapping reload from the error state reruns the full detail request.
		refreshLayout.setOnReloadingListener(new RefreshLayout.OnReloadingListener() {
			@Override
			public void onReload() {
				loadBookDetail();
			}
		});


		// The loading state lasts until showBookDetail calls showFinish, or until a failure or bad
		// response calls showError.
		refreshLayout.showLoading();

		loadBookDetail();


	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	protected void onStart(){
		super.onStart();
	}

	@Override
	protected void onStop(){
		super.onStop();
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_share:
				// Only write-storage permission is checked; when it is missing, the whole
				// storagePermissions array is requested and the click ends there.
				int result = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
				//提示用户开户权限
				if(result!= PackageManager.PERMISSION_GRANTED){
					ActivityCompat.requestPermissions(this,storagePermissions,123);
					return;
				}
				break;
			case R.id.layout_catalog:
				if(collBook!=null){
					Intent intent = new Intent(BookDetailActivity2.this,ChapterActivity.class);
					intent.putExtra("mCollBookBean",collBook);
					// Request code 200 routes the chosen chapter position to the matching branch
					// of onActivityResult.
					startActivityForResult(intent,200);
				}
				break;
			case R.id.tv_add_bookshelf:
				// An already shelved book only gets a toast, so it is never saved twice from this
				// button.
				if(isCollected){
					ToastUtil.show("该书籍已加入书架");
				}else if(collBook!=null){
					addToBookshelf(collBook,false);
				}

				break;
			case R.id.tv_read:
				if(collBook!=null){
					Intent intent = new Intent(BookDetailActivity2.this,ReadActivity.class);
					// Request code 100 lets onActivityResult read back whether the reader left the
					// book on the shelf.
					intent.putExtra("extra_is_collected",isCollected);
					intent.putExtra("extra_coll_book",collBook);
					startActivityForResult(intent,100);
				}
				break;
			case R.id.tv_cache_all:
				// When the book is not yet shelved, addToBookshelf with isHideToast true stores it
				// and then posts the download, all in one step.
				if(isCollected){
					BookDetailActivity.postDownloadTask(collBook);
				}else if(collBook!=null){
					addToBookshelf(collBook,true);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,@Nullable Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		// Only RESULT_OK results are handled; cancelled or unknown results leave the state
		// unchanged.
		if(resultCode== Activity.RESULT_OK){
			if(requestCode==100){
				if(null==data) return;
				// A missing extra counts as false, so the label would switch to the add-to-shelf
				// text.
				isCollected=data.getBooleanExtra("isCollected",false);
				if(isCollected){
					addShelfText.setText("已在书架");
				}else{
					addShelfText.setText("加入书架");
				}
			}else if(requestCode==200){//来自目录Activity的返回
				if(null==data) return;
				// The position already refers to the original chapter order, because
				// ChapterActivity maps a reversed index back; a missing extra opens chapter 0.
				int position=data.getIntExtra("position",0);
				if(collBook!=null){
					Intent intent = new Intent(BookDetailActivity2.this,ReadActivity.class);
					intent.putExtra("extra_is_collected",isCollected);
					intent.putExtra("extra_coll_book",collBook);
					intent.putExtra("position",position);
					startActivityForResult(intent,100);
				}
			}
		}
	}

	private void loadBookDetail(){
		// The fixed string constant and bookId go into the request; ApiObserver passes the
		// response to this callback, and onSubscribe registers the disposable through
		// addDisposable.
		BookRequests.loadArticle("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=", bookId, new ApiObserver(new ObserverCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A response without "data" throws JSONException and ends in the error view.
					String jsonData = jsonObject.getString("data");
					// Gson yields null for a null or empty "data" field: the error view shows then.
					final BookBean bookDetailBean= new Gson().fromJson(jsonData,BookBean.class);
					if(bookDetailBean==null){
						refreshLayout.showError();
						return;
					}
					showBookDetail(bookDetailBean);
					// The stored copy is preferred to the fetched bean, so chapters saved earlier
					// are reused.
					collBook = BookDataManager.getInstance().getCollBook(bookId);
					if(collBook !=null){
						// A stored book without chapters attached gets them loaded from storage by
						// bookId.
						if(collBook.getBookChapters()==null){
							List<BookChapterBean> chapterBeans = BookDataManager.getInstance().getBookChapters(bookId);
							collBook.setBookChapters(chapterBeans);
						}
						isCollected =true;
						addShelfText.setText("已在书架");
					}else{
						addShelfText.setText("加入书架");
						// A book built from the fetched bean has no chapters until addToBookshelf
						// sets them.
						collBook =toCollBook(bookDetailBean);

					}
					// Related books are requested only after a detail response that parsed
					// successfully.
					loadOtherBooks(bookDetailBean.getAuthor());
				} catch (JSONException e) {
					e.printStackTrace();
					refreshLayout.showError();
				}
			}

			@Override
			public void onFailure(String message) {
				ToastUtil.show(message);
				refreshLayout.showError();

			}

			@Override
			public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
			}
		}));
	}

	private void showBookDetail(BookBean bean){
		// The cover address is a fixed base plus local_image; book_default shows both while
		// loading and when loading fails.
		Glide.with(this)
				.load("http://covers.example:1819/"+bean.getLocal_image())
				.placeholder(R.drawable.book_default)
				.error(R.drawable.book_default)
				.into(coverImage);
		titleText.setText(bean.getTitle());
		authorText.setText(bean.getAuthor());

		introText.setText(bean.getIntroduction());
		lastChapterText.setText(bean.getLast_chapter_name());
		refreshLayout.showFinish();
	}

	private void loadOtherBooks(String author){
		// Asks for page 1 with 4 results by author; if the current book is among them only 3 are
		// added, for example 4 results including this book give 3 grid items.
		BookRequests.searchBooks("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=", author, 1, 4, new ApiObserver(new ObserverCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String jsonData = jsonObject.getString("data");
					List<BookBean> searchResultBeans = new Gson().fromJson(jsonData, new TypeToken<List<BookBean>>() {
            }.getType());
					for(BookBean bookBean:searchResultBeans){
						if(!bookId.equals(bookBean.getId())){
							otherBooks.add(bookBean);
						}
					}
					otherBooksAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// A parse failure leaves the grid as it was and shows no message.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String message) {
				ToastUtil.show(message);
			}

			@Override
			public void onSubscribe(Disposable disposable) {
				addDisposable(disposable);
			}
		}));
	}


	/**
	 * Copies the bean field by field into a CollBookBean; chapters are not set here.
	 */
	public CollBookBean toCollBook(BookBean bookBean){
		CollBookBean collBookBean=new CollBookBean();
		collBookBean.setId(bookBean.getId());
		collBookBean.setCid(bookBean.getCid());
		collBookBean.setTitle(bookBean.getTitle());
		collBookBean.setIntroduction(bookBean.getIntroduction());
		collBookBean.setAuthor(bookBean.getAuthor());
		collBookBean.setImage(bookBean.getImage());
		collBookBean.setLocal_image(bookBean.getLocal_image());
		collBookBean.setFull(bookBean.getFull());
		collBookBean.setLast_chapter_sort(bookBean.getLast_chapter_sort());
		collBookBean.setLast_chapter_name(bookBean.getLast_chapter_name());
		collBookBean.setFlag(bookBean.getFlag());
		collBookBean.setStatus(bookBean.getStatus());
		collBookBean.setChapter_total(bookBean.getChapter_total());
		collBookBean.setReading(bookBean.getReading());
		collBookBean.setWord_len(bookBean.getWord_len());
		collBookBean.setUpdate_time(bookBean.getUpdate_time());
		return collBookBean;
	}

	/**
	 * Uses the collBook field, not the book parameter, for the request id and flag; both are the
	 * same object when called from onClick. isHideToast (cache all) suppresses the success toast and then
	 * hands the chapters to the download service.
	 */
	private void addToBookshelf(CollBookBean book, final boolean isHideToast){
		// The dialog is shown before the request and dismissed on success, parse failure and
		// network failure alike.
		loadingDialog.show();
		BookRequests.loadChapterList("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=", collBook.getId(), collBook.getFlag(), new ApiObserver(new ObserverCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String jsonData = jsonObject.getString("data");
					List<BookChapterBean> chapterBeans = new Gson().fromJson(jsonData, new TypeToken<List<BookChapterBean>>() {
          }.getType());
					for(BookChapterBean bookChapterBean:chapterBeans){
						// Chapter ids are prefixed with the book id, e.g. book "12" and chapter
						// "5" give "12_5", so stored ids are distinct across books.
						bookChapterBean.setId(bookId+"_"+bookChapterBean.getId());
					}
					// The chapters with prefixed ids are attached to the book before it is stored,
					// so book and chapters are saved together.
					book.setBookChapters(chapterBeans);
					BookDataManager.getInstance().saveCollBook(book);
					// The flag and label change only after a save, so a failed request leaves the
					// book unshelved.
					isCollected =true;
					addShelfText.setText("已在书架");
					if(!isHideToast) ToastUtil.show("加入书架成功");
					else BookDetailActivity.postDownloadTask(book);
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(e.getMessage());
				}
				// Dismissed even on JSONException, and in onFailure.
				loadingDialog.dismiss();

			}

			@Override
			public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
			}

			@Override
			public void onFailure(String message) {
				// Network failure only closes the dialog; no toast is shown and isCollected stays
				// false.
				loadingDialog.dismiss();
			}
		}));
	}
}
