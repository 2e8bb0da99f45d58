/*
 * Lists free orders from MyGlobal.listFreeOrder; tapping one stores it as StateModesOrder.newOrder
 * and has MainActivity show it. Each start or refresh replaces the adapter with a new one over the
 * current list, and nothing is set while the list is null.
 */
package ru.dranezo.fragment_list;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.dranezo.adapter.ListFreeAdapter;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.yaxi.MainActivity;
import ru.dranezo.yaxi.R;

public class FreeListFragment extends ListFragment {
	ListFreeAdapter freeAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_order, null);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes the global list that the last reLoad used, so row 0 maps to its
		// first order.
		StateModesOrder.newOrder = MyGlobal.listFreeOrder.get(position);
		
		((MainActivity)getActivity()).viewNewOrder();
	}
	
	public void reLoad(){
		if(MyGlobal.listFreeOrder != null){
			freeAdapter = new ListFreeAdapter(MyGlobal.listFreeOrder);
			setListAdapter(freeAdapter);	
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
