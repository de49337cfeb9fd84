/*
 * Binds a search bar inside a given root view (an input field plus clear, search and back buttons)
 * and forwards user actions to one IOnSearchClick listener. Emptying the field, by typing or by
 * the clear button, hides the clear button and reports onSearchNull; non-empty text shows it.
 * Search passes the text on only when MStringUtil.isOK accepts it, else a toast asks for a
 * keyword. Every callback is skipped while no listener is set.
 */
package com.obtetor.shop.goods.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obtetor.common.utils.MSoftKeyboardUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.shop.app_32.R;

/**
 * 搜索view
 * 
 */
public class TopbarSearchView {
    /**
     * Callbacks the bar invokes; set one with setOnSearchClick, and only the most recent setter
     * call is kept.
     */
    public interface IOnSearchClick{
        void onSearch(String text);
        void onSearchNull();
        void onBack();
    }
    private IOnSearchClick iOnSearchClick;
    public void setOnSearchClick(IOnSearchClick ionButtonClick) {
        this.iOnSearchClick = ionButtonClick;
    }
    
    private Context mContext;

    private Button btn_clear;
    private EditText et_search;
    private Button btn_search,btn_back;

    public String getSearchText(){
        return et_search.getText().toString();
    }
    
    public void  setSearchText(String content){
        // Fires the text watcher, so setting empty text hides the clear button and calls
        // onSearchNull just like a user clearing the field.
        et_search.setText(content);
    }
    
    
    
    public TopbarSearchView(Context context, View rootView) {

        mContext = context;


        et_search = (EditText) rootView.findViewById(R.id.et_search_bar_view_keyword);
        // The watcher uses btn_clear, which is looked up only after the watcher is registered, so
        // no text may be set on the field before that lookup.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.toString().length() == 0) {
                    TopbarSearchView.this.btn_clear.setVisibility(View.GONE);
                    // 内容为空
                       if (iOnSearchClick != null) {
                           iOnSearchClick.onSearchNull();
                           return;
                       }
                } else {
                    TopbarSearchView.this.btn_clear.setVisibility(View.VISIBLE);
                }
            }
        };
        et_search.addTextChangedListener(textWatcher);

        btn_clear = (Button) rootView.findViewById(R.id.btn_search_top_view_clear);
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text already runs the watcher's empty branch, which calls
                // onSearchNull, so a set listener receives onSearchNull twice per click.
                et_search.setText("");
                if (iOnSearchClick != null) {
                     iOnSearchClick.onSearchNull();
                }
            }
        });

        btn_search = (Button) rootView.findViewById(R.id.btn_search_top_view_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_search.getText().toString();
                if (MStringUtil.isOK(content)) {
                    if (TopbarSearchView.this.iOnSearchClick != null) {
                        // The keyboard is hidden only when a listener will handle the search.
                        MSoftKeyboardUtil.hideInputMethod(mContext, btn_search);
                        TopbarSearchView.this.iOnSearchClick.onSearch(content);
                    }
                } else {
                    MToastUtil.show("请输入关键词");
                }
            }
        });
        
        btn_back = (Button) rootView.findViewById(R.id.btn_search_top_view_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TopbarSearchView.this.iOnSearchClick != null) {
                    TopbarSearchView.this.iOnSearchClick.onBack();
                }
            }
        });
    }

}
