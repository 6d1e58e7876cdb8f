/*
 * Plain data holder for one category: its text, image URL or loaded Drawable, item count, ordering
 * and flags.
 */
package app.musicplayer.models;

import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;

@Keep
public class Category {
    public Long created_at;
    public Drawable imageDrw;
    public String title;
    public String imageurl;
    public boolean active;
    public int id;
    public String brief;
    public int count;
    public int order;
    public boolean highlight;
}
