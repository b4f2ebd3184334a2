package launcher;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meta.router.ModulesMgr;

/**
 * Stand-in for the launcher app's quit float view, which the host adds as a window over the game;
 * PluginBridge finds the host's context through its one child.
 */
public class QuitGameFloatView extends FrameLayout {

    public QuitGameFloatView(Context context) {
        super(context);
        TextView button = new TextView(context);
        button.setText("退出");
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor("#FF9500"));
        addView(button);
    }

    public static QuitGameFloatView show(Activity activity) {
        QuitGameFloatView view = new QuitGameFloatView(activity);
        ModulesMgr.INSTANCE.hostContext = activity.getApplicationContext();
        activity.getWindowManager().addView(view, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT));
        return view;
    }

    public void dismiss(Activity activity) {
        activity.getWindowManager().removeViewImmediate(this);
    }
}
