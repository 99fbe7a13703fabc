/*
 * Routes clicks on three child buttons to a PaginatorListener and passes itself along, so one
 * listener can serve several paginators. init must run after the layout's children are inflated:
 * it looks up the buttons by id, stores the listener and registers this view as each button's
 * click handler.
 */
package com.lorviza.geoquiz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lorviza.geoquiz.R;

/**
 * Buttons layout that helps to move between rows in table.
 */
public class TablePaginator extends RelativeLayout implements View.OnClickListener {

	private PaginatorListener listener;

	public Button left, top, right;

	public TablePaginator(Context context) {
		super(context);
	}

	public TablePaginator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TablePaginator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Call this before any click can arrive, because onClick uses the listener directly.
	 */
	public void init(PaginatorListener listener) {
		this.listener = listener;
		left = (Button)findViewById(R.id.paginator_left);
		top = (Button)findViewById(R.id.paginator_top);
		right = (Button)findViewById(R.id.paginator_right);
		left.setOnClickListener(this);
		top.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Matches the clicked view by reference against the stored buttons; a click from any other
		// view is ignored.
		if (left == view) listener.paginatorLeft(this);
		else if (top == view) listener.paginatorTop(this);
		else if (right == view) listener.paginatorRight(this);
	}

	public static interface PaginatorListener {

		public void paginatorLeft(TablePaginator paginator);

		public void paginatorTop(TablePaginator paginator);

		public void paginatorRight(TablePaginator paginator);
	}
}
