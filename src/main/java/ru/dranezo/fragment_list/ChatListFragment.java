/*
 * Shows chat messages from MyGlobal.listChatMess with an input field and two buttons: one sends
 * the typed text to the server through ProcessingSockets, the other starts speech recognition.
 * Recognized text comes back through setSpeechInput, and each reload builds a fresh adapter over
 * the current list.
 */
package ru.dranezo.fragment_list;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import ru.dranezo.adapter.ListChatAdapter;
import ru.dranezo.class_ex.SpeechRecognitionHelper;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.ProcessingSockets;
import ru.dranezo.yaxi.R;

public class ChatListFragment extends ListFragment implements android.view.View.OnClickListener{
	/**
	 * Set in initView, so they stay null until onCreateView has run.
	 */
	private Button b_speech_input, b_chat_enter;
	private EditText eT_chat;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_chat, null);
		initView(view);
		return view; 
	}
	
	private void initView(View v){
		b_speech_input = (Button) v.findViewById(R.id.b_speech_input);
		b_chat_enter = (Button) v.findViewById(R.id.b_chat_enter);
		b_speech_input.setOnClickListener(this);
		b_chat_enter.setOnClickListener(this);
		eT_chat = (EditText) v.findViewById(R.id.eT_chat);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_speech_input:
			SpeechRecognitionHelper.run(getActivity());
			break;
		case R.id.b_chat_enter:
			String mess = eT_chat.getText().toString();
			// Empty input is not sent, and the field is cleared only after a send, so "abc" is
			// sent once and then erased.
			if(!mess.equals("")){
				MyGlobal.sendServerMessage(ProcessingSockets.sendMyMessage(mess));
				eT_chat.setText("");
			}
			break;

		default:
			break;
		}
	}

	public void setSpeechInput(String mess) {
		// Only fills the field; sending still waits for the enter button.
		eT_chat.setText(mess);
	}
	
	public void reLoad(){
		if(MyGlobal.listChatMess != null){
			setListAdapter(new ListChatAdapter(MyGlobal.listChatMess));	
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
