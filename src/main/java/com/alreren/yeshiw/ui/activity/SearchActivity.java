/*
 * Search entry screen: a typed keyword or a tapped hot keyword is passed as the "key" extra to
 * SearchResultActivity. onCreate binds the grid to an adapter over hotKeywords and then calls
 * loadHotKeywords. That method points the RetrofitClient singleton at another base URL and fetches
 * the hot list asynchronously. It then appends each entry's "lname" to hotKeywords and refreshes
 * the grid. The response and failure callbacks both set the base URL back.
 */
package com.alreren.yeshiw.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.RetrofitClient;
import app.ui.adapter.HotSearchAdapter;
import com.alreren.yeshiw.utils.ToastUtil;

import com.alreren.yeshiw.R;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends BaseActivity implements View.OnClickListener{

    public ImageView backButton;
    public EditText searchInput;
    public TextView searchButton;

    public GridView hotKeywordGrid;
    public HotSearchAdapter hotKeywordAdapter;
    /**
     * The adapter is built on this list and the loader appends to it in place, so no new list is
     * ever assigned.
     */
    public List<String> hotKeywords = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        backButton = findViewById(R.id.iv_back);
        searchInput = findViewById(R.id.et_search);
        searchButton = findViewById(R.id.tv_search);
        hotKeywordGrid = findViewById(R.id.gridView);

        hotKeywordAdapter = new HotSearchAdapter(this, hotKeywords);
        hotKeywordGrid.setAdapter(hotKeywordAdapter);

        hotKeywordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes hotKeywords directly, so the list must stay the same one
                // the adapter was built with.
                String keywords = hotKeywords.get(position);
                // The tapped keyword is copied into the box, so it is still there when the user
                // comes back from the results.
                searchInput.setText(keywords);
                hideKeyboard();
                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("key", keywords);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        loadHotKeywords();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                // Trimming makes input of only spaces count as empty.
                String keywords = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(keywords)) {
                    ToastUtil.show("请输入搜索内容！");
                    // Return ends onClick here, so no keyboard hiding or navigation happens for
                    // empty input.
                    return;
                }
                hideKeyboard();
                Intent intent = new Intent(this, SearchResultActivity.class);
                intent.putExtra("key", keywords);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs a window token, which comes from the focused view; with no
        // focused view nothing is hidden.
        if (imm.isActive() && getCurrentFocus() != null){
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public final void loadHotKeywords() {
        // The base URL is changed on the shared singleton before the call is built, so this
        // request goes to the hot-keyword host.
        RetrofitClient.getInstance().setBaseUrl("http://www.reader-web.example/");
        RetrofitClient.getInstance().getApiService().getNewsSearch().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // An error status has no body: it is handled as a failed read.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read once into a string.
                    String result = response.body().string();
                    Log.e("result", result);
                    JSONObject object = new JSONObject(result);
                    // When "success" is false the list stays as it was and nothing is shown to the
                    // user.
                    if (object.getBoolean("success")) {
                        JSONArray array = object.getJSONArray("data");
                        // Items are appended after any existing ones; the list is not cleared
                        // first.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // getString throws JSONException when an entry has no "lname". The
                            // loop then stops and notifyDataSetChanged is skipped, though earlier
                            // names stay in the list.
                            String name = obj.getString("lname");
                            hotKeywords.add(name);
                        }
                        hotKeywordAdapter.notifyDataSetChanged();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Restored after parsing either way, since an error status and both caught
                // exceptions fall through to here.
                RetrofitClient.getInstance().setBaseUrl("http://app.reader-web.example:1819/");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure also sets the base URL back, and the grid stays empty.
                RetrofitClient.getInstance().setBaseUrl("http://app.reader-web.example:1819/");
            }
        });
    }

}
