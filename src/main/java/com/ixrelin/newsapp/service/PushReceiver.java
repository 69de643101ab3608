/*
 * Handles broadcasts from the Getui push SDK, branching on the bundle's integer action code. For a
 * pass-through message it acknowledges receipt to the push service, then parses the payload into a
 * News item and opens a screen for it. The screen depends on whether MainActivity is in front. For
 * the client-id action it only logs the id.
 */
package com.ixrelin.newsapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.ixrelin.newsapp.MainActivity;
import com.ixrelin.newsapp.activity.NewsInfoActivity;
import com.ixrelin.newsapp.entity.News;
import com.ixrelin.newsapp.util.Contants;
import com.ixrelin.newsapp.util.SystemUtils;

import java.lang.reflect.Type;
import java.util.Map;

public class PushReceiver extends BroadcastReceiver {

    public static StringBuilder payloadData = new StringBuilder();

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // Acknowledges the message by its task and message ids with feedback code 90001;
                // the outcome is only printed and never changes the flow.
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
                if (payload != null) {
                    // Decoded with the platform default charset as a flat JSON object of strings,
                    // e.g. {"id":"12","imgurl":"/p/a.jpg","title":"..."}; id must parse as an int
                    // or parseInt throws.
                    String data = new String(payload);
                    Type mapType = new TypeToken<Map<String, String>>() {

                    }.getType();
                    Map<String, String> mapStr = new Gson().fromJson(data, mapType);
                    News news = new News();
                    news.setId(Integer.parseInt(mapStr.get("id")));
                    news.setImgUrl(mapStr.get("imgurl"));
                    news.setTitle(mapStr.get("title"));
                    Log.e("GetuiSdkDemo", "receiver payload : " + data);
                    Intent intent2 = new Intent();
                    Bundle bundle2 = new Bundle();
                    // Only when MainActivity is on top does the news open straight in
                    // NewsInfoActivity, wrapped in a bundle under ARGUMENTS_NAME; both other
                    // branches start MainActivity with the news as a direct extra.
                    if (SystemUtils.isAppAlive(context, "com.ixrelin.newsapp")) {
                        if (SystemUtils.isTopActivy(context, "com.ixrelin.newsapp" + ".MainActivity")) {
                            bundle2.putSerializable("news", news);
                            intent2.putExtra(Contants.ARGUMENTS_NAME, bundle2);
                            // Needed because the activity is started from a non-activity context.
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent2.setClass(context.getApplicationContext(), NewsInfoActivity.class);
                            context.getApplicationContext().startActivity(intent2);
                        } else {
                            bundle2.putSerializable("news", news);
                            intent2.putExtras(bundle2);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent2.setClass(context.getApplicationContext(), MainActivity.class);
                            context.getApplicationContext().startActivity(intent2);
                        }

                    } else {
                        bundle2.putSerializable("news", news);
                        intent2.putExtras(bundle2);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent2.setClass(context.getApplicationContext(), MainActivity.class);
                        context.getApplicationContext().startActivity(intent2);
                    }
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                Log.e("clientid---------", cid);
                break;
            default:
                break;
        }
    }
}
