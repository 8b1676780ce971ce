/*
 * Clickable text span that draws as white underlined text and opens its link when tapped: anything
 * containing an at sign is sent to an email app as a mailto address, and everything else is opened
 * as a viewable URI.
 */
package sti.com.ewhsa.utility;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import sti.com.ewhsa.R;

public class HyperlinkClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(EWHSAApplication.getContext().getResources().getColor(R.color.White));
        ds.setUnderlineText(true);
    }

    private String link = "";

    public HyperlinkClickableSpan() {
        super();
    }

    public HyperlinkClickableSpan(String _link) {
        super();
        link = _link;
    }

    @Override
    public void onClick(View widget) {
        Intent intent;

        if(link.contains("@")) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + link));
            intent.putExtra(Intent.EXTRA_EMAIL, link);
        }
        else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EWHSAApplication.getContext().startActivity(intent);
        widget.invalidate();
    }
}
