/*
 * Shows a search screen with a grid of hot keywords and a list of past searches, and passes any
 * tapped keyword to a listener the caller supplies. onCreateView inflates the layout and binds the
 * views. onActivityCreated, which runs after it, fills both lists from GoodsHotKeyWordsUtil and
 * wires the clicks and buttons. Hot words are fetched from the server through httpChangeHotwords
 * when none are stored and each time the change button is pressed. The history is reread whenever
 * the fragment is shown again and can be cleared after a confirm dialog, and every reload builds a
 * new adapter over the new list rather than updating the old one.
 */
package com.obtetor.shop.goods.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obtetor.common.log.CXLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.goods.adapter.GoodsSearchHistoryAdapter;
import com.obtetor.shop.goods.adapter.GoodsSearchHotWordAdapter;
import com.obtetor.shop.goods.model.JsonGoodsSearchHotWord;
import com.obtetor.shop.goods.util.GoodsHotKeyWordsUtil;
import com.obtetor.shop.order.util.MDialogUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.LinkedList;

public class GoodsSearchFragment extends Fragment{
    /**
     * Receives the text of the tapped hot word or history entry.
     */
    public interface IOnGoodsSearchLisner {
        public void onSearch(String keyword);
    }
    private ListView lv_history;
    
    /**
     * Set it through setOnGoodsSearchLisner before the user can tap an item, because both item
     * click handlers call it without a null check.
     */
    IOnGoodsSearchLisner mIOnOrderListFreshLisner;
    public void setOnGoodsSearchLisner(IOnGoodsSearchLisner ionListFreshLisner)
    {
        mIOnOrderListFreshLisner = ionListFreshLisner;
    }


    private Activity mActivity;
    private GoodsSearchHotWordAdapter mGoodsSearchAdapter;
    private HttpResponse mHttpResponse;
    private RequestParams mParams;
    
    public static GoodsSearchFragment newInstance() {
        Bundle bundle = new Bundle();
        GoodsSearchFragment fragment = new GoodsSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Stores the params under "model" and the type under "type"; onActivityCreated reads back only
     * "model", into mParams.
     */
    public static GoodsSearchFragment newInstance(RequestParams model,
            String type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        bundle.putString("type", type);
        GoodsSearchFragment fragment = new GoodsSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept because the HttpResponse, the adapters and the confirm dialog are all built
            // with this activity.
            mActivity = getActivity();
            mHttpResponse = new HttpResponse(mActivity);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            CXLOG.i("onActivityCreated ");
            Bundle bundle = getArguments();
            if (bundle != null) {
                mParams = (RequestParams) bundle.getSerializable("model");
            }
            hotKeyWords = GoodsHotKeyWordsUtil.getHotKeyWords();
            mGoodsSearchAdapter = new GoodsSearchHotWordAdapter(mActivity, hotKeyWords);
            gv_hot_word.setAdapter(mGoodsSearchAdapter);
            // The handler reads the hotKeyWords field at click time, so after httpChangeHotwords
            // replaces the list, a tapped position indexes the new words.
            gv_hot_word.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id)
                {
                    mIOnOrderListFreshLisner.onSearch(hotKeyWords.get(position));
                }
                
            });
            // Only a null or empty stored list triggers a fetch at startup; otherwise the stored
            // words stay until the change button is pressed.
            if (hotKeyWords == null || hotKeyWords.size() == 0) {
                httpChangeHotwords();
            }

            historyKeyWords = GoodsHotKeyWordsUtil.getHistoryKeyWord();
            // A null history from storage becomes an empty list, so the adapter and the position
            // lookup on click both have a list to use.
            if (historyKeyWords == null) {
                historyKeyWords = new LinkedList<String>();
            }
            mGoodsSearchHistoryAdapter = new GoodsSearchHistoryAdapter(mActivity, historyKeyWords);
            lv_history.setAdapter(mGoodsSearchHistoryAdapter);
            lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    mIOnOrderListFreshLisner.onSearch(historyKeyWords.get(position));
                }
            });
            
            // Each press sends a new request, and a successful reply replaces the whole hot word
            // list.
            btn_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    httpChangeHotwords();
                }
            });
            btn_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Confirming dismisses the dialog, clears the stored history through
                    // GoodsHotKeyWordsUtil, and shows an empty list in place of the old one.
                    MDialogUtil.showDialog(mActivity, "确定要删除历史搜索记录吗", "确定", "取消", true);
                    MDialogUtil.btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            MDialogUtil.dialog.dismiss();
                            GoodsHotKeyWordsUtil.clearHistoryKeyword();
                            // Only the adapter is replaced; the historyKeyWords field keeps its
                            // old list until onHiddenChanged rereads storage.
                            mGoodsSearchHistoryAdapter = new GoodsSearchHistoryAdapter(mActivity, new LinkedList<String>());
                            lv_history.setAdapter(mGoodsSearchHistoryAdapter);
                        }
                    });
                }
            });
            
            
        }
        LinkedList<String> historyKeyWords;
        private GoodsSearchHistoryAdapter mGoodsSearchHistoryAdapter;
        /**
         * When the fragment becomes visible again after being hidden, the history is reread from
         * storage so the list matches what is stored at that moment, with null again mapped to an
         * empty list.
         */
        @Override
        public void onHiddenChanged(boolean hidden)
        {
            CXLOG.d("goods search fragment onHiddenChanged " + hidden);
            if (!hidden) {
                historyKeyWords = GoodsHotKeyWordsUtil.getHistoryKeyWord();
                if (historyKeyWords == null) {
                    historyKeyWords = new LinkedList<String>();
                }
                mGoodsSearchHistoryAdapter = new GoodsSearchHistoryAdapter(mActivity, historyKeyWords);
                lv_history.setAdapter(mGoodsSearchHistoryAdapter);
            }
            super.onHiddenChanged(hidden);
        }
        ArrayList<String> hotKeyWords;
        /**
         * Turns on HttpResponse refresh and posts the hot word request built by
         * CommonRequestParams. On success the response data becomes hotKeyWords and a new adapter
         * replaces the grid's. On failure nothing changes, so the previous words stay shown.
         */
        private void httpChangeHotwords() {
            mHttpResponse.setRefreshEnable(true);
            mHttpResponse.postData(JsonGoodsSearchHotWord.class,
                    CommonRequestParams.getGoodsSearchHotWordList(),
                    new RequestDataHandler() {
                @Override
                public void onSuccess(Object obj)
                {
                    final JsonGoodsSearchHotWord jsonModel = (JsonGoodsSearchHotWord) obj;
                    hotKeyWords = jsonModel.data;
                    mGoodsSearchAdapter = new GoodsSearchHotWordAdapter(mActivity, hotKeyWords);
                    gv_hot_word.setAdapter(mGoodsSearchAdapter);
                }

                @Override
                public void onFail(ResultModel error)
                {
                    
                }
            });
            
        }
        private GridView gv_hot_word;
        private RelativeLayout rl_history;
        private Button btn_change, btn_clear;
        /**
         * Only inflates and binds the views; data and listeners are attached in onActivityCreated,
         * which depends on these fields already being set.
         */
        @Override
        public View onCreateView(LayoutInflater inflater,
                ViewGroup container, Bundle savedInstanceState) {
            CXLOG.i("GoodsFragment onCreateView");
            View view = inflater.inflate(R.layout.goods_search_fragment, null);
            rl_history = (RelativeLayout) view.findViewById(R.id.rl_goods_search_fragment_history);
            gv_hot_word = (GridView) view.findViewById(R.id.gv_goods_search_fragment_hot_word);
            lv_history = (ListView) view.findViewById(R.id.lv_goods_search_fragment_search_list);
            btn_change = (Button) view.findViewById(R.id.btn_goods_search_fragment_change);
            btn_clear = (Button) view.findViewById(R.id.btn_goods_search_fragment_clear);
            return view;
    }
        
}
