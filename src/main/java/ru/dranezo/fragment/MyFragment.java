/*
 * Common base for the app's screens: it owns one instance of each sliding panel and shows at most
 * one of them at a time in the R.id.menu_fragment container of its child fragment manager.
 * memuFragment records which panel is open, and every show call toggles, so pressing the same
 * button twice closes the panel. Opening the free or own order lists also sends a request to the
 * server. The refresh, chat and indicator methods read shared state from StateModesOrder and
 * MyGlobal and only touch views that a subclass has bound. Most of the remaining hooks are empty
 * defaults for subclasses.
 */
package ru.dranezo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;

import ru.dranezo.class_my.Constants.MemuForFragment;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.ProcessingSockets;
import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.fragment_list.BaseListFragment;
import ru.dranezo.fragment_list.BorderListFragment;
import ru.dranezo.fragment_list.ChangeTariffListFragment;
import ru.dranezo.fragment_list.ChatListFragment;
import ru.dranezo.fragment_list.FreeListFragment;
import ru.dranezo.fragment_list.MenuFragment;
import ru.dranezo.fragment_list.MyListFragment;
import ru.dranezo.fragment_list.OrderHistoryListFragment;
import ru.dranezo.yaxi.MainActivity;
import ru.dranezo.yaxi.R;

public abstract class MyFragment extends Fragment implements View.OnClickListener {

	/**
	 * Public views that subclasses may bind in their own initView; any left null are skipped by
	 * refreshIndicators and updateLatestPost.
	 */
	public TextView t_count_freeorder;
	public TextView t_count_myorder;
	public TextView t_position_base;
	public TextView t_chat_time;
	public TextView t_chat_text;
	public Button b_chat;
	public Button b_menu_ex;

	/**
	 * Each panel is created once per onCreate and reused, so toggling a panel keeps the same
	 * instance.
	 */
	BaseListFragment baseFragment;
	BorderListFragment borderFragment;
	FreeListFragment freeFragment;
	MyListFragment myFragment;
	MenuFragment menuFragment;
	ChatListFragment chatFragment;
	OrderHistoryListFragment orderHistoryFragment;
	ChangeTariffListFragment changeTariffFragment;
	ChangeTariffListFragment secondOrderFragment;
	PanelWithClientFragment panelWithClientFragment;

	/**
	 * Which panel is shown in menu_fragment, or NULL when none is; removeFragment and the toggling
	 * replaceFragment keep it up to date.
	 */
	public MemuForFragment memuFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initFragment();
	}

	protected void initFragment() {
		baseFragment = new BaseListFragment();
		borderFragment = new BorderListFragment();
		freeFragment = new FreeListFragment();
		myFragment = new MyListFragment();
		menuFragment = new MenuFragment();
		chatFragment = new ChatListFragment();
		orderHistoryFragment = new OrderHistoryListFragment();
		changeTariffFragment = new ChangeTariffListFragment();
		secondOrderFragment = new ChangeTariffListFragment();
		// The second-order panel reuses the tariff list class, told apart only by this flag.
		secondOrderFragment.isSecondOrder = true;
		panelWithClientFragment = new PanelWithClientFragment();
		
		memuFragment = MemuForFragment.NULL;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_freeorder:
			showMenuFree();
			break;
		case R.id.b_menu:
			showMenuMenu();
			break;
		case R.id.b_base:
			showMenuBase();
			break;
		case R.id.b_myorder:
			showMenuMy();
			break;
		case R.id.b_menu_ex:
			// While the activity is in its with-client state, this button opens the with-client
			// panel instead of the general menu.
			if (((MainActivity) getActivity()).isShowWithClient()) {
				showFragmentMenu();
			} else {
				showMenuMenu();
			}
			break;
		case R.id.b_chat:
			showMenuChat();
			break;
		default:
			break;
		}
	}

	private void removeFragment(Fragment fragment) {
		
		FragmentTransaction fragmentTransaction = getChildFragmentManager()
				.beginTransaction();
		
		fragmentTransaction.remove(fragment).commit();
		// Resetting to NULL means the next show call for any panel opens it.
		memuFragment = MemuForFragment.NULL;
	}

	private void replaceFragment(Fragment fragment) {
		
		FragmentTransaction fragmentTransaction = getChildFragmentManager()
				.beginTransaction();
		// This overload only swaps the container's content; the caller must update memuFragment
		// itself.
		fragmentTransaction
				.replace(R.id.menu_fragment, fragment).commit();
	}

	// Toggles the given menu: closes it if already open, otherwise opens it.
	// Returns true when the menu ends up closed.
	private boolean replaceFragment(Fragment fragment, MemuForFragment memu) {
		if (memuFragment == memu) {
			removeFragment(fragment);
		} else {
			replaceFragment(fragment);
			memuFragment = memu;
		}
		// For example, with CHAT open, showing MENU replaces it and returns false; showing MENU
		// again removes it, sets NULL and returns true.
		return memuFragment != memu;
	}

	private boolean showMenuBase() {
		return replaceFragment(baseFragment, MemuForFragment.BASELIST);
	}

	private boolean showMenuBorder() {
		return replaceFragment(borderFragment, MemuForFragment.BORDERLIST);
	}
	

	private boolean showMenuFree() {
		// The server request is sent only when this call is about to open the list, not when it
		// closes it.
		if (memuFragment != MemuForFragment.FREELIST) {
			MyGlobal.sendServerMessage(ProcessingSockets.sendGetFreeOrder());
		}
		return replaceFragment(freeFragment, MemuForFragment.FREELIST);
	}


	private boolean showMenuMy() {
		if (memuFragment != MemuForFragment.MYLIST) {
			MyGlobal.sendServerMessage(ProcessingSockets.sendGetMyOrder());
		}
		return replaceFragment(myFragment, MemuForFragment.MYLIST);
	}

	private boolean showMenuMenu() {
		return replaceFragment(menuFragment, MemuForFragment.MENU);
	}

	private boolean showMenuChat() {
		return replaceFragment(chatFragment, MemuForFragment.CHAT);
	}

	private boolean showOrderHistory() {
		return replaceFragment(orderHistoryFragment,
				MemuForFragment.ORDERHISTORY);
	}
	
	public boolean showMenuChangeTariff(){
		return replaceFragment(changeTariffFragment,
				MemuForFragment.CHANGETARIFF);
	}
	
	public boolean showMenuSecondOrder(){
		return replaceFragment(secondOrderFragment,
				MemuForFragment.SECONDORDER);
	}
	
	public boolean showFragmentMenu(){
		return replaceFragment(panelWithClientFragment,
				MemuForFragment.PANELWITHCLIENT);
	}

	/**
	 * Only the menus listed here can be opened this way; any other value, including NULL, does
	 * nothing.
	 */
	public void showFragmentMenu(MemuForFragment menu) {
		switch (menu) {
		case BASELIST:
			showMenuBase();
			break;
		case BORDERLIST:
			showMenuBorder();
			break;
		case FREELIST:
			// showMenuFree already requests free orders when it opens the list; this branch sends
			// the request when the call instead closed the list.
			if (showMenuFree()) {

				MyGlobal.sendServerMessage(ProcessingSockets.sendGetFreeOrder());
			}
			break;
		case MYLIST:
			showMenuMy();
			break;

		case CHAT:
			showMenuChat();
			break;

		case ORDERHISTORY:
			showOrderHistory();
			break;
		default:
			break;
		}
	}

	public void onBackPressedMenu() {
		// Removes whichever panel is open; with NULL nothing is removed and the state stays NULL.
		switch (memuFragment) {
		case BASELIST:
			removeFragment(baseFragment);
			break;
		case BORDERLIST:
			removeFragment(borderFragment);
			break;
		case FREELIST:
			removeFragment(freeFragment);
			break;
		case MYLIST:
			removeFragment(myFragment);
			break;
		case MENU:
			removeFragment(menuFragment);
			break;
		case CHAT:
			removeFragment(chatFragment);
			break;
		case CHANGETARIFF:
			removeFragment(changeTariffFragment);
			break;
		case SECONDORDER:
			removeFragment(secondOrderFragment);
			break;
		case PANELWITHCLIENT:
			removeFragment(panelWithClientFragment);
			break;
		case ORDERHISTORY:
			removeFragment(orderHistoryFragment);
			break;

		default:
			break;
		}

	}

	public void refreshListFragment(MemuForFragment memuForFragment) {
		// The switch is on the open panel, not on the argument, so only a visible list is
		// refreshed; the indicators are refreshed in every case.
		switch (memuFragment) {
		case BASELIST:
			baseFragment.refreshListFragment();
			break;
		case FREELIST:
			freeFragment.refreshListFragment();
			break;
		case MYLIST:
			myFragment.refreshListFragment();
			break;
		case CHAT:
			chatFragment.refreshListFragment();
			break;
		default:
			break;
		}
		refreshIndicators();
	}

	/**
	 * Empty default hooks; a subclass overrides the ones it needs, as CompleteFragment does with
	 * setPrice.
	 */
	public void enableWaitingTime(boolean isStay) {

	}

	public void reflashData() {

	}

	public void tariffEdit(String name) {

	}

	public void refreshIndicators() {
		if (t_position_base != null) {
			// Each indicator is shown only for a nonzero value; a zero hides it instead of showing
			// 0.
			if (StateModesOrder.numerOnBase != 0) {
				t_position_base.setVisibility(View.VISIBLE);
				t_position_base.setText(StateModesOrder.numerOnBase + "");
				if (StateModesOrder.isChangeNumerOnBase) {
					StateModesOrder.isChangeNumerOnBase = false;
				}
			} else {
				t_position_base.setVisibility(View.GONE);
			}
		}
		if (t_count_freeorder != null) {
			if (StateModesOrder.countFreeOrder != 0) {
				t_count_freeorder.setVisibility(View.VISIBLE);
				t_count_freeorder.setText(StateModesOrder.countFreeOrder + "");
				// The change flag makes the new-order sound play once per change; clearing it
				// stops later refreshes from replaying it.
				if (StateModesOrder.isChangeCountFreeOrder) {
					((MainActivity) getActivity()).playNewFreeOrder();
					StateModesOrder.isChangeCountFreeOrder = false;
				}
			} else {
				t_count_freeorder.setVisibility(View.GONE);
			}
		}
		if (t_count_myorder != null) {
			if (StateModesOrder.countMyOrder != 0) {
				t_count_myorder.setVisibility(View.VISIBLE);
				t_count_myorder.setText(StateModesOrder.countMyOrder + "");
			} else {
				t_count_myorder.setVisibility(View.GONE);
			}
		}

	}

	public void updateLatestPost() {
		if (t_chat_time != null && t_chat_text != null) {
			// The preview keeps its previous text while lastMessage is empty.
			if (!MyGlobal.lastMessage.equals("")) {
				t_chat_time.setText(MyGlobal.lastTime);
				t_chat_text.setText(MyGlobal.lastMessage);
			}
			
			// An open chat panel is reloaded so the new message appears there too.
			switch (memuFragment) {
			case CHAT:
				chatFragment.reLoad();
				break;
			default:
				break;
			}
		}
	}

	public void setSpeechInput(String mess) {
		// Speech input is dropped unless the chat panel is open.
		if (memuFragment == MemuForFragment.CHAT) {
			chatFragment.setSpeechInput(mess);
		}

	}

	public void setDistanceDuration(double distance, long duration) {
		
	}

	public void setDistanceUndefined() {
		
	}

	public void setTaximeter(int taximeter) {
		
	}

	public void setPrice() {

	}
	@Override
	public void onDetach() {
		super.onDetach();
		 
		// Reset the support library's child fragment manager so it is recreated on reattach
		try
		{
		   // The private field is looked up by name; if it is absent or cannot be set, detaching
		   // throws a RuntimeException.
		   Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
		   childFragmentManager.setAccessible(true);
		   childFragmentManager.set(this, null);
		}
		catch (NoSuchFieldException e)
		{
		   throw new RuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
		   throw new RuntimeException(e);
		}
	}
}
