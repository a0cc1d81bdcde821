/*
 * Shows a multiple-choice dialog of the vouchers that GetDataImpl returns for the amount given to
 * setDeduction. The amount is read when the dialog loads, so without that call it queries with 0.
 * The voucher objects and the adapter's labels fill two lists in the same pass and order, so row i
 * of the list view is voucher i. Loading runs in an AsyncTask, so the rows appear after the view
 * is returned. Pressing confirm before they arrive hands back an empty list.
 */
package com.fendevio.sdk.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fendevio.sdk.domain.DeductionInfo;
import com.fendevio.sdk.domain.SetOnSelectDeduction;
import com.fendevio.sdk.util.GetDataImpl;
import com.fendevio.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the signed-in account's vouchers usable for the payment. The rows ticked when the confirm
 * button is pressed are handed back, none when nothing is ticked.
 */
public class DeductionFragment2 extends DialogFragment {
    private SetOnSelectDeduction onSelectDeduction;
    /**
     * The amount passed to getDeductions; 0 unless setDeduction was called.
     */
    private double money;

    public void setDeduction(SetOnSelectDeduction onSelectDeduction, double money) {
        this.onSelectDeduction = onSelectDeduction;
        this.money = money;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "ttw_deduction"), container, false);
        final ListView listView = view.findViewById(MResource.getIdByName(getActivity(), "id", "deduction_list"));
        final List<DeductionInfo> deductions = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        view.findViewById(MResource.getIdByName(getActivity(), "id", "deduction_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<DeductionInfo> selected = new ArrayList<>();
                // Positions that were never set read as false, so unticked rows are skipped.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                // Looping over the vouchers, not over the checked array, keeps the returned list
                // in display order.
                for (int i = 0; i < deductions.size(); i++) {
                    if (checked.get(i)) {
                        selected.add(deductions.get(i));
                    }
                }
                // A dialog restored after the screen was recreated has no pay screen to tell.
                if (onSelectDeduction != null) {
                    onSelectDeduction.getDeduction(selected);
                }
                dismiss();
            }
        });
        new AsyncTask<Void, Void, List<DeductionInfo>>() {
            @Override
            protected List<DeductionInfo> doInBackground(Void... voids) {
                return GetDataImpl.getInstance(getActivity()).getDeductions(money);
            }

            @Override
            protected void onPostExecute(List<DeductionInfo> result) {
                // Stored before the labels are added so that a checked position indexes the
                // matching voucher.
                deductions.addAll(result);
                // Type "3" vouchers deduct their amount, the others their coupon_money.
                for (DeductionInfo info : result) {
                    // A type "3" voucher with amount "20" shows as "20元"; another voucher with
                    // coupon_money "5" shows as "5元".
                    adapter.add(("3".equals(info.getType()) ? info.getAmount() : info.getCoupon_money()) + "元");
                }
            }
        }.execute();
        return view;
    }
}
