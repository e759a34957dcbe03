package biz.gallelor.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.b.e;
import com.google.android.gms.b.i;
import com.google.android.gms.b.j;
import com.google.android.gms.b.u;

public class AnalyticsApplication extends Application {

    u tracker = null;

    public void onCreate(Activity activity, String screenName) {
        // Reads the tracker from the activity's application object rather than this instance, so
        // that one must already hold a tracker.
        u tracker = ((AnalyticsApplication) activity.getApplication()).tracker;
        tracker.b(screenName);

        tracker.a(new i().a());
    }

    public void onStart(Activity activity) {
        //Google Analyticsのセッション開始
        e.a(activity.getApplicationContext()).a(activity);
    }

    public void onStop(Activity activity) {
        //Google Analyticsのセッション終了
        e.a(activity.getApplicationContext()).c(activity);
    }

    private void analyticsID(String id)
    {
        // Only the first id takes effect; later calls keep the existing tracker.
        if (tracker == null) {
            e ga = e.a((Context) this);
            tracker = ga.a(id);
            tracker.a(true);
            tracker.e(true);
            tracker.b(true);
        }
    }


    public void send(String category, String action, String label)
    {
        // Needs tracker set beforehand, or this throws NullPointerException.
        tracker.a(new j()
                .a(category)
                .b(action)
                .c(label)
                .a()
        );
    }
}
