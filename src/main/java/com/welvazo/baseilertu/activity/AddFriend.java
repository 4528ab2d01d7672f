/*
 * Lets the user search for other members by keyword and send friend requests from the results.
 * Pressing Enter resets the list and page counter and calls searchUser. Scrolling to the bottom
 * raises the page and calls it again while the server reports more items. Both search and add go
 * through RequestTask, which hands the XML reply to onRequestCompleted, and the shared currentTask
 * field decides how that reply is read. The users list is shared with UsersAdapter, so every
 * change to it is followed by notifyDataSetChanged.
 */
package com.welvazo.baseilertu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvazo.baseilertu.R;
import com.welvazo.baseilertu.common.AsyncListener;
import com.welvazo.baseilertu.common.BaseActivity;
import com.welvazo.baseilertu.common.Constants;
import com.welvazo.baseilertu.common.DbHandler;
import com.welvazo.baseilertu.common.ImageLoader;
import com.welvazo.baseilertu.common.RequestTask;
import com.welvazo.baseilertu.common.Utils;
import com.welvazo.baseilertu.common.XMLUtils;
import com.welvazo.baseilertu.entity.User;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AddFriend extends BaseActivity implements AsyncListener {
	/**
	 * Values for currentTask that label which request was sent last, so onRequestCompleted knows
	 * whether to parse search results or remove an added user.
	 */
	private final int SEARCH_USER = 0;
	private final int ADD_FRIEND = 1;

	AlertDialog mAlertDialog;
	DbHandler db;

	EditText txtSearch;
	ListView mListView;

	View footer;
	private int page;

	private boolean isLoading;
	private boolean hasMoreToLoad;

	/**
	 * User whose Add button was tapped last; onRequestCompleted removes exactly this object from
	 * users once the add succeeds.
	 */
	private User user;
	private List<User> users;
	private UsersAdapter adapter;
	private int currentTask;

	private String searchStr;

	/**
	 * Starting with isLoading true and hasMoreToLoad false keeps onScroll from requesting pages
	 * before the first Enter-triggered search.
	 */
	public AddFriend() {
		page = 0;
		isLoading = true;
		hasMoreToLoad = false;

		searchStr = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mListView = findViewById(R.id.lv_users);
		// The footer is inflated hidden and added as a non-selectable footer. It is removed when
		// the last page arrives and added again on a new search.
		footer = getLayoutInflater().inflate(R.layout.footer_loading, null);
		footer.setVisibility(View.GONE);
		mListView.addFooterView(footer, null, false);

		users = new ArrayList<User>();
		// The adapter holds the same list object as users, so the activity edits the data directly
		// and only has to notify the adapter.
		adapter = new UsersAdapter(this, users);
		mListView.setAdapter(adapter);
		initView();
	}

	private void initView() {

		mListView.setOnScrollListener(onScrollListener);

		txtSearch = findViewById(R.id.addfriend_search);
		txtSearch.setOnKeyListener(onKeyListener);
		db = new DbHandler(AddFriend.this);
		// Hint text comes from the JSON stored in the friend field of language row 0. If parsing
		// fails or the ph_search key is missing, the layout's own hint stays.
		String i_friend = db.getLanguage(0).getFriend();
		try {

			JSONObject json = new JSONObject(i_friend);
			txtSearch.setHint(json.getString("ph_search"));

		} catch (Exception e) {
			Log.d("error title", "error" + e);

		}


	}

	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the key-down of Enter starts a search, so the matching key-up doesn't fire a
			// second request; returning true consumes the key.
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
				users.clear();
				adapter.notifyDataSetChanged();

				page = 0;
				// A previous search with no more pages removed the footer, so it is put back for
				// the fresh result set.
				if (mListView.getFooterViewsCount() == 0) {
					footer.setVisibility(View.GONE);
					mListView.addFooterView(footer, null, false);
				}

				searchStr = txtSearch.getText().toString();
				searchUser();

				// Hide keyboard
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
				return true;
			}
			return false;
		}
	};

	/**
	 * Builds one row per user with image, name and Add button, recycling row views through a
	 * ViewHolder stored in the view tag.
	 */
	public class UsersAdapter extends BaseAdapter {
		private List<User> items = new ArrayList<User>();
		private LayoutInflater layoutInflater;

		public ImageLoader imageLoader;

		public UsersAdapter(Context context, List<User> items) {
			layoutInflater = LayoutInflater.from(context);
			this.items = items;

			imageLoader = new ImageLoader(context, R.drawable.default_user);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public User getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		private class ViewHolder {
			ImageView image;
			TextView name;
			Button add;
		}

		@Override
		public View getView(int pos, View view, final ViewGroup viewGroup) {
			ViewHolder holder;
			final User item = items.get(pos);

			if (view == null) {
				view = layoutInflater.inflate(R.layout.lv_users, null);

				holder = new ViewHolder();
				holder.image = view.findViewById(R.id.users_image);
				holder.name = view.findViewById(R.id.users_name);
				holder.add = view.findViewById(R.id.users_btnAdd);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			imageLoader.displayImage(holder.image, item.getImageUrl());
			holder.name.setText(Utils.getUserName(item));

			// The listener is replaced on every bind, so a recycled row always adds the user it
			// currently shows.
			holder.add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					user = item;

					addFriend(user.getId());
				}
			});

			return view;
		}

	}

	public void searchUser() {
		// The keyword is HTML-encoded so characters such as < or & don't break the XML body;
		// lastpage carries the zero-based page counter.
		String userRequest = "<searchkeyword>" + TextUtils.htmlEncode(searchStr) + "</searchkeyword>";
		userRequest += "<lastpage>" + page + "</lastpage>";
		String request = Utils.generateRequest("shoplomo.friend-search", AddFriend.this, preferences, "", userRequest);

		// Set before sending so onScroll can't start another page request while this one is in
		// flight.
		isLoading = true;

		currentTask = SEARCH_USER;
		RequestTask requestTask = new RequestTask(this, this);
		requestTask.setShowProgressDialog(true);
		requestTask.execute(Constants.URL_SEARCH_USER, request);
	}

	public void addFriend(long id) {
		String userRequest = "<user id=\"" + id + "\"></user>";
		String request = Utils.generateRequest("shoplomo.friend-add", AddFriend.this, preferences, "", userRequest);

		currentTask = ADD_FRIEND;
		RequestTask requestTask = new RequestTask(this, this);
		requestTask.setShowProgressDialog(true);
		requestTask.execute(Constants.URL_ADD_FRIEND, request);
	}

	@Override
	public void onRequestCompleted(String response) {
		footer.setVisibility(View.GONE);

		if (response != null) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;

			try {
				builder = factory.newDocumentBuilder();
				Document doc = builder.parse(new InputSource(new StringReader(response)));

				// Any errorDesc element means the server refused the request. The dialog is shown,
				// and for a search isLoading stays true, which triggers the page rollback at the
				// end.
				NodeList list = doc.getElementsByTagName("errorDesc");
				if (list.getLength() > 0) {
					mAlertDialog = Utils.alertError(AddFriend.this, doc, mAlertDialog);
				} else if (currentTask == ADD_FRIEND) {
					users.remove(user);
					adapter.notifyDataSetChanged();
				} else if (currentTask == SEARCH_USER) {
					// Each V3user element becomes a Member user. An element with a missing or
					// non-numeric id throws and is skipped without dropping the rest.
					NodeList nodes = doc.getElementsByTagName("V3user");
					int total = nodes.getLength();

					for (int i = 0; i < total; i++) {
						try {
							Element userNode = (Element) nodes.item(i);

							long idUser = Long.parseLong(userNode.getAttribute("id"));
							String given = XMLUtils.getString(userNode, "given");
							String family = XMLUtils.getString(userNode, "family");
							String imageUrl = XMLUtils.getString(userNode, "imageUrl");
							User user = new User(idUser, "", given, family, "", User.UserType.Member, true, imageUrl, "");
							users.add(user);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// haveMoreItems decides whether scrolling can fetch another page. When it is
					// false the footer is removed, so the list ends at the last user.
					hasMoreToLoad = XMLUtils.getBoolean(doc, "haveMoreItems");
					adapter.notifyDataSetChanged();

					isLoading = false;
					if (hasMoreToLoad) {
						footer.setVisibility(View.GONE);
					} else {
						mListView.removeFooterView(footer);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A page that failed is asked for again on the next scroll
		if (isLoading) {
			// Example: scrolling raised page from 1 to 2 and that search never reached the success
			// branch, so page drops back to 1. The add path never sets isLoading, so it doesn't
			// reach here unless a search is still marked loading.
			page--;
			isLoading = false;
		}
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Fires when the last visible position reaches the adapter total, footer included; for
			// example, first item 10 plus 5 visible equals a total of 15.
			if (hasMoreToLoad && (firstVisibleItem + visibleItemCount) == totalItemCount) {
				// isLoading blocks duplicate requests while scroll events keep arriving during a
				// load.
				if (!isLoading && Utils.checkConnection(AddFriend.this)) {
					page++;
					searchUser();
				}
			}

		}
	};

	@Override
	public View.OnClickListener getTopLeftListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The top-left button returns RESULT_CANCELED so the caller knows no change is
				// reported.
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		};
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps an open error dialog from outliving the paused window.
		if (mAlertDialog != null)
			mAlertDialog.dismiss();
	}

	@Override
	protected String getActivityTitle() {
		// The title comes from title_add_friend in the common JSON; R.string.sign_up is used only
		// when that lookup fails.
		db = new DbHandler(AddFriend.this);
		String titles = getString(R.string.sign_up);
		String i_common = db.getLanguage(0).getCommon();
		try {

			JSONObject json = new JSONObject(i_common);
			titles = json.getString("title_add_friend");

		} catch (Exception e) {
			Log.d("error title", "error" + e);

		}
		return titles;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_addfriend;
	}
}
