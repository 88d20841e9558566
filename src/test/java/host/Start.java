package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app in Robolectric. The application is created from the manifest, the launcher activity is
 * started (with an optional data URI, as a deep link arrives), then each line of a script plays the Unity engine's
 * part or a person's:
 * <pre>
 *   call NAME [JSON array of arguments]   a public static method of the launcher activity, or Class.method (Unity's calls)
 *   type VIEW_ID text...                  type into a view, found by its id name
 *   click VIEW_ID | click "visible text"  click a view
 *   key CODE                              a key press on the top activity (4 = back)
 *   permission allow|deny                 answer the last permission request
 *   wait MS                               let background work and the main looper run
 * </pre>
 * After each step it prints what came back: the return value, the messages to Unity, the top activity and its
 * visible texts, toasts and dialogs. Usage: Start SCRIPT [URI [ACTIVITY]]; SCRIPT "-" is standard input, a step read as
 * it is typed; ACTIVITY, a manifest's activity started in place of the launcher (whose statics `call NAME` reaches).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) throws Exception {
        System.out.println("== server " + server.GameServer.start());
        System.setProperty("start.script", args[0]);
        System.setProperty("start.uri", args.length > 1 ? args[1] : "");
        System.setProperty("start.activity", args.length > 2 ? args[2] : "");
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    private int unitySeen, unityTaken, toastsSeen;
    private Dialog dialogSeen;

    @Test
    public void run() throws Exception {
        System.out.println("== application " + RuntimeEnvironment.getApplication().getClass().getName());
        launch(System.getProperty("start.uri", ""));
        report("start", null);
        String script = System.getProperty("start.script");
        BufferedReader lines = new BufferedReader(script.equals("-") ? new InputStreamReader(System.in) : Files.newBufferedReader(Paths.get(script)));
        for (String line; (line = lines.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            Object back;
            try {
                back = perform(line);
            } catch (Throwable ex) {
                back = "threw " + (ex.getCause() != null && ex instanceof java.lang.reflect.InvocationTargetException ? ex.getCause() : ex);
                settle();
            }
            report(line, back);
        }
    }

    /** Starts the launcher activity from the manifest (or the one the start.activity setting names); a non-empty URI is the
     *  launch intent's data, as a deep link arrives. */
    public void launch(String uri) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        synchronized (UnityPlayer.messages) { unityTaken = UnityPlayer.messages.size(); }
        // as Android installs the app: its normal permissions granted, its content providers (the Facebook SDK's init) created
        if (stack.isEmpty()) {
            PackageInfo pkg = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
            for (String permission : pkg.requestedPermissions)
                if (permission.matches("android\\.permission\\.(INTERNET|ACCESS_NETWORK_STATE|ACCESS_WIFI_STATE)")) shadowOf(app).grantPermissions(permission);
            for (ProviderInfo provider : pkg.providers)
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        String activity = System.getProperty("start.activity", "");
        Intent launch = activity.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()) : new Intent().setClassName(app, activity);
        if (!uri.isEmpty()) launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        open(launch, -1);
        settle();
    }

    /** Runs one script step (the forms above), lets the app settle, and gives what the step returned. */
    public Object perform(String line) throws Exception {
        Object back = step(line);
        settle();
        return back;
    }

    /** Waits up to MS for the first message to Unity, since the last one taken, that starts with EVENT; null if none came. */
    public String awaitUnity(String event, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            synchronized (UnityPlayer.messages) {
                for (; unityTaken < UnityPlayer.messages.size(); unityTaken++) {
                    String message = UnityPlayer.messages.get(unityTaken);
                    if (message.startsWith("gameRoot.sdk_event(" + event)) {
                        unityTaken++;
                        return message.substring("gameRoot.sdk_event(".length(), message.length() - 1);
                    }
                }
            }
            Thread.sleep(20);
            settle();
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private Object step(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "call": return call(words[1], words.length > 2 ? new JSONArray(words[2]) : new JSONArray());
            case "type": ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : ""); return null;
            case "click": find(rest).performClick(); return null;
            case "key": {
                int code = Integer.parseInt(rest);
                // a press and its release, to the dialog shown (as it has the focus) or else the top activity
                Dialog dialog = ShadowDialog.getLatestDialog();
                Window.Callback target = dialog != null && dialog.isShowing() ? dialog : top();
                boolean down = target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                return down;
            }
            case "permission": {
                ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
                if (request == null) return "no permission was asked";
                int[] results = new int[request.requestedPermissions.length];
                boolean allow = rest.equals("allow");
                for (int i = 0; i < results.length; i++) {
                    results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                    if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
                }
                top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                return null;
            }
            case "wait": {
                long end = System.currentTimeMillis() + Long.parseLong(rest);
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                }
                return null;
            }
            default: throw new IllegalArgumentException("unknown step: " + words[0]);
        }
    }

    /** A public static method of the launcher activity's class (or a superclass), as Unity calls it by JNI, or of the
     *  class that the name starts with (ZipUtils.ZipManager.is_done). */
    private Object call(String name, JSONArray args) throws Exception {
        int dot = name.lastIndexOf('.');
        Class<?> start = dot < 0 ? stack.get(0).get().getClass() : Class.forName(name.substring(0, dot));
        name = name.substring(dot + 1);
        for (Class<?> c = start; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers()) || !Modifier.isPublic(m.getModifiers())) continue;
                Class<?>[] types = m.getParameterTypes();
                boolean varargs = m.isVarArgs();
                if (!varargs && types.length != args.length()) continue;
                Object[] values = new Object[types.length];
                try {
                    for (int i = 0; i < types.length; i++) {
                        if (varargs && i == types.length - 1) {
                            Object[] tail = new Object[Math.max(0, args.length() - i)];
                            for (int j = 0; j < tail.length; j++) tail[j] = args.get(i + j);
                            values[i] = tail;
                        } else values[i] = convert(args.get(i), types[i]);
                    }
                } catch (RuntimeException mismatch) {
                    continue;
                }
                return m.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length() + " arguments");
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == long.class) return ((Number) value).longValue();
        if (type == int.class) return ((Number) value).intValue();
        if (type == boolean.class) return (Boolean) value;
        if (type == String.class) return value == org.json.JSONObject.NULL ? null : value.toString();
        return type.cast(value);
    }

    private View find(String target) {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        roots.add(top().getWindow().getDecorView());
        for (View root : roots) {
            View found;
            if (target.startsWith("\"")) {
                found = findText(root, target.substring(1, target.length() - 1));
            } else {
                int id = root.getResources().getIdentifier(target, "id", RuntimeEnvironment.getApplication().getPackageName());
                if (id == 0) id = root.getResources().getIdentifier(target, "id", "android");
                found = id == 0 ? null : findId(root, id);
            }
            if (found != null) return found;
        }
        throw new IllegalArgumentException("no view " + target);
    }

    /** The last shown view with the id: the topmost one, where screens are stacked (fragments added over others). */
    private static View findId(View view, int id) {
        if (!view.isShown()) return null;
        View found = view.getId() == id ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = findId(((ViewGroup) view).getChildAt(i), id);
                if (inner != null) found = inner;
            }
        }
        return found;
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void open(Intent intent, int requestCode) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("   (started outside the app: " + intent + ")");
            // nothing here answers it: for a result, the person comes back from there without one
            if (requestCode >= 0 && !stack.isEmpty()) shadowOf(top()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            return;
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        stack.add(Robolectric.buildActivity(type, intent).setup());
        requestCodes.add(requestCode);
        intents.add(intent);
    }

    /** Runs the main looper, opens the activities that were started and closes the ones that finished. */
    private void settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult next = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
            if (next != null) {
                open(next.intent, next.requestCode);
                continue;
            }
            if (stack.size() > 1 && top().isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                int requestCode = requestCodes.remove(requestCodes.size() - 1);
                Intent started = intents.remove(intents.size() - 1);
                ShadowActivity finished = shadowOf(done.get());
                done.pause().stop().destroy();
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                if (requestCode >= 0) shadowOf(below.get()).receiveResult(started, finished.getResultCode(), finished.getResultIntent());
                below.restart().resume();
                continue;
            }
            return;
        }
    }

    private void report(String step, Object back) {
        System.out.println("== " + step);
        if (back != null) System.out.println("   returned: " + back);
        synchronized (UnityPlayer.messages) {
            for (; unitySeen < UnityPlayer.messages.size(); unitySeen++) System.out.println("   to Unity: " + UnityPlayer.messages.get(unitySeen));
        }
        Activity top = top();
        List<String> texts = new ArrayList<>();
        texts(top.getWindow().getDecorView(), texts);
        System.out.println("   top: " + top.getClass().getName() + (texts.isEmpty() ? "" : " " + texts));
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("   dialog" + (dialog == dialogSeen ? "" : " (new)") + ": " + dialogTexts);
            dialogSeen = dialog;
        }
    }

    private static void texts(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
