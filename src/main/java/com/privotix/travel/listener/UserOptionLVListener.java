/*
 * Turns a tap in the user options list into the screen for that option. The tapped position picks
 * a label resource from one of two fixed arrays, depending on whether the stored user type
 * preference equals the senior user string. The resolved label text is then compared against each
 * option label to choose the activity to start, and for help, show, message and road map an extra
 * tells MyShowHelpActivity which module to show.
 */
package com.privotix.travel.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.privotix.travel.R;
import com.privotix.travel.activity.MyFavorites;
import com.privotix.travel.activity.MyShowHelpActivity;
import com.privotix.travel.activity.SettingActivity;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.Constants;

/**
 * Relies on the list's row order matching the array chosen in onItemClick, so the list adapter and
 * these arrays must be changed together.
 */
public class UserOptionLVListener implements AdapterView.OnItemClickListener{
	private Context context;
	/**
	 * Row order for senior users: six entries, where road map sits at index 1.
	 */
	private int[] SeniorOptionNameArray = {R.string.my_message,R.string.my_road_map,R.string.my_show,R.string.my_help,R.string.my_favorites,R.string.setting};
	/**
	 * Row order for every other user type: five entries, the same as the senior order but without
	 * road map.
	 */
	private int[] otherOptionNameArray = {R.string.my_message,R.string.my_show,R.string.my_help,R.string.my_favorites,R.string.setting};
	public UserOptionLVListener(Context context){
		this.context = context;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String option;
		// The preference is read on every click, so a change of user type takes effect on the next
		// tap; the position must be below 6 for senior users and below 5 for others, or the array
		// lookup throws. Example: position 1 gives my_road_map for a senior user but my_show for
		// anyone else.
		if(CommonMethods.getPreferences(context, context.getString(R.string.pref_user_type)).equals(context.getString(R.string.senior_user)))
			option = context.getString(SeniorOptionNameArray[position]);
		else
			option = context.getString(otherOptionNameArray[position]);
		// Branches match on the resolved label text, not on the position. If two of these
		// resources resolved to the same text, the earlier branch would win. A label matching no
		// branch starts nothing.
		if(option.equals(context.getString(R.string.setting))){
			Intent i = new Intent(context,SettingActivity.class);
			context.startActivity(i);
		}
		else if(option.equals(context.getString(R.string.my_help)))
		{
			Intent i = new Intent(context,MyShowHelpActivity.class);
			i.putExtra(Constants.MY_HELP_SHOW_ACTION, Constants.HELP_MODULE_ID);
			context.startActivity(i);
		}
		else if(option.equals(context.getString(R.string.my_show)))
		{
			Intent i = new Intent(context,MyShowHelpActivity.class);
			i.putExtra(Constants.MY_HELP_SHOW_ACTION, Constants.SHOW_MODULE_ID);
			context.startActivity(i);
		}else if(option.equals(context.getString(R.string.my_message)))
		{
			Intent i = new Intent(context,MyShowHelpActivity.class);
			i.putExtra(Constants.MY_HELP_SHOW_ACTION, Constants.MY_MESSAGE_MODULE_ID);
			context.startActivity(i);
		}else if(option.equals(context.getString(R.string.my_favorites)))
		{
			Intent i = new Intent(context,MyFavorites.class);
			context.startActivity(i);
		}else if(option.equals(context.getString(R.string.my_road_map)))
		{
			Intent i = new Intent(context,MyShowHelpActivity.class);
			i.putExtra(Constants.MY_HELP_SHOW_ACTION, Constants.ROAD_MAP_MODULE_ID);
			context.startActivity(i);
		}
	}

}
