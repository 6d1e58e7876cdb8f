/*
 * Each holder inflates one row view and registers itself as that view's click and long-click
 * listener; binding then fills the title, brief and image from songs at the given position. The
 * listener fields are read at click time, so they can be set or replaced after the adapter is
 * built.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.musicplayer.models.Song;

import java.util.List;

import sanatan.audios.musicplayer.R;

/**
 * Rows of a category's songs: title, brief and image. Taps go to itemClickListener and long
 * presses to itemLongClickListener, with the row's position in songs.
 */
public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface ItemLongClickListener {
        boolean onItemLongClick(View v, int position);
    }

    public ItemClickListener itemClickListener;
    public ItemLongClickListener itemLongClickListener;
    public Context context;
    /**
     * The list passed in is kept, not copied; changes to it reach the screen only after the
     * adapter's notify calls.
     */
    public List<Song> songs;

    public SongsAdapter(Context context, List<Song> songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: parent only supplies layout params, since RecyclerView adds the
        // row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Song song = songs.get(position);
        holder.title.setText(song.title);
        holder.brief.setText(song.brief);
        AppUtils.loadImage(context, holder.image, song.imageurl);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView title, brief;
        public ImageView image;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.row_song_title);
            brief = view.findViewById(R.id.row_song_brief);
            image = view.findViewById(R.id.row_song_image);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) for a row being removed; it is passed on
            // as is.
            if (itemClickListener != null)
                itemClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed, as when no listener is set.
            return itemLongClickListener != null && itemLongClickListener.onItemLongClick(v, getAdapterPosition());
        }
    }
}
