/*
 * Wraps the app's book API calls (categories, classify listings, search, article, chapter list),
 * each building an Observable from the shared RetrofitClient service and subscribing it with the
 * caller's ApiObserver. Category lookups go through BookDataManager's cache, and the full category
 * list is fetched and saved there on a miss or by an explicit preload. Results arrive
 * asynchronously through observer callbacks or ResultListener, never as return values.
 */
package app.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.reader.core.data.BookDataManager;
import com.alreren.yeshiw.model.bean.CategoryBean;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BookRequests {

    /**
     * Every request method here only subscribes; the response body reaches the caller later
     * through the ApiObserver passed in.
     */
    public static void loadCategoryList(String appKey, int channel, ApiObserver apiObserver) {
        Observable<ResponseBody> observable = RetrofitClient.getInstance().getApiService().getCategoryList(appKey, channel);
        RetrofitClient.getInstance().subscribe(observable, apiObserver);
    }

    /**
     * page and page_size are passed straight to the service for paging; no bounds are checked
     * here.
     */
    public static void loadClassifyList(String appKey, String cid, int time_type, int full_type, int page, int page_size, ApiObserver apiObserver) {
        Observable<ResponseBody> observable = RetrofitClient.getInstance().getApiService().classifyList(appKey, cid, time_type, full_type, page, page_size);
        RetrofitClient.getInstance().subscribe(observable,apiObserver);
    }

    /**
     * 搜索书籍
     */
    public static void searchBooks(String appKey, String keyword, int page, int page_size, ApiObserver apiObserver) {
        Observable<ResponseBody> observable = RetrofitClient.getInstance().getApiService().search(appKey, keyword, page,page_size);
        RetrofitClient.getInstance().subscribe(observable, apiObserver);
    }

    /**
     * 查找articleBean对象
     */
    public static void loadArticle(String appKey, String id, ApiObserver apiObserver) {
        Observable<ResponseBody> observable = RetrofitClient.getInstance().getApiService().getArticle(appKey, id);
        RetrofitClient.getInstance().subscribe(observable, apiObserver);
    }

    /**
     * 查找章节列表
     */
    public static void loadChapterList(String appKey, String articleId, String flag, ApiObserver apiObserver) {
        Observable<ResponseBody> observable = RetrofitClient.getInstance().getApiService().getChapterList(appKey, articleId, flag);
        RetrofitClient.getInstance().subscribe(observable, apiObserver);
    }

    /**
     * 根据分类id获取分类名称
     */
    public static void loadCategoryName(String categoryId, ResultListener listener) {
        // A cache hit answers the listener at once, with no network call.
        CategoryBean bean = BookDataManager.getInstance().getCategory(categoryId);
        if (bean == null) {
            // On a miss the whole list is fetched with channel 0 and the fixed app key, as
            // loadAllCategories does.
            loadCategoryList("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=", 0, new ApiObserver(new ObserverCallback() {
                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The response must be a JSON object whose "data" field holds the category
                        // array; a missing field throws JSONException, which is caught below and
                        // ends in an empty result.
                        String categoryList = jsonObject.getString("data");
                        List<CategoryBean> categoryBeans = new Gson().fromJson(categoryList, new TypeToken<List<CategoryBean>>(){}.getType());
                        // The whole list is cached, so later lookups for any of these ids take the
                        // cache path above.
                        BookDataManager.getInstance().saveCategories(categoryBeans);
                        for (CategoryBean category : categoryBeans) {
                            if (categoryId.equals(category.getId())) {
                                listener.onResult(category.getName());
                                // Returning here skips the empty-string call below, so the
                                // listener is called once: with the matching name, or with "" when
                                // no id matches.
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listener.onResult("");
                }

                @Override
                public void onFailure(String errorMsg) {
                    // Network failure also reports an empty name, so callers cannot tell it apart
                    // from an unknown id.
                    listener.onResult("");
                }
            }));
        } else {
            listener.onResult(bean.getName());
        }
    }

    public static void loadAllCategories() {
        // Parses the list the same way as loadCategoryName but only fills the cache; failures and
        // JSON errors are silent and leave the cache as it was.
        loadCategoryList("+YxWjxL1mJx1gdEILt68w+FSlHhJoFWNt1H2OIEtuJo=", 0, new ApiObserver(new ObserverCallback() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String categoryList = jsonObject.getString("data");
                    List<CategoryBean> categoryBeans = new Gson().fromJson(categoryList, new TypeToken<List<CategoryBean>>(){}.getType());
                    BookDataManager.getInstance().saveCategories(categoryBeans);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {

            }
        }));
    }

    /**
     * Receives the category name, or an empty string when none was found.
     */
    public interface ResultListener {
        void onResult(String content);
    }

}
