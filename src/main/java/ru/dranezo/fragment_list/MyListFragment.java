package ru.dranezo.fragment_list;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dranezo.adapter.ListMyAdapter;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.yaxi.R;

/**
 * The driver's own orders. Rows are not clickable as a whole: take and decline are the row
 * buttons of ListMyAdapter.
 */
public class MyListFragment extends ListFragment {
	ListMyAdapter myAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Same layout as the free list: only a ListView with @android:id/list is needed.
		return inflater.inflate(R.layout.fragment_list_order, null);
	}

	/**
	 * A new adapter is built on each call, so a replaced MyGlobal.listMyOrder is picked up. A null
	 * list keeps the previous adapter.
	 */
	public void reLoad(){
		if(MyGlobal.listMyOrder != null){
			myAdapter = new ListMyAdapter(MyGlobal.listMyOrder);
			setListAdapter(myAdapter);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		reLoad();
	};

	public void refreshListFragment(){
		reLoad();
	}

}
