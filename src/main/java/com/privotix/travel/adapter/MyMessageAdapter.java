/*
 * Binds message records to list rows showing sender name, text, a module label and time, and
 * starts a download of the sender image on each bind. Tapping a row posts the message's section
 * id, module id and stored user id to the message-details service. The async callback then parses
 * the reply and opens the details screen for that module. Tourist place and road map models are
 * handed over through the shared application object, while show and help replies are parsed here
 * into one model and sent as an intent extra.
 */
package com.privotix.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privotix.travel.R;
import com.privotix.travel.activity.ApplicationGlobal;
import com.privotix.travel.activity.HelpDetailsActivity;
import com.privotix.travel.activity.RoadMapDetailsActivity;
import com.privotix.travel.activity.ShowDetailsActivity;
import com.privotix.travel.activity.TPDetailsActivity;
import com.privotix.travel.async.AsyncImageDownloader;
import com.privotix.travel.async.ServiceCallAsync;
import com.privotix.travel.common.AsyncResponse;
import com.privotix.travel.common.CommonMethods;
import com.privotix.travel.common.Constants;
import com.privotix.travel.http.client.ServiceResponse;
import com.privotix.travel.model.HelpModel;
import com.privotix.travel.model.MyMessageModel;
import com.privotix.travel.model.RoadMapModel;
import com.privotix.travel.model.ShowModel;
import com.privotix.travel.model.TouristPlaceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageAdapter extends BaseAdapter{
	/**
	 * getCount calls size() without a null check, so this list must be non-null. setMsgList only
	 * swaps the reference, so rows change only after the adapter is notified.
	 */
	private List<MyMessageModel>msgList;
	private Context context;
	/**
	 * Taken from the application context in the constructor, so the application class must be
	 * ApplicationGlobal or the cast throws. The click callback stores tourist place and road map
	 * models here before opening their screens.
	 */
	ApplicationGlobal appGlobal;

	public void setMsgList(List<MyMessageModel> msgList) {
		this.msgList = msgList;
	}

	public MyMessageAdapter(Context context,List<MyMessageModel>msgList){
		this.context=context;
		this.msgList=msgList;
		appGlobal=(ApplicationGlobal) context.getApplicationContext();
	}
	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflateView=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MyMsgViewHolder viewHolder=null;
		// A new row is inflated and its five child views are looked up once and kept in a holder
		// set as the view's tag. A recycled row gets its holder back from the tag instead of
		// searching again.
		if(convertView==null){
			viewHolder=new MyMsgViewHolder();
			convertView=inflateView.inflate(R.layout.my_message_lv_child,null);
			
			viewHolder.userImage=(ImageView)convertView.findViewById(R.id.iv_message_user_icon);
			viewHolder.tvUserName=(TextView)convertView.findViewById(R.id.tv_message_user_name);
			viewHolder.tvMessage=(TextView)convertView.findViewById(R.id.tv_message_desc);
			viewHolder.tvModule=(TextView)convertView.findViewById(R.id.tv_message_module);
			viewHolder.tvTime=(TextView)convertView.findViewById(R.id.tv_message_time);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(MyMsgViewHolder)convertView.getTag();
		}
		final MyMessageModel model=(MyMessageModel)getItem(position);
		viewHolder.tvUserName.setText(model.getUserName());
		viewHolder.tvMessage.setText(model.getMessage());
		
		// The module id string is parsed to int for each comparison, so a non-numeric id throws
		// NumberFormatException from getView. An id matching none of the four constants leaves the
		// label with whatever text the reused row last had.
		if(Integer.parseInt(model.getMuduleId())==Constants.TOURIST_PLACE_MODULE_ID)
			viewHolder.tvModule.setText("tourist place");
		else if(Integer.parseInt(model.getMuduleId())==Constants.ROAD_MAP_MODULE_ID)
			viewHolder.tvModule.setText("road map");
		else if(Integer.parseInt(model.getMuduleId())==Constants.SHOW_MODULE_ID)
			viewHolder.tvModule.setText("show");
		else if(Integer.parseInt(model.getMuduleId())==Constants.HELP_MODULE_ID)
			viewHolder.tvModule.setText("help");
		
		viewHolder.tvTime.setText(model.getMessageTime());
		// A fresh download task is started on every bind, including each time a recycled row is
		// rebound to a new position.
		AsyncImageDownloader asyncTask=new AsyncImageDownloader(context,model.getUserImage(),viewHolder.userImage,false);
		asyncTask.execute();
		// The listener is replaced on every bind so that it captures the model for the current
		// position rather than the one the reused row showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Offline the answer holds no data to read, so a toast says so instead.
				if(CommonMethods.isOnline(context))
					getCorrespondingModuleData(model);
				else
					Toast.makeText(context, context.getString(R.string.err_internet_connection), Toast.LENGTH_LONG).show();
			}
		});
		return convertView;
	}
	// Loads the item the message refers to and opens the matching details screen
	private void getCorrespondingModuleData(final MyMessageModel model){
		// The request body is a JSON object that goes into the params map under "raw-content" and
		// is posted to the message-details URL. The user id is read from saved preferences.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("BaseModuleSectionId", model.getModuleSectionId());
			jsonObject.put("BaseModuleId", model.getMuduleId());
			jsonObject.put("UserId", CommonMethods.getPreferences(context, context.getString(R.string.pref_user_id)));
			HashMap<String, String> serviceParams = new HashMap<String, String>();
			serviceParams.put("raw-content", jsonObject.toString());
			ServiceCallAsync asyncTask=new ServiceCallAsync(context, serviceParams,
					context.getString(R.string.url_my_message_details), "post", new AsyncResponse() {
						@Override
						public void processFinish(Object output) {
							ServiceResponse response=(ServiceResponse)output;
							String responseData=response.getData();
							try {
								JSONObject obj=new JSONObject(responseData);
								Log.e("module id",model.getModuleSectionId()+"  "+model.getMuduleId()+" "+Constants.SHOW_MODULE_ID);
								// Any Result other than "Success" ends the callback without
								// opening anything. Here the module id is matched as a string
								// against ""+constant, while getView parses it. A padded id such
								// as "03" would therefore get a label there but match nothing
								// here.
								if(obj.getString("Result").equals("Success")){
									
									if(model.getMuduleId().equals(""+Constants.TOURIST_PLACE_MODULE_ID)){
										// Only the first parsed item is used. An empty list throws
										// IndexOutOfBoundsException, which the catch below ends
										// without opening anything.
										TouristPlaceModel tModel=CommonMethods.getTouristPlaceList(responseData).get(0);
										Intent in=new Intent(context,TPDetailsActivity.class);
										// The model goes to the details screen through the
										// application object, not through the intent.
										appGlobal.setTpModel(tModel);
										context.startActivity(in);
									}else if(model.getMuduleId().equals(""+Constants.ROAD_MAP_MODULE_ID)){
										RoadMapModel rmModel=CommonMethods.getRoadMapList(responseData).get(0);
										appGlobal.setRoadMapDetailsModel(rmModel);
										Intent in=new Intent(context,RoadMapDetailsActivity.class);
										context.startActivity(in);
									}else if(model.getMuduleId().equals(""+Constants.SHOW_MODULE_ID)){
										Log.e("inside", "SHOW_MODULE_ID");
										Intent in=new Intent(context,ShowDetailsActivity.class);
										in.putExtra(context.getResources().getString(R.string.serialize_show_model), getShowModel(responseData));
										// An empty array would open a blank model, so nothing opens.
										if(obj.getJSONArray("Show").length()>0)
											context.startActivity(in);
									}
									else if(model.getMuduleId().equals(""+Constants.HELP_MODULE_ID)){
										Log.e("inside", "HELP_MODULE_ID");
										Intent i=new Intent(context,HelpDetailsActivity.class);
										i.putExtra(context.getResources().getString(R.string.serialize_help_model), getHelpModel(responseData));
										if(obj.getJSONArray("Help").length()>0)
											context.startActivity(i);
									}
								}
							} catch (JSONException | IndexOutOfBoundsException e) {
								e.printStackTrace();
							}
							
						}
			});
			asyncTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each element of "Show" is written into the same single model, so the last element's fields
	 * win. For example, with two shows the model holds the second one's values. A JSONException
	 * partway through returns the fields set so far. The user description field is filled from
	 * ShowDescription too.
	 */
	private ShowModel getShowModel(String json){
		ShowModel sModel = new ShowModel();
		try {

			JSONObject jObject = new JSONObject(json);
			JSONArray jArray = jObject.getJSONArray("Show");
			for (int i = 0; i < jArray.length(); i++) {
				ArrayList<String> showImagesList = new ArrayList<String>();
				JSONObject showObj = jArray.getJSONObject(i);
				sModel.setUserName(showObj.getString("UserName"));
				sModel.setUserId(showObj.getString("UserId"));
				sModel.setUserImage(showObj.getString("UserImage"));
				sModel.setUserDescription(showObj.getString("ShowDescription"));
				sModel.setShowDescription(showObj.getString("ShowDescription"));
				sModel.setPostedTime(showObj.getString("PostedTime"));
				sModel.setShowPlace(showObj.getString("ShowPlace"));
				sModel.setIsLiked(showObj.getInt("isLiked"));
				sModel.setShowId(showObj.getInt("ShowId"));
				sModel.setIsBookMarked(showObj.getInt("IsBookMarked"));
				sModel.setCommentCount(showObj.getInt("ShowCommentCount"));
				sModel.setLikeCount(showObj.getInt("ShowLikeCount"));
				JSONArray jsonArray = showObj.getJSONArray("PlaceImages");
				// The image list is built fresh for each show element, so only the last element's
				// images are kept.
				for (int j = 0; j < jsonArray.length(); j++) {
					showImagesList.add(jsonArray.getJSONObject(j).getString("Image"));
				}
				sModel.setShowImagesList(showImagesList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	return sModel;
	}

	/**
	 * Like getShowModel, every "Help" element overwrites one model, and parsing stops at the first
	 * JSONException with the fields set so far. HelpId is read as a string and parsed, so a
	 * non-numeric value throws NumberFormatException, which this catch does not handle.
	 */
	private HelpModel getHelpModel(String helpJson) {
		HelpModel helpModel = new HelpModel();
		try {
			JSONObject obj = new JSONObject(helpJson);
			JSONArray array = obj.getJSONArray("Help");
			for (int i = 0; i < array.length(); i++) {
				JSONObject helpObj = array.getJSONObject(i);
				helpModel.setUserName(helpObj.getString("UserName"));
				helpModel.setHelpDesc(helpObj.getString("HelpDescription"));
				helpModel.setHelpImage(helpObj.getString("UserImage"));
				helpModel.setHelpLocation(helpObj.getString("HelpPlace"));
				helpModel.setHelpTime(helpObj.getString("PostedTime"));
				helpModel.setHelpId(Integer.parseInt(helpObj.getString("HelpId")));
				helpModel.setUserId(helpObj.getString("UserId"));
				helpModel.setIsBookMarked(helpObj.getInt("IsBookMarked"));
				helpModel.setCommentCount(helpObj.getInt("HelpCommentCount"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return helpModel;
	}
	private class MyMsgViewHolder{
		ImageView userImage;
		TextView tvUserName;
		TextView tvMessage;
		TextView tvModule;
		TextView tvTime;
	}
}
