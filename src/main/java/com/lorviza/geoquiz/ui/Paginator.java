/*
 * Shows a page indicator: setPage picks this view's background and, if a TextView has been
 * attached, that view's text by looking up resources named "paginator" plus the page number in the
 * app's own package.
 */
package com.lorviza.geoquiz.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class Paginator extends View {
    
    private TextView mAppendedTextView;
    
    public Paginator(Context context) {
        // Delegates with null attributes, so an instance built in code gets no XML styling.
        this(context, null);
    }
    
    public Paginator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public Paginator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void appendTextView(TextView textView) {
        // Only one text view is kept; a second call replaces the first.
        this.mAppendedTextView = textView;
    }
    
    public void setPage(int page) {
        // For page 3 this looks up the drawable named paginator3. When no such drawable exists,
        // getIdentifier returns 0, and setBackgroundResource(0) removes the background.
        int resid = getResources().getIdentifier("paginator" + page, "drawable", getContext().getPackageName());
        setBackgroundResource(resid);
        
        if (mAppendedTextView != null) {
            // A matching string named paginatorN must also exist for each page used while a text
            // view is attached, because setText is given the looked-up id directly.
            int residString = getResources()
                    .getIdentifier("paginator" + page, "string", getContext().getPackageName());
            mAppendedTextView.setText(residString);
        }
    }
}
