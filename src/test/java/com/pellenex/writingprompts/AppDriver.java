package com.pellenex.writingprompts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.pellenex.writingprompts.user.UserService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the app as its host does: starts the manifest's launcher activity, follows the
 * activities that the app itself starts, and draws each screen into a PNG under target/.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Signs out and empties the database, so that a run starts from a known state. */
    public static void reset() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        UserService.getInstance().setLoggedInUser(null);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the manifest marks as the launcher. */
    public static Activity startLauncher() throws ClassNotFoundException {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        Class<?> launcher = Class.forName(found.get(0).activityInfo.name);
        main.setClassName(app, launcher.getName());
        return start(main);
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the next activity the app asked for, or returns null when it asked for none. */
    public static <T extends Activity> T next() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /**
     * Signs in through the Google button of the login screen and the sign-in stand-in's own
     * screen, then returns the activity the app starts after that (null when it starts none).
     */
    public static <T extends Activity> T signInWithGoogle(Activity login, String email, String name,
                                                          String shotPrefix) throws Exception {
        // SignInButton hands its listener to the button it holds.
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity();
        Activity signIn = start(request);
        View root = signIn.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("email")).setText(email);
        ((EditText) root.findViewWithTag("name")).setText(name);
        if (shotPrefix != null) {
            screenshot(signIn, shotPrefix + "-google-sign-in");
        }
        root.findViewWithTag("ok").performClick();
        shadowOf(login).receiveResult(request, shadowOf(signIn).getResultCode(),
                shadowOf(signIn).getResultIntent());
        idle();
        return next();
    }

    /** Starts the app from its launcher and signs in as the account; returns MainActivity. */
    public static MainActivity signIn(String email, String name) throws Exception {
        return signInWithGoogle(startLauncher(), email, name, null);
    }

    /** The signed-in account's uid. */
    public static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Writes a value at a path under the database root, as server-side data would be. */
    public static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    /** Reads the value at a path under the database root (maps, lists, Long, String...). */
    public static Object read(String path) {
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference().child(path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        idle();
        return value[0];
    }

    /**
     * A prompt record as the server holds it under Online_WP/Prompts/PID: approved, no likes,
     * written MILLIS_AGO before now. Tests change or add keys before they put it.
     */
    public static Map<String, Object> prompt(String promptID, String userID, String userName,
                                             String text, long millisAgo, String... genres) {
        Map<String, Object> prompt = new HashMap<>();
        prompt.put("promptID", promptID);
        prompt.put("userID", userID);
        prompt.put("userName", userName);
        prompt.put("userPrompt", text);
        prompt.put("time", Collections.singletonMap("time", millisAgo - System.currentTimeMillis()));
        prompt.put("likesCount", 0);
        prompt.put("isPending", false);
        prompt.put("genre", Arrays.asList(genres));
        return prompt;
    }

    /** Puts a user record under Online_WP/Users/UID, as another reader's would be. */
    public static void putUser(String uid, String userName, String email, long writingCoins) {
        Map<String, Object> user = new HashMap<>();
        user.put("userName", userName);
        user.put("userEmail", email);
        user.put("writingCoins", writingCoins);
        put("Online_WP/Users/" + uid, user);
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
