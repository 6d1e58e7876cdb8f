/*
 * Shows the songs of one category in a swipe-to-refresh list and opens the player screen when a
 * song is tapped. onCreate reads the category id, onCreateView wires the views and an adapter over
 * the songs list, and onActivityCreated takes the database helper from the host activity and posts
 * the first load. refreshSongs refills that list in place, switches between the list and the empty
 * view, and stops the spinner. A pull-to-refresh also asks the activity to fetch categories again.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.musicplayer.activities.MainActivity;
import app.musicplayer.activities.PlayerActivity;
import app.musicplayer.models.Song;

import java.util.ArrayList;
import java.util.List;

import sanatan.audios.musicplayer.R;

/**
 * A {@link Fragment} subclass.
 */
public class SongsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayout emptyView;

    public SongsAdapter adapter;
    public int categoryId;
    /**
     * refreshSongs clears and refills this list in place, then notifies the adapter that was built
     * from it.
     */
    public List<Song> songs = new ArrayList<>();
    /**
     * getActivity() returns null while field initializers run, so this starts as null until
     * onAttach sets it.
     */
    public MainActivity activity = (MainActivity) getActivity();
    public MusicDatabaseHelper songRepository;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        songRepository = activity.dbHelper;

        // Queues the first load on the view's message queue. onDestroyView removes it if it has
        // not run yet.
        swipeRefresh.post(refreshTask);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments, categoryId stays 0.
            categoryId = args.getInt("category_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_songslist, container, false);

        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);

        recyclerView = view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);

        emptyView = view.findViewById(R.id.no_result);

        adapter = new SongsAdapter(activity, songs);
        recyclerView.setAdapter(adapter);

        adapter.itemClickListener = new SongsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position indexes the songs list, the same list the adapter was given.
                playSong(songs.get(position));
            }
        };
        adapter.itemLongClickListener = new SongsAdapter.ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View v, int position) {
                // Returning true consumes the long press without any other action.
                return true;
            }
        };

        return view;
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);

        refreshSongs();
        activity.fetchCategories();
    }

    public final void refreshSongs() {
        // Skips the reload once the host activity is destroyed.
        if(activity.isDestroyed())
            return;

        songs.clear();
        // Covers a refresh that runs before onActivityCreated has set the helper.
        if(songRepository == null)
            songRepository = activity.dbHelper;
        List<Song> l = songRepository.getSongsByCategory(categoryId);
        // A null result leaves the list empty, so the empty view is shown below.
        if(l != null)
            songs.addAll(l);
        adapter.notifyDataSetChanged();

        if (songs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        swipeRefresh.setRefreshing(false);
    }

    public final void playSong(Song song) {
        String guid = song.guid;
        // The chosen song is passed only through this saved preference, because the intent carries
        // no extras.
        PrefsValues.putString(activity,"curr_song_guid",guid);

        Intent intent = new Intent(activity, PlayerActivity.class);
        activity.startActivity(intent);
    }

    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            swipeRefresh.setRefreshing(true);

            refreshSongs();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes a first refresh that is still pending, so it cannot run after the views are torn
        // down.
        swipeRefresh.removeCallbacks(refreshTask);
    }
}
