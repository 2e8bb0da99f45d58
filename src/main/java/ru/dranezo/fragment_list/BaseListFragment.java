/*
 * Shows MyGlobal.listBase in a list through a ListBaseAdapter created once per view creation.
 * onStart attaches that adapter when the list exists, and refreshListFragment redraws it in place,
 * so onCreateView must have run first.
 */
package ru.dranezo.fragment_list;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dranezo.adapter.ListBaseAdapter;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.yaxi.R;

public class BaseListFragment extends ListFragment {
	ListBaseAdapter baseAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseAdapter = new ListBaseAdapter(MyGlobal.listBase); 
		return inflater.inflate(R.layout.fragment_list_base, null);
	}

	public void reLoad(){
		if(MyGlobal.listBase != null){
			setListAdapter(baseAdapter);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		reLoad();
	};
	
	public void refreshListFragment(){
		baseAdapter.notifyDataSetChanged();
	}
}
