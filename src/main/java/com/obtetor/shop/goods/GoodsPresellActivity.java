/*
 * Shows one pre-sale item, passed in the "goods_model" intent extra, together with a quantity
 * control. The quantity control is a GoodsAddReduceView built in setView. The shared
 * ShoppingCartAPI cart is cleared when the screen opens. It is cleared again when the user leaves
 * through the top back button or the hardware back key, and each of those exits also calls
 * API.sendShoppingCartChange. Submit opens ShoppingCartActivity with ActivityType "GoodsPresell",
 * but only when the cart holds goods; otherwise it shows a toast. Umeng analytics is told when the
 * page pauses and resumes.
 */
package com.obtetor.shop.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtetor.common.api.API;
import com.obtetor.common.utils.MActivityUtil;
import com.obtetor.common.utils.MAsyncImageLoaderUtil;
import com.obtetor.common.utils.MResUtil;
import com.obtetor.common.utils.MToastUtil;
import com.obtetor.common.views.AbstractButtonListener;
import com.obtetor.common.views.TopView;
import com.obtetor.shop.NetBaseActivity;
import com.obtetor.shop.app_32.R;
import com.obtetor.shop.goods.model.GoodsModel;
import com.obtetor.shop.shoppingcart.ShoppingCartActivity;
import com.obtetor.shop.shoppingcart.util.ShoppingCartAPI;
import com.obtetor.shop.shoppingcart.view.GoodsAddReduceView;
import com.umeng.analytics.MobclickAgent;

public class GoodsPresellActivity extends NetBaseActivity
{
  MAsyncImageLoaderUtil mAsyncImageLoaderUtil;
  /** 图片imageview */
  private ImageView    presell_logo;
  /** 预售名称 */
  private TextView     presell_name;
  /** 预售价格 */
  private TextView     presell_price;
  /** 售卖数量 */
  private TextView     presell_sell_number;
  /** 预售限制 */
  private TextView     presell_limit;
  /** 预售库存数量 */
  private TextView     presell_stock_number;
  /** 提交 */
  private Button       btn_sumbit;
  /** 本地数据 */
  GoodsModel           mGoodsModel;

  GoodsAddReduceView goodsAddReduceView;
  /** 增减控件 */
  private RelativeLayout rl_add_num;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.goods_presell_activity);
    
    // setView dereferences this right away, so the extra is required.
    mGoodsModel = (GoodsModel) getIntent().getSerializableExtra("goods_model");
    mAsyncImageLoaderUtil =new MAsyncImageLoaderUtil();
    // The cart is cleared before the quantity control is built, so it starts empty for this
    // screen.
    ShoppingCartAPI.clearGoods();
    findViews();
    setView();
  }

  private void findViews()
  {
    mTopView = new TopView(this);
    mTopView.setTitle(getString(R.string.presell_title));
    mTopView.setBackButtonEnabled(true);
    mTopView.setOnTopViewButtonListener(new AbstractButtonListener()
    {
      @Override
      public void onRightClicked()
      {

      }

      @Override
      public void onLeftClicked()
      {
        super.onLeftClicked();
        // The cart is cleared and the change is broadcast before finishing, in the same way as the
        // hardware back key.
        ShoppingCartAPI.clearGoods();
        API.sendShoppingCartChange(GoodsPresellActivity.this);
        finish();
      }
    });
    rl_add_num = (RelativeLayout) findViewById(R.id.rl_presell_activity_add_num);
    btn_sumbit = (Button) findViewById(R.id.btn_presell_activity_sumbit);
    presell_logo =(ImageView)findViewById(R.id.iv_presell_activity_logo);
    presell_name = (TextView) findViewById(R.id.tv_presell_activity_name);
    presell_price = (TextView) findViewById(R.id.tv_presell_activity_price);
    presell_sell_number = (TextView) findViewById(R.id.tv_presell_activity_sell_number);
    presell_stock_number = (TextView) findViewById(R.id.tv_presell_activity_stock_number);
    presell_limit = (TextView) findViewById(R.id.tv_presell_activity_limit);
  }

  private void setView()
  {
    // The control is placed in rl_add_num and bound to goods_id, so findViews must run first.
    goodsAddReduceView =new GoodsAddReduceView(this,rl_add_num,mGoodsModel.goods_id);
    goodsAddReduceView.setData(mGoodsModel);
    mAsyncImageLoaderUtil.loadImageAsync(mGoodsModel.goods_image_url_big, presell_logo);
    presell_name.setText(mGoodsModel.goods_name);
    presell_price.setText(mGoodsModel.goods_price);
    presell_limit.setText(mGoodsModel.goods_note);
    // 售卖数量
    presell_sell_number.setText(MResUtil.getString(R.string.presell_sell_number)
        + mGoodsModel.goods_salenum);
    // 存货
    presell_stock_number.setText(MResUtil.getString(R.string.presell_stock_number)
        + mGoodsModel.goods_storage);
    btn_sumbit.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        // Submit only goes on to the cart when something has been added; otherwise the user gets a
        // toast.
        if (ShoppingCartAPI.isHasGoods())
        {
          Intent intent = new Intent();
          // The cart screen gets the origin of the request as the ActivityType extra.
          intent.putExtra("ActivityType","GoodsPresell");
          intent.setClass(GoodsPresellActivity.this, ShoppingCartActivity.class);
          MActivityUtil.startActivity(GoodsPresellActivity.this, intent);
        }
        else
        {
          MToastUtil.show(getString(R.string.main_add_goods));
        }
      }
    });
  }
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // The cart is cleared only on the back key's ACTION_DOWN, which is consumed. Other keys
    // (volume and the rest) go on to the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN)
    {
      ShoppingCartAPI.clearGoods();
      API.sendShoppingCartChange(this);
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }
  /**
   * Reports the page pause and resume to Umeng analytics in pairs.
   */
  @Override
  protected void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    MobclickAgent.onResume(this);
  }
}
