package com.garvarel.orchestra.extension.util.face;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.a.b.i;
import com.a.b.l;
import com.a.b.o;
import com.garvarel.orchestra.core.extension.OrchestraXItem;
import com.garvarel.orchestra.extension.util.face.core.GMailSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OFEmail extends OrchestraXItem {
    protected HashMap<String, String > toStringMap(o obj) {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, l> pair : obj.a() ) {
            if (pair.getValue().j()) {
                map.put(pair.getKey(), pair.getValue().c());
            }
        }
        return map;
    }

    public boolean contents(o params)
    {
        String title = params.a("title") ? params.b("title").c() : "";
        String message = params.a("message") ? params.b("message").c() : "";

        i destinations = params.b("recipient").m();
        String[] recipientArray = new String[destinations.a()];
        i referrers = params.b("references").m();
        String[] referenceArray = new String[referrers.a()];

        int i = 0;
        for( l item : destinations )
        {
            if( item.j() ){
                recipientArray[i++] = item.c();
            }
        }
        i = 0;
        for( l item : referrers )
        {
            if( item.j() ){
                referenceArray[i++] = item.c();
            }
        }
        ArrayList<Uri> attachmentList = new ArrayList<Uri>();

        if (params.a("attachments")) {
            i attachments =  params.b("attachments").m();

            for( l item : attachments )
            {
                if (item.i()) {
                    o val = item.l();
                    String filePath = val.b("filePath").c();
                    String mimeType = val.b("mimeType").c();
                    String fileName = val.b("fileName").c();
                    if (fileName.indexOf("file://") > -1) {
                        attachmentList.add(Uri.parse(fileName));
                    }else {
                        attachmentList.add(Uri.parse("file://" + fileName));
                    }
                }
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipientArray);
        intent.putExtra(android.content.Intent.EXTRA_CC, referenceArray);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        if (attachmentList.size() > 0) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentList );
        }

        // need this to prompts email client only
        intent.setType("message/rfc822");

        startActivity2(Intent.createChooser(intent, "Choose an Email client :"),1001);
        return true;
    }

    public boolean sendEmail(o params)
    {
        String title = params.a("title") ? params.b("title").c() : "";
        String message = params.a("message") ? params.b("message").c()  : "";
        String userMail = params.a("user_mail") ? params.b("user_mail").c() : "";
        String userPassword = params.a("user_password") ? params.b("user_password").c() : "";

        i destinations = params.b("recipient").m();
        String recipient = "";
        i referrers = params.b("references").m();
        String references = "";

        if (destinations.a() > 0)
        {
            boolean first = true;
            for (l item : destinations) {
                if( item.j() ) {
                    recipient += (first ? "" : ",") + item.c();
                    first = false;
                }
            }
        }

        if (referrers.a() > 0) {
            boolean first = true;
            for (l item : referrers) {
                if( item.j() ) {
                    references += (first ? "" : ",") + item.c();
                    first = false;
                }
            }
        }

        final String mailUser = userMail;
        final String mailPassword = userPassword;
        final HashMap<String, String> map = toStringMap(params);
        map.put("recipient",recipient);
        map.put("references",references);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                GMailSender sender = new GMailSender(mailUser, mailPassword);
                Handler handler = new Handler(Looper.getMainLooper());
                try {
                    String result = sender.sendMail(map);
                    if ("S000".equals(result)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("SendMail", e.getMessage(), e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });

        t.start();
        return true;
    }

}
