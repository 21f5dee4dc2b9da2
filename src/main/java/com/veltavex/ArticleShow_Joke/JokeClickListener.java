/*
 * Handles clicks from a joke row. The picture opens ShowImage with the picture URL and joke ID
 * from the item map in its tag. Any other view except the tag-good layout raises the joke's good
 * or bad count by one and shows it.
 */
package com.veltavex.ArticleShow_Joke;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

//点插图打开ShowImage；点顶或踩时该笑话的数量加一，点整行不变
class JokeClickListener implements View.OnClickListener {

	private final OnLine_HahaMx_Main act;

	JokeClickListener(OnLine_HahaMx_Main act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.jokeImage) {
			// JokeHandler sets this tag to the item map when it shows the picture.
			Map item = (Map) v.getTag();
			Intent it = new Intent(act.getApplicationContext(), ShowImage.class);
			it.putExtra("imgUrl", item.get("picUrl").toString());
			it.putExtra("jokeID", item.get("jokeID").toString());
			act.startActivity(it);
		} else if (v.getId() != R.id.linearLayoutTagGood) {
			// Any id other than linearLayoutGood counts as a bad vote.
			boolean good = v.getId() == R.id.linearLayoutGood;
			String key = good ? "jokeGoodCount" : "jokeBadCount";
			// The tag holds the joke's index in act.jokes as a string.
			Map<String, Object> joke = act.jokes.get(Integer.parseInt(v.getTag().toString()));
			// Counts are stored as strings, so "7" becomes "8" and the label shows "(8)".
			int count = Integer.parseInt(joke.get(key).toString()) + 1;
			joke.put(key, "" + count);
			((TextView) v.findViewById(good ? R.id.textViewTagGood : R.id.textViewTagBad)).setText("(" + count + ")");
		}
	}
}
