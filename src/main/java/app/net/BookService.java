/*
 * Declares the book API for Retrofit: every method maps to a path under the client's base URL, and
 * each @Query argument is appended to the URL query string even on POST requests, so the requests
 * carry no form or body fields. Most methods return an RxJava Observable for use with
 * RetrofitClient.subscribe; the Call variants are run by the caller directly.
 */
package app.net;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BookService {

    /**
     * 获取分类列表
     */
    @POST("appapiv1/categorylist")
    Observable<ResponseBody> getCategoryList(@Query("appkey") String appkey,
                                  @Query("channel") int channel);

    /**
     * limit is sent as an int query value; like the others, the response is passed through raw as
     * ResponseBody.
     */
    @POST("appapiv1/block")
    Observable<ResponseBody> getBlock(@Query("appkey") String appkey,
                         @Query("id") String id,
                         @Query("limit")int limit);

    /**
     * 搜索小说
     */
    @POST("appapiv1/search")
    Observable<ResponseBody> search(@Query("appkey") String appkey,
                         @Query("keyword") String keyword,
                         @Query("page") int page,
                         @Query("page_size") int page_size);
    /**
     * 分类列表
     */
    @POST("appapiv1/classifylist")
    Observable<ResponseBody> classifyList(@Query("appkey")String appkey,
                               @Query("cid")String cid,
                               @Query("time_type")int time_type,
                               @Query("full_type")int full_type,
                               @Query("page")int page,
                               @Query("page_size")int page_size);

    /**
     * 查看章节列表
     */
    @POST("appapiv1/chapterlist")
    Observable<ResponseBody> getChapterList(@Query("appkey") String appkey,
                                   @Query("article_id") String articleId,
                                   @Query("flag") String flag);

    @POST("appapiv1/getchaptercontent")
    Observable<ResponseBody> getChapterContent(@Query("appkey") String appkey,
                                      @Query("chapter_id") String chapterId,
                                      @Query("article_id") String articleId,
                                      @Query("flag") String flag);

    /**
     * The query values are fixed in the path, so this request takes no arguments.
     */
    @GET("e/extend/api/index.php?m=news&c=search&classid=4")
    Call<ResponseBody> getNewsSearch();

    /**
     * Same endpoint as getArticle, returned as a Call for execute or enqueue instead of an
     * Observable.
     */
    @POST("appapiv1/article")
    Call<ResponseBody> getArticleCall(@Query("appkey") String appkey,
                                  @Query("id") String id);

    @POST("appapiv1/article")
    Observable<ResponseBody> getArticle(@Query("appkey") String appkey,
                           @Query("id") String id);

}
