/*
 * Builds the idle main screen: buttons that open the free-order, own-order, menu and chat panels,
 * plus the count, base-position and last-chat indicators. All clicks go to the shared
 * MyFragment.onClick, and the indicators are filled right after the views are bound.
 */
package ru.dranezo.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.dranezo.yaxi.R;

public class MainFragment extends MyFragment {

	private Button b_freeorder;
	private Button b_menu;
	private Button b_myorder;
	private Button b_menu_ex;


	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// updateLatestPost and refreshIndicators run after initView because both skip views that
		// are still null.
		View view = inflater.inflate(R.layout.fragment_main, null);
		initView(view);
		updateLatestPost();
		refreshIndicators();
		return view;
	}

	void initView(View v) {

		b_freeorder = (Button) v.findViewById(R.id.b_freeorder);
		b_menu = (Button) v.findViewById(R.id.b_menu);
		b_myorder = (Button) v.findViewById(R.id.b_myorder);
		b_chat = (Button) v.findViewById(R.id.b_chat);
		b_menu_ex = (Button) v.findViewById(R.id.b_menu_ex);

		// Every button routes to MyFragment.onClick, which toggles the matching child panel.
		b_freeorder.setOnClickListener(this);
		b_menu.setOnClickListener(this);
		b_myorder.setOnClickListener(this);
		b_menu_ex.setOnClickListener(this);
		b_chat.setOnClickListener(this);
		

		// These are the inherited public views that refreshIndicators and updateLatestPost fill,
		// so this is the screen where all the indicators appear.
		t_count_freeorder = (TextView) v.findViewById(R.id.t_count_freeorder);
		t_count_myorder = (TextView) v.findViewById(R.id.t_count_myorder);
		t_position_base = (TextView) v.findViewById(R.id.t_position_base);
		t_chat_time = (TextView) v.findViewById(R.id.t_chat_time);
		t_chat_text = (TextView) v.findViewById(R.id.t_chat_text);

	}

}
