/*
 * Builds the recharge screen: the constructor inflates the layout, starts a background load of
 * payment channels into the list, reads the order from the host activity's intent in init(), and
 * then asks the server for the coupon count. Coupon choices come back through getDeduction(),
 * which calls setVoucher() and setMoneyData() to recompute payMoney, cid and the labels. Channel
 * choices come back through setPayData() or a list click, which recompute the totals for that
 * channel. The pay button copies roleid, serverid, money, paymoney and cid onto the activity's
 * intent and starts the fragment for the current channel id. The static charge_channels list is
 * shared by the adapter and the channel picker.
 */
package com.fendevio.sdk.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.domain.ChannelMessage;
import com.fendevio.sdk.domain.DeductionInfo;
import com.fendevio.sdk.domain.OnChargerListener;
import com.fendevio.sdk.domain.SetOnSelectDeduction;
import com.fendevio.sdk.domain.SetOnSelectPayMethod;
import com.fendevio.sdk.ui.AlipayFragment;
import com.fendevio.sdk.ui.DeductionFragment2;
import com.fendevio.sdk.ui.DialogServiceActivity;
import com.fendevio.sdk.ui.DzqFragment;
import com.fendevio.sdk.ui.JZAlipayFragment;
import com.fendevio.sdk.ui.JZWeChatFragment;
import com.fendevio.sdk.ui.PayFragment;
import com.fendevio.sdk.ui.PayMethodFragment;
import com.fendevio.sdk.ui.TTBFragment;
import com.fendevio.sdk.ui.WXH5Fragment;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;
import com.fendevio.sdk.util.NumerUtil;
import com.fendevio.sdk.util.UConstants;
import com.fendevio.sdk.util.Util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own callback target: DeductionFragment2 reports chosen coupons through
 * getDeduction(), and PayMethodFragment reports the chosen channel through setPayData().
 */
public class ChargeView extends BaseView implements
        SetOnSelectDeduction, SetOnSelectPayMethod {
    private ChannelAdapter payAdapter;
    private String roleid;
    private String serverid;
    private String productname;
    private String productdesc;
    private String fcallbackurl;
    private String attach;
    /**
     * Order amount in yuan, read from the intent extra "money", which defaults to 1 when the extra
     * is missing.
     */
    private double charge_money;
    /**
     * Price multiplier, where 1 means no discount; the labels show it times ten, so 0.8 appears as
     * 8.0.
     */
    private double discount = 1;
    /**
     * Always held in yuan, even when the coin channel (id 1) shows totals in coins; setMoneyData()
     * sets it to exactly 0 when the coupons cover the whole charge.
     */
    private double payMoney = 0;//实际应该支付的钱
    /**
     * Comma-separated ids of the chosen coupons. It starts as "0", and setVoucher() sets it to ""
     * before rebuilding it.
     */
    private String cid = "0";
    private double deductionmoney = 0;// 抵用金额
    private String notice = " ";
    /**
     * Position of the highlighted row in lv_pay; the click handler uses it to clear the previous
     * row's marker.
     */
    private int selectedId = 0;//记录支付方式
    /**
     * Starts at 3 to match the default icon and label that the constructor sets.
     */
    private int currentChannelId = 3;//当前选中渠道
    private ImageView wait_rocketImage;
    private Context ctx;
    private ListView lv_pay;
    private View v_slider;
    private TextView tv_back;
    private ImageView iv_ingame;
    private boolean isPortrait;

    /**
     * Two decimals for yuan totals, and one decimal (df1) for coin totals.
     */
    private DecimalFormat df = new DecimalFormat("#0.00");
    private DecimalFormat df1 = new DecimalFormat("#0.0");
    List<DeductionInfo> deductionInfos = new ArrayList<>();
    /**
     * Holds the last coupon selection so that setPayData() can apply it again after a channel
     * change.
     */
    List<DeductionInfo> currentDeductionInfos = new ArrayList<>();
    private RelativeLayout rlDeduction;
    private RelativeLayout charge_rl_pay;// 选择支付方式布局
    private TextView youhui;
    private TextView charge_text_fanli;
    private TextView tvprice;// 总价
    private TextView propname;// 物品名
    private TextView values;// 折扣价格
    private TextView tvDiscount;// 折扣率
    private ImageView clear;// 关闭按钮
    private TextView tv_add;
    private Button btn_pay;// 支付按钮
    private TextView tvDeduction;
    RelativeLayout rl_login;
    private TextView kefu_charge;
    private TextView tv_pay;
    /**
     * Coupon count string returned by the server; setVoucher() shows it again when the selection
     * is emptied.
     */
    private String deductionCount;
    private ImageView iv_pay;
    private FragmentActivity activity;
    public static boolean ischarge;
    private InputMethodManager im;
    /**
     * Null until getChannel() finishes, which is why ChannelAdapter.getCount() returns 0 for null.
     */
    public static List<ChannelMessage> charge_channels;


    /**
     * The order of steps matters: lv_pay is found before getChannel() starts, because its result
     * callback sets the adapter on lv_pay. init() must run before getVoucherSize(), because the
     * coupon request sends charge_money.
     */
    public ChargeView(final FragmentActivity activity,
                      OnChargerListener onChargerlistener) {
        im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.activity = activity;
        ctx = activity.getApplicationContext();
        // Orientation is read once here; the list click handler uses this value to choose the
        // soft-input mode.
        isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every layout, id and drawable is looked up by type and name through
        // MResource.getIdByName rather than through generated constants.
        content_view = inflater.inflate(MResource.getIdByName(ctx, "layout", "ttw_charge"), null);
        lv_pay = content_view.findViewById(MResource.getIdByName(ctx, "id", "lv_pay"));
        rlDeduction = content_view.findViewById(MResource.getIdByName(ctx, "id", "charge_rl_deduction"));
        charge_rl_pay = content_view.findViewById(MResource.getIdByName(ctx, "id", "charge_rl_pay"));
        youhui = content_view.findViewById(MResource.getIdByName(ctx, "id", "youhui"));

        getChannel(activity);//加载支付方式
        charge_text_fanli = content_view.findViewById(MResource.getIdByName(ctx, "id", "charge_text_fanli"));
        charge_text_fanli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent launchIntent = null;
                // If the package in UConstants.packageName is installed, each running process with
                // that name is stopped first, and the app is then launched with actionId 6. If it
                // is not installed, the jump URL from UConstants is opened with ACTION_VIEW
                // instead.
                if (Util.isAppInstalled(ctx, UConstants.packageName)) {
                    //如果安装有插件
                    ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                    for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                        if (processInfo.processName.equals(UConstants.packageName)) {
                            android.os.Process.killProcess(processInfo.pid);
                        }
                    }
                    launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(UConstants.packageName);
                    Bundle bundle = new Bundle();
                    bundle.putInt("actionId", 6);
                    launchIntent.putExtras(bundle);
                } else {
                    //未安装插件
                    launchIntent = new Intent();
                    launchIntent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(UConstants.getInstance().getJumpAppUrl());
                    launchIntent.setData(content_url);
                }
                //跳转
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(launchIntent);
            }
        });
        tvprice = content_view.findViewById(MResource.getIdByName(ctx, "id",
                "price"));
        propname = content_view.findViewById(MResource.getIdByName(ctx, "id",
                "PropName"));
        values = content_view.findViewById(MResource.getIdByName(ctx, "id",
                "values"));
        tvDiscount = content_view.findViewById(MResource.getIdByName(ctx, "id",
                "discount"));
        clear = content_view.findViewById(MResource.getIdByName(ctx, "id",
                "clear"));
        btn_pay = content_view.findViewById(MResource.getIdByName(
                ctx, "id", "btn_pay"));
        tvDeduction = content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_deduction"));
        rl_login = content_view.findViewById(MResource.getIdByName(ctx, "id", "rl_login"));
        kefu_charge = content_view.findViewById(MResource.getIdByName(ctx, "id", "kefu_charge"));
        tv_pay = content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_pay"));
        iv_pay = content_view.findViewById(MResource.getIdByName(ctx, "id", "iv_pay"));
        // The default icon, currentChannelId and label must agree, because setPayData() only
        // replaces them once a channel is picked.
        iv_pay.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_pay_alipaynormal_btn"));//设置默认支付
        currentChannelId = 3;
        tv_pay.setText("支付宝支付");
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The order data is written onto the host activity's own intent. The fragments
                // below receive only the activity, except TTBFragment, which also gets cid and
                // payMoney directly.
                Intent intent = activity.getIntent();
                intent.putExtra("roleid", roleid);
                intent.putExtra("serverid", serverid);
                intent.putExtra("money", charge_money);
                intent.putExtra("paymoney", payMoney);//实际要支付的钱
                intent.putExtra("cid", cid);//卡卷id
                // With nothing left to pay, the platform-coin channel pays this order, whatever
                // channel is selected. The selection itself stays.
                int channelId = currentChannelId;
                if (payMoney == 0) {
                    channelId = 1;
                }
                //首先获取选择的支付方式并且启动相对应的支付
                switch (channelId) {
                    // Any channel id without a case (the default branch) leaves the button with no
                    // effect.
                    case 3:
                        AlipayFragment fragment = new AlipayFragment();
                        fragment.setContext(activity);
                        fragment.pay();
                        break;
                    case 2://设置代金券支付方式
                        DzqFragment dzqFragment = new DzqFragment();
                        dzqFragment.setContext(activity);
                        dzqFragment.pay();
                        break;
                    case 22://微信支付
                        WXH5Fragment wxh5 = new WXH5Fragment();
                        wxh5.setContext(activity);
                        wxh5.pay();
                        break;
                    case 1:
                        // Coins count ten per yuan, so a payMoney of 12.5 needs a balance of at
                        // least 125 coins; otherwise only the toast appears.
                        if (WancmsSDKAppService.ttb >= payMoney * 10) {
                            TTBFragment ttbFragment = new TTBFragment();
                            ttbFragment.setdata(cid, payMoney);
                            ttbFragment.setContext(activity);
                            ttbFragment.pay();
                        } else {
                            // The toast is created with empty text and filled in with setText
                            // before it is shown.
                            Toast toast = Toast.makeText(activity, "", Toast.LENGTH_LONG);
                            toast.setText("平台币不足无法支付");
                            toast.show();
                        }
                        break;
                    case 12://微信聚众新通道
                        JZWeChatFragment jzWeChatPay = new JZWeChatFragment();
                        jzWeChatPay.setContext(activity);
                        jzWeChatPay.pay();
                        break;
                    case 11:
                        JZAlipayFragment jzAlipay = new JZAlipayFragment();
                        jzAlipay.setContext(activity);
                        jzAlipay.pay();
                        break;
                    case 15:
                    // Channels 15 and 16 share PayFragment, which receives the channel id to place
                    // the order with.
                    case 16://没有单独页面的渠道，按所选渠道下单
                        PayFragment payFragment = new PayFragment(channelId);
                        payFragment.setContext(activity);
                        payFragment.pay();
                        break;
                    default:
                        break;
                }
            }
        });

        kefu_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ctx, DialogServiceActivity.class);
                // Opens the support page in DialogServiceActivity, passing the current username as
                // a query parameter.
                intent.putExtra("server_url", "http://sdk.example/appview/kefu/myservice?username=" + WancmsSDKAppService.userinfo.username);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the view ends the whole host activity.
                activity.finish();
            }
        });

        rlDeduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeductionFragment2 fragment2 = new DeductionFragment2();
                // Receives the charge so the picker can work with this order's amount; the chosen
                // list comes back through getDeduction().
                fragment2.setDeduction(ChargeView.this, charge_money);
                fragment2.show(activity.getSupportFragmentManager(), DeductionFragment2.class.getName());
            }
        });

        charge_rl_pay.setOnClickListener(new View.OnClickListener() {//选择支付方式的布局
            @Override
            public void onClick(View view) {
                // The current channel id is passed in so the picker can show the existing choice;
                // the result comes back through setPayData().
                PayMethodFragment fragment = new PayMethodFragment(ChargeView.this, charge_channels, currentChannelId);
                fragment.setDeduction(ChargeView.this, charge_channels);
                fragment.show(activity.getSupportFragmentManager(), DeductionFragment2.class.getName());
            }
        });

        lv_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Moves the select marker: the row at the old selectedId gets the unselected
                // drawable, and the clicked row gets the selected one.
                ImageView iv_img = adapterView.getChildAt(selectedId).findViewById(MResource.getIdByName(adapterView.getContext(), "id", "select"));
                iv_img.setImageResource(MResource.getIdByName(adapterView.getContext(), "drawable", "wancms_crossout1"));
                ImageView iv_img2 = view.findViewById(MResource.getIdByName(adapterView.getContext(), "id", "select"));
                iv_img2.setImageResource(MResource.getIdByName(adapterView.getContext(), "drawable", "wancms_crossout2"));
                selectedId = position;
                currentChannelId = charge_channels.get(position).channelId;
                // The coupon channel (id 2) shows the full charge, the coin channel (id 1) shows
                // coins, and every other channel applies deductionmoney and discount.
                if (charge_channels.get(position).channelId == 2) {//如果渠道是代金券
                    setDJQ();
                } else if (charge_channels.get(position).channelId == 1) {//如果是平台币
                    setPTB();
                } else {
                    setDiscount();
                }
                // l is the adapter's item id, which equals the position. In landscape, only rows 0
                // and 5 change the soft-input mode. In portrait, row 5 gets ADJUST_NOTHING and
                // every other row gets ADJUST_RESIZE.
                if (l < 0) return;
                int index = (int) l;
                if (!isPortrait) {//横屏
                    if (index == 5 || index == 0) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    }
                } else {//竖屏
                    activity.getWindow().setSoftInputMode(index == 5 ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        });

        v_slider = content_view.findViewById(MResource.getIdByName(ctx, "id", "v_slider"));
        tv_back = content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_back"));
        iv_ingame = content_view.findViewById(MResource.getIdByName(ctx, "id", "iv_ingame"));
        init();
        getVoucherSize();//获取优惠券数量
        checkHorizontalAndVertical();//调整布局
    }

    private void checkHorizontalAndVertical() {//调整布局得宽度
        // Reads the orientation from the configuration again, so resetLayout() picks up a rotation
        // that happened after the constructor ran.
        boolean isHorizontal = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setLoginLayoutWidth(isHorizontal);
    }

    //获取渠道
    private void getChannel(final FragmentActivity activity) {//获取支付方式
        // The fetch runs off the main thread. onPostExecute runs on the main thread, where it
        // publishes the static list, attaches a new adapter and resizes lv_pay to fit every row.
        new AsyncTask<Void, Void, List<ChannelMessage>>() {
            @Override
            protected List<ChannelMessage> doInBackground(Void... voids) {
                return GetDataImpl.getInstance(activity).getChannelMsg(WancmsSDKAppService.appid);
            }

            @Override
            protected void onPostExecute(List<ChannelMessage> channelMessages) {
                super.onPostExecute(channelMessages);
                charge_channels = channelMessages;//将获取的支付方式传给类参数
                payAdapter = new ChannelAdapter();
                lv_pay.setAdapter(payAdapter);
                setListViewHeightBasedOnChildren(lv_pay);
            }
        }.execute();
    }


    /**
     * Sets the ListView height to the sum of every row's measured height plus the dividers between
     * rows, so all channels show at once. For example, three 100px rows with 2px dividers give
     * 304. It returns early without an adapter, and any exception, such as a failed cast to
     * ChannelAdapter, is swallowed.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        try {
            // 获取ListView对应的Adapter
            ChannelAdapter listAdapter = (ChannelAdapter) listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            //listAdapter.getCount()返回数据项的数目
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                //计算子项View 的宽高
                View listItem = listAdapter.getView(i, null, listView);
                //统计所有子项的总高度
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            //listView.getDividerHeight()获取子项间分隔符占用的高度
            //params.height最后得到整个ListView完整显示需要的高度
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        } catch (Exception e) {
        }
    }

    //设置抵扣券相关数据
    private void setMoneyData(List<DeductionInfo> mDeductionInfo) {
        // Totals the coupons in BigDecimal. Type "3" counts its amount, and every other type
        // counts its coupon_money. Each id is appended to cid, with commas between ids but not
        // after the last one. For example, ids 7 and 9 on an empty cid give "7,9".
        BigDecimal bs = new BigDecimal("0");
        for (int i = 0; i < mDeductionInfo.size(); i++) {
            bs = bs.add("3".equals(mDeductionInfo.get(i).getType()) ? new BigDecimal(mDeductionInfo.get(i).getAmount()) : new BigDecimal(mDeductionInfo.get(i).getCoupon_money()));
            cid = i < mDeductionInfo.size() - 1 ? (cid + mDeductionInfo.get(i).getId()) + "," : cid + mDeductionInfo.get(i).getId();
        }
        BigDecimal bs1 = new BigDecimal(charge_money);
        // If the coupons reach or exceed the charge, everything is deducted and payMoney becomes
        // 0. Otherwise the remainder is paid: a charge of 30 with coupons of 10 and 5 gives a
        // payMoney of 15 and a deductionmoney of 15. The discount is not applied on this path.
        if (bs.compareTo(bs1) > -1) {
            payMoney = 0;
            deductionmoney = charge_money;
        } else {
            payMoney = bs1.subtract(bs).doubleValue();
            deductionmoney = bs.doubleValue();
        }
    }


    //设置抵扣券
    private void setVoucher(List<DeductionInfo> mDeductionInfo) {
        deductionInfos.clear();
        deductionInfos.addAll(mDeductionInfo);
        // cid is cleared so setMoneyData() builds it from nothing; with no coupons chosen it stays
        // "".
        cid = "";
        if (mDeductionInfo.size() > 0) {//说明选择了优惠券
            setMoneyData(mDeductionInfo);
            // The deduction shown is charge minus payMoney, in yuan. On the coin channel the
            // figures are multiplied by ten, and the total uses one decimal.
            tvDeduction.setText("-" + (this.charge_money - this.payMoney) + "元");
            // The coin channel (id 1) shows amounts in coins, ten per yuan.
            if (currentChannelId == 1) {
                youhui.setText("已抵扣" + ((this.charge_money - this.payMoney) * 10) + "币" + "(10折)");
                values.setText("合计" + df1.format(this.payMoney * 10) + "币");//合计
                tvprice.setText(this.charge_money * 10 + "币");
            } else {
                youhui.setText("已抵扣" + (this.charge_money - this.payMoney) + "元" + "(10折)");
                values.setText("合计" + df.format(this.payMoney) + "元");//合计
            }
        } else {//说明没有选择优惠券
            // With an empty selection, the label shows the server's count, or the default string
            // if no count has arrived. deductionmoney goes back to 0, and payMoney becomes charge
            // × discount.
            tvDeduction.setText(TextUtils.isEmpty(deductionCount) ? activity.getString(MResource.getIdByName(ctx, "string", "fragment_deduction_tv_coupon")) : deductionCount + "张");
            deductionmoney = 0;
            youhui.setText("(" + NumerUtil.mul(discount, 10) + "折)");
            if (currentChannelId == 1) {
                payMoney = this.charge_money * discount;
                values.setText("合计" + df1.format(payMoney * 10) + "币");//合计
            } else {
                payMoney = this.charge_money * discount;
                values.setText("合计" + df.format(payMoney) + "元");//合计
            }
        }
    }

    @Override
    public View getContentView() {
        return content_view;
    }

    // 从抵用金页面获取折扣数据
    @Override
    public void getDeduction(List<DeductionInfo> mDeduction) {
        // Copies the list rather than keeping the caller's reference, so later changes by the
        // caller don't alter what setPayData() applies again.
        if (currentDeductionInfos != null) {
            currentDeductionInfos.clear();
            currentDeductionInfos.addAll(mDeduction);
        }
        setVoucher(mDeduction);
    }

    //获取优惠券数量
    public void getVoucherSize() {
        // The request object carries the username, gameid, agentid, appid and charge_money. The
        // string returned is shown as the coupon count with the unit 张.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                JSONObject object = new JSONObject();
                try {
                    object.put("z", WancmsSDKAppService.userinfo.username);
                    object.put("e", WancmsSDKAppService.gameid);
                    object.put("f", WancmsSDKAppService.agentid);
                    object.put("b", WancmsSDKAppService.appid);
                    object.put("mm", charge_money);
                } catch (JSONException e) {
                    // If building the JSON fails, the request still goes out with whatever fields
                    // were set before the failure.
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(activity).getCouponsNum(object.toString());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Kept so that setVoucher() can show the count again after the coupons are
                // cleared.
                deductionCount = s;
                tvDeduction.setText(s + "张");
            }
        }.execute();
    }


    public void init() {//读取数据
        Intent intent = activity.getIntent();
        roleid = intent.getStringExtra("roleid");
        serverid = intent.getStringExtra("serverid");
        // Both money and discount default to 1 when their extras are missing; deductionmoney is
        // still 0 at this point.
        charge_money = intent.getDoubleExtra("money", 1);
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        discount = intent.getDoubleExtra("discount", 1);
        propname.setText(productname);
        tvprice.setText(charge_money + "元");
        // (charge − deduction) × discount, rounded to two decimals by going through the "#.00"
        // text, written with a dot in every locale. Example: 30 × 0.8 gives "24.00", which
        // becomes 24.0.
        payMoney = NumerUtil.mul(NumerUtil.subDouble(charge_money, deductionmoney), discount);
        payMoney = Double.valueOf(new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format(payMoney));
        values.setText("合计" + df.format(this.payMoney) + "元");
        // A discount other than 1 is labelled as already deducted. For example, 0.8 shows the
        // value 8.0.
        youhui.setText(discount != 1 ? "已抵扣(" + NumerUtil.mul(discount, 10) + "折)" : "(" + NumerUtil.mul(discount, 10) + "折)"
        );
        // The discount label is empty when discount × 10 equals exactly 10, meaning no discount.
        tvDiscount.setText(discount * 10 == 10 ? "" : "("
                + NumerUtil.mul(discount, 10) + "折)");
    }


    @Override
    public void onClick(View v) {
        // Clicks routed here (iv_ingame, via setBackOnlist) set ADJUST_NOTHING only for the view
        // whose id is tv_moblieCard, and ADJUST_RESIZE otherwise.
        activity.getWindow().setSoftInputMode(v.getId() == MResource.getIdByName(ctx, "id", "tv_moblieCard") ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING :
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    // 返回列表
    public void setBackOnlist(View.OnClickListener listen) {
        // The caller's listener handles tv_back, while iv_ingame is routed to this view's own
        // onClick().
        tv_back.setOnClickListener(listen);
        iv_ingame.setOnClickListener(this);
    }

    /**
     * The coupon channel pays the full charge: payMoney ignores both deductionmoney and discount,
     * and the discount label is cleared.
     */
    public void setDJQ() {//设置充值数据
        propname.setText(productname);
        tvprice.setText(charge_money + "元");
        payMoney = charge_money;
        values.setText("合计" + df.format(charge_money) + "元");
        tvDiscount.setText("");
    }

    //设置普通渠道折数
    public void setDiscount() {
        propname.setText(productname);
        tvprice.setText(charge_money + "元");
        // (charge − deduction) × discount, as in init().
        payMoney = NumerUtil.mul(NumerUtil.subDouble(charge_money, deductionmoney), discount);
        values.setText("合计" + df.format(payMoney) + "元");//合计
        youhui.setText(discount != 1 ? "已抵扣(" + NumerUtil.mul(discount, 10) + "折)" : "(" + NumerUtil.mul(discount, 10) + "折)"
        );
        tvDiscount.setText(discount * 10 == 10 ? "" : "("
                + NumerUtil.mul(discount, 10) + "折)");
    }


    //平台币数据处理
    public void setPTB() {
        propname.setText(productname);
        // The price label is in coins, ten per yuan; for example, a charge of 30 shows 300.0.
        tvprice.setText(df1.format(NumerUtil.mul(charge_money, 10)) + "币");
        // payMoney stays in yuan, (charge − deduction) × discount as in init(), and the labels show
        // coins, ten per yuan. Example: charge 30 with no deduction or discount shows 300.
        payMoney = NumerUtil.mul(NumerUtil.subDouble(charge_money, deductionmoney), discount);
        values.setText("合计" + df1.format(NumerUtil.mul(payMoney, 10)) + "币");//合计
        youhui.setText(discount != 1 ? "已抵扣(" + NumerUtil.mul(discount, 10) + "折)" : "(" + NumerUtil.mul(discount, 10) + "折)"
        );
        tvDiscount.setText(discount * 10 == 10 ? "" : "("
                + NumerUtil.mul(discount, 10) + "折)");
    }


    /**
     * Does nothing when rl_login is null. The panel takes half the screen width in landscape and
     * four fifths in portrait: a 1080px-wide screen gives 540 and 864.
     */
    public void setLoginLayoutWidth(boolean isHorizontal) {
        if (rl_login != null) {
            int screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
            if (isHorizontal) {
                rl_login.getLayoutParams().width = screenWidth / 2;
            } else {
                rl_login.getLayoutParams().width = screenWidth * 4 / 5;
            }
        }
    }

    @Override
    public void setPayData(ChannelMessage message, int position) {//设置支付方式显示
        // Applies the remembered coupons again, so totals switch between yuan and coins to match
        // the new channel before the label and icon change.
        currentChannelId = message.channelId;
        selectedId = position;
        setVoucher(currentDeductionInfos);
        tv_pay.setText(message.channelDes);
        switch (currentChannelId) {
            // Channels 3, 11 and 15 share one icon, channels 12, 16 and 22 share another, and
            // unknown ids keep the previous icon.
            case 3:
            case 15:
                iv_pay.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_pay_alipaynormal_btn"));
                break;
            case 1:
                iv_pay.setImageResource(MResource.getIdByName(ctx, "drawable", "pingtaibi_icon"));
                break;
            case 2:
                iv_pay.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_djqnormol_btn"));
                break;
            case 16:
            case 22:
            case 12:
                iv_pay.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_wechat_icon_normal"));
                break;
            case 11:
                iv_pay.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_pay_alipaynormal_btn"));
                break;
            default:
                break;
        }
    }

    //重新设置新启动后得刷新布局
    public void resetLayout() {
        // Recomputes the panel width from the current orientation.
        checkHorizontalAndVertical();
    }

    /**
     * Reads the static charge_channels, so it shows whatever list getChannel() last published;
     * getItemId() returns the position, which the click handler uses as its index.
     */
    public class ChannelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (charge_channels != null)
                return charge_channels.size();
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return charge_channels.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Rows are inflated once and then reused; the ViewHolder stored in the tag saves
            // repeated view lookups.
            if (view == null) {
                view = inflater.inflate(MResource.getIdByName(ctx, "layout", "ttw_charge_list"), null);
                ViewHolder holder = new ViewHolder();
                holder.tv_paymethod = view.findViewById(MResource.getIdByName(ctx, "id", "tv_paymethod"));
                holder.iv_payicon = view.findViewById(MResource.getIdByName(ctx, "id", "iv_payicon"));
                holder.tv_balance = view.findViewById(MResource.getIdByName(ctx, "id", "tv_balance"));
                holder.iv_select = view.findViewById(MResource.getIdByName(ctx, "id", "select"));
                holder.tv_recommend = view.findViewById(MResource.getIdByName(ctx, "id", "tv_recommend"));
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            final int channel_id = charge_channels.get(position).channelId;
            // Sets the selected drawable only for the row at selectedId.
            if (position == selectedId) {
                holder.iv_select.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_crossout2"));
            }
            // The recommend tag is hidden at each bind and shown only for the coin channel (id 1).
            holder.tv_recommend.setVisibility(View.GONE);
            switch (channel_id) {
                case 1:
                    holder.tv_recommend.setVisibility(View.VISIBLE);
                    holder.tv_paymethod.setText(charge_channels.get(position).channelDes);
                    // Balances come from static fields on WancmsSDKAppService: ttb for coins and
                    // djq for the coupon channel.
                    holder.tv_balance.setText("(余额:" + WancmsSDKAppService.ttb + ")");
                    holder.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "pingtaibi_icon"));
                    break;
                case 2:
                    holder.tv_paymethod.setText(charge_channels.get(position).channelDes);
                    holder.tv_balance.setText("(余额:" + WancmsSDKAppService.djq + ")");
                    holder.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_djqnormol_btn"));
                    break;
                case 3:
                case 11:
                    holder.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_pay_alipaynormal_btn"));
                    holder.tv_paymethod.setText(charge_channels.get(position).channelDes);
                    break;
                case 16:
                case 22:
                case 12:
                    holder.tv_paymethod.setText(charge_channels.get(position).channelDes);
                    holder.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_wechat_icon_normal"));
                    break;
                case 15:
                    holder.tv_paymethod.setText(charge_channels.get(position).channelDes);
                    holder.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable", "wancms_pay_alipaynormal_btn"));
                    break;
                default:
                    break;
            }
            return view;
        }
    }

    /**
     * Caches the five child views of a row so getView() can fill them without looking them up
     * again.
     */
    static class ViewHolder {
        ImageView iv_payicon;
        ImageView iv_select;
        TextView tv_paymethod;
        TextView tv_balance;
        TextView tv_recommend;
    }
}
