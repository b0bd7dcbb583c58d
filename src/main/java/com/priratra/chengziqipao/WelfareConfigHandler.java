/*
 * Takes the welfare config response and caches the tab-4 ad gate settings, three welfare links and
 * a tab visibility string in the activity's welfare shared preferences. The config object is
 * either the response's data object or one matched by the channel and sub-channel ids. If neither
 * exists, nothing is written. Reported failures and thrown exceptions are both silently ignored.
 */
package com.priratra.chengziqipao;

import android.content.SharedPreferences;
import android.util.Log;

import com.priratra.chengziqipao.utils.Tools;

import org.json.JSONObject;

import kotlin.text.StringsKt;

public final class WelfareConfigHandler implements Tools.WelfareConfigCallback {
   public final MainActivity activity;

   @Override
   public void onFailure(String message) {
   }

   @Override
   public void onSuccess(JSONObject json) {
      MainActivity activity = this.activity;

      try {
         // Both ids come from string resources, and text that is not a base-10 integer gives -1.
         String channelText = activity.getString(R.string.channel);
         Integer parsed = StringsKt.toIntOrNull(channelText, 10);
         int channelId = parsed != null ? parsed : -1;
         channelText = activity.getString(R.string.sub_channel_id);
         parsed = StringsKt.toIntOrNull(channelText, 10);
         int subChannelId = parsed != null ? parsed : -1;
         // A data object in the response wins, and only without one is a config matched by the two
         // ids.
         JSONObject config = json.optJSONObject("data");
         if (config == null) {
            config = Tools.matchWelfareConfig(json, channelId, subChannelId);
         }

         if (config == null) {
            return;
         }

         int tab4AdTimes = config.optInt("tab4Adtimes", 0);
         String tab4AdTitle = config.optString("tab4Adtitle", "解锁福利页");
         String tab4AdText = config.optString("tab4Adtxt", "观看激励视频后即可进入福利页");
         String tab4AdBtn = config.optString("tab4AdBtn", "立即领取");
         int open = config.optInt("tab4Adopen", 0);
         boolean permanentDoneBySdk = config.optBoolean("cached_unlock_permanent_open", false);
         // The gate counts as open only when tab4Adopen is 1 and the permanent-unlock flag is
         // false. When that flag is set, the required ad count is also stored as 0.
         boolean tab4AdOpen = open == 1 && !permanentDoneBySdk;

         String rawLink1 = config.optString("tab4_link_1", null);
         String link1;
         // A link becomes null when absent or blank once trimmed; putString with null
         // removes the key.
         if (rawLink1 == null || (link1 = rawLink1.trim()) == null || StringsKt.isBlank(link1)) {
            link1 = null;
         }

         String rawLink2 = config.optString("tab4_link_2", null);
         String link2;
         if (rawLink2 == null || (link2 = rawLink2.trim()) == null || StringsKt.isBlank(link2)) {
            link2 = null;
         }

         String rawLink3 = config.optString("tab4_link_3", null);
         String link3;
         if (rawLink3 == null || (link3 = rawLink3.trim()) == null || StringsKt.isBlank(link3)) {
            link3 = null;
         }

         // Commas are stripped, so "1,1,0,1,1,1" is stored as "110111".
         String tabVisibility = config.optString("tab", "111111");
         tabVisibility = tabVisibility.replace(",", "");
         SharedPreferences.Editor editor = activity.getSharedPreferences(activity.welfareGateSpName, 0).edit().putInt("cached_tab4Adtimes", permanentDoneBySdk ? 0 : tab4AdTimes);
         // optString returns a present empty value as "", so a blank title, text or button falls
         // back to its default here. The first link is stored under two keys, and apply writes in
         // the background.
         editor.putString("cached_tab4Adtitle", StringsKt.isBlank(tab4AdTitle) ? "解锁福利页" : tab4AdTitle).putString("cached_tab4Adtxt", StringsKt.isBlank(tab4AdText) ? "观看激励视频后即可进入福利页" : tab4AdText).putString("cached_tab4AdBtn", StringsKt.isBlank(tab4AdBtn) ? "立即领取" : tab4AdBtn).putBoolean("cached_tab4Adopen", tab4AdOpen).putString("cached_welfare_url", link1).putString("cached_welfare_url_1", link1).putString("cached_welfare_url_2", link2).putString("cached_welfare_url_3", link3).putString("cached_tab_visibility", tabVisibility).apply();
         Log.d(activity.TAG, "福利配置已预缓存：urls=[" + link1 + ", " + link2 + ", " + link3 + "], tab4Adopen=" + tab4AdOpen + ", tabVisibility=" + tabVisibility);
      } catch (Exception ignored) {
      }

   }

   public WelfareConfigHandler(MainActivity activity) {
      this.activity = activity;
   }
}
