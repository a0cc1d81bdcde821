/*
 * Builds a single-choice list of the pay channels in code and hands the tapped channel back
 * through SetOnSelectPayMethod. The channels and the current channel id come in through the
 * constructor or setDeduction. The no-argument constructor leaves an empty list, a null listener
 * and a current id of 0. A tap closes the dialog right after the callback.
 */
package com.fendevio.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fendevio.sdk.domain.ChannelMessage;
import com.fendevio.sdk.domain.SetOnSelectPayMethod;

import java.util.ArrayList;
import java.util.List;

/** Lists the pay channels with the current one ticked; a chosen row is handed back and closes it. */
public class PayMethodFragment extends DialogFragment {
    private SetOnSelectPayMethod onSelectPayMethod;
    private List<ChannelMessage> channels = new ArrayList<>();
    /**
     * Used only to tick the matching row; if no channel has this id, no row is ticked.
     */
    private int currentChannelId;

    public PayMethodFragment() {
    }

    public PayMethodFragment(SetOnSelectPayMethod onSelectPayMethod, List<ChannelMessage> channels, int currentChannelId) {
        setDeduction(onSelectPayMethod, channels);
        this.currentChannelId = currentChannelId;
    }

    public void setDeduction(SetOnSelectPayMethod onSelectPayMethod, List<ChannelMessage> channels) {
        this.onSelectPayMethod = onSelectPayMethod;
        // The list is null while the channels are still loading; the dialog then lists nothing.
        this.channels = channels == null ? new ArrayList<ChannelMessage>() : channels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        for (ChannelMessage channel : channels) {
            names.add(channel.channelDes);
        }
        ListView listView = new ListView(getActivity());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < channels.size(); i++) {
            // With a current id of 3, the row whose channelId is 3 is ticked and every other row
            // is cleared.
            listView.setItemChecked(i, channels.get(i).channelId == currentChannelId);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes channels directly because the names were built from channels in
                // the same order.
                onSelectPayMethod.setPayData(channels.get(position), position);
                dismiss();
            }
        });
        return listView;
    }
}
