/*
 * Plain data holder for one audio track: text fields, audio and image URLs, duration, category id,
 * guid, ordering and a download flag.
 */
package app.musicplayer.models;

import androidx.annotation.Keep;

@Keep
public class Song {
    public long created_at;
    public long duration;
    public String title;
    public String audiourl;
    public String imageurl;
    public boolean is_downloaded;
    public int category_id;
    public String guid;
    public int order;
    public String lyrics;
    public String brief;
    public String language;
    public String bigimageurl;
}
