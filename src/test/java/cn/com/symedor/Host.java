package cn.com.symedor;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import bankserver.BankServer;
import cn.com.symedor.common.MBankConstants;
import cn.com.symedor.service.ListenNetStateService;

/**
 * Plays Android's part for the app under Robolectric: the bank it talks to, the saved server
 * settings, the launcher, services bound or started, activities started one from another, and the
 * main looper run until the app settles.
 */
public class Host {

    public final BankServer bank;
    public final Application app;
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    private boolean linkCreated;
    /** What the app asked of other apps (installer, camera, album, browser), latest last. */
    public final List<Intent> outside = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private final Map<ActivityController<? extends Activity>, ActivityController<? extends Activity>> callers = new HashMap<>();
    private final Map<ActivityController<? extends Activity>, Integer> requests = new HashMap<>();
    private Integer pendingRequest;
    private final List<Activity> embedded = new ArrayList<>();
    private final Set<Activity> embeddedFinished = new HashSet<>();

    public Host() {
        // Port 0: the bank takes a free port.
        bank = BankServer.start(0);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(MBankConstants.SharedPreferences_URL, 0).edit()
                .putString("SETTING_IP", "127.0.0.1")
                .putString("SETTING_PORT", String.valueOf(bank.port()))
                .putString("PROJECT_PATH", "dBank")
                .putBoolean("SETTING_SSL", false).commit();
        // Registered before any launch, so every embedded page passes through it.
        app.registerActivityLifecycleCallbacks(new EmbeddedPages());
    }

    /**
     * Pages an ActivityGroup embeds. Android's getParent() answers with the group already in
     * onCreate, and an embedded page's finish() goes to its group's finishFromChild. Robolectric's
     * ShadowActivity does neither: its parent is one set on the shadow, its finish() only marks.
     */
    private final class EmbeddedPages implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPreCreated(Activity a, android.os.Bundle state) {
            // Set on the shadow before onCreate, so getParent() already answers in onCreate.
            Activity group = org.robolectric.util.ReflectionHelpers.getField(a, "mParent");
            if (group != null) {
                shadowOf(a).setParent(group);
                embedded.add(a);
            }
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            embedded.remove(a);
        }

        public void onActivityCreated(Activity a, android.os.Bundle state) {}
        public void onActivityStarted(Activity a) {}
        public void onActivityResumed(Activity a) {}
        public void onActivityPaused(Activity a) {}
        public void onActivityStopped(Activity a) {}
        public void onActivitySaveInstanceState(Activity a, android.os.Bundle state) {}
    }

    public void stop() {
        bank.stop();
    }

    /** The network is up: Android keeps the connectivity broadcast sticky. */
    public void networkUp() {
        // Sticky, so receivers registered later still get it.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Starts the manifest's launcher activity named by its class, as the phone's home screen does. */
    public Activity launch(Class<? extends Activity> launcher) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, launcher);
        return start(main);
    }

    /** Starts an activity from an intent and follows what it starts until the app settles. */
    public Activity start(Intent intent) {
        offerServices();
        // NEW_TASK because the application context, not an activity, starts it.
        app.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
        return current();
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> build(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            // Built only; lifecycle calls are made in step().
            return Robolectric.buildActivity(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every declared service is made ready to be bound by the intents that reach it: its binder is
     * handed to the connection, and the service is created once the app has bound it.
     */
    private void offerServices() {
        // Runs once; later starts reuse the first offer.
        if (!services.isEmpty()) {
            return;
        }
        Intent link = new Intent("cn.com.symedor.communication.link").setPackage(app.getPackageName());
        // Built but not created: the binder is handed out now, create() waits until the app binds.
        ServiceController<ListenNetStateService> c = Robolectric.buildService(ListenNetStateService.class, link);
        services.add(c);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(link,
                new ComponentName(app, ListenNetStateService.class), c.get().onBind(link));
    }

    /** Idles the main looper, lets worker threads run, and follows started activities and services. */
    public void settle() {
        settle(8000);
    }

    /**
     * Returns after 600 ms without work, polled every 40 ms, or silently at maxMillis; callers
     * must check state themselves.
     */
    public void settle(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = step() | workersBusy();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 600) {
                return;
            }
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Whether another thread is running the app's code (a worker talking to the bank, say). */
    private static boolean workersBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread.State st = e.getKey().getState();
            // Waiting or sleeping threads, such as idle pools, do not count as busy.
            if (e.getKey() == Thread.currentThread() || (st != Thread.State.RUNNABLE && st != Thread.State.BLOCKED)) {
                continue;
            }
            for (StackTraceElement f : e.getValue()) {
                if (f.getClassName().startsWith("cn.com.symedor.") || f.getClassName().startsWith("com.obderia.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Order matters: finish forwarding, the bound service, started services, then new and finished
     * activities, then one more idle for what they posted.
     */
    private boolean step() {
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity page : new ArrayList<>(embedded)) {
            // embeddedFinished makes each page's finish forward to its group once.
            if (page.isFinishing() && !page.isDestroyed() && embeddedFinished.add(page)) {
                page.getParent().finishFromChild(page);
                busy = true;
            }
        }
        ShadowApplication sa = shadowOf(app);
        // The linked service is created once, on the first bind.
        if (!linkCreated && !sa.getBoundServiceConnections().isEmpty()) {
            linkCreated = true;
            services.get(0).create();
            busy = true;
        }
        Intent started;
        while ((started = sa.getNextStartedService()) != null) {
            startService(started);
            busy = true;
        }
        Intent next;
        while ((next = nextStartedActivity(sa)) != null) {
            // No component: another app's intent, kept for the test to inspect.
            if (next.getComponent() == null) {
                outside.add(next);
                continue; // outside the app (installer, camera, browser): nothing here answers
            }
            ActivityController<? extends Activity> below = front();
            ActivityController<? extends Activity> c = build(next);
            // Paused before the new one is set up, as Android does.
            if (below != null) {
                below.pause();
            }
            // Records who was below, so a result goes only to its caller.
            callers.put(c, below);
            if (pendingRequest != null) {
                requests.put(c, pendingRequest);
                pendingRequest = null;
            }
            activities.add(c);
            topTask(next.getComponent());
            c.setup();
            // A caller that finished itself is not stopped; the finish loop destroys it.
            if (below != null && !below.get().isFinishing()) {
                below.stop();
                stopped.add(below);
            }
            busy = true;
        }
        // A copy, since finished controllers are removed while iterating.
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                // Decided before removal; only the top one's leaving brings back the one below.
                boolean top = c == activities.get(activities.size() - 1);
                // Pause and stop only if not already stopped.
                if (!stopped.remove(c)) {
                    c.pause().stop();
                }
                c.destroy();
                activities.remove(c);
                ActivityController<? extends Activity> below = front();
                if (top && below != null && stopped.remove(below)) {
                    // the screen underneath comes back, with the answer it asked for
                    topTask(below.get().getComponentName());
                    below.restart();
                    Integer request = requests.remove(c);
                    // The result is delivered before resume, as Android calls onActivityResult
                    // before onResume.
                    if (request != null && callers.get(c) == below) {
                        shadowOf(below.get()).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(),
                                shadowOf(c.get()).getResultIntent());
                    }
                    below.resume();
                }
                callers.remove(c);
                busy = true;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return busy;
    }

    /** The next activity the app started; one started for a result keeps its request code. */
    private Intent nextStartedActivity(ShadowApplication sa) {
        // Robolectric logs each start in two lists (plain and for-result): take it from both
        ShadowActivity.IntentForResult next = ReflectionHelpers.callInstanceMethod(
                Shadow.extract(ShadowInstrumentation.getInstrumentation()), "getNextStartedActivityForResult");
        if (next == null) {
            return null;
        }
        // Dropped from the plain list too, so both lists stay in step.
        sa.getNextStartedActivity();
        // Plain starts carry -1; only a for-result start sets pendingRequest.
        if (next.requestCode >= 0) {
            pendingRequest = next.requestCode;
        }
        return next.intent;
    }

    /** Android keeps the activity in front at the top of the app's task. */
    private void topTask(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top;
        // getRunningTasks then names the activity in front.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /**
     * Like current(), but gives the controller.
     */
    private ActivityController<? extends Activity> front() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        if (intent.getComponent() == null) {
            ResolveInfo r = app.getPackageManager().resolveService(intent, PackageManager.MATCH_ALL);
            // An intent nothing resolves is dropped.
            if (r == null) {
                return;
            }
            intent.setClassName(app, r.serviceInfo.name);
        }
        // Already offered and created through binding in offerServices and step.
        if (intent.getComponent().getClassName().equals(ListenNetStateService.class.getName())) {
            return;
        }
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> c = Robolectric.buildService(cls, intent).create();
            // startId is the service count, so each start gets its own id.
            c.startCommand(0, services.size());
            services.add(c);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity in front: the last one started that has not finished. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> cls) {
        Activity a = current();
        if (!cls.isInstance(a)) {
            throw new AssertionError("expected " + cls.getSimpleName() + " in front, found " + a);
        }
        return (T) a;
    }

    public void click(int id) {
        click(current().findViewById(id));
    }

    public void click(View v) {
        if (v == null) {
            throw new AssertionError("no such view on " + current());
        }
        v.performClick();
        // Settles, so what the click started is already in front.
        settle();
    }

    /** The texts the user sees on the activity in front. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Skips invisible and gone subtrees; texts come depth-first.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // Before the first layout sizes are 0; 480 x 800 is used then.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Relative to the working directory.
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        return out;
    }
}
