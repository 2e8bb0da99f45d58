package ru.dranezo.fragment_list;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dranezo.adapter.ListOrderHistoryAdapter;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.yaxi.R;

/**
 * History of completed orders, grouped by day (Сегодня / Вчера / Ранее) as DBAdapter returns them.
 */
public class OrderHistoryListFragment extends ListFragment {
	ListOrderHistoryAdapter orderHistoryAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_order, null);
	}

	/**
	 * Reads the table again on each call, so an order completed since the last opening is listed.
	 */
	public void reLoad(){
		orderHistoryAdapter = new ListOrderHistoryAdapter(MyGlobal.dataBase.getOrderHistoryList());
		setListAdapter(orderHistoryAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		reLoad();
	};

}
