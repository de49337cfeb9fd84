/*
 * Loads the local service list once the fragment's views are bound and shows it in a grid. On
 * success, httpServices passes the data list to LocalServiceAdapter and adds a click listener that
 * opens WebViewActivity with the tapped entry's name and link.
 */
package com.obtetor.shop.localService;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obtetor.BaseFragment;
import com.obtetor.common.log.CXLOG;
import com.obtetor.common.net.CommonRequestParams;
import com.obtetor.common.net.HttpResponse;
import com.obtetor.common.net.RequestDataHandler;
import com.obtetor.common.result.ResultModel;
import com.obtetor.shop.WebViewActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.localService.adapter.LocalServiceAdapter;
import com.obtetor.shop.localService.model.JsonLocalService;
import com.obtetor.shop.localService.model.LocalServiceModel;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 获取生活服务
 */
@EFragment(R.layout.local_service_fragment)
public class LocalServiceFragment extends BaseFragment {

    /**
     * AndroidAnnotations binds this field to the view whose id matches its name. It stays null
     * until binding is done, so only use it from initViews onward.
     */
    @ViewById
    GridView gv_contents;

    /**
     * Returns the LocalServiceFragment_ subclass, because AndroidAnnotations does the layout
     * inflation, binding of gv_contents and the call to initViews in that subclass.
     */
    public static LocalServiceFragment getInstance() {
        return new LocalServiceFragment_();
    }

    @AfterViews
    void initViews() {
        // mContext is set before the request because both HttpResponse and the adapter are built
        // from it.
        mContext = getActivity();
        httpServices();
    }

    private void httpServices() {
        HttpResponse mHttpResponse = new HttpResponse(mContext);
        mHttpResponse.postData(JsonLocalService.class, CommonRequestParams.getServices(), new RequestDataHandler() {
            @Override
            public void onSuccess(Object rsltModel) {
                JsonLocalService jsonModel = (JsonLocalService) rsltModel;

                // The list is final so the click listener can read it. The grid position indexes
                // this same list that the adapter displays.
                final ArrayList<LocalServiceModel> list = jsonModel.data;
                CXLOG.d(list.toString());

                LocalServiceAdapter localServiceAdapter = new LocalServiceAdapter(mContext, list);
                gv_contents.setAdapter(localServiceAdapter);
                gv_contents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //点击事件处理
                        WebViewActivity.launch(mContext, list.get(position).service_name, list.get(position).service_config.service_link);
                    }
                });
            }

            @Override
            public void onFail(ResultModel error) {
            }
        });
    }
}
