/*
 * Base for the app's activities. onCreate inflates the id from getLayoutId unless it is -1, then
 * calls initViews; onStart and onStop toggle the stopped flag that subclasses check before
 * finishing from the home button. A handler on the creating thread's looper turns messages 0 and 3
 * into AppUsgGuideWinFCAct launches, with text built from the app name. Both showGuideWindow and a
 * ShowGuideWindowEvent schedule those messages. A FirebaseInitEvent triggers the force-update
 * check, and onSaveInstanceState uses reflection to mark the fragment state as not saved.
 */
package com.drabeto.cleaner.act;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.drabeto.cleaner.event.ShowGuideWindowEvent;
import com.drabeto.cleaner.ui.view.dialog.ForceUpdateDialog;
import com.drabeto.utils.analytics.Analytics;
import com.drabeto.utils.util.log.Logger;
import com.drabeto.utils.util.event.FirebaseInitEvent;
import com.drabeto.utils.util.firebase.remoteconf.config.ForceUpdateConfigure;

import fancy.hero.war.sniper.legend.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base Activity
 */

public abstract class BActivity extends AppCompatActivity {

    private final String tag = getClass().getSimpleName();

    /**
     * True from onStop until the next onStart; it is package-private so subclasses in this package
     * can read it.
     */
    boolean stopped = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Marks fragment state as not saved through reflection; no superclass call is made here.
        notifyFragmentsStateNotSaved();
    }

    @Override
    public void onBackPressed() {
        // Back presses after onStop, or while finishing, are ignored.
        if(stopped || isFinishing()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutId = getLayoutId();
        // A value of -1 means no content view is set; BDFCAct returns it and shows a dialog
        // instead.
        if (layoutId != -1)
            setContentView(layoutId);

        initViews(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(getApplication());
        Analytics.onActivityResumed(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped=false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(getApplication());
        Analytics.onActivityPaused(this);

    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }

    protected abstract int getLayoutId();

    public abstract void initViews(Bundle savedInstanceState);

    /**
     * Simple names of the classes where the mFragments field is looked up.
     */
    private String[] fragmentClassNames = {"Activity", "FragmentActivity"};
    //保存类Fragment里的字段名"mFragments"的字段对象，调用上面noteStateNotSaved()方法所在的类的对象
    private Method noteStateNotSavedMethod;
    private Object fragmentsObject;

    /**
     * 查找字段
     *
     * 注:这个方法只会查找本身类的字段，不会去查父类
     *
     * @param clazz     类
     * @param fieldName 字段名称
     * @return 字段
     */
    private Field findDeclaredField(java.lang.Class<?> clazz,
                                    String fieldName)
            throws NoSuchFieldException {
        // A null class is reported as a missing field.
        if (clazz == null) {
            throw new NoSuchFieldException();
        }
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } finally {
            clazz.getSuperclass();
        }
    }

    /**
     * 查找method，本身类没有时会依次查找父类
     *
     * @param methodName 方法名
     * @param classes    参数类型
     * @return 方法
     */
    private Method findDeclaredMethod(Object object,
                                      String methodName, java.lang.Class<?>... classes) {
        java.lang.Class<?> clazz = object.getClass();
        // The loop stops before Object, so Object's own methods are never matched; it returns null
        // if no class in the chain declares the method.
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredMethod(methodName, classes);
            } catch (Exception e) {
                //这里什么都不做，从父类找
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }
    private void notifyFragmentsStateNotSaved() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;//降级
        }
        // First tries the method and object cached by an earlier successful lookup, so the
        // reflective search repeats only until it succeeds once; any exception is swallowed.
        try {
            //优先走之前找出来的
            if (noteStateNotSavedMethod != null
                    && fragmentsObject != null) {
                noteStateNotSavedMethod.invoke(fragmentsObject);
                return;
            }
            //没有走上面了或者没找到就赶紧走下面的通用寻找
            java.lang.Class<?> aClass = getClass();
            //查找mFragments字段可能放在各地父类中
            do {
                // Starts at the direct superclass and climbs until a class named Activity or
                // FragmentActivity; for AIFCAct that path is BActivity, AppCompatActivity, then
                // FragmentActivity.
                aClass = aClass.getSuperclass();
            } while (!fragmentClassNames[0].equals(aClass.getSimpleName())
                    && !fragmentClassNames[1].equals(aClass.getSimpleName()));
            Field fragmentsSuperField = findDeclaredField(aClass, "mFragments");
            if (fragmentsSuperField != null) {
                Object fragments = fragmentsSuperField.get(this);
                if (fragments != null) {
                    fragmentsObject = fragments;
                    // Searched on the runtime class of the fragments object and its parents, since
                    // noteStateNotSaved may be declared in a superclass.
                    Method noteStateNotSavedMethod = findDeclaredMethod(fragments, "noteStateNotSaved");
                    if (noteStateNotSavedMethod != null) {
                        this.noteStateNotSavedMethod = noteStateNotSavedMethod;
                        noteStateNotSavedMethod.invoke(fragmentsObject);
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Intent intent = new Intent(BActivity.this, AppUsgGuideWinFCAct.class);
            // Messages 0 and 3 pick different message strings, each formatted with the app name;
            // any other what value returns false and starts nothing.
            switch (msg.what) {
                case 0:
                    intent.putExtra("msg_guide_window_show",
                            getString(R.string.aj, getString(R.string.app_name)));
                    break;
                case 3:
                    intent.putExtra("msg_guide_window_show",
                            getString(R.string.hb, getString(R.string.app_name)));
                    break;
                default:
                    return false;
            }
            startActivity(intent);
            overridePendingTransition(R.anim.u, 0);
            return false;
        }
    };

    /**
     * Bound to the looper of the thread that constructs the activity, so the callback runs there
     * even when messages are sent from other threads.
     */
    protected Handler handler = new Handler(Looper.myLooper(), callback);

    /**
     * Opens the guide window with message 0's or 3's text 500 ms later, replacing a pending one.
     */
    public void showGuideWindow(int what) {
        handler.removeMessages(what);
        handler.sendEmptyMessageDelayed(what, 500);
    }

    protected boolean checkForceUpdate() {
        ForceUpdateConfigure config = ForceUpdateConfigure.getCurrentConfigure();
        // Requires both the enable flag and a non-empty package name.
        if(config != null && config.enable
                && !TextUtils.isEmpty(config.packageName)) {
            if(!isFinishing()) {
                Analytics.logForceUpdateShown(this);
                FragmentManager fragmentManager = getSupportFragmentManager();
                ForceUpdateDialog forceUpdateDialog = ForceUpdateDialog.newInstance();
                forceUpdateDialog.show(fragmentManager, "update_dialog");
            }
            // Returns true whenever the update is required, even while finishing, when no dialog
            // is shown.
            return true;
        } else {
            return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FirebaseInitEvent updateEvent) {
        Logger.log(tag, "FirebaseInit" + updateEvent);
        checkForceUpdate();
    }

    @Subscribe
    public void onEvent(ShowGuideWindowEvent showGuideWinEvt) {
        // Unlike showGuideWindow, this always uses message 0; it subscribes with EventBus's
        // default thread mode, but the launch still runs on the handler's looper.
        if (handler != null) {
            if (handler.hasMessages(0))
                handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

}
