/*
 * Lets the page compose email in two ways. contents hands recipients, CC addresses, subject, body
 * and attachments to an installed mail app through a chooser. sendEmail sends directly through
 * GMailSender with the caller's account on a background thread. Both read the same JSON keys:
 * title, message, recipient and references, where recipient and references are required arrays.
 * sendEmail answers asynchronously: the worker posts every outcome to the main looper, so
 * callbackToJavascript always runs on the main thread.
 */
package com.garvarel.orchestra.extension.util.face;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garvarel.orchestra.core.extension.OrchestraXItem;
import com.garvarel.orchestra.core.extension.OrchestraXManager;
import com.garvarel.orchestra.extension.util.face.core.GMailSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OFEmail extends OrchestraXItem {
    /**
     * Copies only primitive members, as strings. Nested objects and arrays such as recipient are
     * dropped, which is why sendEmail puts the joined recipient strings back afterwards.
     */
    protected HashMap<String, String > toStringMap(JsonObject obj) {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> pair : obj.entrySet() ) {
            if (pair.getValue().isJsonPrimitive()) {
                map.put(pair.getKey(), pair.getValue().getAsString());
            }
        }
        return map;
    }

    /**
     * Returns true as soon as the chooser is launched. It says nothing about whether mail was
     * actually sent.
     */
    public boolean contents(JsonObject params)
    {
        String title = params.has("title") ? params.get("title").getAsString() : "";
        String message = params.has("message") ? params.get("message").getAsString() : "";

        // recipient and references must both be present as arrays. JsonObject.get returns null for
        // an absent key, so the call fails before any intent is built.
        JsonArray destinations = params.get("recipient").getAsJsonArray();
        String[] recipientArray = new String[destinations.size()];
        JsonArray referrers = params.get("references").getAsJsonArray();
        String[] referenceArray = new String[referrers.size()];

        // i counts only the primitive items written, so each array is filled from index 0 in input
        // order.
        int i = 0;
        for( JsonElement item : destinations )
        {
            if( item.isJsonPrimitive() ){
                recipientArray[i++] = item.getAsString();
            }
        }
        i = 0;
        for( JsonElement item : referrers )
        {
            if( item.isJsonPrimitive() ){
                referenceArray[i++] = item.getAsString();
            }
        }
        ArrayList<Uri> attachmentList = new ArrayList<Uri>();

        if (params.has("attachments")) {
            JsonArray attachments =  params.get("attachments").getAsJsonArray();

            // Only object items are used. Each must carry filePath, mimeType and fileName, since a
            // missing one fails on getAsString.
            for( JsonElement item : attachments )
            {
                if (item.isJsonObject()) {
                    JsonObject val = item.getAsJsonObject();
                    String filePath = val.get("filePath").getAsString();
                    String mimeType = val.get("mimeType").getAsString();
                    String fileName = val.get("fileName").getAsString();
                    if (filePath.indexOf("file://") > -1) {
                        attachmentList.add(Uri.parse(filePath));
                    }else {
                        attachmentList.add(Uri.parse("file://" + filePath));
                    }
                }
            }
        }
        // ACTION_SEND_MULTIPLE is used so that EXTRA_STREAM can carry a list of URIs rather than a
        // single one.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipientArray);
        intent.putExtra(android.content.Intent.EXTRA_CC, referenceArray);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        // EXTRA_STREAM is set only when at least one attachment was collected.
        if (attachmentList.size() > 0) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentList );
        }

        // need this to prompts email client only
        intent.setType("message/rfc822");

        // The chooser is started with request code 1001 through startActivity2.
        startActivity2(Intent.createChooser(intent, "Choose an Email client :"),1001);
        return true;
    }

    /**
     * Sends on its own thread; the page gets the answer when the mail is sent or has failed.
     */
    public void sendEmail(JsonObject params)
    {
        String title = params.has("title") ? params.get("title").getAsString() : "";
        String message = params.has("message") ? params.get("message").getAsString()  : "";
        String userMail = params.has("user_mail") ? params.get("user_mail").getAsString() : "";
        String userPassword = params.has("user_password") ? params.get("user_password").getAsString() : "";

        JsonArray destinations = params.get("recipient").getAsJsonArray();
        String recipient = "";
        JsonArray referrers = params.get("references").getAsJsonArray();
        String references = "";

        if (destinations.size() > 0)
        {
            boolean first = true;
            for (JsonElement item : destinations) {
                if( item.isJsonPrimitive() ) {
                    // Builds a comma-separated list with no leading comma, e.g. ["a", "b"] gives
                    // "a,b". Non-primitive items are skipped, and an empty array leaves the empty
                    // string.
                    recipient += (first ? "" : ",") + item.getAsString();
                    first = false;
                }
            }
        }

        if (referrers.size() > 0) {
            boolean first = true;
            for (JsonElement item : referrers) {
                if( item.isJsonPrimitive() ) {
                    references += (first ? "" : ",") + item.getAsString();
                    first = false;
                }
            }
        }

        // Final copies let the anonymous Runnable read these values on the worker thread.
        final String mailUser = userMail;
        final String mailPassword = userPassword;
        // The map carries every primitive param plus recipient, references and sender, overwriting
        // any same-named values. sendMail receives the whole map.
        final HashMap<String, String> map = toStringMap(params);
        map.put("recipient",recipient);
        map.put("references",references);
        map.put("sender", mailUser);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                GMailSender sender = new GMailSender(mailUser, mailPassword);
                // Callbacks are posted to the main looper so the page is always answered from the
                // main thread, never from this worker.
                Handler handler = new Handler(Looper.getMainLooper());
                try {
                    final String result = sender.sendMail(map);
                    // Only the exact reply S0001 counts as success and sends true. Any other reply
                    // is passed to the page as the failure value.
                    if ("S0001".equals(result)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OrchestraXManager.callbackToJavascript(OFEmail.this, true, true);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                OrchestraXManager.callbackToJavascript(OFEmail.this, false, result);
                            }
                        });
                    }
                } catch (final Exception e) {
                    // A thrown exception is logged, and its message becomes the failure value. e
                    // is final so the posted Runnable can read it.
                    Log.e("SendMail", e.getMessage(), e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            OrchestraXManager.callbackToJavascript(OFEmail.this, false, e.getMessage());
                        }
                    });
                }
            }
        });

        // sendEmail returns at once; the answer reaches the page only through the posted
        // callbacks.
        t.start();
    }

}
