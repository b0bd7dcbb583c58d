/*
 * Plays one audio url at a time through an ExoPlayer wrapped in a media session, with a system
 * playback notification. A non-blank url first calls stop(), so the previous player, session and
 * notification are torn down before new ones are built. The three fields then hold the live set
 * until the next stop(). setSpeed, getDuration and seekTo act on whatever player the field holds
 * at the moment, and do nothing or return 0 when there is none.
 */
package com.priratra.chengziqipao;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.session.MediaSession;
import androidx.media3.ui.PlayerNotificationManager;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class AudioPlayerController {
   /**
    * Null until play builds it and null again after stop. The other methods read the field on each
    * call instead of keeping their own reference.
    */
   public ExoPlayer player;
   public MediaSession mediaSession;
   public PlayerNotificationManager notificationManager;
   /** Called when the current item plays to its end. */
   public Function0 contextMenu;
   /** Called with the player's isPlaying whenever it changes, and with its error when playback fails. */
   public Function1 playbackState;

   /** Plays an episode's media from startMs. */
   public final void play(Episode episode, long startMs) {
      String url = episode.getContentUrl();
      // A null content url becomes "", which play treats as blank, so the seek below then reaches
      // any player still running from before.
      this.play(url == null ? "" : url, Collections.emptyMap());
      if (startMs > 0L) {
         this.seekTo(startMs);
      }
   }

   public final void play(String url, Map headers) {
      try {
         // When the url is blank nothing happens and any current playback keeps running.
         if (!StringsKt.isBlank(url)) {
            // Releases the old player, session and notification before any new one exists. This
            // runs even when the context below is null, which leaves nothing playing.
            this.stop();
            Context context = AppContextHolder.context;
            if (context != null) {
               int sdkInt = Build.VERSION.SDK_INT;
               if (sdkInt >= 33) {
                  Activity activity = AppContextHolder.activity;
                  // From API 33 on, notifications need the runtime POST_NOTIFICATIONS grant, and a
                  // result other than 0 (PERMISSION_GRANTED) asks for it. The request uses 3078,
                  // the same number the notification uses as its id below, and playback goes on
                  // without waiting for the answer.
                  if (activity != null && ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != 0) {
                     ActivityCompat.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 3078);
                  }
               }

               // Notification channels exist only from API 26; the channel is created only when
               // the manager has no channel of that id yet.
               if (sdkInt >= 26) {
                  Object systemService = context.getSystemService("notification");
                  NotificationManager manager = systemService instanceof NotificationManager ? (NotificationManager)systemService : null;
                  if (manager != null && manager.getNotificationChannel("chengziqipao_playback") == null) {
                     NotificationChannel channel = new NotificationChannel("chengziqipao_playback", "听书播放", NotificationManager.IMPORTANCE_LOW);
                     manager.createNotificationChannel(channel);
                  }
               }

               // Every request carries the given headers, and redirects between http and https are
               // followed.
               DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true).setDefaultRequestProperties(headers);
               DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(context).setDataSourceFactory(dataSourceFactory);
               ExoPlayer player = new ExoPlayer.Builder(context).setMediaSourceFactory(mediaSourceFactory).build();
               // Kept at once, so that a url that fails below leaves it to the next stop() to release.
               this.player = player;
               player.addListener(new AudioPlayerListener(this));
               // toASCIIString percent-encodes non-ASCII characters. A url that the URI parser
               // rejects throws URISyntaxException here.
               MediaItem item = (new MediaItem.Builder()).setUri((new URI(url)).toASCIIString()).setMediaMetadata((new MediaMetadata.Builder()).setTitle("正在播放").setArtist("听书").build()).build();
               player.setMediaItem(item);
               player.prepare();
               player.setPlayWhenReady(true);
               this.mediaSession = (new MediaSession.Builder(context, player)).setId("chengziqipao_audio_player").build();
               // Uses notification id 3078 and the channel id created above, so the notification
               // goes to that low-importance channel.
               PlayerNotificationManager manager = (new PlayerNotificationManager.Builder(context, 3078, "chengziqipao_playback")).setSmallIconResourceId(android.R.drawable.ic_media_play).setChannelNameResourceId(android.R.string.untitled).setChannelDescriptionResourceId(android.R.string.untitled).build();
               // The notification shows previous and next buttons but no rewind or fast-forward
               // buttons.
               manager.setUseRewindAction(false);
               manager.setUseFastForwardAction(false);
               manager.setUsePreviousAction(true);
               manager.setUseNextAction(true);
               MediaSession session = this.mediaSession;
               if (session != null) {
                  manager.setMediaSessionToken(session.getSessionCompatToken());
               }

               manager.setPlayer(this.player);
               this.notificationManager = manager;
            }
         }
      } catch (Throwable throwable) {
         // Rethrows the same throwable unchanged, which lets the checked URISyntaxException from
         // the URI constructor leave a method that declares none.
         throw sneakyThrow(throwable);
      }
   }

   public final void stop() {
      // Detaches the notification, then releases the session, then the player, so each holder of
      // the player lets go before the player itself is released. With nothing playing, the method
      // only sets the fields to null.
      PlayerNotificationManager manager = this.notificationManager;
      if (manager != null) {
         manager.setPlayer(null);
      }

      this.notificationManager = null;
      MediaSession session = this.mediaSession;
      if (session != null) {
         session.release();
      }

      this.mediaSession = null;
      ExoPlayer player = this.player;
      if (player != null) {
         player.release();
      }

      this.player = null;
   }

   /**
    * Changes speed and keeps pitch at 1. PlaybackParameters requires a positive speed.
    */
   public final void setSpeed(float speed) {
      Player player = this.player;
      if (player != null) {
         player.setPlaybackParameters(new PlaybackParameters(speed));
      }

   }

   public final long getDuration() {
      Player player = this.player;
      if (player != null) {
         long duration = player.getDuration();
         // The player reports C.TIME_UNSET, a negative value, while the length is unknown. That
         // becomes 0, so callers never see a negative duration.
         return duration < 0L ? 0L : duration;
      } else {
         return 0L;
      }
   }

   public final void seekTo(long positionMs) {
      Player player = this.player;
      if (player != null) {
         // Negative positions are clamped to 0, so for example -500 seeks to the start.
         player.seekTo(positionMs < 0L ? 0L : positionMs);
      }

   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
