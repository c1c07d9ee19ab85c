/*
 * Shows a celebration screen: confetti starts one second after creation, and after ten seconds the
 * screen moves on to the dashboard or the login screen. Which one depends on the login state, and
 * this activity then finishes. The two delayed runnables are posted independently on the thread
 * that created them. The confetti keeps streaming until the activity finishes.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;

import co.lorrefen.study.trend1.util.AppManager;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.emitters.StreamEmitter;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class ConfettiActivity extends NoMenuActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_confetti);
        setHeaderBackground(R.drawable.teacher_day_bg);
        init();
    }

    private void init() {
        final KonfettiView konfettiView = findViewById(R.id.konfettiView);
        // konfettiView.getWidth() is read only when this runnable runs, one second later, by which
        // time the view has usually been laid out. Read directly in onCreate, it would be 0.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                konfettiView.build()
                        .addColors(
                                Color.YELLOW,
                                Color.GREEN,
                                Color.MAGENTA)
                        .setDirection(0.0, 359.0)
                        .setSpeed(1f, 5f)
                        .setFadeOutEnabled(true)
                        .setTimeToLive(2000L)
                        .addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE)
                        .addSizes(new Size(12, 5f))
                        .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f)
                        .streamFor(300, StreamEmitter.INDEFINITE);
            }
        }, 1000L);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Logged-in users go to the dashboard with isFromLogin set to true. Everyone else
                // goes to the login screen with no extras. Both branches finish this activity so
                // that back does not return here.
                if (AppManager.getInstance(ConfettiActivity.this).isLogin()) {
                    Intent intent = new Intent(ConfettiActivity.this, DashboardActivity.class);
                    intent.putExtra("isFromLogin", true);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(ConfettiActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 10000);
    }
}
