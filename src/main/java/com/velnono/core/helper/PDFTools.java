package com.velnono.core.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PDFTools
{
    /**
     * Logger TAG
     */
    private static final String TAG = PDFTools.class.getSimpleName();

    /**
     * Opens the document at url in a PDF viewer (ACTION_VIEW as application/pdf). Throws
     * ActivityNotFoundException when no app handles it.
     */
    public static void showPDFUrl(Activity activity, String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Data and type are set together: setData alone clears the type, and setType alone clears
        // the data.
        intent.setDataAndType(Uri.parse(url), "application/pdf");
        activity.startActivity(intent);
    }
}
