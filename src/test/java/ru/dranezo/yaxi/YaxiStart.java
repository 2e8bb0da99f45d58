package ru.dranezo.yaxi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import ru.dranezo.class_my.MyGlobal;

/**
 * The start command (README): the app in its host, Robolectric, against the stand-in servers.
 * Logs in as driver 101, prints what the screen shows and what the dispatch stand-in received,
 * and saves the screen as target/yaxi-screen.png. The plain test command leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YaxiStart extends AppTest {

    @Test
    public void start() throws Exception {
        loggedIn();
        waitFor(() -> MyGlobal.connectInternetStatus && text(R.id.t_count_freeorder).length() > 0);

        System.out.println("=== Экран ===");
        printTexts(activity.getWindow().getDecorView());
        System.out.println("=== Сервер получил ===");
        for (JSONObject message : servers.received(null)) System.out.println(message);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/yaxi-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== target/yaxi-screen.png " + screen.getWidth() + "x" + screen.getHeight() + " ===");
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(getResourceName(view) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private String getResourceName(View view) {
        return view.getId() > 0 ? activity.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
    }
}
