/*
 * Runs network requests off the main thread and hands each reply to the screen that asked for it.
 * Callers append a Task to the static allTask list. The worker thread started in onCreate takes
 * the first task about once a second, and doTask posts JSON to a servlet chosen by the task ID and
 * puts the reply in a Message. The Handler then finds the target activity in allActivity by a
 * class-name fragment and calls its IActivity.refresh. Tasks run one at a time in the order added
 * until onDestroy clears isrun.
 */
package com.pelralin.logic;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.pelralin.model.GoujianSendObje;
import com.pelralin.model.JianYi;
import com.pelralin.model.LRDevice;
import com.pelralin.model.User;
import com.pelralin.util.NetUtil;

import java.util.ArrayList;

import org.pelralin.json.JSONObject;

public class MainService extends Service implements Runnable {
    public static final LRDevice device = new LRDevice();
    /**
     * Searched newest-first by getActivityByName and finished in bulk by exitApp; the handler
     * casts matches to IActivity, so registered screens it targets must implement it.
     */
    public static ArrayList<Activity> allActivity = new ArrayList<Activity>();
    /**
     * Pending tasks in arrival order; run reads index 0 under this list's lock, and doTask removes
     * the task once its message is sent.
     */
    public static ArrayList<Task> allTask = new ArrayList<Task>();

    /**
     * Matches on a substring of the fully qualified class name and returns the most recently
     * registered activity that matches. Returns null when none does.
     */
    public static Activity getActivityByName(String actName) {
        for (int i = allActivity.size() - 1; i >= 0; i--) {
            Activity a = allActivity.get(i);
            if (a.getClass().getName().indexOf(actName) >= 0)
                return a;
        }
        return null;
    }

    public static void newTask(Task t) {
        allTask.add(t);
    }

    /**
     * Loop flag for run: onCreate sets it and onDestroy clears it, so the worker exits after its
     * current sleep.
     */
    public boolean isrun = true;

    /**
     * Runs on the worker thread and blocks on each NetUtil.postData call; the message's what holds
     * the task ID so the handler can route the reply.
     */
    public void doTask(Task task) {
        Message msg = hand.obtainMessage();
        msg.what = task.getTaskID();
        try {

            switch (task.getTaskID()) {
                case 1:
                    // Credentials from the "user" parameter are sent, and the reply's fields are
                    // copied into a fresh User.
                    User user = (User) task.getTaskParam().get("user");
                    JSONObject json_wendang = new JSONObject();
                    try {
                        json_wendang.put("userAccount", user.getUserAccount());
                        json_wendang.put("userPass", user.getUserPass());
                    } catch (Exception e) {
                    }
                    String reply = NetUtil.postData(json_wendang.toString(), "loginservlet");

                    User realUser = new User();
                    // Parse errors are swallowed, so a malformed reply still delivers a User
                    // holding only the fields read before the failing key.
                    try {
                        JSONObject replyJson = new JSONObject(reply);
                        realUser.setUserAccount(replyJson.getString("userAccount"));
                        realUser.setSuccess(replyJson.getInt("success"));
                        realUser.setUserName(replyJson.getString("userName"));
                        realUser.setCustomId(replyJson.getLong("customId"));
                        realUser.setUserId(replyJson.getLong("userId"));
                        realUser.setWtbh(replyJson.getString("wtbh"));
                        realUser.setUserPass(replyJson.getString("userPass"));
                    } catch (Exception e) {
                    }
                    msg.obj = realUser;
                    break;
                case 2:
                    break;
                case 3://批量构建
                    GoujianSendObje goujianObj = (GoujianSendObje) task.getTaskParam().get("goujian");
                    // Cases 3 and 8 post to the same servlet, but the handler routes their replies
                    // to different screens.
                    JSONObject json = new JSONObject(goujianObj);
                    msg.obj = NetUtil.postData(json.toString(), "plgoujianservlet");
                    break;
                case 4://建议
                    JianYi jianyi = (JianYi) task.getTaskParam().get("jianyi");

                    String jsonStr = new JSONObject(jianyi).toString();

                    msg.obj = NetUtil.postData(jsonStr, "jianYiServlet");

                    break;
                case 5:
                    // Serializes the whole parameter map rather than one entry from it.
                    JSONObject jObject = new JSONObject(task.getTaskParam());
                    msg.obj = NetUtil.postData(jObject.toString(), "checkHtyInfoServlet");
                    break;
                case 6:
                    Object user6 = task.getTaskParam().get("user");
                    JSONObject json6 = new JSONObject(user6);
                    msg.obj = NetUtil.postData(json6.toString(), "setLoginPwdServlet");
                    break;
                case 7:
                    // Needs no parameters, so an empty JSON object is posted.
                    msg.obj = NetUtil.postData("{}", "gongchengServlet");
                    break;
                case 8:
                    GoujianSendObje obje = (GoujianSendObje) task.getTaskParam().get("goujian");
                    JSONObject json8 = new JSONObject(obje);
                    msg.obj = NetUtil.postData(json8.toString(), "plgoujianservlet");
                    break;
            }
        } catch (Exception e) {
            // A failed task is posted as -100 with its ID in arg1, and its screen is refreshed with -100.
            msg.arg1 = msg.what;
            msg.what = -100;
        }
        hand.sendMessage(msg);
        // Reached for failed tasks too, so each task runs once and is never retried.
        allTask.remove(task);
    }

    /**
     * Created on the thread that constructs the service, which is Android's main thread, so
     * refresh and any view updates run there rather than on the worker.
     */
    private Handler hand = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IActivity a;
            // Status passed to refresh is -100 on failure, otherwise 1, and on failure the task ID
            // comes from arg1. Example: a failed task 4 reaches JianyiActivity.refresh(-100, obj),
            // where obj is whatever doTask set before the exception, or null if the post itself
            // threw.
            Integer code = msg.what == -100 ? -100 : 1;
            switch (msg.what == -100 ? msg.arg1 : msg.what) {
                case 1:
                    a = (IActivity) MainService.getActivityByName("NewLoginActivity");
                    a.refresh(code, msg.obj);
                    break;
                case 2:

                    a = (IActivity) MainService.getActivityByName("SamplingTwoActivity");

                    break;
                case 3:
                    a = (IActivity) MainService.getActivityByName("LianJiActivity");
                    a.refresh(code, msg.obj);
                    break;
                case 4:
                    a = (IActivity) MainService.getActivityByName("JianyiActivity");
                    a.refresh(code, msg.obj);
                    break;
                case 6:
                    a = (IActivity) MainService.getActivityByName("LoginPassword");
                    Log.i("msg.obj", String.valueOf(msg.obj));
                    a.refresh(code, msg.obj);
                    break;
                case 7:
                    a = (IActivity) MainService.getActivityByName("GongchengActivity");
                    // This screen gets 6 on success instead of 1, and -100 on failure.
                    a.refresh(msg.what == -100 ? code : new Integer(6), msg.obj);
                    break;
                case 8:
                    a = (IActivity) MainService.getActivityByName("GoujianActivity");
                    a.refresh(code, msg.obj);
                    break;
            }
        }

    };

    @Override
    public void run() {
        // At most one task per pass, followed by a one-second sleep, so queued tasks start roughly
        // a second apart.
        while (isrun) {
            // The lock is held for the whole request, so other code synchronizing on allTask waits
            // until the post returns.
            synchronized (allTask) {
                if (allTask.size() > 0)
                    doTask(allTask.get(0));
            }
            Log.d("debug main Service", ".............");
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Reset before the thread starts, so a recreated service loops again.
        isrun = true;
        new Thread(this, "MainService").start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started and stopped.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only signals the loop; a request already in progress finishes first.
        isrun = false;
    }

    /**
     * Finishes every registered activity, then stops the service.
     */
    public static void exitApp(Context c) {
        for (Activity a : allActivity)
            a.finish();
        // Stopping the service leads to onDestroy, which ends the worker loop.
        c.stopService(new Intent(c, MainService.class));
    }

}
