/*
 * Renders the details of one order, read-only, from an OrderModel passed in as a fragment
 * argument. newInstance stores the model under the "model" key, and onCreate reads it back and
 * makes the image loader. onCreateView inflates the layout, binds every view and then calls
 * setValue to fill them. setValue reads model and the bound views without null checks, so it must
 * run after the lookups, and the fragment must be made through newInstance. The goods rows come
 * from OrderGoodsAdapter over the same extend_goods list that setValue sums.
 */
package com.obtetor.shop.order;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.common.utils.MDateTimeUtil;
import com.obtetor.common.utils.MStringUtil;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.order.adapter.OrderGoodsAdapter;
import com.obtetor.shop.order.model.OrderModel;
import com.obtetor.shop.order.view.ScrollListview;

public class OrderDescFragment extends Fragment
{


    private TextView					tv_store_name;
    private TextView					tv_location;
    private TextView					tv_passmoney;
    private TextView					tv_count;
    private TextView					tv_price;
    private TextView					tv_ps;
    private TextView					tv_promotion;
    private TextView					tv_get_location;
    private TextView					tv_phone;
    private TextView					tv_num;
    private TextView					tv_time;
    private TextView					tv_payway;

    private TextView					tv_name;

    private TextView					tv_post_time;

    private TextView					tv_state;

    private ScrollListview				mListView;

    private Activity					mActivity;

    private MAsyncImageLoaderUtil		mAsyncImageLoaderUtil;


    private LinearLayout				ll_promotion;

    private RelativeLayout				rl_store;

    private ImageView					iv_store_icon;

    private OrderModel					model;


    public static OrderDescFragment newInstance(OrderModel orderModel)
    {
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreate. The model travels as a Serializable inside
        // the arguments, which the framework restores with the fragment.
        bundle.putSerializable("model", orderModel);
        OrderDescFragment fragment = new OrderDescFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Kept for string lookups and as the adapter's context in setValue, which runs later from
        // onCreateView.
        mActivity = getActivity();
        mAsyncImageLoaderUtil = new MAsyncImageLoaderUtil();

        Bundle bundle = getArguments();
        if (bundle != null)
        {
            model = (OrderModel) bundle.getSerializable("model");
        }

    }


    protected void setValue()
    {
        // total counts items, not lines: goods_num strings "2" and "3" on two lines give 5, which
        // is shown in tv_count. A goods_num that is not an integer makes parseInt throw
        // NumberFormatException out of onCreateView.
        int count = model.extend_goods.size();
        int total = 0;
        for (int i = 0; i < count; i++)
        {
            total += Integer.parseInt(model.extend_goods.get(i).goods_num);
        }
        // A non-empty store_linjia_name comes first, with store_name in brackets, so "A" and "B"
        // show as "A(B)". A null or empty one shows store_name alone.
        if (model.store_linjia_name != null && !model.store_linjia_name.equals(""))
        {
            tv_store_name.setText(model.store_linjia_name + "(" + model.store_name + ")");
        }
        else
        {
            tv_store_name.setText(model.store_name);
        }
        tv_location.setText(model.extend_store.store_address);
        // &#160; is a non-breaking space, which Html.fromHtml keeps where a plain leading space
        // would collapse.
        tv_passmoney.setText(Html.fromHtml(mActivity.getString(R.string.order_send_dot)+ "<font>&#160;" + getResources().getString(R.string.money_unit) + model.shipping_fee + "</font>"));

        // Amounts are prefixed with the money_unit string and printed as the model holds them,
        // with no number formatting.
        tv_price.setText(Html.fromHtml(mActivity.getString(R.string.order_ture_pay)+ "<font color='#fba000'><big>" + mActivity.getString(R.string.money_unit) + model.order_amount
                + "</big></font>"));
        // The note is shown in grey after a non-breaking space. String concatenation turns a null
        // note into the text "null".
        tv_ps.setText(Html.fromHtml("<font color='#666666'>&#160;" + model.order_user_note + "</font>"));

        tv_name.setText(model.reciver_name);

        tv_count.setText(Html.fromHtml(mActivity.getString(R.string.order_total)+ "<font color='#fba000'><big>&#160;" + String.valueOf(total) + "&#160;</big></font>"+mActivity.getString(R.string.order_count)));

        // The promotion and the voucher go on separate lines. The eight &#160; indent the voucher
        // line under the promotion text.
        tv_promotion.setText(Html.fromHtml(mActivity.getString(R.string.order_dicount_desc)+ "<font>&#160;" + model.promotion_info + "<br>&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;" + model.voucher_info
                + "</br></font>"));

        // Uses the loader made in onCreate to put the store logo into iv_store_icon.
        mAsyncImageLoaderUtil.loadImageAsync(model.extend_store.store_logo, iv_store_icon);

        // Strips "&nbsp;" text from the address in the model itself, and only when
        // MStringUtil.isOK accepts the value.
        if(MStringUtil.isOK(model.reciver_address))
        {
            model.reciver_address=model.reciver_address.replace("&nbsp;", "");
        }
        tv_get_location.setText(model.reciver_address);
        tv_phone.setText(model.reciver_phone);

        tv_num.setText(model.order_sn);
        tv_time.setText(MDateTimeUtil.getYMdHm(model.add_time));
        tv_payway.setText(model.order_pay);

        tv_post_time.setText(model.delivery_time);

        tv_state.setText(model.order_state_desc);

        // A new adapter is set on every setValue call, built on the model's own extend_goods list.
        mListView.setAdapter(new OrderGoodsAdapter(mActivity, model.extend_goods));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // With a null root, no parent layout params are applied.
        View view = inflater.inflate(R.layout.order_desc_frament, null);
        // The view ids do not follow the field names: tv_store_name is tv_order_name and tv_name
        // is tv_order_custmer. Check the id when changing a binding.
        tv_store_name = (TextView) view.findViewById(R.id.tv_order_name);
        tv_location = (TextView) view.findViewById(R.id.tv_order_location);
        tv_passmoney = (TextView) view.findViewById(R.id.tv_order_passmoney);


        tv_promotion = (TextView) view.findViewById(R.id.tv_order_promotion_infor);
        tv_count = (TextView) view.findViewById(R.id.tv_order_count);
        tv_price = (TextView) view.findViewById(R.id.tv_order_money);
        tv_ps = (TextView) view.findViewById(R.id.tv_order_ps);

        tv_name = (TextView) view.findViewById(R.id.tv_order_custmer);
        tv_post_time = (TextView) view.findViewById(R.id.tv_order_order_post_time);

        tv_state = (TextView) view.findViewById(R.id.tv_order_order_state);

        tv_get_location = (TextView) view.findViewById(R.id.tv_order_get_location);
        tv_phone = (TextView) view.findViewById(R.id.tv_order_phone);


        tv_num = (TextView) view.findViewById(R.id.tv_order_num);
        tv_time = (TextView) view.findViewById(R.id.tv_order_time);
        tv_payway = (TextView) view.findViewById(R.id.tv_order_payway);

        mListView = (ScrollListview) view.findViewById(R.id.lv_order_goods);

        iv_store_icon = (ImageView) view.findViewById(R.id.iv_store_order_icon);

        // setValue runs here each time the view is created, so a rebuilt view shows the model from
        // the arguments again.
        setValue();

        return view;
    }


}
