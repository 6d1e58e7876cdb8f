/*
 * Serializable record of one push notification, saved by FCMService and read by WebViewActivity
 * from an intent extra or a database row; read starts false.
 */
package app.musicplayer.models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class Notification implements Serializable {
    public Long id;
    public String os_id;
    public String title;
    public Long created_at;
    public Boolean read = false;
    public String type;
    public String message;
    public String content;
    public String url;
    public String audio_id;
    public String image;
}
