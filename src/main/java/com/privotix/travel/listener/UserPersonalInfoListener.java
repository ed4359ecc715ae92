/*
 * Opens the personal info editor for a tapped row, passing that row's tag from an array supplied
 * by the caller as the "tag" extra.
 */
package com.privotix.travel.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.privotix.travel.activity.EditPersonalInfoActivity;

public class UserPersonalInfoListener implements AdapterView.OnItemClickListener {
	private Context context;
	private String[] itemTags;
	public UserPersonalInfoListener(Context context, String[] itemTags){
		this.context= context;
		this.itemTags = itemTags;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// itemTags must follow the list's row order and have at least as many entries as rows, or
		// an out-of-range position throws.
		String itemTag = itemTags[position];
		Intent i = new Intent(context,EditPersonalInfoActivity.class);
		i.putExtra("tag", itemTag);
		context.startActivity(i);
	}

}
