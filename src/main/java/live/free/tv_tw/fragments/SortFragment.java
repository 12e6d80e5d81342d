/*
 * Lets the user reorder and remove saved channels in a drag-sort list. onCreate parses the
 * channels from stored JSON, and a ChannelAdapter shows them. After each move and in onPause, the
 * list is written back to preferences and the MainPage host is asked to reload its channel lists.
 * Removing a row also clears that channel's favorite flag. The done button is dimmed and disabled
 * during a drag, restored on drop, and pops this fragment when tapped.
 */
package live.free.tv_tw.fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import live.free.tv_tw.MainPage;
import live.free.tv_tw.R;
import live.free.tv_tw.adapters.ChannelAdapter;
import live.free.tv_tw.classes.Channel;
import live.free.tv_tw.utils.FavoriteChannels;
import live.free.tv_tw.utils.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;

public class SortFragment extends Fragment {
	@BindView(R.id.fragment_sort_dslv)
	DragSortListView mDragSortListView;
	@BindView(R.id.fragment_sort_done_fab)
	FloatingActionButton mDoneButton;
	private DragSortController dragController;
	private Context hostContext;
	/**
	 * The list the adapter shows and the one that is saved. The listeners change it in place, then
	 * notify the adapter.
	 */
	private List<Channel> channels;
	private ChannelAdapter channelAdapter;

	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
        public final void drop(final int from, final int to) {
			mDoneButton.setAlpha(1f);
			mDoneButton.setClickable(true);

			// A move removes the channel at from and inserts it at to. Example: A, B, C, D with
			// from 0 and to 2 becomes B, C, A, D.
			if (from != to) {
				// get new order
				Channel fromChannel = channels.remove(from);
				channels.add(to, fromChannel);
				channelAdapter.notifyDataSetChanged();

				// Each completed move is written immediately, not only on pause.
				saveOrder();
			}
		}
	};

	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
        public final void remove(final int which) {
			// The shorter list is saved with the next drop or onPause; the favorite flag changes
			// immediately.
			Channel channel = channels.remove(which);
			channelAdapter.notifyDataSetChanged();
			FavoriteChannels.setFavorite(hostContext, channel, false);
		}
	};

	private DragSortListView.DragListener dragListener = new DragSortListView.DragListener() {
		@Override
		public final void drag(int from, int to) {
			// Dimmed and unclickable during a drag, so the fragment can't be closed mid-move; drop
			// restores both.
			mDoneButton.setAlpha(0.2f);
			mDoneButton.setClickable(false);
		}
	};

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostContext = getActivity();
		channels = loadChannels();
	}

	@Override public View
    onCreateView(final LayoutInflater inflater, final ViewGroup container,
                          final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View rootView = inflater.inflate(R.layout.fragment_sort, container, false);
		ButterKnife.bind(this, rootView);

		dragController = new DragSortController(mDragSortListView);
		// A drag starts on touch-down on the handle view, and a tap on the remove view removes
		// that row.
		dragController.setDragInitMode(DragSortController.ON_DOWN);
		dragController.setDragHandleId(R.id.listitem_sort_drag_iv);
		dragController.setSortEnabled(true);
		dragController.setRemoveEnabled(true);
		dragController.setRemoveMode(DragSortController.CLICK_REMOVE);
		dragController.setClickRemoveId(R.id.listitem_sort_remove_iv);

		// The controller is both the float-view manager and the touch listener, so it receives the
		// touches that start drags and removes.
		mDragSortListView.setFloatViewManager(dragController);
		mDragSortListView.setOnTouchListener(dragController);
		mDragSortListView.setRemoveListener(removeListener);
		mDragSortListView.setDropListener(dropListener);
		mDragSortListView.setDragListener(dragListener);

		mDoneButton.setImageDrawable(new IconicsDrawable(hostContext).icon(Ionicons.Icon.ion_checkmark).color(Color.WHITE).sizeDp(20));
		mDoneButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				((MainPage) hostContext).popFragment();
			}
		});

		// add header
		View header = inflater.inflate(R.layout.fragment_sort_header, null, false);
		mDragSortListView.addHeaderView(header);

		channelAdapter = new ChannelAdapter(hostContext, channels);
		mDragSortListView.setAdapter(channelAdapter);

		return rootView;
	}

	@Override public void onPause() {
		// Saves before pausing, so moves and removals survive leaving the screen.
		saveOrder();
		super.onPause();
	}

	/**
	 * Rebuilds the stored JSON from each channel's json in the current order, then asks the host
	 * to refresh; hostContext must be a MainPage.
	 */
	private void saveOrder() {
		JSONArray array = new JSONArray();
		for (int i = 0; i < channels.size(); i++)
			array.put(channels.get(i).json);

		PreferenceStore.setChannelsJson(hostContext, array.toString());
		((MainPage) hostContext).reloadChannelLists();
	}

	/**
	 * On a parse failure the error is printed and the channels read before it are returned. The
	 * result is empty when the stored text is not a JSON array.
	 */
	private List<Channel> loadChannels() {
		List<Channel> result = new ArrayList<>();

		try {
			JSONArray jsonArray = new JSONArray(PreferenceStore.getChannelsJson(hostContext));
			for (int i = 0; i < jsonArray.length(); ++i)
				result.add(new Channel(jsonArray.getJSONObject(i)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
