/*
 * Turns a list of HighScore into rows of row_highscore, reusing recycled rows through a ViewHolder
 * stored as the row's tag. Each row shows the score's id as its rank, a medal for ids 1 to 3, the
 * name and the points, and rows alternate between two background colours. The activity given to
 * setHighscores is used to inflate rows and read colours, so it is set together with the list that
 * is shown.
 */
package com.lorviza.geoquiz.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorviza.geoquiz.HighScore;
import com.lorviza.geoquiz.R;

import java.util.ArrayList;

public class HighscoreAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 until setHighscores is called.
	 */
	private ArrayList<HighScore> highscores = new ArrayList<HighScore>();

	private GameActivity activity;

	public HighscoreAdapter() {
		super();
	}

	public void setHighscores(final ArrayList<HighScore> highscores, final GameActivity activity) {
		// The adapter keeps the given list object itself and asks the list to redraw.
		this.highscores = highscores;
		notifyDataSetChanged();
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return highscores.size();
	}

	@Override
	public Object getItem(final int pos) {
		return highscores.get(pos);
	}

	@Override
	public long getItemId(final int pos) {
		// Rows have no id of their own, so the position serves as the id.
		return pos;
	}

	@Override
	public View getView(final int pos, View convertView, final ViewGroup parent) {

		ViewHolder holder;

		// A row is inflated and its views looked up only when no recycled row is given; a recycled
		// row brings its holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.row_highscore, null);

			holder = new ViewHolder();

			holder.position = (TextView) convertView.findViewById(R.id.row_position);
			holder.name = (TextView) convertView.findViewById(R.id.row_name);
			holder.image = convertView.findViewById(R.id.row_image);
			holder.points = (TextView) convertView.findViewById(R.id.row_points);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TextView position = holder.position;
		final TextView name = holder.name;
		final View image = holder.image;
		final TextView points = holder.points;

		final HighScore highScore = (HighScore) getItem(pos);

		// position

		position.setText(String.valueOf(highScore.id));

		// name
		name.setText(highScore.name);

		// image
		if (highScore.id == 1) {
			image.setVisibility(View.VISIBLE);
			image.setBackgroundResource(R.drawable.medal_gold_2);
		} else if (highScore.id == 2) {
			image.setVisibility(View.VISIBLE);
			image.setBackgroundResource(R.drawable.medal_silver_2);
		} else if (highScore.id == 3) {
			image.setVisibility(View.VISIBLE);
			image.setBackgroundResource(R.drawable.medal_bronze_2);
		} else {
			image.setVisibility(View.INVISIBLE);
		}

		// score
		points.setText(String.valueOf(highScore.points));

		// Even positions get the first colour and odd ones the second, e.g. positions 0 and 2
		// share a colour.
		if (pos % 2 == 0) {
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_row_first));
		} else {
			convertView.setBackgroundColor(activity.getResources().getColor(R.color.list_row_second));
		}
		return convertView;
	}

	static class ViewHolder {
		public View image;
		public TextView points;
		public TextView position;
		public TextView name;
	}

}
