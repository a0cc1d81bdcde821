/*
 * Shows the user's discount vouchers in one list that switches between two tabs: all vouchers and
 * the redeemed record. Each tab has its own backing list, page counter and end flag. getAllGameDjq
 * and getEdDjq fetch one page off the main thread through GetDataImpl and hand it to
 * getAllGameDjqEnd or getEdDjqEnd, which append it and notify the shared adapter. The type field
 * decides which list the adapter, scroll loader, refresh and item click use, so a tab switch sets
 * type and clears that list before loading. Tapping a row opens DjqDetailsActivity with the item
 * and the tab type.
 */
package com.fendevio.sdk.ui;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevio.sdk.domain.DjqEdResult;
import com.fendevio.sdk.util.DimensionUtil;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.JumpUtil;
import com.fendevio.sdk.util.MResource;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DjqFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; init looks up every child inside it, so init can only
     * run after the inflation.
     */
    private View fragmentview;
    private DjqAdapter adapter;
    private TextView diq_all,diq_record;
    /**
     * datas backs the all-vouchers tab and datas2 the redeemed tab; both are created in init, grow
     * only through the End callbacks and are emptied on refresh or tab click.
     */
    private List<DjqEdResult.ListsBean> datas2,datas;
    /**
     * One-based page numbers sent as strings to GetDataImpl, pagecode for datas and pagecode2 for
     * datas2.
     */
    private int pagecode=1,pagecode2=1;
    private ListView djq_list;
    /**
     * An end flag is set once a response has now_page equal to total_page. While it is set,
     * scrolling to the bottom shows a toast instead of loading. Pull-to-refresh clears both,
     * clicking a tab clears that tab's.
     */
    private boolean isEDOver=false,isALLOver=false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Lets the AsyncTask callbacks reach the fragment; isDjqFragmentAttached checks it before any
     * result is delivered.
     */
    private WeakReference<DjqFragment>djqFragmentWeakReference;
    private int type=DjqAdapter.VOUCHER;//0显示全部折扣券，1显示已兑折扣券
    /**
     * Reads the outer fragment's type, datas and datas2 directly, so changing type and calling
     * notifyDataSetChanged is enough to switch the shown list.
     */
    class DjqAdapter extends BaseAdapter {
        public static final int VOUCHER=0,VOUCHER_RECORD=1;
        @Override
        public int getCount() {
            return type==VOUCHER?datas.size():datas2.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount();

        }

        @Override
        public int getItemViewType(int position) {
            // Every row reports the current tab as its view type, so all rows in one pass share a
            // layout.
            return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType=getItemViewType(position);
            View view=null;

            // A new row is inflated on every call rather than reusing convertView, so text sizes
            // and backgrounds set below start from layout defaults each time.
            view = LayoutInflater.from(getActivity()).inflate(MResource.getIdByName(getActivity(),"layout",viewType==VOUCHER?"item_djq3":"item_djq2"), parent, false);

            TextView number=view.findViewById(MResource.getIdByName(getActivity(),"id","item_djq_number"));
            TextView gamename=view.findViewById(MResource.getIdByName(getActivity(),"id","item_djq_gamename"));//游戏名字
            TextView time=view.findViewById(MResource.getIdByName(getActivity(),"id","item_djq_time"));//日期
            TextView min=view.findViewById(MResource.getIdByName(getActivity(),"id","item_djq_min"));
            TextView rmb=view.findViewById(MResource.getIdByName(getActivity(),"id","item_djq_rmb"));
            LinearLayout ll_sum=view.findViewById(MResource.getIdByName(getActivity(),"id","ll_sum"));
            ImageView djq_img=view.findViewById(MResource.getIdByName(getActivity(),"id","item_djq_img"));
            // Assigned in every branch below to the corner badge drawable.
            int resource;

            if(viewType==VOUCHER){
                gamename.setText(datas.get(position).getGamename());
                time.setText(datas.get(position).getRest_time());
                rmb.setText(toPlatformCurrency(datas.get(position).getCoupon_money()));
                number.setText(datas.get(position).getCoupon_name());

                // Couponlogtype "3" rows show a remaining balance on the hong background; any
                // other type shows a minimum spend on juxingkuang1.
                if(!"3".equals(datas.get(position).getCouponlogtype())){
                    min.setText("满"+toPlatformCurrency(datas.get(position).getPay_money())+"元使用");
                    // The length test runs on the raw string, so "1000" (4 chars) shrinks the
                    // text, and so does "100.00" even though it is shown as "100".
                    if(!TextUtils.isEmpty(datas.get(position).getPay_money())&&datas.get(position).getPay_money().length()>3){
                        min.setTextSize(DimensionUtil.dip2px(getContext(),4));
                    }
                    ll_sum.setBackground(ContextCompat.getDrawable(getContext(),MResource.getIdByName(getContext(),"drawable","juxingkuang1")));
                }else{
                    min.setText("余额"+ toPlatformCurrency(datas.get(position).getAmount())+"元");
                    if(!TextUtils.isEmpty(datas.get(position).getAmount())&&datas.get(position).getAmount().length()>3) {
                        min.setTextSize(DimensionUtil.dip2px(getContext(),4));
                    }
                    ll_sum.setBackground(ContextCompat.getDrawable(getContext(),MResource.getIdByName(getContext(),"drawable","hong")));
                }




                // 按状态和券类型选择角标图片
                if(!"3".equals(datas.get(position).getStatus())){
                    // Four badges: status other than "3" gives k3 for type "3" and k1 otherwise;
                    // status "3" gives k4 for type "3" and k2 otherwise.
                    if("3".equals(datas.get(position).getCouponlogtype())){
                        resource=MResource.getIdByName(getActivity(),"drawable","k3");
                    }else{
                        resource=MResource.getIdByName(getActivity(),"drawable","k1");
                    }
                }else{
                    if(!"3".equals(datas.get(position).getCouponlogtype())){
                        resource=MResource.getIdByName(getActivity(),"drawable","k2");
                    }else{
                        resource=MResource.getIdByName(getActivity(),"drawable","k4");
                    }
                }


            }else{
                String  avTime="";
                // Keeps the first 10 characters, e.g. "yyyy-MM-dd HH:mm:ss" becomes its date part;
                // a value of 10 characters or fewer leaves avTime empty, so only the prefix label
                // shows.
                if(!TextUtils.isEmpty(datas2.get(position).getAv_time())&&datas2.get(position).getAv_time().length()>10)avTime= datas2.get(position).getAv_time().substring(0,10);
                gamename.setText(datas2.get(position).getGamename());
                time.setText("有效期至："+avTime);
                rmb.setText(toPlatformCurrency(datas2.get(position).getCoupon_money()));
                number.setText(datas2.get(position).getCoupon_name());
                // Redeemed rows always use the hui background whatever their type.
                ll_sum.setBackground(ContextCompat.getDrawable(getContext(),MResource.getIdByName(getContext(),"drawable","hui")));
                // Same balance or minimum-spend choice as the first tab, but without the text-size
                // shrink.
                min.setText("3".equals(datas2.get(position).getCouponlogtype())?"余额"+toPlatformCurrency(datas2.get(position).getAmount())+"元":"满"+toPlatformCurrency(datas2.get(position).getPay_money())+"元使用");
                // Status "9" gets yi2, any other status y1.
                if(!"9".equals(datas2.get(position).getStatus())){
                    resource=MResource.getIdByName(getActivity(),"drawable","y1");
                }else{
                    resource=MResource.getIdByName(getActivity(),"drawable","yi2");
                }
            }


            djq_img.setImageResource(resource);

            return view;
        }

    }


    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {

        fragmentview=inflater.inflate(MResource.getIdByName(getActivity(),"layout","fragment_djq"), container, false);
        // Created before init and the first load so the async callbacks started below can find
        // this fragment.
        djqFragmentWeakReference=new WeakReference<DjqFragment>(this);
        init();
        // First load is page 1 of the all-vouchers tab, matching type's default.
        getAllGameDjq();
        return fragmentview;
    }

    private void init(){
        datas2=new ArrayList<DjqEdResult.ListsBean>();
        datas=new ArrayList<DjqEdResult.ListsBean>();
        diq_all=fragmentview.findViewById(MResource.getIdByName(getActivity(),"id","diq_all"));
        diq_record=fragmentview.findViewById(MResource.getIdByName(getActivity(),"id","diq_record"));
        diq_all.setOnClickListener(this);
        diq_record.setOnClickListener(this);
        djq_list=fragmentview.findViewById(MResource.getIdByName(getActivity(),"id","djq_list"));
        adapter=new DjqAdapter();
        //刷新
        swipeRefreshLayout=fragmentview.findViewById(MResource.getIdByName(getActivity(),"id","swipeRefreshLayout"));
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Both tabs are reset but only the visible one reloads; the other refills when its
                // tab is clicked.
                isALLOver=false;
                isEDOver=false;
                datas.clear();
                datas2.clear();
                pagecode=1;
                pagecode2=1;
                // Notified right after clearing so the list view's count drops to zero while the
                // new request is pending.
                adapter.notifyDataSetChanged();
                if(type==DjqAdapter.VOUCHER_RECORD){
                    getEdDjq();
                }else{
                    getAllGameDjq();
                }
                // The spinner stops at once, not when the page arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        djq_list.setAdapter(adapter);
        djq_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set once the last row is visible and cleared after each idle check, so settling at
            // the bottom triggers a single load.
            boolean isLastRow=false;
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // e.g. first visible 15, 5 visible, total 20: 15+5 equals 20, so the last row
                // shows; totalItemCount>0 keeps an empty list from counting.
                if(firstVisibleItem+visibleItemCount==totalItemCount&&totalItemCount>0){
                    isLastRow=true;
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads only once scrolling stops at the bottom, not on every onScroll callback
                // during a fling.
                if(isLastRow&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){

                    if(type==DjqAdapter.VOUCHER){
                        if(!isALLOver){
                            // The counter is advanced before the request and goes back when the
                            // page comes back null or empty, so the next scroll asks for it again.
                            pagecode++;
                            getAllGameDjq();
                        }else{
                            Toast.makeText(getActivity(),"沒有更多数据",Toast.LENGTH_SHORT).show();
                        }
                    }
                    if(type==DjqAdapter.VOUCHER_RECORD){
                        if(!isEDOver){
                            pagecode2++;
                            getEdDjq();
                        }else{
                            Toast.makeText(getActivity(),"沒有更多数据",Toast.LENGTH_SHORT).show();
                        }
                    }
                    isLastRow =false;
                }
            }
        });
        djq_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle=new Bundle();
                // The clicked position indexes the active tab's list; the item and the tab type go
                // to DjqDetailsActivity under djqData and djqType.
                if(type==DjqAdapter.VOUCHER&&datas!=null&&datas.size()>0){
                    bundle.putSerializable("djqData", datas.get(position));
                }else if(datas2!=null&&datas2.size()>0){
                    bundle.putSerializable("djqData", datas2.get(position));
                }
                bundle.putInt("djqType",type);
                JumpUtil.getInto(getActivity(),DjqDetailsActivity.class,bundle);
            }
        });
    }

    public void getAllGameDjq(){
        // doInBackground reads pagecode when it runs, so callers change the counter before calling
        // this.
        new AsyncTask<Void, Void, DjqEdResult>() {
            @Override
            protected DjqEdResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(getActivity()).getAllDjq(""+pagecode);
            }
            @Override
            protected void onPostExecute(final DjqEdResult result) {

                // The result is handed over only while the fragment still has a context.
                if(isDjqFragmentAttached()) djqFragmentWeakReference.get().getAllGameDjqEnd(result);


            }
        }.execute();
    }

    public void getEdDjq(){
        new AsyncTask<Void, Void, DjqEdResult>() {
            @Override
            protected DjqEdResult doInBackground(Void... params) {
                return GetDataImpl.getInstance(getActivity()).getEdDjq(""+pagecode2);
            }
            @Override
            protected void onPostExecute(final DjqEdResult result) {
                // Same delivery guard as getAllGameDjq, for the redeemed tab.
                if(isDjqFragmentAttached()) djqFragmentWeakReference.get().getEdDjqEnd(result);
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        // Clicking a tab clears only that tab's list and end flag and restarts it at page 1 before loading.
        // As on refresh, the adapter is notified first, so the list's count matches while the request is in flight.
        if(diq_all.getId()==v.getId()){
            diq_all.setTextColor(Color.parseColor("#FF6905"));
            diq_record.setTextColor(Color.parseColor("#000000"));
            type=DjqAdapter.VOUCHER;
            datas.clear();
            pagecode=1;
            isALLOver=false;
            adapter.notifyDataSetChanged();
            getAllGameDjq();
        }
        if(diq_record.getId()==v.getId()){
            diq_record.setTextColor(Color.parseColor("#FF6905"));
            diq_all.setTextColor(Color.parseColor("#000000"));
            type=DjqAdapter.VOUCHER_RECORD;
            datas2.clear();
            pagecode2=1;
            isEDOver=false;
            adapter.notifyDataSetChanged();
            getEdDjq();
        }
    }

    /**
     * Parses a yyyy-MM-dd date, which lands at midnight, and reports whether it lies before the
     * current moment, so today's date already counts as before.
     */
    private  boolean compare(String startDatetime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dateEnd = null;
        try {
            dateEnd = sdf.parse(startDatetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  dateEnd.before(new Date(System.currentTimeMillis()));
    }

    /**
     * Appends one page to datas. A null or empty response adds nothing, leaves the end flag
     * unchanged and takes the page counter back, but the list is still refreshed.
     */
    private void getAllGameDjqEnd(DjqEdResult result){
        if(result!=null&&result.getLists()!=null&&result.getLists().size()>0){
            datas.addAll(result.getLists());
            // e.g. now_page 3 with total_page 3 sets the end flag, and later bottom scrolls show a
            // toast instead of loading.
            if(result.getNow_page()==result.getTotal_page()){
                isALLOver=true;
            }
        }else if(pagecode>1){
            // The >1 guard keeps the counter at least 1: an empty first page leaves it at 1, an
            // empty page 4 takes it back to 3.
            pagecode--;
        }
        // Same adapter instance as this.adapter, reached through the weak reference.
        djqFragmentWeakReference.get().adapter.notifyDataSetChanged();

    }

    /**
     * Mirror of getAllGameDjqEnd for datas2, pagecode2 and isEDOver.
     */
    private void getEdDjqEnd(DjqEdResult result){
        if(result!=null&&result.getLists()!=null&&result.getLists().size()>0){
            datas2.addAll(result.getLists());
            if(result.getNow_page()==result.getTotal_page()){
                isEDOver=true;
            }
        }else if(pagecode2>1){
            pagecode2--;
        }
        djqFragmentWeakReference.get().adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the integer part by cutting at the first dot without rounding: "12.50" gives "12",
     * "9.99" gives "9", "30" stays "30", null or empty gives "0".
     */
    static String toPlatformCurrency(String source){
        if(TextUtils.isEmpty(source)) return "0";
        // 只保留整数部分
        int dot=source.indexOf(".");
        return dot<0?source:source.substring(0,dot);
    }

    /**
     * 对列表的数据重新排列
     */
    private void sequence(List<DjqEdResult.ListsBean>content){
        List<DjqEdResult.ListsBean>status3list=new ArrayList<DjqEdResult.ListsBean>();
        List<DjqEdResult.ListsBean>ctype3list=new ArrayList<DjqEdResult.ListsBean>();
        List<DjqEdResult.ListsBean>otherDjqlist=new ArrayList<DjqEdResult.ListsBean>();

        List<DjqEdResult.ListsBean>status3_ctype3list=new ArrayList<DjqEdResult.ListsBean>();
        List<DjqEdResult.ListsBean>status3_ctype_list=new ArrayList<DjqEdResult.ListsBean>();
        if(content!=null&&content.size()>0){
            for (DjqEdResult.ListsBean item:content){
                if("3".equals(item.getStatus())){
                    status3list.add(item);
                }else{
                    if("3".equals(item.getCouponlogtype())){
                        ctype3list.add(item);
                    }else{
                        otherDjqlist.add(item);
                    }
                }
            }

            if(status3list.size()>0){
                for(DjqEdResult.ListsBean item:status3list){
                    if("3".equals(item.getCouponlogtype())){
                        status3_ctype3list.add(item);
                    }else{
                        status3_ctype_list.add(item);
                    }
                }
            }
            // The items now live only in the temporary lists, and status3list is reused as the
            // buffer joining the two status-"3" groups.
            content.clear();
            status3list.clear();
            status3list.addAll(status3_ctype_list);
            status3list.addAll(status3_ctype3list);
            content.addAll(status3list);
            content.addAll(otherDjqlist);
            content.addAll(ctype3list);
        }

    }

    /**
     * True only when the weak reference is still set and getContext returns a context with
     * resources.
     */
    private boolean isDjqFragmentAttached(){
        if(djqFragmentWeakReference!=null&&djqFragmentWeakReference.get()!=null&&getContext()!=null&&getContext().getResources()!=null) return true;
        return false;
    }
}
