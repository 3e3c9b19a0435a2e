/*
 * Builds and runs a side drawer panel with a fixed header bar on top (a search box with history
 * suggestions, a refresh icon and an add-stream icon) and a ViewFlipper below it. The flipper
 * holds up to four pages: tabbed media fragments, search results with two filter spinners, the
 * channels of a chosen playlist, and a form that plays a typed URL. showNextLayout builds each
 * page the first time it is requested, records its flipper index in an INDEX_ field and tracks the
 * shown page in currentLayout. Searches and playlist fetches run on shared Global tasks that
 * replace any earlier one, and their results fill list adapters that load further pages of 20
 * items. onBackPress and the refresh and notify methods route user actions and data changes to the
 * visible page or to pager fragments by tab position, and a ChannelsOfUserView overlay can sit
 * above everything.
 */
package com.bridalio.menudrawer;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IListAdapter;
import com.bridalio.activity.MainActivity;
import com.bridalio.controller.ServerManager;
import com.bridalio.controller.SignatureManager;
import com.bridalio.data.Channel;
import com.bridalio.data.Global;
import com.bridalio.data.Playlist;
import com.bridalio.data.SearchHistory;
import com.bridalio.data.ServerConfig;
import com.bridalio.data.User;
import com.bridalio.fragment.FeatureChannelFragment;
import com.bridalio.fragment.LiveStreamFragment;
import com.bridalio.fragment.LocalVideoFragment;
import com.bridalio.fragment.RecentFragment;
import com.bridalio.fragment.RecordingFragment;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.FragmentAdapterEX;
import com.bridalio.utils.ListAdapter;
import com.bridalio.utils.Log;
import com.bridalio.utils.Toast;
import com.bridalio.view.control.CustomEditText;
import com.bridalio.view.control.TintSpinner;
import com.synerex.mdcdialog.R;
import com.xlib.customlistview.LoadMoreListView;
import com.xlib.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The ID_ constants serve two roles: ID_FAV_CHANNEL, ID_SEARCH, ID_CHANNEL_OF_PLAYLIST_SEARCH and
 * ID_OPEN_STREAM name pages for showNextLayout, and the others are view ids for RelativeLayout
 * rules, so equal values in the two groups do not interact.
 */
public class RightMenuDrawerView extends RelativeLayout implements View.OnClickListener {
	public static final int BG_SEARCH_BAR = 0xFF2D3138;
	public static final int BACKGROUND = 0xFF292930;
	public static final int COLOR_PLAYLIST = 0xFFffffff;
	public static final int COLOR_CATEGORY = 0xFFC0C0C0;
	public static final int COLOR_TEXT_NORMAL = 0xFF666666;
	public static final int COLOR_TEXT_ACTIVE = 0xFF167B1F;
	public RelativeLayout searchEditLayout;
	public static final int ID_SEARCH_ET_LAYOUT = 1;
	public static final int ID_TAB_BAR = 2;
	public static final int ID_FAV_CHANNEL = 0;
	public static final int ID_SEARCH = 1;
	public static final int ID_CHANNEL_OF_PLAYLIST_SEARCH = 2;
	public static final int ID_OPEN_STREAM = 4;
	public static final int ID_LIST = 3;
	public static final int ID_SEARCH_ET = 6;
	public static final int ID_REFRESH_BTN = 5;
	public static final int ID_PLAY_BTN = 4;
	public static final int INDEX_RECORDING = 2;
	/**
	 * Each holds the child index of a page inside the flipper, or -1 until showNextLayout builds
	 * that page. Indices follow build order, and the favourites page is built in the constructor,
	 * so INDEX_FAV_CHANNEL is 0.
	 */
	public int INDEX_FAV_CHANNEL = -1, INDEX_SEARCH = -1,
			INDEX_PLAYLIST_CHANNEL_SEARCH = -1, INDEX_LOCAL_CHANNEL = -1,
			INDEX_OPEN_STREAM = -1;
	/**
	 * Page id last passed to showNextLayout, -1 only before the constructor builds the first page;
	 * the back, notify and delete handlers branch on it.
	 */
	int currentLayout = -1;

	TabPageIndicator tabPager = null;
	ViewFlipper flipper;
	/**
	 * Current query text, kept in step with every keystroke by the text watcher and also set by
	 * onSearchBtnClick and search, so spinner changes and load-more requests use what is typed
	 * even if search was never pressed.
	 */
	String sSearch;
	ShowcaseView showcase;

	ChannelsOfUserView channelsOfUserView;

	// ============ setOnItemClickListener ===
	IMenuDrawer.setOnItemClickListener onItemClick;
	Object param;
	// ============ Object setting =================
	Object callbackSetting;
	// ============ width + height of window=================
	int width, height;
	/**
	 * Search type codes passed to ServerManager.search; SEARCH_LOCAL instead makes search() call
	 * Channel.searchLocalChannel.
	 */
	public static final int SEARCH_ALL = 0;
	public static final int SEARCH_BY_CHANNEL = 1;
	public static final int SEARCH_BY_PLAYLIST = 2;
	public static final int SEARCH_BY_CODE = 3;
	public static final int SEARCH_LOCAL = 4;
	public static final int SEARCH_BY_BROADCAST = 5;

	/**
	 * Active search filter; the spinners and search() change it, and opening the search page from
	 * the favourites page resets it to SEARCH_ALL.
	 */
	int searchType = SEARCH_ALL;

	// ============ LIST FAVOURITE CHANNEL VIEW =================
	ViewPager pager;
	FragmentAdapterEX fragmentAdapter;

	RelativeLayout rlFavChannel;

	// ============ LIST SEARCH VIEW ====================
	LoadMoreListView lvSearch;
	Spinner sFilter1, sFilter2;
	public CustomEditText searchEdit;
	ListAdapter adapterSearch;
	ArrayAdapter<String> adapterSearchSuggestion;
	public ImageView ivOpenStream;
	ImageView ivRefresh;
	// ============ PLAY LIST CHANNEL SEARCH VIEW ====================
	int playlistId;
	LoadMoreListView lvChannelSearch;
	ListAdapter adapterChannelOfPlaylist;
	/**
	 * TAG_ values are set as view tags on the two header icons and compared in onClick;
	 * ITEM_OPEN_STREAM has the same value 1 as TAG_OPEN_STREAM and is what onClick tests.
	 */
	public static final int TAG_REFRESH = 0;
	public static final int TAG_OPEN_STREAM = 1;
	public static final int ITEM_OPEN_STREAM = 1;
	public static final int ITEM_REFRESH = 0;
	Context context;
	MainActivity controller;
	/**
	 * Header bar height in pixels (50dp), set in addView; pages are sized to the drawer height
	 * minus this.
	 */
	int height_search_layout;

	/**
	 * Builds the header and the favourites page at once, so flipper, fragmentAdapter and pager are
	 * non-null from here on and the methods that use them need no null check.
	 */
	public RightMenuDrawerView(Context c, int w, int h, MainActivity m) {
		super(c);
		context = c;
		width = w;
		height = h;
		controller = m;
		addView();
	}

	public void setController(MainActivity controller) {
		this.controller = controller;
	}

	/**
	 * Removal waits for the push_down_out animation to end. The field is cleared only in
	 * onAnimationEnd, and only if it still holds the view removed, so until then
	 * channelsOfUserView is still non-null and onBackPress keeps routing here.
	 */
	public void removeChannelfOfUserView() {
		if (channelsOfUserView != null) {
			// The final local lets the listener remove exactly this view even if
			// showChannelsOfUserView has meanwhile put a newer overlay in the field.
			final ChannelsOfUserView view = channelsOfUserView;
			Animation ani = AnimationUtils.loadAnimation(context,
					R.anim.push_down_out);
			ani.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					DisplayUtils.unbindDrawables(view, false);
					removeView(view);
					if (channelsOfUserView == view)
						channelsOfUserView = null;
				}
			});
			channelsOfUserView.startAnimation(ani);
		}
	}

	/**
	 * Replacing an overlay starts the old one's exit animation and assigns the new one at once;
	 * when the old animation ends, its listener sees the field no longer holds it and leaves the
	 * new overlay alone. Added last with MATCH_PARENT, the overlay draws over the header and
	 * flipper.
	 */
	public void showChannelsOfUserView(User user) {
		if (channelsOfUserView != null)
			removeChannelfOfUserView();
		channelsOfUserView = new ChannelsOfUserView(context, user, controller);
		channelsOfUserView.setController(controller);
		addView(channelsOfUserView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Checks the child the flipper displays rather than currentLayout, so it answers from what is
	 * on screen.
	 */
	public boolean isFavChannelShow() {
		if (flipper.indexOfChild(flipper.getCurrentView()) == INDEX_FAV_CHANNEL)
			return true;
		else
			return false;
	}

	public int getCurrentLayoutShowing() {
		return currentLayout;
	}

	/**
	 * Returns true when the press was handled here. The overlay is closed first; otherwise pages
	 * step back: playlist channels to search, search or open-stream to favourites. On the
	 * favourites page the visible tab's fragment decides, and false lets the caller handle the
	 * press.
	 */
	public boolean onBackPress() {
		int id = getCurrentLayoutShowing();
		if (channelsOfUserView != null) {
			removeChannelfOfUserView();
			return true;
		} else if (id == ID_CHANNEL_OF_PLAYLIST_SEARCH) {
			showNextLayout(ID_SEARCH, -1, -1, null);
			return true;
		} else if (id == ID_SEARCH) {
			showNextLayout(ID_FAV_CHANNEL, -1, -1, null);
			return true;
		} else if (id == ID_OPEN_STREAM) {
			showNextLayout(ID_FAV_CHANNEL, -1, -1, null);
			return true;
		} else if (id == ID_FAV_CHANNEL) {
			// The pager position is used as the adapter index, so this reaches the fragment of the
			// visible tab.
			Fragment frag = fragmentAdapter.getFragment(pager.getCurrentItem());
			if (frag instanceof LiveStreamFragment) {
				if (((LiveStreamFragment) frag).onBackPressed()) {
					return true;
				}
			} else if (frag instanceof LocalVideoFragment) {
				if (((LocalVideoFragment) frag).onBackPressed()) {
					return true;
				}
			}else if (frag instanceof FeatureChannelFragment) {
				if (((FeatureChannelFragment) frag).onBackPressed()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Lays out the header row and the flipper below it, then shows the first page.
	 */
	@SuppressWarnings("deprecation")
	private void addView() {
		int margin = DisplayUtils.dpToPixels(10);
		height_search_layout = DisplayUtils.dpToPixels(50);
		// The edit is 5/6 of the header height with integer division; at a density of 2 the header
		// is 100px and the edit 83px.
		int height_search_edit = height_search_layout * 5 / 6;
		int width_search_edit = width;

		searchEditLayout = new RelativeLayout(context);
		searchEditLayout.setId(ID_SEARCH_ET_LAYOUT);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				height_search_layout);
		// The header is added with its id before the flipper so the flipper's BELOW rule has a
		// sibling to resolve against.
		addView(searchEditLayout, lp);

		View separator = new View(context);
		separator.setBackgroundColor(0x20D3D3D3);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayUtils.dpToPixels(1));
		// A 1dp translucent line pinned to the header's bottom edge.
		lp.addRule(ALIGN_PARENT_BOTTOM);
		searchEditLayout.addView(separator, lp);

		ivOpenStream = new ImageView(context);
		ivOpenStream.setTag(TAG_OPEN_STREAM);
		ivOpenStream.setAdjustViewBounds(true);
		ivOpenStream.setImageDrawable(DisplayUtils.createStateList(context,
				com.bridalio.player.R.drawable.ic_menu_add,
				com.bridalio.player.R.drawable.ic_menu_add_active));
		ivOpenStream.setId(ID_PLAY_BTN);
		// The icon is a square of half the header height, centred vertically at the right edge;
		// its tag sends clicks to controller.onAddOneStreamClickListener through onClick.
		lp = new LayoutParams(height_search_layout / 2,
				height_search_layout / 2);
		lp.addRule(CENTER_VERTICAL);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.rightMargin = DisplayUtils.dpToPixels(8);
		searchEditLayout.addView(ivOpenStream, lp);
		ivOpenStream.setOnClickListener(RightMenuDrawerView.this);

		ivRefresh = new ImageView(context);
		ivRefresh.setAdjustViewBounds(true);
		ivRefresh.setTag(TAG_REFRESH);
		ivRefresh.setImageDrawable(DisplayUtils.createStateList(context,
				com.bridalio.player.R.drawable.ic_menu_refresh,
				com.bridalio.player.R.drawable.ic_menu_refresh_active));
		ivRefresh.setId(ID_REFRESH_BTN);
		lp = new LayoutParams(height_search_layout / 2,
				height_search_layout / 2);
		lp.addRule(CENTER_VERTICAL);
		lp.rightMargin = DisplayUtils.dpToPixels(8);
		// Sits just left of the add-stream icon; showNextLayout shows it only on the favourites
		// page, and its tag makes onClick refresh the visible tab.
		lp.addRule(LEFT_OF, ID_PLAY_BTN);
		lp.addRule(CENTER_VERTICAL);

		searchEditLayout.addView(ivRefresh, lp);
		ivRefresh.setOnClickListener(RightMenuDrawerView.this);
		searchEdit = new CustomEditText(context, width_search_edit,
				height_search_edit, true,
				height_search_edit * 3 / 5);
		searchEdit.setId(ID_SEARCH_ET);
		searchEdit.setHintTextColor(0xAAffffff);
		searchEdit.setPadding(margin / 2, 0, margin / 2, 0);
		searchEdit.setGravity(Gravity.CENTER_VERTICAL);
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEdit.setSelectAllOnFocus(true);
		searchEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// The history is copied into a new ArrayList because ArrayAdapter works on the list it is
		// given and onSearchBtnClick later calls clear and add, which the fixed-size list from
		// Arrays.asList rejects. A null history gives an empty list.
		ArrayList<String> his = SearchHistory.getHistoryFromMemory(context);
		String[] aStr;
		if (his != null)
			aStr = his.toArray(new String[0]);
		else
			aStr = new String[0];
		adapterSearchSuggestion = new ArrayAdapter<String>(context,
				android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(Arrays.asList(aStr)));

		searchEdit.setAdapter(adapterSearchSuggestion);
		// Picking a suggestion runs the same path as the search key, which reads whatever text the
		// edit holds at that point.
		searchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long id) {
				onSearchBtnClick();
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent keyEvent) {

				// Any of these IME actions starts a search; the listener returns true for every
				// action, so the event is always reported as handled.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					onSearchBtnClick();
				}
				return true;
			}
		});

		searchEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i("on click");
				// Tapping the box returns to the search page only once that page exists; before
				// the first search it does nothing here.
				if (INDEX_SEARCH != -1) {
					showNextLayout(ID_SEARCH, width, height
							- height_search_layout, null);
				}
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i("on text change = " + s);
				// Keeps sSearch equal to the live text so filter changes search what is typed
				// without a press of the search key.
				sSearch = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i("beforeTextChanged = " + s);
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.i("afterTextChanged = " + s);
			}
		});
		searchEdit.setSingleLine();
		searchEdit.setTextColor(0xffffffff);
		searchEdit.setHint("Search live stream");
		searchEdit.setBackgroundColor(0x00000000);
		searchEdit.requestFocus();
		searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		DisplayUtils.setSoftKeyboardForView(context, searchEdit, false);

		lp = new LayoutParams(LayoutParams.MATCH_PARENT, height_search_edit);
		// Right to left the header reads add-stream icon, refresh icon, then the edit filling the
		// remaining width.
		lp.addRule(LEFT_OF, ID_REFRESH_BTN);
		lp.addRule(CENTER_VERTICAL);
		searchEditLayout.addView(searchEdit, lp);
		flipper = new ViewFlipper(context);

		lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lp.addRule(BELOW, ID_SEARCH_ET_LAYOUT);
		addView(flipper, lp);
		// The first call builds the favourites page as flipper child 0 with the real drawer size;
		// later calls with -1 sizes never rebuild it.
		showNextLayout(ID_FAV_CHANNEL, width, height - height_search_layout,
				null);
		addViewDone();
	}

	private void addViewDone() {
	}

	/**
	 * The showcase is created once and reused; later calls only change the title, text or button
	 * label that are passed non-null. Its clicks are delivered to this class's onClick.
	 */
	@SuppressWarnings("deprecation")
	private void openShowcaseForView(View view, String title, String text,
			String textButton) {
		if (showcase == null) {
			showcase = new ShowcaseView.Builder(controller)
					.setTarget(new ViewTarget(searchEdit))
					.setOnClickListener(RightMenuDrawerView.this).build();

		}
		if (title != null)
			showcase.setContentTitle(title);
		if (text != null)
			showcase.setContentText(text);
		if (textButton != null)
			showcase.setButtonText(textButton);

	}

	// Switches the flipper to the requested page, building the page on first use.
	public void showNextLayout(int id, int width, int height, Object param) {
		// Forward moves (favourites to search, search to playlist channels) slide in from the
		// right, the matching backward moves slide the other way, and every other change fades.
		// Animations are set before setDisplayedChild below so they apply to this switch.
		if (currentLayout == ID_FAV_CHANNEL && id == ID_SEARCH) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,
					com.bridalio.player.R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
					com.bridalio.player.R.anim.push_left_out));
		} else if (currentLayout == ID_SEARCH
				&& id == ID_CHANNEL_OF_PLAYLIST_SEARCH) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,
					com.bridalio.player.R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
					com.bridalio.player.R.anim.push_left_out));
		} else if (currentLayout == ID_CHANNEL_OF_PLAYLIST_SEARCH
				&& id == ID_SEARCH) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,
					com.bridalio.player.R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
					com.bridalio.player.R.anim.push_right_out));
		} else if (currentLayout == ID_SEARCH && id == ID_FAV_CHANNEL) {
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,
					com.bridalio.player.R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
					com.bridalio.player.R.anim.push_right_out));
		} else {
			flipper.setInAnimation(AnimationUtils.loadAnimation(context,
					com.bridalio.player.R.anim.fade_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
					com.bridalio.player.R.anim.fade_out));
		}
		if (id == ID_FAV_CHANNEL) {
			if (ivRefresh != null && ivRefresh.getVisibility() != VISIBLE) {
				ivRefresh.setVisibility(VISIBLE);
			}
		} else {
			if (ivRefresh != null && ivRefresh.getVisibility() == VISIBLE) {
				ivRefresh.setVisibility(GONE);
			}
		}
		// Each page block builds its view once when its INDEX_ is -1, then shows it only if the
		// page changes, so repeated calls for the same page do not replay the animation.
		if (id == ID_FAV_CHANNEL) {
			if (INDEX_FAV_CHANNEL == -1) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rlFavChannel = (RelativeLayout) mInflater.inflate(
						com.bridalio.player.R.layout.media_tabs, null, false);
				flipper.addView(rlFavChannel);
				// findViewById searches this view's whole tree, so it finds the indicator inside
				// the inflated layout only because that layout was added to the flipper just
				// above.
				tabPager = (TabPageIndicator) findViewById(com.bridalio.player.R.id.tab_page_indicator);
				tabPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					// Holds the last scroll state reported by the pager; only logged.
					int onPageScrollStateChanged = 0;

					@Override
					public void onPageSelected(int arg0) {
						Log.i("page change = " + arg0);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
						onPageScrollStateChanged = arg0;
						Log.i("onPageScrollStateChanged = " + arg0);
					}
				});

				pager = (ViewPager) findViewById(com.bridalio.player.R.id.tab_pager);

				pager.setBackgroundColor(0);
				// Keeps up to three pages on either side alive, which with three tabs keeps every
				// created tab fragment attached while another tab shows.
				pager.setOffscreenPageLimit(3);
				// Width and height here are this call's arguments; only the constructor's call
				// reaches this block, so they are the real drawer size, with 44dp taken off the
				// height.
				fragmentAdapter = new FragmentAdapterEX(
						controller.getSupportFragmentManager(),
						0, null, width, height
								- DisplayUtils.dpToPixels(44));
				// The adapter gets three content values and its titles from the tab_right_bar
				// string array.
				fragmentAdapter.setContents(new ArrayList<>(Arrays.asList(
						0, 2, 0)));
				fragmentAdapter
						.setPageTitle(new ArrayList<String>(
								Arrays.asList(context.getResources()
										.getStringArray(com.bridalio.player.R.array.tab_right_bar))));

				pager.setAdapter(fragmentAdapter);
				tabPager.setViewPager(pager);

				// The page just added is the flipper's last child, so its index is count minus
				// one.
				INDEX_FAV_CHANNEL = flipper.getChildCount() - 1;
			}
			if (currentLayout != id)
				flipper.setDisplayedChild(INDEX_FAV_CHANNEL);
		} else if (id == ID_SEARCH) {
			// Coming from the favourites page, the filter starts as SEARCH_ALL; the spinner sync
			// at the end of this block then selects the matching entries.
			if (currentLayout == ID_FAV_CHANNEL) {
				searchType = SEARCH_ALL;
			}
			if (INDEX_SEARCH == -1) {
				RelativeLayout rlSearch = new RelativeLayout(context);
				int height_filter = height_search_layout;
				int padding = DisplayUtils.dpToPixels(5);
				RelativeLayout rlFilter = new RelativeLayout(context);
				// These view ids are reused, but RelativeLayout rules resolve only among siblings
				// of one parent, so they do not clash with the header's views of the same ids.
				rlFilter.setId(ID_PLAY_BTN);
				// A tap anywhere on the filter row, back arrow included, returns to the favourites
				// page.
				rlFilter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showNextLayout(ID_FAV_CHANNEL, -1, -1, null);
					}
				});
				rlFilter.setBackgroundResource(com.bridalio.player.R.drawable.bg_row);
				rlFilter.setPadding(padding * 2, padding, padding, padding);

				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						height_filter);
				lp.addRule(BELOW, ID_SEARCH_ET_LAYOUT);
				rlSearch.addView(rlFilter, lp);

				View vSepe = new View(context);
				vSepe.setId(ID_REFRESH_BTN);

				vSepe.setBackgroundResource(com.bridalio.player.R.drawable.line_menu);

				lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						DisplayUtils.dpToPixels(2));
				lp.addRule(BELOW, ID_PLAY_BTN);
				rlSearch.addView(vSepe, lp);
				vSepe.setVisibility(GONE);

				sFilter2 = new TintSpinner(context);
				sFilter2.setId(ID_CHANNEL_OF_PLAYLIST_SEARCH);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						context, android.R.layout.simple_spinner_dropdown_item,
						context.getResources().getStringArray(
								com.bridalio.player.R.array.search_filter_2));
				sFilter2.setAdapter(adapter);
				// Maps the second spinner's positions: 0 all, 1 channel, 2 broadcast, 3 playlist,
				// 4 code; any other position keeps the current type. It then searches sSearch
				// again, and search() returns at once when that text is empty, as on the first
				// report a spinner gives after layout.
				sFilter2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapter,
							View view, int position, long id) {
						if (position == 0)
							searchType = SEARCH_ALL;
						else if (position == 1)
							searchType = SEARCH_BY_CHANNEL;
						else if (position == 2)
							searchType = SEARCH_BY_BROADCAST;
						else if (position == 3)
							searchType = SEARCH_BY_PLAYLIST;
						else if (position == 4)
							searchType = SEARCH_BY_CODE;
						search(sSearch, searchType, 0);
						DisplayUtils.setSoftKeyboardForView(context,
								searchEdit, false);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapter) {
					}
				});
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						height_filter * 5 / 6);
				lp.addRule(CENTER_VERTICAL);
				lp.addRule(ALIGN_PARENT_RIGHT);
				rlFilter.addView(sFilter2, lp);

				sFilter1 = new TintSpinner(context);
				sFilter1.setId(ID_SEARCH_ET_LAYOUT);
				adapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_dropdown_item,
						context.getResources().getStringArray(
								com.bridalio.player.R.array.search_filter_1));
				sFilter1.setAdapter(adapter);

				sFilter1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapter,
							View view, int position, long id) {
						// Position 0 shows the second spinner and replays its current selection
						// through its own listener, so searchType and the search follow that
						// spinner; position 1 hides it and searches local channels.
						if (position == 0) {
							if (sFilter2.getVisibility() != VISIBLE) {
								sFilter2.startAnimation(AnimationUtils
										.loadAnimation(context,
												com.bridalio.player.R.anim.fade_in));
								sFilter2.setVisibility(VISIBLE);
							}
							// the second filter's own listener sets the type it shows and searches
							sFilter2.getOnItemSelectedListener().onItemSelected(sFilter2, null,
									sFilter2.getSelectedItemPosition(), sFilter2.getSelectedItemId());
							Log.i("searchType = " + searchType);
						} else if (position == 1) {
							if (sFilter2.getVisibility() == VISIBLE) {
								sFilter2.startAnimation(AnimationUtils
										.loadAnimation(context,
												com.bridalio.player.R.anim.fade_out));
								// INVISIBLE keeps the spinner's space, so sFilter1, laid out
								// LEFT_OF it, does not shift when the local filter is chosen.
								sFilter2.setVisibility(INVISIBLE);
							}
							searchType = SEARCH_LOCAL;
							search(sSearch, searchType, 0);
						}
						DisplayUtils.setSoftKeyboardForView(context,
								searchEdit, false);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapter) {

					}

				});
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						height_filter * 5 / 6);
				lp.addRule(CENTER_VERTICAL);
				lp.addRule(LEFT_OF, ID_CHANNEL_OF_PLAYLIST_SEARCH);
				lp.rightMargin = padding * 2;
				rlFilter.addView(sFilter1, lp);

				// The back arrow has no listener of its own; taps fall through to the row's
				// listener above.
				ImageView ivBack = new ImageView(context);
				ivBack.setImageResource(com.bridalio.player.R.drawable.ic_back);
				ivBack.setId(ID_LIST);
				lp = new RelativeLayout.LayoutParams(height_filter * 2 / 3,
						height_filter * 2 / 3);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				rlFilter.addView(ivBack, lp);

				lvSearch = new LoadMoreListView(context);
				// Each request asks for 20 more results starting at the adapter's current count,
				// with the current text and type.
				lvSearch.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						// Load the next page of search results at the end of the list
						AsyncTask task = new AsyncTask(context);
						task.setRunImmediately(true);
						task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
							@Override
							public void onComplete(int task, MainActivity act,
									Object result) {
								// Called first so the list's loading state ends in every branch
								// below. A null result shows a parse error, a String result is
								// shown as the message, an empty list stops further loading, and
								// any other list is appended.
								lvSearch.onLoadMoreComplete();
								if (result == null) {
									Toast.show(
											context,
											com.bridalio.player.R.string.error_parse_json_obj,
											1);
								} else if (result instanceof String) {
									Toast.show(context, (String) result,
											1);
								} else {
									ArrayList<Object> channels = (ArrayList<Object>) result;
									if (channels != null && channels.isEmpty()) {
										Toast.show(context,
												com.bridalio.player.R.string.not_more_channels,
												1);
										lvSearch.setStopLoadMore(true);
									} else {
										adapterSearch
												.appendContents(((ArrayList<Object>) result));
										adapterSearch.notifyDataSetChanged();
									}
								}
							}
						});
						task.start(null, new IAsyncTask.ITask() {
							@Override
							public Object executeTask(Object param) {
								return ServerManager.search(context, sSearch,
										searchType, adapterSearch.getCount(),
										20);
							}
						});
					}
				});

				lvSearch.setVerticalScrollBarEnabled(false);
				lvSearch.setDivider(null);
				lvSearch.setDividerHeight(DisplayUtils.dpToPixels(2));
				adapterSearch = new ListAdapter(context, ID_CHANNEL_OF_PLAYLIST_SEARCH,
						null, width, height);
				adapterSearch.setController(controller);

				// Playlist rows open their channel page, Channel rows play through the controller,
				// a BackItem puts adapterSearch back on the list, and ShowMore rows rerun the
				// query narrowed to one category.
				IListAdapter.setOnItemClickListener onItemSearchClick = new IListAdapter.setOnItemClickListener() {
					@Override
					public void onClick(int id, Object param, int index) {
						if (context instanceof MainActivity)
						{
							if (param instanceof Playlist) {
								// The page is shown first because that call builds lvChannelSearch
								// and adapterChannelOfPlaylist, which the code below fills; on the
								// first playlist click they do not exist yet.
								showNextLayout(ID_CHANNEL_OF_PLAYLIST_SEARCH, width, height - height_search_layout, null);
								Playlist playlist = (Playlist) param;
								playlistId = playlist.getPlaylistId();
								final Object param1 = param; 
								int channelsNumber = playlist.getChannelNumber();
								ArrayList<Channel> channels = playlist.getChannels();
								// A playlist reporting zero or fewer channels shows just a back
								// row with its name; channels already held by the playlist are
								// shown with favourite flags updated; otherwise the list shows
								// loading and the first 20 channels are fetched.
								if (channelsNumber <= 0) {
									ArrayList<Object> list = new ArrayList<Object>();
									list.add(new ListAdapter.BackItem(-1, playlist.getName()));
									adapterChannelOfPlaylist.setContents(list);
									adapterChannelOfPlaylist.notifyDataSetChanged();
								} else if (channels != null) {
									ArrayList<Object> channels2 = new ArrayList<Object>(channels);
									ArrayList<Object> list = new ArrayList<Object>();
									for (Object channel : channels2) {
										// update favorite channel status for user
										Channel.checkFavChannel(channel);
									}
									list.add(new ListAdapter.BackItem(-1, playlist.getName()));
									list.addAll( ((Playlist)param).getChannels());
									adapterChannelOfPlaylist.setContents(list);
									adapterChannelOfPlaylist.notifyDataSetChanged();
								} else {

									adapterChannelOfPlaylist.setContents(ListAdapter.STATE_LOADING);
									adapterChannelOfPlaylist.notifyDataSetChanged();
									// Any earlier playlist fetch still held in the shared field is
									// cancelled before a new one is started.
									if (Global.taskGetChannelsByPlaylist != null) {
										Global.taskGetChannelsByPlaylist.cancel(true);
									}
									Global.taskGetChannelsByPlaylist = new AsyncTask(context);
									Global.taskGetChannelsByPlaylist.setRunImmediately(true);
									Global.taskGetChannelsByPlaylist.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
										@Override
										public void onComplete(int task, MainActivity act, Object result) {
											if (result instanceof String) {
												Toast.show(context,
														"Load channels error: "+ result, 1);
												ArrayList<Object> list = new ArrayList<Object>();
												list.add(new ListAdapter.BackItem(-1, ""));
												adapterChannelOfPlaylist.setContents(list);
												adapterChannelOfPlaylist.notifyDataSetChanged();
											} else {
												ArrayList<Channel> channels = (ArrayList<Channel>) result;
												if (channels == null) {
													Toast.show(context,
															com.bridalio.player.R.string.error_no_channel,
															1);
													ArrayList<Object> list = new ArrayList<Object>();
													list.add(new ListAdapter.BackItem(-1, ""));
													adapterChannelOfPlaylist.setContents(list);
													adapterChannelOfPlaylist.notifyDataSetChanged();
												} else {
													// Fetched channels get the playlist owner's user
													// name and favourite flags, are added to the
													// playlist with addChannels, and are listed under a
													// back row with an empty title.
													for (Channel channel: channels) {
														channel.setUserName(((Playlist)param1).getUserName());
													}
													ArrayList<Object> channels2 = new ArrayList<Object>(channels);
													for (Object channel : channels2) {
														// update favorite
														// channel status for
														// user
														Channel.checkFavChannel(channel);
													}
													((Playlist)param1).addChannels(channels,-1);
													ArrayList<Object> list = new ArrayList<Object>();
													list.add(new ListAdapter.BackItem(-1, ""));
													list.addAll(channels);
													adapterChannelOfPlaylist.setContents(list);
													adapterChannelOfPlaylist.notifyDataSetChanged();
												}
											}
										}
									});
									// The task body reads param1, the final copy of the clicked
									// playlist, because its own parameter named param shadows the
									// outer one.
									Global.taskGetChannelsByPlaylist.start(param, new IAsyncTask.ITask() {
										@Override
										public Object executeTask(Object param) {
											return ServerManager.getChannelsByPlaylist(context,((Playlist)param1).getPlaylistId(),0,20);
										}
									});
								}
							} else if (param instanceof Channel) {
								controller.onChannelClick((Channel) param);
							} else if (param instanceof ListAdapter.BackItem) {
								Log.i("on back press");
								lvSearch.setAdapter(adapterSearch);
							} else if (param instanceof ListAdapter.ShowMore) {
								// Rows are matched by their exact English label; a label matching
								// none of these does nothing.
								if (((ListAdapter.ShowMore) param).name.equals("More channels")) {
									search(sSearch, SEARCH_BY_CHANNEL, 0);
								} else if (((ListAdapter.ShowMore) param).name.equals("More playlists")) {
									search(sSearch, SEARCH_BY_PLAYLIST, 0);
								} else if (((ListAdapter.ShowMore) param).name.equals("More channels by code")) {
									search(sSearch, SEARCH_BY_CODE, 0);
								} else if (((ListAdapter.ShowMore) param).name.equals("More broadcasts")) {
									search(sSearch, SEARCH_BY_BROADCAST, 0);
								}
							}
						}
					}
				};

				adapterSearch.setOnItemClickListener(onItemSearchClick);
				adapterSearch.setOnItemLongClickListener(new IListAdapter.setOnItemLongClickListener() {
					@Override
					public void onLongClick(View view, int id, Object param, int index) {
						if (param instanceof Channel) {
						}
					}
				});
				lvSearch.setAdapter(adapterSearch);
				lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				lp.addRule(BELOW, ID_REFRESH_BTN);
				rlSearch.addView(lvSearch, lp);
				flipper.addView(rlSearch,
						new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				INDEX_SEARCH = flipper.getChildCount() - 1;

			}
			// Brings the spinners in line with searchType every time the page shows; a changed
			// selection fires the listeners above, which search again with sSearch.
			if (searchType == SEARCH_ALL) {
				sFilter1.setSelection(0);
				sFilter2.setSelection(0);
			} else if (searchType == SEARCH_BY_CHANNEL) {
				sFilter1.setSelection(0);
				sFilter2.setSelection(1);
			} else if (searchType == SEARCH_BY_PLAYLIST) {
				sFilter1.setSelection(0);
				sFilter2.setSelection(3);
			} else if (searchType == SEARCH_BY_CODE) {
				sFilter1.setSelection(0);
				sFilter2.setSelection(4);
			} else if (searchType == SEARCH_LOCAL) {
				sFilter1.setSelection(1);
				sFilter2.setVisibility(View.INVISIBLE);
			} else if (searchType == SEARCH_BY_BROADCAST) {
				sFilter1.setSelection(0);
				sFilter2.setSelection(2);
			}
			if (currentLayout != id)
				flipper.setDisplayedChild(INDEX_SEARCH);
		} else if (id == ID_CHANNEL_OF_PLAYLIST_SEARCH) {
			// The playlist channel list is created once and reused for every playlist; its
			// contents are replaced on each playlist click.
			if (INDEX_PLAYLIST_CHANNEL_SEARCH == -1) {
				lvChannelSearch = new LoadMoreListView(context);
				lvChannelSearch
						.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
							@Override
							public void onLoadMore() {
								// Load the next page of playlist channels at the end of the list
								AsyncTask task = new AsyncTask(context);
								task.setRunImmediately(true);
								task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
									@Override
									public void onComplete(int task,
											MainActivity act, Object result) {
										lvChannelSearch.onLoadMoreComplete();
										if (result == null) {
											Toast.show(
													context,
													com.bridalio.player.R.string.error_parse_json_obj,
													1);
										} else if (result instanceof String) {
											Toast.show(context,
													(String) result,
													1);
										} else {
											ArrayList<Object> channels = (ArrayList<Object>) result;
											if (channels != null
													&& channels.isEmpty()) {
												Toast.show(
														context,
														com.bridalio.player.R.string.not_more_channels,
														1);
												lvChannelSearch
														.setStopLoadMore(true);
											} else {
												adapterChannelOfPlaylist
														.appendContents(((ArrayList<Object>) result));
												adapterChannelOfPlaylist
														.notifyDataSetChanged();
											}
										}
									}
								});
								task.start(
										null,
										new IAsyncTask.ITask() {
											@Override
											public Object executeTask(
													Object param) {
												// The offset is the count minus one because row 0 is
												// the back row: a back row and 20 channels give 21
												// rows, so the next request starts at 20.
												return ServerManager
														.getChannelsByPlaylist(
																context,
																playlistId,
																adapterChannelOfPlaylist
																		.getCount() - 1,
																20);
											}
										});
							}
						});

				lvChannelSearch.setVerticalScrollBarEnabled(false);
				lvChannelSearch.setDivider(null);
				lvChannelSearch.setDividerHeight(DisplayUtils.dpToPixels(2));
				adapterChannelOfPlaylist = new ListAdapter(context, ID_LIST, null,
						width, height);
				adapterChannelOfPlaylist.setController(controller);

				IListAdapter.setOnItemClickListener onItemSearchClick = new IListAdapter.setOnItemClickListener() {
					@Override
					public void onClick(int id, Object param, int index) {
						if (context instanceof MainActivity) {

							// Channel rows play through the controller and the back row returns to
							// the search page.
							if (param instanceof Channel) {
								controller.onChannelClick((Channel) param);
							} else if (param instanceof ListAdapter.BackItem) {
								Log.i("on back press");
								showNextLayout(ID_SEARCH, -1, -1, null);
							}
						}
					}
				};
				adapterChannelOfPlaylist.setOnItemClickListener(onItemSearchClick);
				adapterChannelOfPlaylist
						.setOnItemLongClickListener(new IListAdapter.setOnItemLongClickListener() {
							@Override
							public void onLongClick(View view, int id,
									Object param, int index) {
							}
						});
				lvChannelSearch.setAdapter(adapterChannelOfPlaylist);
				flipper.addView(lvChannelSearch,
						new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				INDEX_PLAYLIST_CHANNEL_SEARCH = flipper.getChildCount()
						- 1;
			}
			if (currentLayout != id)
				flipper.setDisplayedChild(INDEX_PLAYLIST_CHANNEL_SEARCH);

		} else if (id == ID_OPEN_STREAM) {
			// The local ids 1 to 3 only matter among the views inside rlOpenStream. The index is
			// recorded as soon as the scroll view is added, before its contents are built.
			if (INDEX_OPEN_STREAM == -1) {
				int ID_URL = 1;
				int ID_TEXT_HELP = 2;
				int ID_OPEN_BTN = 3;
				final RelativeLayout rlOpenStream = new RelativeLayout(context);
				final CustomEditText etUrl;
				ScrollView scrollView = new ScrollView(context);
				scrollView.addView(rlOpenStream);
				flipper.addView(scrollView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				INDEX_OPEN_STREAM = flipper.getChildCount() - 1;

				int heightUrl = DisplayUtils.dpToPixels(40);
				int margin = DisplayUtils.dpToPixels(5);

				etUrl = new CustomEditText(context, LayoutParams.MATCH_PARENT, heightUrl, false, heightUrl / 2);

				etUrl.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Updates the edit's clear button on every text change.
						etUrl.handleClearButton();
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				etUrl.setBackgroundResource(com.bridalio.player.R.drawable.bg_search_layout);
				etUrl.setPadding(margin, 0, margin, 0);
				etUrl.setId(ID_URL);
				etUrl.setGravity(Gravity.CENTER_VERTICAL);
				etUrl.setImeOptions(EditorInfo.IME_ACTION_DONE);
				etUrl.setSingleLine();
				etUrl.setTextColor(0xffffffff);
				etUrl.setHint(com.bridalio.player.R.string.enter_url);
				// Text is sized to heightUrl / 2.2, truncated; at a density of 2 the field is 80px
				// and the text 36px.
				DisplayUtils.setTextSizeForView(etUrl,
						(int) (heightUrl / 2.2f));
				DisplayUtils.setSoftKeyboardForView(context, etUrl, false);

				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, heightUrl);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.leftMargin = margin;
				lp.rightMargin = margin;
				lp.topMargin = DisplayUtils.dpToPixels(20);
				rlOpenStream.addView(etUrl, lp);

				TextView tvHelp = new TextView(context);
				tvHelp.setId(ID_TEXT_HELP);
				tvHelp.setPadding(margin, margin, margin, margin);
				tvHelp.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));
				tvHelp.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(int) (heightUrl / 2.2f));
				tvHelp.setTextColor(0xFFC0BFBF);
				tvHelp.setGravity(Gravity.LEFT);
				tvHelp.setText(com.bridalio.player.R.string.format_support);
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.topMargin = DisplayUtils.dpToPixels(20);
				lp.leftMargin = DisplayUtils.dpToPixels(20);
				lp.rightMargin = DisplayUtils.dpToPixels(20);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.addRule(RelativeLayout.BELOW, ID_URL);
				rlOpenStream.addView(tvHelp, lp);

				Button open = new Button(context);
				open.setText(com.bridalio.player.R.string.open_stream);
				open.setId(ID_OPEN_BTN);
				open.setTextColor(0xffffffff);
				open.setTextSize(15);

				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.leftMargin = margin;
				lp.rightMargin = margin;
				lp.addRule(BELOW, ID_TEXT_HELP);
				lp.topMargin = DisplayUtils.dpToPixels(20);
				rlOpenStream.addView(open, lp);

				open.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only an empty URL is rejected; any other text becomes a new CHANNEL_NEW
						// channel named "New Channel" that the controller plays at once.
						String url = etUrl.getText().toString();
						if (url.equals(""))
							Toast.show(context, "Empty URL!",
									0);
						else {
							Channel channel = new Channel();
							channel.setType(Channel.CHANNEL_NEW);
							channel.setUrl(url);
							channel.setName("New Channel");
							controller.playWithChannel(channel);
							DisplayUtils.setSoftKeyboardForView(context,
									etUrl, false);
						}
					}
				});
			}
			if (currentLayout != id)
				flipper.setDisplayedChild(INDEX_OPEN_STREAM);

		}
		// Recorded last so the comparisons above still see the page shown before this call.
		currentLayout = id;
	}

	/**
	 * Empty text does nothing. Otherwise the query runs with the current filter, is added to the
	 * stored history, and the suggestion list is rebuilt from history, left as is when history
	 * comes back null or empty.
	 */
	public void onSearchBtnClick() {
		searchEdit.dismissDropDown();
		sSearch = searchEdit.getText().toString();
		if (sSearch != null && !sSearch.equals("")) {
			DisplayUtils.setSoftKeyboardForView(context, searchEdit, false);
			searchEdit.dismissDropDown();
			search(sSearch, searchType, 0);
			SearchHistory.addHistory(context, sSearch);
			String[] suggestion = SearchHistory.getHistorys(context);
			if (suggestion != null && suggestion.length > 0) {
				adapterSearchSuggestion.clear();
				for (String s : suggestion) {
					adapterSearchSuggestion.add(s);
				}
			}
		}
	}

	/**
	 * Tab positions are fixed: 1 is checked for LiveStreamFragment, 2 for LocalVideoFragment or
	 * RecordingFragment, 0 for RecentFragment; the instanceof tests skip the call when another
	 * type sits there or no fragment is returned.
	 */
	public void refreshUserChannel() {
		Fragment frag = fragmentAdapter.getFragment(1);
		if (frag instanceof LiveStreamFragment) {
			((LiveStreamFragment) frag).getLiveStream(true);
		}
	}

	public void refreshLocalVideo() {
		Fragment frag = fragmentAdapter.getFragment(2);
		if (frag instanceof LocalVideoFragment) {
			((LocalVideoFragment) frag).getLocalVideo(true);
		}
	}

	public void refreshRecordingVideo() {
		Fragment frag = fragmentAdapter.getFragment(2);
		if (frag instanceof RecordingFragment) {
			((RecordingFragment) frag).getRecordingVideo(true);
		}
	}

	public Fragment getFragment(int frag_Index) {
		return fragmentAdapter.getFragment(frag_Index);
	}

	public void notifyUserChannelChange() {
		Fragment frag = fragmentAdapter.getFragment(1);
		if (frag instanceof LiveStreamFragment) {
			((LiveStreamFragment) frag).notifyLiveStreamChange();
		}
	}

	public void notifyRecentChannelChange() {
		Fragment frag = fragmentAdapter.getFragment(0);
		if (frag instanceof RecentFragment) {
			((RecentFragment) frag).notifyLiveStreamChange();
		}
	}

	/**
	 * The parameter shadows the field, so the caller names the page to update: favourites reloads
	 * user channels, the list pages redraw their adapters.
	 */
	public void notifyDataSetChangedAfterPreviewOneChannel(int currentLayout) {
		if (currentLayout == ID_FAV_CHANNEL) {
			Channel.getUserChannelWithCategory(context);
		} else if (currentLayout == ID_SEARCH) {
			if (adapterSearch != null)
				adapterSearch.notifyDataSetChanged();
		} else if (currentLayout == ID_CHANNEL_OF_PLAYLIST_SEARCH) {
			if (adapterChannelOfPlaylist != null)
				adapterChannelOfPlaylist.notifyDataSetChanged();
		}
	}

	public void onConfigrationChange() {
		if (adapterSearch != null)
			adapterSearch.notifyDataSetChanged();
	}

	/**
	 * An empty or null name returns before any state changes. Otherwise it stores the text and
	 * type, shows the search page, puts adapterSearch back on the list and replaces any running
	 * Global.taskSearch, fetching 20 results from startIndex.
	 */
	public void search(final String name, final int type, final int startIndex) {
		Log.i("search channels with name=" + name);
		if (SignatureManager.sharedInstant().notifyIfSignatureInvalid(
				controller, ServerConfig.marketUrl)) {
		}
		if (name == null || name.length() == 0) {
			return;
		}
		sSearch = name;
		searchType = type;
		showNextLayout(ID_SEARCH, width, height - height_search_layout, null);
		// lvSearch exists here because showNextLayout(ID_SEARCH) above builds the search page when
		// needed; the list may still hold another adapter after a BackItem path.
		if (!lvSearch.getAdapter().equals(adapterSearch)) {
			lvSearch.setAdapter(adapterSearch);
		}
		if (Global.taskSearch != null) {
			Global.taskSearch.stop();
		}
		Global.taskSearch = new AsyncTask(context);
		Global.taskSearch.setRunImmediately(true);
		Global.taskSearch
				.setOnPreExcute(new IAsyncTask.setOnPreExecute() {
					@Override
					public void onPreExucute(Object param) {
						// Before the request, load-more is stopped and the list shows a loading
						// state, so a scroll to the end cannot start a page request against stale
						// contents.
						lvSearch.setStopLoadMore(true);
						adapterSearch.setContents(ListAdapter.STATE_LOADING);
						adapterSearch.notifyDataSetChanged();
					}
				});
		Global.taskSearch
				.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
					@Override
					public void onComplete(int task, MainActivity act,
							Object result) {
						// A String result is shown in the list as a message; when it equals the
						// decrypt_failed text and a controller is set, the controller also shows
						// its decrypt error dialog.
						if (result instanceof String) {
							lvSearch.setStopLoadMore(true);
							adapterSearch.setContents((String) result);
							adapterSearch.notifyDataSetChanged();
							if (((String) result)
									.equals(context
											.getString(com.bridalio.player.R.string.decrypt_failed))
									&& controller != null) {
								controller.showErrorDecryptLinkDialog();
							}
						} else {
							ArrayList<Object> channels = (ArrayList<Object>) result;
							if (channels != null && !channels.isEmpty()) {
								for (Object channel : channels) {
									// update favorite channel status for user
									Channel.checkFavChannel(channel);
								}
								// SEARCH_ALL and SEARCH_LOCAL results get no load-more;
								// single-category server results can page further through the
								// list's load-more listener.
								if (searchType == SEARCH_ALL || searchType == SEARCH_LOCAL) {
									lvSearch.setStopLoadMore(true);
								} else {
									lvSearch.setStopLoadMore(false);
								}
								adapterSearch.setContents(channels);
							} else {
								// A null or empty list shows the no_result text and stops
								// load-more.
								adapterSearch
										.setContents(context
												.getString(com.bridalio.player.R.string.no_result));
								lvSearch.setStopLoadMore(true);
							}
							adapterSearch.notifyDataSetChanged();
						}
					}
				});
		Global.taskSearch.start(null, new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object param) {
				return type == SEARCH_LOCAL ? Channel.searchLocalChannel(name)
						: ServerManager.search(context, name, type, startIndex,
						20);
			}
		});
	}

	public void notifyLocalChannelChange() {
		Fragment frag = fragmentAdapter.getFragment(2);
		if (frag instanceof LocalVideoFragment) {
			((LocalVideoFragment) frag).notifyLocalVideoChange();
		}
	}

	/**
	 * The deleted channel is removed from the search list only while that page is current; the
	 * local and recording tabs are notified in every case.
	 */
	public void notifyWhenOneLocalChannelDeleted(Channel channel) {
		if (currentLayout == ID_SEARCH) {
			adapterSearch.removeItem(channel);
			adapterSearch.notifyDataSetChanged();
		}
		notifyLocalChannelChange();
		notifyRecordingChannelChange();
	}

	public void notifyWhenOneLocalChannelRenamed() {
		if (currentLayout == ID_SEARCH) {
			adapterSearch.notifyDataSetChanged();
		}
		notifyLocalChannelChange();
		notifyRecordingChannelChange();
	}

	public void notifyCurrentChannelChange() {
		if (currentLayout == ID_FAV_CHANNEL) {
			notifyUserChannelChange();
		} else if (currentLayout == ID_SEARCH) {
			if (adapterSearch != null)
				adapterSearch.notifyDataSetChanged();
		} else if (currentLayout == ID_CHANNEL_OF_PLAYLIST_SEARCH) {
			if (adapterChannelOfPlaylist != null)
				adapterChannelOfPlaylist.notifyDataSetChanged();
		}
	}

	public void notifyRecordingChannelChange() {
		Fragment frag = fragmentAdapter.getFragment(2);
		if (frag instanceof RecordingFragment) {
			((RecordingFragment) frag).notifyRecordingVideoChange();
		}
	}

	public void logout() {
		if (fragmentAdapter != null) {
		}
	}

	public void suggestChannelsSearcher() {
	}

	/**
	 * Only views with an Integer tag are handled: tag 1 asks the controller to add a stream, tag 0
	 * reloads the visible tab's local, live or recording content.
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof Integer) {
			int tag = (Integer) v.getTag();
			if (tag == ITEM_OPEN_STREAM) {
				if (controller != null)
					controller.onAddOneStreamClickListener();
			} else if (tag == TAG_REFRESH) {
				Fragment frag = fragmentAdapter.getFragment(pager
						.getCurrentItem());
				if (frag instanceof LocalVideoFragment) {
					((LocalVideoFragment) frag).refreshLocalVideo(true);
				} else if (frag instanceof LiveStreamFragment){
					((LiveStreamFragment) frag).getLiveStream(true);
				} else if (frag instanceof RecordingFragment) {
					((RecordingFragment) frag).getRecordingVideo(true);
				}
			}
		}
	}
}
