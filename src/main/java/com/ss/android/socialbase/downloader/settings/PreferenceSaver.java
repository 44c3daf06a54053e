/*
 * Runs a caller-supplied callback against a named SharedPreferences file on a background
 * AsyncTask, using the app context from DownloadHolder. setPrefsName must store a non-empty name
 * first, or savePreferences does nothing. Each save call replaces the static saveTask, so only the
 * latest task is tracked.
 */
package com.ss.android.socialbase.downloader.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import com.ss.android.socialbase.downloader.downloader.DownloadHolder;
import com.ss.android.socialbase.downloader.notification.PrefsCallback;

public class PreferenceSaver {
   /**
    * Only non-empty values are ever stored here, so once it is set it stays non-empty.
    */
   private static String prefsName;
   private static AsyncTask<Void, Integer, Void> saveTask;
   private static AsyncTask<Void, Integer, Void> initTask;

   public static void setPrefsName(String name) {
      if(!TextUtils.isEmpty(name)) {
         PreferenceSaver.prefsName = name;
      }

   }

   /**
    * Returns silently when there is no app context or no name has been set.
    */
   public static void savePreferences(PrefsCallback callback) {
      Context context = DownloadHolder.getAppContext();
      if(context != null) {
         if(TextUtils.isEmpty(PreferenceSaver.prefsName)) {
            return;
         }

         // Cancel a save that is still running before starting a new one
         AsyncTask task = saveTask;
         if(saveTask != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
         }

         // Errors while creating or starting the task are swallowed, so the callback may never
         // run.
         try {
            task = new PreferenceSaver.SaveTask(context, callback);
            saveTask = task;
            task.execute();
         } catch (Throwable ignored) {
         }

      }
   }

   static class SaveTask extends AsyncTask<Void, Integer, Void> {
      private PrefsCallback callback;
      private Context context;

      public SaveTask(Context context, PrefsCallback callback) {
         this.context = context;
         this.callback = callback;
      }

      @Override
      protected Void doInBackground(Void... params) {
         return savePrefs(params);
      }

      protected Void savePrefs(Void... params) {
         try {
            // All tasks share this lock, so their callbacks never run at once.
            synchronized(PreferenceSaver.class) {
               // The callback gets the preferences object and does the actual reading or writing.
               SharedPreferences preferences = this.context.getSharedPreferences(PreferenceSaver.prefsName, Context.MODE_PRIVATE);
               if(this.callback != null) {
                  this.callback.handle(preferences);
               }
            }
         } catch (Exception e) {
            // Exceptions from the callback are only printed, and the task still returns null.
            e.printStackTrace();
         }

         return null;
      }
   }
}
