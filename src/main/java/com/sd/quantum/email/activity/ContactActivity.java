/*
 * Shows the local contacts with a search box and an alphabet side bar that stay in sync.
 * onIdlePrepare finds the views and onIdleFinish uses them, so that order matters. loadSortList
 * fetches filtered, letter-sorted entries from the shared ContactLoader, stores them in sortList,
 * and updates the adapter and the side-bar alphabet. Startup, search edits and the contact-saved
 * event all go through it. Tapping the bar scrolls the list, while scrolling the list highlights
 * the top entry's letter and flashes it in a bubble for one second.
 */
package com.sd.quantum.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.contact.ContactLoader;
import com.sd.quantum.email.contact.LocalContactSort;
import com.sd.quantum.email.event.ContactSaveEvent;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.sidebar.BubbleScroller;
import com.sd.quantum.email.table.LocalContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ContactAdapter;
import unnamed.UuidUtil;
import unnamed.ScrollerListener;
import unnamed.SimpleTextWatcher;

public class ContactActivity extends BaseActivity {

	private static final String TAG = "ContactActivity";
	/**
	 * Side-bar letters. Scroller indexes are read against this string, and it is replaced with the
	 * loader's alphabet after each load, so it matches what the scroller shows.
	 */
	private static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private ListView accountListView;
	private ContactAdapter contactAdapter;
	public ContactLoader contactLoader;
	private ImageView ivBack;
	private ImageView ivAdd;
	private EditText searchInput;
	private TextView tvShowLetter;
	private BubbleScroller scroller;
	/**
	 * Entries currently shown, in list order; each one's sortLetter maps list positions to
	 * side-bar letters.
	 */
	private List<LocalContactSort> sortList = new ArrayList<>();
	/**
	 * Set while a side-bar jump scrolls the list, so onScroll doesn't move the selected letter
	 * during the jump; cleared when scrolling goes idle.
	 */
	private boolean alphabetSelected = false;
	/**
	 * Letter last flashed; the bubble shows again only when the top letter changes. It starts as
	 * #.
	 */
	private String lastShowLetter = "#";
	private int activityType;
	private Timer dismissTimer;
	private TimerTask dismissTask;

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_contact_back:
					onBackPressed();
					break;
				case R.id.iv_contact_add:
					toAddPage();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Stops any pending hide so that an older timer can't hide a letter shown later.
	 */
	private void cancelDismissTask() {
		if (dismissTimer != null) {
			dismissTimer.cancel();
			dismissTimer = null;
		}

		if (dismissTask != null) {
			dismissTask.cancel();
			dismissTask = null;
		}
	}

	/**
	 * Shows the letter in the bubble and restarts a one-second timer that hides it on the UI
	 * thread, so each new letter pushes the hide back another second.
	 */
	private void handleShowLetter(String alpha) {
		if (tvShowLetter != null) {
			tvShowLetter.setText(alpha);
			tvShowLetter.setVisibility(View.VISIBLE);
			cancelDismissTask();
			dismissTimer = new Timer();
			dismissTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (tvShowLetter != null) {
								try {
									tvShowLetter.setVisibility(View.GONE);
								} catch (Exception e){
									e.printStackTrace();
								}
							}
						}
					});
				}
			};
			dismissTimer.schedule(dismissTask, 1000);
		}
	}

	/**
	 * Sticky main-thread event: after a contact is saved, the cache is refreshed and the list is
	 * reloaded with the current search text, so the filter is kept.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onMessageEvent(ContactSaveEvent event) {
		contactLoader.refreshCache();
		loadSortList(searchInput.getText().toString().trim());
	}

	@Override
	public void onIdlePrepare() {
		super.onIdlePrepare();
		setContentView(R.layout.activity_contact);
		accountListView = (ListView) findViewById(R.id.contact_list_setting);
		ivBack = (ImageView) findViewById(R.id.iv_contact_back);
		ivAdd = (ImageView) findViewById(R.id.iv_contact_add);
		searchInput = (EditText) findViewById(R.id.et_contact_keyword);
		tvShowLetter = (TextView) findViewById(R.id.tv_sort_letter);
		ivBack.setOnClickListener(clickListener);
		ivAdd.setOnClickListener(clickListener);
		if (accountListView != null) {
			scroller = (BubbleScroller) findViewById(R.id.bs_char_scroller);
			scroller.setScrollerListener(new ScrollerListener() {
				@Override
				public void onLetterIndexChanged(final int letterIndex) {

					// Scrolls to the first entry with the touched letter; a letter with no entries
					// leaves the list where it is. With entries A, A, B, C, touching B scrolls to
					// position 2.
					if (sortList != null && sortList.size() > 0) {
						String key = String.valueOf(ALPHABET.charAt(letterIndex));
						for (int i = 0; i < sortList.size(); i++) {
							if (sortList.get(i).sortLetter.equals(key)) {
								alphabetSelected = true;
								accountListView.smoothScrollToPosition(i);
								break;
							}
						}
					}
				}

				@Override
				public void onLetterTouchMove(float y, int letterIndex) {
					String key = String.valueOf(ALPHABET.charAt(letterIndex));
					for (int i = 0; i < sortList.size(); i++) {
						if (sortList.get(i).sortLetter.equals(key)) {
							alphabetSelected = true;
							accountListView.smoothScrollToPosition(i);
							break;
						}
					}
				}
			});

			accountListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// 0 is the idle scroll state, so the end of any scroll turns letter tracking
					// back on.
					if (scrollState == 0) {
						alphabetSelected = false;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (alphabetSelected || sortList == null || sortList.size() == 0) {
						return;
					}
					// At the top, the first bar letter is selected. At the bottom, the last
					// entry's letter is used, since the top row there may belong to an earlier
					// letter.
					if (firstVisibleItem == 0) {
						scroller.setSelectedIndex(0);
						return;
					}
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						String showLetter = sortList.get(sortList.size() - 1).sortLetter;
						if (!lastShowLetter.equals(showLetter)) {
                            scroller.setSelectedLetter(showLetter);
                            lastShowLetter = showLetter;
							handleShowLetter(lastShowLetter);
						}
						return;
					}
					// Otherwise the top visible entry decides the letter: with A, A, B, C and
					// first visible item 2, B is selected and flashed.
					String letterSort = sortList.get(firstVisibleItem).sortLetter;
					scroller.setSelectedLetter(letterSort);
					if (!lastShowLetter.equals(letterSort)) {
						scroller.setSelectedLetter(letterSort);
						lastShowLetter = letterSort;
						handleShowLetter(letterSort);
					}
				}
			});

		}
	}

	@Override
	public void onIdleFinish() {
		super.onIdleFinish();
		if (accountListView != null) {
			// activityType 1 means the screen was opened to pick a contact; any other value,
			// including a missing extra, opens the contact's details.
			activityType = getIntent().getIntExtra("activityType", 0);
			contactAdapter = new ContactAdapter(this, new ArrayList<LocalContactSort>(), true);
			accountListView.setAdapter(contactAdapter);
			accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					LocalContact localContact = ((LocalContactSort) contactAdapter.getItem(position)).localContact;
					String uuid = localContact.getUuid();
					// A contact without a uuid gets one and is saved first, so the detail screen
					// can look it up by uuid and a returned contact carries one.
					if (TextUtils.isEmpty(uuid)) {
						uuid = UuidUtil.randomUuid();
						localContact.setUuid(uuid);
						localContact.save();
					}
					if (activityType == 1) {
						Intent intent = new Intent();
						intent.putExtra("contactData", localContact);
						intent.putExtra("SEND_TYPE", 1001);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Intent intent = new Intent(ContactActivity.this, ContactDetailActivity.class);
						intent.putExtra("CONTACT_UUID_KEY", uuid);
						startActivity(intent);
					}
				}
			});
			// The cache is refreshed before the first, unfiltered load; after that, the search box
			// reloads on every edit with the trimmed text.
			contactLoader = ContactLoader.getInstance();
			contactLoader.refreshCache();
			loadSortList("");
			searchInput.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					if (s == null) {
						loadSortList("");
					} else {
						loadSortList(s.toString().trim());
					}
				}
			});
		}
	}

	/**
	 * Loads on the calling thread and swaps sortList right away, while the adapter data and the
	 * alphabet are updated on the UI thread.
	 */
	private void loadSortList(String keyword) {
		final List<LocalContactSort> sortItems = contactLoader.load(keyword);
		sortList = sortItems;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				contactAdapter.setData(sortItems);
                ALPHABET = ContactLoader.getAlphabet();
				scroller.setAlphabet(ALPHABET);
			}
		});
	}

	/**
	 * Opens the empty add-contact form, then shuts down the inherited executor if it is still
	 * running; any error from that is ignored.
	 */
	private void toAddPage() {
		Intent intent = new Intent(this, AddContactActivity.class);
		intent.putExtra("CONTACT_OPERATE_TYPE", "CONTACT_TYPE_EMPTY");
		startActivity(intent);
		try {
			if (executor != null && !executor.isShutdown()) {
				executor.shutdown();
			}
		} catch (Exception e) {

		}
	}
}
