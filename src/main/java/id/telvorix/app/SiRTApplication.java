/*
 * Creates the event store and the uploader at app start. On a background thread it first expires
 * old events, then uploads what remains for each transport.
 */
package id.telvorix.app;

import android.app.Application;

import app.web.WebTaskHandler;

import backend.HttpBackend;

import store.EventDatabase;

import upload.StartupScheduler;
import upload.UploadRunner;

/** Saat aplikasi mulai: upkeep store event, lalu unggah event tersimpan ke collector. */
public final class SiRTApplication extends Application {
    public EventDatabase eventStore;
    public Thread upkeep;

    @Override
    public void onCreate() {
        super.onCreate();
        // The maximum event age is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, one week.
        eventStore = new EventDatabase(this, "events.db", System::currentTimeMillis,
            new EventDatabase.Config(7L * 24 * 60 * 60 * 1000));
        UploadRunner runner = new UploadRunner(eventStore, new HttpBackend(40000),
            getString(R.string.collector_url));
        StartupScheduler scheduler = new StartupScheduler(eventStore, runner);
        // Di luar main thread: hapus event kedaluwarsa, lalu serahkan tiap transport ke runner.
        upkeep = new Thread(() -> {
            // Expiry runs before scheduling so events past the age limit are never uploaded.
            // Uploads do network I/O, which cannot run on the main thread.
            new WebTaskHandler(3, eventStore).execute();
            new WebTaskHandler(0, scheduler).execute();
        });
        upkeep.start();
    }
}
